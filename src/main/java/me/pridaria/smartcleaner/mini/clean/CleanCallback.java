package me.pridaria.smartcleaner.mini.clean;

/**
 * Callback interface for scan events
 */
public interface CleanCallback {
    /**
     * Called when the scan starts
     */
    void onStart();

    /**
     * Called to report scan progress
     *
     * @param total Total number of items to scan
     * @param done  Number of items scanned so far
     */
    void onProgress(long total, long done);

    /**
     * Called when an item is found
     *
     * @param cleanItem The item that was found
     */
    void onItemFound(CleanItem cleanItem);

    /**
     * Called when a scan type has finished
     *
     * @param scanType The type of scan that finished
     */
    void onTypeFinished(ScanType scanType);

    /**
     * Called when an error occurs during a type's scan
     *
     * @param scanType The type of scan that failed
     * @param error    Error code
     * @param e        Exception that caused the error
     */
    void onTypeFailed(ScanType scanType, int error, Exception e);

    /**
     * Called when the scan is paused
     */
    void onPause();

    /**
     * Called when the scan is resumed
     */
    void onResume();

    /**
     * Called when the scan is stopped
     */
    void onStop();

    /**
     * Called when the scan completes
     */
    void onFinish();
}
