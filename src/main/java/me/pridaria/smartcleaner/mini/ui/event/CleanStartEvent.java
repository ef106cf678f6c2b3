package me.pridaria.smartcleaner.mini.ui.event;

/**
 * 用户选择开始清理事件
 */
public class CleanStartEvent {
}
