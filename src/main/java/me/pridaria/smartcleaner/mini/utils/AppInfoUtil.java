/*
 * Reads package data through PackageUtils and AppFlags: an app's icon, the names of installed
 * packages and the names of running processes. Lookup failures reported as PackageException are
 * swallowed, so callers get null or an empty list instead of an exception.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.LinkedList;
import java.util.List;

import me.pridaria.smartcleaner.mini.acceler.AppFlags;
import me.pridaria.smartcleaner.mini.acceler.PackageEntry;
import me.pridaria.smartcleaner.mini.core.packages.PackageException;
import me.pridaria.smartcleaner.mini.core.packages.PackageUtils;

public class AppInfoUtil {

    public static Drawable getAppIcon(Context context, String packageName) {
        try {
            PackageInfo packageInfo = PackageUtils.getPackageInfo(context, packageName, 0);
            // Null is returned when the package has no info or no application info, as well as
            // when the lookup throws.
            if (packageInfo != null && packageInfo.applicationInfo != null) {
                return packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            }
        } catch (PackageException packageException) {
        }
        return null;
    }

    public static List<String> getInstalledPackageNames(Context context) {
        List<String> packageNames = new LinkedList<>();
        try {
            List<PackageInfo> packages = PackageUtils.getInstalledPackages(context);
            for (PackageInfo info : packages) {
                // Entries without application info are skipped, so the list may be shorter than
                // the installed package list. The order follows getInstalledPackages.
                if (info != null && info.applicationInfo != null) {
                    packageNames.add(info.packageName);
                }
            }
        } catch (PackageException e) {
        }
        return packageNames;
    }

    /**
     * Names of the running processes; a name may carry a ":process" suffix.
     */
    public static List<String> getRunningProcessNames(Context context) {
        List<String> names = new LinkedList<>();
        for (PackageEntry process : AppFlags.getRunningApps(context)) {
            names.add(process.getPackageName());
        }
        return names;
    }
}
