/*
 * Turns a ComponentInfo into a DownloadTask and queues it on the shared DownloadManager, also
 * keeping the task in a static map keyed by its web path.
 */
package me.pridaria.smartcleaner.mini.update;

import android.content.Context;

import java.io.File;
import java.util.HashMap;

import me.pridaria.smartcleaner.mini.update.download.DownloadManager;
import me.pridaria.smartcleaner.mini.update.download.DownloadTask;

public class ComponentDispatcher {
    private static DownloadManager downloadManager = DownloadManager.getInstance();
    /**
     * Keyed by webRelativePath, so dispatching the same path again replaces the earlier entry.
     */
    private static HashMap<String, DownloadTask> pending = new HashMap<String, DownloadTask>();

    // Returns 1 for missing arguments, 2 when no download manager is available
    public static int dispatch(Context context, int index, final ComponentInfo info, File src, File dest) {
        int errorNo = 0;
        // Argument checks return at once, while a missing manager only sets errorNo and falls
        // through; a queued task leaves 0.
        if (info.webRelativePath == null || src == null || dest == null) {
            return 1;
        } else if (downloadManager == null) {
            errorNo = 2;
        } else {
            DownloadTask task = new DownloadTask();
            task.setUrl(info.webRelativePath);
            task.setFile(src);
            task.setIndex(index);
            task.setContext(context);
            task.setDestFile(dest);
            task.setSourceFile(src);
            task.setComponent(info);

            pending.put(info.webRelativePath, task);
            downloadManager.addTask(task);
        }
        return errorNo;
    }
}
