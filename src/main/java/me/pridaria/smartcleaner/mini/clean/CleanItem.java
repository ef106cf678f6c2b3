/*
 * Holds one scan result as a set of public final fields, each set once by the constructor. Cleaner
 * reads scanType to choose between deleting fileName and freeing the system cache.
 * CleanItemComparator sorts items by fileType, then by packageName or fileName.
 */
package me.pridaria.smartcleaner.mini.clean;

/**
 * Represents a single item that can be cleaned
 */
public final class CleanItem {
    /**
     * Used as the sort key between two items whose fileType is UNKNOWN; a null value there would
     * make compareTo throw.
     */
    public final String packageName;
    public final String appName;

    /**
     * SYSTEM_CACHE makes Cleaner call freeStorage instead of deleting fileName.
     */
    public final ScanType scanType;
    public final CleanType cleanType;
    public final String typeName;
    /**
     * The path handed to the recursive deleter for every other scan type, and the sort key between
     * two items of the same fileType other than UNKNOWN.
     */
    public final String fileName;
    public final long fileSize;
    public final FileType fileType;
    public final String description;

    public final boolean delete;

    /**
     * Constructor for CleanItem.
     */
    public CleanItem(final String packageName,
                     final String appName,
                     final ScanType scanType,
                     final CleanType cleanType,
                     final String typeName,
                     final String fileName,
                     final long fileSize,
                     final FileType fileType,
                     final String description,
                     final boolean delete) {

        this.packageName = packageName;
        this.appName = appName;

        this.scanType = scanType;
        this.cleanType = cleanType;
        this.typeName = typeName;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileType = fileType;
        this.description = description;

        this.delete = delete;
    }

    @Override
    public String toString() {
        return "Message{" +
                "PackageName='" + packageName + '\'' +
                ", AppName=" + appName +

                ", ScanType=" + scanType +
                ", CleanType=" + cleanType +
                ", TypeName='" + typeName + '\'' +
                ", FileName='" + fileName + '\'' +
                ", FileSize=" + fileSize +
                ", FileType=" + fileType +
                ", Description='" + description + '\'' +
                ", Delete=" + delete +
                '}';
    }
}
