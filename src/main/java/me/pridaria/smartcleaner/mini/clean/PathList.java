package me.pridaria.smartcleaner.mini.clean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Utility class for managing a thread-safe list of file paths.
 * Provides functionality for adding, clearing, and checking path prefixes.
 */
final class PathList {
    /**
     * The list locks on itself, so the synchronized blocks below share its lock.
     */
    private List<String> paths = Collections.synchronizedList(new ArrayList<String>());


    /**
     * Creates a new, empty PathList.
     */
    public PathList() {
    }


    /**
     * Clears all paths from the list.
     * Thread-safe operation that acquires a lock on the list.
     */
    public void clear(){
        synchronized (paths) {
            paths.clear();
        }
    }

    /**
     * Adds a file path to the list.
     * Thread-safe operation that acquires a lock on the list.
     *
     * @param filepath The path to add. Should not be null or empty.
     */
    public void add(String filepath){
        synchronized (paths) {
            // Kept in ascending order, which the binary search in contains needs.
            int pos = Collections.binarySearch(paths, filepath);
            paths.add(pos < 0 ? -pos - 1 : pos, filepath);
        }
    }

    /**
     * Checks if any path in the list starts with the specified prefix.
     * <p>
     * This method treats the input as a directory prefix, so "/path/to/dir"
     * will match any paths that start with "/path/to/dir/" or are a prefix of it.
     *
     * @param prefix The path prefix to check against the list. Should not be null.
     * @return true if a path in the list starts with the given prefix or is a prefix of it,
     * false otherwise.
     */
    public boolean contains(String prefix) {
        synchronized (paths) {
            if (paths.isEmpty()) {
                return false;
            }

            Comparator<String> comparator = new Comparator<String>() {
                public int compareWithPrefix(String left, String right) {
                    if (left.startsWith(right) || right.startsWith(left)) {
                        return 0;
                    } else {
                        return left.compareTo(right);
                    }
                }

                @Override
                public int compare(String left, String right) {
                    return this.compareWithPrefix(left, right);
                }
            };
            // add keeps the list in ascending order for this binary search. Either string being
            // a prefix of the other counts as equal: searching "/a/b"
            // hits a stored "/a/b/c" or "/a", but not "/a/bc". The appended '/' is literal, not
            // File.separator.
            int pos = Collections.binarySearch(paths, prefix + '/', comparator);
            return (pos >= 0);
        }
    }
}
