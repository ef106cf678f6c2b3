package me.pridaria.smartcleaner.mini.acceler;

/**
 * UserAppAccelerator keeps one of these per ScanType. It notifies its listener only when every
 * recorded state equals the new one.
 */
public enum  TaskState {

    //空，未初始化
    NONE,

    //启动任务
    START,

    //暂停任务
    PAUSE,

    //恢复任务
    RESUME,

    //停止任务
    STOP,

    //任务已结束
    COMPLETE

}
