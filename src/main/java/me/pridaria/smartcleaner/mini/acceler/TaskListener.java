package me.pridaria.smartcleaner.mini.acceler;

import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;

/**
 * onProgress count goes up by one per package. onPackageResult reports 1 for a killed process and
 * 2 for one the accessibility service handles.
 */
public interface TaskListener extends ExecutorListener {

    /**
     * 内存整理的处理中进度信息
     * @param total 需要处理的任务总数
     * @param count 已经处理过的任务数
     */
    void onProgress(long total, long count);

    /**
     * 单个应用程序处理的结果
     * @param packageName 应用程序包名
     * @param result 应用程序的内存整理结果，1.程序被强制关闭，2.Accessibility服务处理程序
     */
    void onPackageResult(String packageName, int result);
}
