package me.pridaria.smartcleaner.mini.clean;

import java.util.Comparator;

/**
 * Comparator for CleanItem objects used for sorting cleaning operations.
 * <p>
 * This comparator sorts CleanItems in this order:
 * 1. First by file type (in FileType declaration order)
 * 2. For items of the same type, by package name if the type is UNKNOWN, otherwise by filename
 *
 * <p>Enables the legacy merge sort of Java's built-in sorting.</p>
 */
final class CleanItemComparator implements Comparator {
    /**
     * Creates a new CleanItemComparator instance.
     * Sets the system property for legacy merge sort.
     */
    public CleanItemComparator() {
        // Sets a process-wide system property on every construction, so it reaches every sort in
        // the process, not just this one.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    /**
     * Compares two CleanItem objects for sorting order.
     *
     * <p>Comparison criteria (in order of priority):
     * 1. FileType - Items are first grouped by their file type
     * 2. Package name (if both items are of UNKNOWN type)
     * 3. Filename (if both items are of the same, other type)</p>
     *
     * @param left  The first CleanItem to compare. Must not be null.
     * @param right The second CleanItem to compare. Must not be null.
     * @return A negative integer, zero, or a positive integer as the first argument
     * is less than, equal to, or greater than the second.
     */
    public int compareItems(CleanItem left, CleanItem right) {
        // UNKNOWN sorts first, then FILE, then DIRECTORY, following enum ordinals; for example
        // FILE (1) comes before DIRECTORY (2).
        if (left.fileType != right.fileType) {
            return left.fileType.compareTo(right.fileType);
        } else {
            // The key used must be non-null: packageName for UNKNOWN, fileName otherwise. A null
            // throws NullPointerException.
            return left.fileType == FileType.UNKNOWN ? left.packageName.compareTo(right.packageName) : left.fileName.compareTo(right.fileName);
        }
    }

    /**
     * Compares two objects for sorting order.
     *
     * <p>This method casts the generic objects to CleanItems and delegates
     * to {@link #compareItems(CleanItem, CleanItem)}.</p>
     *
     * @param left  The first CleanItem to compare (as Object).
     * @param right The second CleanItem to compare (as Object).
     * @return A negative integer, zero, or a positive integer as the first argument
     * is less than, equal to, or greater than the second.
     */
    @Override
    public int compare(Object left, Object right) {
        // Any argument that is not a CleanItem throws ClassCastException.
        return this.compareItems((CleanItem) left, (CleanItem) right);
    }
}
