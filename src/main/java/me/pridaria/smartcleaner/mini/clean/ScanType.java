package me.pridaria.smartcleaner.mini.clean;

/**
 * Types of scanning supported
 */
public enum ScanType {
    /**
     * SYSTEM_CACHE items are not deleted by path; Cleaner frees system storage for them instead.
     */
    SYSTEM_CACHE,
    APPLICATION_CACHE,
    RESIDUAL,
    TEMPORARY,
    PACKAGE,
    LARGE_FILE,
    AD
}
