/*
 * Collects the apps chosen for cleaning and keeps their summed size. Sizes are added in kilobytes
 * and returned in bytes, and the list stays null until the first add.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.pridaria.smartcleaner.mini.acceler.AppFlags;
import me.pridaria.smartcleaner.mini.acceler.AppMessage;

public class CleanList {
    private long totalSize = 0;
    private List<AppMessage> apps;

    public List<AppMessage> getApps() {
        return apps;
    }

    public void add(AppMessage app) {
        // mSize is summed as kilobytes: sizes 200 and 300 give getTotalBytes of 512000.
        totalSize += app.mSize;
        if (apps == null) {
            apps = new LinkedList<>();
        }
        apps.add(app);
    }

    public long getTotalBytes() {
        return totalSize * 1024;
    }

    /**
     * Removes, in place, each app whose package info can't be found or declares no services.
     */
    public void removeInvalid(Context context) {
        if (apps != null) {
            Iterator<AppMessage> iter = apps.iterator();
            while (iter.hasNext()) {
                PackageInfo packageInfo = AppFlags.getPackageInfo(context, iter.next().mPackageName, PackageManager.GET_SERVICES);
                if (packageInfo == null || packageInfo.services == null || packageInfo.services.length == 0) {
                    iter.remove();
                }
            }
        }
    }
}
