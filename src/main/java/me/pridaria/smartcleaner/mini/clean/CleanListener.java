package me.pridaria.smartcleaner.mini.clean;

import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;

/**
 * Listener interface for cleaning operations.
 * Extends ExecutorListener to provide specific callbacks for file cleaning operations.
 */
public interface CleanListener extends ExecutorListener {
    /**
     * Called to report cleaning progress.
     *
     * @param total The total number of items to be cleaned
     * @param done  The number of items that have been processed
     */
    void onProgress(long total, long done);

    /**
     * Called when a file or directory has been deleted.
     *
     * @param filepath The path of the deleted file or directory
     */
    void onFileDeleted(String filepath);
}
