/*
 * Launches system settings screens from any Context and returns whether an activity was started
 * instead of throwing. Both methods add FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs
 * in order to start an activity. Both also catch the exceptions a failed launch raises.
 */
package me.pridaria.smartcleaner.mini.core.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public final class SettingsLauncher {

    public static boolean openAccessibilitySettings(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        final boolean isContextActivity = ctx instanceof Activity;
        if (!isContextActivity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }


    /**
     * Opens the system detail screen for package packageName. Returns false if no screen handles
     * the intent or the launch is refused with a SecurityException.
     */
    public static boolean openAppDetails(Context ctx, String packageName) {
        Intent intent;
        // From Gingerbread on, the public details action takes the package as a package: URI, so
        // packageName com.example becomes package:com.example.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final Uri pUri = Uri.parse("package:" + packageName);
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pUri);
        } else {
            // Before Gingerbread, the settings app's own details activity is opened by class name.
            // The package goes under an extra key whose name depends on whether the device is at
            // least Froyo.
            final String EXTRA_INSTALLED_PACKAGES = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(EXTRA_INSTALLED_PACKAGES, packageName);
        }
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the details screen out of the back stack and
        // the recent tasks once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        final boolean isContextActivity = ctx instanceof Activity;
        // CLEAR_TOP is added only when the caller is not an Activity.
        if (!isContextActivity)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            ctx.startActivity(intent);
            return true;
        } catch (SecurityException | ActivityNotFoundException ex) {
            return false;
        }
    }

}
