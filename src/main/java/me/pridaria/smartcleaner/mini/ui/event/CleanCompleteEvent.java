package me.pridaria.smartcleaner.mini.ui.event;

/**
 * 清理完成事件
 */
public class CleanCompleteEvent {
}
