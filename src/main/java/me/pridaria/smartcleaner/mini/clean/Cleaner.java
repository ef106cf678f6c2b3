/*
 * Deletes the files behind a list of CleanItems through a Controller engine and reports progress
 * and events to a CleanListener. The caller sets a context, the items and a listener, then calls
 * start. The inner TaskProvider gives the engine a sorted copy of the items, a handler that
 * deletes each item or frees the system cache, and a listener that forwards engine events.
 * Progress.total grows when the items are handed out, and done grows with each handled item.
 */
package me.pridaria.smartcleaner.mini.clean;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import me.pridaria.smartcleaner.mini.core.engine.ICleanListener;
import me.pridaria.smartcleaner.mini.core.engine.IDeleter;
import me.pridaria.smartcleaner.mini.core.engine.RecursiveDeleter;
import me.pridaria.smartcleaner.mini.core.engine.ScanException;
import me.pridaria.smartcleaner.mini.core.executor.Controller;
import me.pridaria.smartcleaner.mini.core.executor.Executor;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;
import me.pridaria.smartcleaner.mini.core.executor.ItemFilter;
import me.pridaria.smartcleaner.mini.core.executor.ItemHandler;
import me.pridaria.smartcleaner.mini.core.executor.Lifecycle;
import me.pridaria.smartcleaner.mini.core.packages.PackageException;
import me.pridaria.smartcleaner.mini.core.packages.PackageUtils;
import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * Implements the cleaning execution for scan results.
 * This class deletes the files of the given clean items and provides progress tracking.
 */
public final class Cleaner implements Lifecycle {
    private static final String logTag = Cleaner.class.getSimpleName();
    /**
     * Passed to PackageUtils.freeStorage for SYSTEM_CACHE items, and stays null until setContext.
     */
    private Context context = null;
    private Controller engine = null;
    /**
     * Receives every forwarded event and must be set before start, because the forwarding methods
     * call it without a null check.
     */
    private CleanListener listener = null;
    private Progress progress = null;
    /**
     * setItems copies into this list, and getItems sorts it in place before handing out a copy.
     */
    private List<CleanItem> items = null;
    private IDeleter fileDeleter = null;

    public Cleaner() {
        // The one executor is the inner TaskProvider, which reads this instance's items, listener,
        // context and progress.
        engine = (new Controller()).addExecutor(new TaskProvider());
        progress = new Progress();
        fileDeleter = new RecursiveDeleter();
        items = new ArrayList<>();
    }

    private void addProgressTotal(int total) {
        // Locking on Cleaner.class makes the lock class-wide, so every Cleaner instance contends
        // on the same monitor.
        synchronized (Cleaner.class) {
            progress.addTotal(total);
        }
    }

    private void resetProgress() {
        synchronized (Cleaner.class) {
            progress.reset();
        }
    }

    /**
     * Destroys the engine and zeroes both counters, while the items and the listener stay set.
     */
    public void reset() throws ExecutorException {
        engine.destroy();
        progress.reset();
    }

    public void setContext(Context context) throws ExecutorException {
        this.context = context;
        // setContext is the only method here that calls engine.initialize.
        engine.initialize();
    }

    public void setItems(List<CleanItem> items) throws ExecutorException {
        // A null list is rejected, while an empty one is accepted and just clears the previous
        // items.
        if (items == null) {
            throw new ExecutorException("Deleter Set Data Failed, Because No Data Available");
        }
        synchronized (Cleaner.class) {
            // Copying means later changes to the caller's list do not reach this cleaner.
            this.items.clear();
            this.items.addAll(items);
        }
    }

    public void setListener(CleanListener listener) throws ExecutorException {
        if (listener == null) {
            throw new ExecutorException("Deleter Set Listener Failed, Because No Listener Available");
        }
        synchronized (Cleaner.class) {
            this.listener = listener;
        }
    }

    @Override
    public void start() throws ExecutorException {
        // The counters are zeroed before the engine starts, so a previous run's totals are not
        // carried over.
        resetProgress();
        engine.start();
    }

    @Override
    public void pause() throws ExecutorException {
        engine.pause();
    }

    @Override
    public void resume() throws ExecutorException {
        engine.resume();
    }

    @Override
    public void stop() throws ExecutorException {
        engine.stop();
    }

    class TaskProvider extends Executor {
        @Override
        public ExecutorListener getListener() {
            // A new forwarding listener is built on each call and passes each event unchanged to
            // the current listener field.
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onError(int errorCode, Exception error) {
                    listener.onError(errorCode, error);
                }

                @Override
                public void onPause() {
                    listener.onPause();
                }

                @Override
                public void onResume() {
                    listener.onResume();
                }

                @Override
                public void onStop() {
                    listener.onStop();
                }

                @Override
                public void onComplete() {
                    listener.onComplete();
                }
            };
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {
                // Kept per handler instance, so each getHandler call starts with the system cache
                // not yet freed.
                boolean cacheCleared = false;

                @Override
                public boolean handle(Object info) {
                    if (info instanceof CleanItem) {
                        CleanItem item = (CleanItem) info;
                        // Any other scan type deletes the item's fileName, which may be a single
                        // file or a whole directory.
                        if (item.scanType != ScanType.SYSTEM_CACHE) {
                            try {
                                fileDeleter.delete(item.fileName, new ICleanListener() {
                                    @Override
                                    public void onError(String dirOrFileName, int error) {
                                        // A failure on one file is only logged, and the item still
                                        // counts as done.
                                        Logger.error(logTag, "Delete File " + dirOrFileName + " Failed, Error Code = " + error);
                                    }

                                    @Override
                                    public void onDirectoryDeleted(String dirName, int fileCount, int dirCount, long size) {
                                        // Both deleted directories and deleted files reach the
                                        // listener as a single path.
                                        listener.onFileDeleted(dirName);
                                    }

                                    @Override
                                    public void onFileDeleted(String fileName, long size) {
                                        listener.onFileDeleted(fileName);
                                    }
                                });
                            } catch (ScanException e) {
                                Logger.error(logTag, e.getMessage());
                                // A ScanException from the deleter is reported once for the whole
                                // item, with code 115.
                                listener.onError(115, e);
                            }
                        } else {
                            // System cache is freed only once per run
                            if (!cacheCleared) {
                                try {
                                    PackageUtils.freeStorage(context);
                                    cacheCleared = true;
                                } catch (PackageException e) {
                                    Logger.error(logTag, e.getMessage());
                                    // Stays false after a failure, so the next SYSTEM_CACHE item
                                    // tries freeStorage again.
                                    cacheCleared = false;
                                }
                            }
                        }
                        // Every CleanItem advances done, whether or not it succeeded: with 3 items
                        // the listener sees (3,1), (3,2), (3,3).
                        listener.onProgress(progress.total, ++progress.done);
                    }
                    // Objects that are not CleanItems are skipped without being counted, and true
                    // is still returned.
                    return true;
                }

                @Override
                public boolean handle(Object key, Object value) {
                    return true;
                }
            };
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public List<Object> getItems() {
            if (items != null && !items.isEmpty()) {
                // Sorts in FileType declaration order (UNKNOWN, then FILE, then DIRECTORY), and
                // within one type by packageName or fileName.
                Collections.sort(items, new CleanItemComparator());
                // The total grows by the list size, and an empty list skips both the sort and this
                // step.
                addProgressTotal(items.size());
            }
            // Returns a CopyOnWriteArrayList copy, so a later setItems does not change the list
            // already handed out.
            return new CopyOnWriteArrayList<>(items);
        }

        @Override
        public Map<Object, Object> getEntries() {
            return null;
        }
    }
}
