package me.pridaria.smartcleaner.mini.ui.event;

/**
 * 用户关闭广告事件
 */
public class ExitEvent {
}
