/*
 * Reports whether any removable, mounted storage volume has a directory the app can write to,
 * reading the volume list through VolumeReflector.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import me.pridaria.smartcleaner.mini.core.storage.VolumeInfo;
import me.pridaria.smartcleaner.mini.core.storage.VolumeReflector;

/**
 * Simple Device State Check
 */
public final class DeviceStateChecker {

    public static boolean hasWritableExternalStorage(Context context) {
        try {
            VolumeReflector reflector = new VolumeReflector(context);
            Object[] volumes = reflector.getVolumeList();

            if (volumes == null) {
                return false;
            }

            for (Object volume : volumes) {
                final VolumeInfo volumeInfo = new VolumeInfo(volume);
                final String path = volumeInfo.getPath();

                if (path == null || path.trim().isEmpty()) {
                    continue;
                }

                // A volume passes when either VolumeInfo or the reflector reports it as mounted,
                // and it must also be removable; every other volume is skipped.
                if (!("mounted".equals(volumeInfo.getState()) || "mounted".equals(reflector.getVolumeState(path))) ||
                        !volumeInfo.isRemovable()) {
                    continue;
                }

                final File file = new File(path);
                // The first volume whose path is an existing writable directory ends the search
                // with true.
                if (file.exists() && file.isDirectory() && file.canWrite()) {
                    return true;
                }
            }
        } catch (InvocationTargetException | IllegalAccessException e) {
            // A reflection failure stops the scan, and the method returns false.
            e.printStackTrace();
        }
        return false;
    }
}
