/*
 * Reports whether android.os.Build declares a public hasSmartBar method. getMethod throws rather
 * than returning null, so true means the method exists; it is never invoked.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.os.Build;

public final class SmartBarUtil {

    public static boolean hasSmartBar() {
        try {
            // Look up Build.hasSmartBar()
            return Build.class.getMethod("hasSmartBar") != null;
        } catch (Exception e) {
            // The method does not exists which means the device does not have
            // this SmartBar.
            return false;
        }
    }
}
