/*
 * Orders files by absolute path length, with the longest first.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import java.io.File;
import java.util.Comparator;

final class PathLengthComparator implements Comparator<File> {

    @Override
    public int compare(File left, File right) {

        // For left "/a/b" and right "/a", right is shorter, so -1 puts left first. Equal lengths
        // compare as 0.
        if (right.getAbsolutePath().length() > left.getAbsolutePath().length()) {
            return 1;
        } else if (right.getAbsolutePath().length() < left.getAbsolutePath().length()) {
            return -1;
        }
        return 0;
    }

}
