package me.pridaria.smartcleaner.mini.ui.event;

/**
 * 用户扫描开始 事件
 */
public class ScanStartEvent {
}
