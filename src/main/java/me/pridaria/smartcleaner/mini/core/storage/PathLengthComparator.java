package me.pridaria.smartcleaner.mini.core.storage;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by absolute path length, longest first; "/a/b" sorts before "/a", and equal lengths
 * compare as 0.
 */
final class PathLengthComparator implements Comparator {

    @Override
    public int compare(Object left, Object right) {

        if (((File) right).getAbsolutePath().length() > ((File) left).getAbsolutePath().length()) {
            return 1;
        } else if (((File) right).getAbsolutePath().length() < ((File) left).getAbsolutePath().length()) {
            return -1;
        }
        return 0;
    }

}
