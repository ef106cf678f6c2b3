/*
 * Static helpers behind the stop-apps screen. getRunningApps lists running processes, and
 * getShowType sorts each package into hidden, shown unselectable or shown selectable, using the
 * system whitelist, the blacklist and the caller's own packages. The memory and storage getters
 * feed the usage figures; getUsedKb combines getTotalKb's /proc/meminfo total with
 * ActivityManager's available memory. No state is kept, and the set getters build a new set on
 * each call, so callers may change what they get.
 */
package me.pridaria.smartcleaner.mini.acceler;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import me.pridaria.smartcleaner.mini.core.packages.PackageException;
import me.pridaria.smartcleaner.mini.core.packages.PackageUtils;

/**
 * Which running apps may be stopped, and the memory and storage figures the screen shows.
 */
public final class AppFlags {

    /**
     * System packages that are never offered for stopping.
     */
    private static final List<String> systemWhitelist = Arrays.asList(
            "android", "system", "com.android.systemui", "com.android.phone", "com.android.settings",
            "com.android.launcher", "com.android.launcher3", "com.android.inputmethod.latin",
            "com.android.providers.telephony", "com.android.providers.settings",
            "com.android.providers.media", "com.android.bluetooth", "com.android.nfc",
            "com.google.android.gms", "com.google.android.gsf");

    /**
     * Preinstalled apps that a rooted device may stop like user apps.
     */
    private static final List<String> whitelist = Arrays.asList(
            "com.android.browser", "com.android.chrome", "com.android.email", "com.android.music",
            "com.android.gallery3d", "com.google.android.youtube", "com.google.android.apps.maps");

    /**
     * Returns the static list itself, not a copy; as an Arrays.asList list it is fixed-size, so
     * add or remove throws UnsupportedOperationException, and getShowType needs it wrapped in a
     * HashSet.
     */
    public static Collection<String> getSystemWhitelist() {
        return systemWhitelist;
    }

    /**
     * Packages shown but not selected for stopping; none by default.
     */
    public static HashSet<String> getBlacklist() {
        return new HashSet<String>();
    }

    public static HashSet<String> getWhitelist() {
        // A copy, so callers can add to it without touching the static list.
        return new HashSet<String>(whitelist);
    }

    /**
     * A fresh set the caller fills with its own packages.
     */
    public static HashSet<String> getOwnPackages() {
        return new HashSet<String>();
    }

    public static String getWallpaperPackage(Context context) {
        // getWallpaperInfo is null for a static wallpaper, so null here means no live wallpaper
        // package.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        return info == null ? null : info.getPackageName();
    }

    public static Iterable<PackageEntry> getRunningApps(Context context) {
        List<PackageEntry> entries = new ArrayList<PackageEntry>();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses may return null, which gives an empty list. Entries carry the
        // process name, which for a process other than an app's main one may end in a ':suffix'.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                entries.add(new PackageEntry(process.pid, process.processName));
            }
        }
        return entries;
    }

    public static ShowType getShowType(String packageName, ScanType type, HashSet<String> systemWhitelist,
                                       HashSet<String> blacklist, HashSet<String> ownPackages) {
        // Own and system-whitelisted packages are tested before the blacklist, so a package in
        // both is hidden; for example "com.android.phone" gives HIDE even if blacklisted.
        if (ownPackages.contains(packageName) || systemWhitelist.contains(packageName)) {
            return ShowType.HIDE;
        }
        return blacklist.contains(packageName) ? ShowType.SHOW_NO_CHOICE : ShowType.SHOW_CHOICE;
    }

    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            // A PackageException turns into null, so callers must check the result before using
            // it.
            return PackageUtils.getPackageInfo(context, packageName, flags);
        } catch (PackageException e) {
            return null;
        }
    }

    public static boolean isSystemApp(PackageInfo info) {
        // A null applicationInfo counts as not a system app; info itself must not be null.
        return info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * PSS of the process in KB; 0 when the system reports nothing.
     */
    public static float getMemoryUsage(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One pid is asked for, so one entry is expected; the guard turns a null or empty reply
        // into 0. getTotalPss is in KB and is widened to float.
        Debug.MemoryInfo[] infos = manager.getProcessMemoryInfo(new int[]{pid});
        if (infos == null || infos.length == 0 || infos[0] == null) {
            return 0;
        }
        return infos[0].getTotalPss();
    }

    /**
     * Used bytes of the storage.
     */
    public static long getStorageUsedBytes() {
        // Used is total minus available on the primary external storage: with 64 GB total and 20
        // GB available this gives 44 GB. These StatFs byte getters exist from API 18.
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getTotalBytes() - statFs.getAvailableBytes();
    }

    /**
     * Total bytes of the storage.
     */
    public static long getStorageTotalBytes() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getTotalBytes();
    }

    /**
     * Total RAM in KB from /proc/meminfo; 0 when it cannot be read.
     */
    public static long getTotalKb() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        // A line such as "MemTotal:  3882540 kB" becomes "3882540" once every
                        // non-digit is stripped.
                        return Long.parseLong(line.replaceAll("[^0-9]", ""));
                    }
                }
            } finally {
                // The finally block closes the reader even when the match returns early.
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            // no memory information
        }
        // Reached when no MemTotal line exists or when reading or parsing failed.
        return 0;
    }

    /**
     * RAM in use, in KB; 0 when the system gives no memory information.
     */
    public static long getUsedKb(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        long totalKb = getTotalKb();
        // availMem is in bytes and getTotalKb in KB, hence the division by 1024. Example: total
        // 4000000 KB and availMem 1024000000 bytes give 4000000 − 1000000 = 3000000 KB. Either
        // figure at 0 gives 0, and Math.max keeps the result from going negative.
        return totalKb == 0 || info.availMem == 0 ? 0 : Math.max(0, totalKb - info.availMem / 1024);
    }
}
