/*
 * Scan categories that key UserAppAccelerator's task-state map, which uses only USER_APP.
 */
package me.pridaria.smartcleaner.mini.acceler;

public enum  ScanType {
    /**
     * 用户程序
     */
    USER_APP,

    /**
     * 预置程序
     */
    PRE_APP,

    /**
     * 自动增加的应用程序
     */
    AUTO_APP,

    //CPU温度
    CPU_TEMP

}
