package me.pridaria.smartcleaner.mini.core.accessibility;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * 判断当前窗口及其指定类型的节点
 */
public interface WindowMatcher {

    /**
     * 根据根树找到‘强制停止’按钮
     */
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo source);

    /**
     * 根据事件信息，判断是否为‘强制停止’页面
     */
    public boolean isForceStopWindow(AccessibilityEvent event);

    /**
     * 根据根树找到弹出对话框的‘确定’
     */
    public AccessibilityNodeInfo findDialogOkNode(AccessibilityNodeInfo source);

    /**
     * 根据事件信息，判断是否为弹出对话框
     */
    public boolean isDialogWindow(AccessibilityEvent event);
}
