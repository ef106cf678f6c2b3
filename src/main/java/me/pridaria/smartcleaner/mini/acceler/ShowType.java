/*
 * How a found app is listed; UserAppAccelerator skips any app given HIDE.
 */
package me.pridaria.smartcleaner.mini.acceler;

public enum  ShowType {

    /**
     * 在列表中出现,不选中
     */
    SHOW_NO_CHOICE,
    /**
     * 在列表中出现，已选中
     */
    SHOW_CHOICE,
    /**
     * 在列表中不出现
     */
    HIDE

}
