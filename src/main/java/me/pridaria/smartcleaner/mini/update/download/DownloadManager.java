/*
 * Shared single-thread queue for downloads: tasks run in the order they are added and never
 * overlap, so two tasks writing the same file cannot race.
 */
package me.pridaria.smartcleaner.mini.update.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs download tasks one after another off the caller's thread.
 */
public class DownloadManager {
    private static DownloadManager instance = null;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void addTask(DownloadTask task) {
        executor.submit(task);
    }
}
