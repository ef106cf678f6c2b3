/*
 * Answers API-level questions so callers can choose a code path; each method compares
 * Build.VERSION.SDK_INT with one version code and keeps no state.
 */
package me.pridaria.smartcleaner.mini.core;

import android.os.Build;

/**
 * Platform features by API level.
 */
public final class SdkVersion {

    /** The three-argument freeStorageAndNotify, from API 23. */
    public static boolean isNewerSdk() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** StatFs byte getters, from API 18. */
    public static boolean supportsStatFsBytes() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** Document trees, from API 21. */
    public static boolean supportsDocumentTrees() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
