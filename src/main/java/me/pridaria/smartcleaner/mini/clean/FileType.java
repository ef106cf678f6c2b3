package me.pridaria.smartcleaner.mini.clean;

/**
 * File system types
 */
public enum FileType {
    /**
     * Unknown file type
     */
    UNKNOWN,
    /**
     * Regular file
     */
    FILE,
    /**
     * Directory/folder
     */
    DIRECTORY
}
