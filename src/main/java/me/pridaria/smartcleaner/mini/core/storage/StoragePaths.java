/*
 * Returns the data and external storage directories as canonical paths, with symbolic links
 * resolved.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import android.os.Environment;

public final class StoragePaths {
    
    public static String getDataDirectory() {

        String directoryPath;
        try {
            directoryPath = Environment.getDataDirectory().getCanonicalPath();
        } catch (Exception e) {
            directoryPath = Environment.getDataDirectory().getAbsolutePath();
        }
        return directoryPath;
    }

    public static String getExternalDirectory() {

        String directoryPath;
        try {
            directoryPath = Environment.getExternalStorageDirectory().getCanonicalPath();
        } catch (Exception e) {
            directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return directoryPath;
    }
    
}
