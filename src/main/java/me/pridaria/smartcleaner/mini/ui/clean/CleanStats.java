/*
 * Takes one snapshot, at construction, of storage and memory totals and usage for
 * CleanEventHandler's progress updates.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import me.pridaria.smartcleaner.mini.acceler.AppFlags;

public class CleanStats {
    public long storageTotalBytes;
    public long usedBytes;
    public long totalBytes;
    public long storageUsedBytes;

    CleanStats(Context context) {
        storageTotalBytes = AppFlags.getStorageTotalBytes();
        storageUsedBytes = AppFlags.getStorageUsedBytes();
        // The kilobyte figures are multiplied by 1024L, which keeps the product in long
        // arithmetic.
        totalBytes = AppFlags.getTotalKb() * 1024L;
        usedBytes = AppFlags.getUsedKb(context) * 1024L;
    }
}
