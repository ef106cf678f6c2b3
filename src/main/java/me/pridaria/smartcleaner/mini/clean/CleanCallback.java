package me.pridaria.smartcleaner.mini.clean;

/**
 * Callback interface for cleaning events
 */
public interface CleanCallback {
    /**
     * Called when cleaning process starts
     */
    void onStart();

    /**
     * Called to report cleaning progress
     *
     * @param total Total number of items to clean
     * @param done  Number of items cleaned so far
     */
    void onProgress(long total, long done);

    /**
     * Called when an item is cleaned
     *
     * @param cleanItem The item that was cleaned
     */
    void onItemCleaned(CleanItem cleanItem);

    /**
     * Called when a scan type starts being cleaned
     *
     * @param scanType The type of scan being cleaned
     */
    void onTypeStarted(ScanType scanType);

    /**
     * Called when an error occurs during type cleaning
     *
     * @param scanType The type of scan that failed
     * @param error    Error code
     * @param e        Exception that caused the error
     */
    void onTypeFailed(ScanType scanType, int error, Exception e);

    /**
     * Called when cleaning process is paused
     */
    void onPause();

    /**
     * Called when cleaning process is resumed
     */
    void onResume();

    /**
     * Called when cleaning process is stopped
     */
    void onStop();

    /**
     * Called when cleaning process completes
     */
    void onFinish();
}
