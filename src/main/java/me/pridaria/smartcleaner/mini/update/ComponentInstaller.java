/*
 * Reloads the library in binary storage mode from the given source file, after a fixed pause.
 */
package me.pridaria.smartcleaner.mini.update;

import android.content.Context;

import java.io.File;

import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.report.ReportUtils;

public class ComponentInstaller {
    private static String TAG = ComponentInstaller.class.getSimpleName();

    public static int installComponent(Context context, ComponentInfo info, File src, File dest) {
        // Null arguments return 1 without reloading; otherwise the call waits on
        // ReportUtils.sleep(5000), then returns 0 whatever the reload does.
        if (info == null || src == null || dest == null) {
            return 1;
        } else {
            ReportUtils.sleep(5000);
            LibraryManager.reload(context, LibraryManager.StorageMode.BINARAY, src);
        }

        return 0;
    }
}
