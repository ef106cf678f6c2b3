package me.pridaria.smartcleaner.mini.ui.event;

/**
 * 用户扫描完成事件
 */
public class ScanCompleteEvent {
}
