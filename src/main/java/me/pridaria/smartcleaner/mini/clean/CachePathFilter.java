package me.pridaria.smartcleaner.mini.clean;

import java.io.File;

import me.pridaria.smartcleaner.mini.AppStorage;

/**
 * Filters paths related to cache directories
 */
public final class CachePathFilter {
    /**
     * Only the last name of the app cache dir is kept, so any path segment with that name matches,
     * whatever its parent.
     */
    private final String appDirName;
    private final String webViewCachePath;

    public CachePathFilter(AppStorage appStorage) {
        this.appDirName = appStorage.getCacheDir().getName();
        this.webViewCachePath = "app_webview/Cache";
    }

    private boolean matchesAppDir(String path) {
        // A whole segment with the name, the last one included. The loop below then only adds
        // matches that differ in letter case.
        if ((path + File.separator).contains(File.separator + appDirName + File.separator)) {
            return true;
        }

        // Steps through the path from separator to separator and stops at the first part, up to
        // the next separator, that equals the name ignoring case
        boolean matched = false;
        int partStart = path.indexOf(File.separator);
        while (!matched && partStart != -1 && partStart < path.length()) {
            partStart++;
            int partEnd = path.indexOf(File.separator, partStart);
            if (partEnd != -1 && partStart <= partEnd) {
                String part = path.substring(partStart, partEnd);
                matched = appDirName.equalsIgnoreCase(part);
            }
            partStart = partEnd;
        }

        return matched;
    }

    private boolean matchesWebViewCache(String path) {
        // The pattern holds a literal '/', unlike the separator-based checks below.
        if (path.contains(webViewCachePath)) {
            return true;
        }

        int partStart = path.indexOf(File.separator);
        if (partStart != -1 && partStart < path.length()) {
            int partEndStart = path.indexOf(File.separator, partStart + 1);
            if (partEndStart != -1) {
                int partEnd = path.indexOf(File.separator, partEndStart + 1);
                if (partEnd != -1 && partStart <= partEnd) {
                    String part = path.substring(partStart + 1, partEnd);
                    return webViewCachePath.equals(part);
                }
            }
        }
        return false;
    }

    public boolean matches(String path) {
        return matchesAppDir(path) || matchesWebViewCache(path);
    }
}
