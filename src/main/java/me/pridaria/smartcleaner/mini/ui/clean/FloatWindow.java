/*
 * Shows one full-screen, non-focusable overlay view through the application context's
 * WindowManager. The constructor picks a window type from the platform version and builds the
 * layout params once. setView swaps in a new view with new flags, and removeView takes the current
 * one off screen. At most one view is attached at a time, because setView removes the old one
 * first.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import me.pridaria.smartcleaner.mini.report.DeviceUtils;
import me.pridaria.smartcleaner.mini.utils.Logger;

public class FloatWindow {
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    public FloatWindow(Context context) {
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int windowType;
        // When DeviceUtils.needsSystemAlertWindow is true, SDK levels below M get
        // TYPE_SYSTEM_ALERT. Otherwise the cutoff is KITKAT, with TYPE_PHONE below it. Every
        // remaining case gets TYPE_TOAST.
        if(DeviceUtils.needsSystemAlertWindow()) {
            windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT:WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            windowType = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_PHONE: WindowManager.LayoutParams.TYPE_TOAST;
        }
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                windowType,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.alpha = 1.0f;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public void removeView() {
        if (windowManager != null && view != null) {
            windowManager.removeView(view);
            view = null;
        }
    }

    public void setView(View view, int flags) {
        Logger.debug("FloatWindow", "setView : " + view);
        removeView();
        if (windowManager != null && view != null) {
            // These flags replace the ones set in the constructor, including FLAG_NOT_FOCUSABLE
            // and FLAG_HARDWARE_ACCELERATED, so callers must pass any they still want.
            layoutParams.flags = flags;
            windowManager.addView(view, layoutParams);
            this.view = view;
        }
    }
}
