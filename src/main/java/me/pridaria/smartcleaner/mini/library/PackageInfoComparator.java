/*
 * Lets BinarySearch find a PackageHeader by package name, comparing the header's name to the key
 * lexicographically. Because of this, the searched array must be sorted by that name.
 */
package me.pridaria.smartcleaner.mini.library;

import me.pridaria.smartcleaner.mini.core.search.BinarySearch;
import me.pridaria.smartcleaner.mini.library.table.PackageHeader;

class PackageInfoComparator implements BinarySearch.ElementComparator<PackageHeader, String> {
    final BinaryLibrary library;

    PackageInfoComparator(BinaryLibrary lib) {
        this.library = lib;
    }

    @Override
    public int compare(PackageHeader pkg, String key) {
        return pkg.getPackageName().compareTo(key);
    }

}
