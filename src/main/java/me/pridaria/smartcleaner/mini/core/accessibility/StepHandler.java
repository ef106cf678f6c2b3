package me.pridaria.smartcleaner.mini.core.accessibility;

import android.view.accessibility.AccessibilityEvent;

/**
 * T is the input for one step. In CleanupWorker it is a package name.
 */
public interface StepHandler<T> {

    /**
     * 开始处理流程
     */
    public boolean start(T input);

    /**
     * 处理事件
     */
    public void onEvent(AccessibilityEvent event);

    /**
     * 中断执行流程
     */
    public void interrupt();

    /**
     * 完成处理流程
     */
    public boolean finish();

}
