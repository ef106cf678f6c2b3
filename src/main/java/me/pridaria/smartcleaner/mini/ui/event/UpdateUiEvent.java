/*
 * Carries a status together with size, total size and percent values.
 */
package me.pridaria.smartcleaner.mini.ui.event;

import me.pridaria.smartcleaner.mini.utils.Logger;

public class UpdateUiEvent {

    public enum Status {
        /** 扫描垃圾 */
        STATUS_JUNK_SCANNING,
        /** 清理垃圾 */
        STATUS_JUNK_CLEANING,
        /** 清理内存 */
        STATUS_MEMORY_CLEANING,
    }

    public Status status;

    public long size;

    public long totalSize;

    public int percent;

    public UpdateUiEvent(Status status, long size, long totalSize, int percent) {
        // Every construction logs all four values, before the fields are assigned.
        Logger.debug("UpdateUiEvent", "status = " + status + ", size = " + size + ", totalSize = " + totalSize + ", percent = " + percent);
        this.status = status;
        this.size = size;
        this.totalSize = totalSize;
        this.percent = percent;
    }
}
