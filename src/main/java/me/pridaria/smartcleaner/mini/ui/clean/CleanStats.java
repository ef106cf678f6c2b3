package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import me.pridaria.smartcleaner.mini.acceler.AppFlags;

/**
 * A snapshot taken at construction time that is never refreshed. Total and used values come in KB
 * and are stored as bytes.
 */
public class CleanStats {
    public long availableBytes;
    public long usedBytes;
    public long totalBytes;
    public long itemCount;

    CleanStats(Context context) {
        availableBytes = AppFlags.getAvailableBytes();
        itemCount = AppFlags.getItemCount();
        totalBytes = AppFlags.getTotalKb() * 1024L;
        usedBytes = AppFlags.getUsedKb(context) * 1024L;
    }
}
