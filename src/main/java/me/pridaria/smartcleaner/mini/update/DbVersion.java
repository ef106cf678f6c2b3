/*
 * Formats LibraryManager's loaded version record as a dotted string.
 */
package me.pridaria.smartcleaner.mini.update;

import android.content.Context;

import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.library.model.ArchiveRecord;

public class DbVersion {

    /**
     * The loaded rule library's version as major.minor.build, or "0" when none is loaded.
     */
    public static String get(Context context) {
        ArchiveRecord version = LibraryManager.getVersion();
        if (version == null) {
            return "0";
        }
        // Example: major 3, minor 1 and build 20 give "3.1.20".
        return version.major + "." + version.minor + "." + version.build;
    }
}
