/*
 * Orders two String objects lexicographically behind the raw Comparator interface. Both arguments
 * must be Strings, or compare throws ClassCastException when it casts them.
 */
package me.pridaria.smartcleaner.mini.library;

import java.util.Comparator;

@SuppressWarnings("rawtypes")
class StringComparator implements Comparator {
    final BinaryLibrary library;

    StringComparator(BinaryLibrary lib) {
        this.library = lib;
    }

    public int compareStrings(String left, String right) {
        return left.compareTo(right);
    }

    @Override
    public int compare(Object left, Object right) {
        return compareStrings((String) left, (String) right);
    }

    @Override
    public boolean equals(Object other) {
        return false;
    }
}
