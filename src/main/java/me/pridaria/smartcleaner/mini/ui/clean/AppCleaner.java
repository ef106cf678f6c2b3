/*
 * Stops a list of running apps and reports per-app progress on the EventBus. onCreate builds a
 * CleanWorker, which picks one engine: an Accelerator when the app's AccessibilityService is
 * enabled, otherwise an AppKiller. clean passes a CleanList to the worker, which stores the app
 * count, resets the shared index and starts the engine. Engine callbacks then advance the index,
 * post ProgressChangeEvent, and post ScanStopEvent when the list is done. onCreate must run before
 * clean, and destroy releases the engine.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

import de.greenrobot.event.EventBus;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.acceler.Accelerator;
import me.pridaria.smartcleaner.mini.acceler.AppFlags;
import me.pridaria.smartcleaner.mini.acceler.AppKiller;
import me.pridaria.smartcleaner.mini.acceler.DataSource;
import me.pridaria.smartcleaner.mini.acceler.AppMessage;
import me.pridaria.smartcleaner.mini.acceler.TaskListener;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.ui.EventNames;
import me.pridaria.smartcleaner.mini.ui.RateLimiter;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.ui.event.MemoryCleanEvent;
import me.pridaria.smartcleaner.mini.utils.Analytics;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.complex.ClearableObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;

public class AppCleaner implements ClearableObject, ComplexObject {
    private String tag = AppCleaner.class.getSimpleName();
    private RateLimiter notifier = new RateLimiter();

    private CleanWorker worker;
    /**
     * Number of packages in the current run; cleanApps sets it, and every progress percentage
     * divides by it.
     */
    private int appCount;
    /**
     * Packages reported so far in the current run; cleanApps resets it to 0, each engine callback
     * raises it by one, and it may never exceed appCount.
     */
    private int currentIndex;

    /**
     * Releases the worker's engine and drops the worker; a later clean then finds no worker and
     * posts only ScanStopEvent.
     */
    @Override
    public void destroy() {
        Logger.debug(tag, "onComplexObjectDestroy");
        worker.destroy();
        worker = null;
    }

    /**
     * Owns the engine onCreate chose: at most one of killer and accessWorker is set, and both
     * listeners update the outer AppCleaner's counters.
     */
    class CleanWorker implements ComplexObject {
        AppKiller killer;
        Accelerator accessWorker;

        /**
         * Releases each engine that exists and clears its reference, so a second call does
         * nothing; a release failure is rethrown unchecked by handleError.
         */
        @Override
        public void destroy() {
            try {
                if (killer != null) {
                    killer.release();
                    killer = null;
                }
                if (accessWorker != null) {
                    accessWorker.release();
                    accessWorker = null;
                }
            } catch (ExecutorException e) {
                handleError(e);
            }
        }

        /**
         * Returns false only for a null context: an ExecutorException goes to handleError, which
         * always throws, so the final return is reached in no other case.
         */
        @Override
        public boolean onCreate(Context context) {

            if (context != null) {
                try {
                    // With the accessibility service enabled, the Accelerator is started and given
                    // a listener; only its package-result and completion callbacks do anything.
                    if (NodeFinder.isServiceEnabled(context, AccessibilityService.class.getName())) {
                        accessWorker = new Accelerator();
                        accessWorker.start(context);
                        accessWorker.setListener(new TaskListener() {

                            @Override
                            public void onProgress(long total, long count) {

                            }

                            @Override
                            public void onPackageResult(String pkgName, int result) {
                                Logger.debug(tag, "onPackageResult() packageName = " + pkgName + ", type = " + result);

                                // The package is counted before the check, so the last of N
                                // packages gives currentIndex N; a callback beyond appCount throws
                                // instead of reporting more than 100 percent.
                                ++currentIndex;
                                if (currentIndex > appCount) {
                                    throw new RuntimeException(
                                            "CleanWorker: currentIndex > appCount");
                                }
                                // A result of 1 is logged as an accessibility delete failure, yet
                                // the package still counts toward progress.
                                if (1 == result) {
                                    Analytics.logEvent(EventNames.accessibilityDeleteFail);
                                }
                                // Integer percent of packages done: with appCount 3 the posts
                                // carry 33, 66 and 100.
                                EventBus.getDefault().post(
                                        new Events.ProgressChangeEvent(pkgName, currentIndex * 100
                                                / appCount));
                            }

                            @Override
                            public void onComplete() {
                                Logger.debug(tag, "onComplete() AccessibilityWorker");
                                synchronized (this) {
                                    // Completion of the whole list, which CleanEventHandler turns
                                    // into the final memory-cleaning update.
                                    EventBus.getDefault().post(new Events.ScanStopEvent());
                                }
                            }

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onPause() {
                            }

                            @Override
                            public void onResume() {
                            }

                            @Override
                            public void onStop() {
                            }

                            @Override
                            public void onError(int errorCode, Exception e) {
                            }
                        });
                    } else {
                        // Without the accessibility service the AppKiller is used; its onAppKilled
                        // follows the same counter rules as onPackageResult, but has no failure
                        // code.
                        killer = new AppKiller();
                        killer.init(context);
                        killer.setListener(new AppKiller.KillListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onPause() {
                            }

                            @Override
                            public void onResume() {
                            }

                            @Override
                            public void onStop() {
                            }

                            @Override
                            public void onError(int errorCode, Exception e) {
                            }

                            @Override
                            public void onAppKilled(String pkgName) {
                                Logger.debug(tag, "onAppKilled() packageName = " + pkgName);

                                ++currentIndex;
                                if (currentIndex > appCount) {
                                    throw new RuntimeException("CleanWorker: currentIndex > appCount");
                                }
                                EventBus.getDefault().post(
                                        new Events.ProgressChangeEvent(pkgName, currentIndex * 100
                                                / appCount));
                            }

                            @Override
                            public void onComplete() {
                                Logger.debug(tag, "onComplete() Killer");
                                synchronized (this) {
                                    EventBus.getDefault().post(new Events.ScanStopEvent());
                                }
                            }

                        });
                    }
                    return true;
                } catch (ExecutorException e) {
                    handleError(e);
                }
            }

            return false;
        }

        /**
         * Copies the package names out of the apps in list order and starts whichever engine
         * onCreate set.
         */
        public void cleanApps(List<AppMessage> apps) throws ExecutorException {

            final List<String> packageNames = new LinkedList<>();

            for (AppMessage app : apps) {
                packageNames.add(app.mPackageName);
            }

            // An empty list posts MemoryCleanEvent with the current used storage at once and
            // starts no engine, so no ProgressChangeEvent or ScanStopEvent follows.
            if (packageNames.isEmpty()) {
                EventBus.getDefault().post(new MemoryCleanEvent(AppFlags.getStorageUsedBytes()));
                return;
            }

            // Counters are set before the engine starts, so the first callback sees the new
            // appCount and an index of 0.
            AppCleaner.this.appCount = packageNames.size();
            currentIndex = 0;
            if (accessWorker != null) {
                // The Accelerator gets the whole name list as a single data item, hence a count of
                // 1.
                accessWorker.setDataSource(new DataSource() {
                    @Override
                    public int getCount() {
                        return 1;
                    }

                    @Override
                    public Object getData() {
                        return packageNames;
                    }
                });
                accessWorker.start();
            } else if (killer != null) {
                killer.setPackageNames(packageNames);
                killer.start();
            }
        }
    }

    /**
     * With no worker or a null app list, as for a CleanList that never had an app added, nothing
     * is cleaned and ScanStopEvent is posted so the UI still receives its final update.
     */
    public void clean(CleanList apps) {
        try {
            if (worker != null && apps.getApps() != null) {
                worker.cleanApps(apps.getApps());
                return;
            }
        } catch (ExecutorException e) {
            handleError(e);
        }
        EventBus.getDefault().post(new Events.ScanStopEvent());
    }

    @Override
    public boolean onCreate(Context context) {
        worker = new CleanWorker();
        return worker.onCreate(context);
    }

    /**
     * Prints the stack trace and rethrows as an unchecked RuntimeException carrying only the
     * message, so no statement after the call runs.
     */
    private void handleError(ExecutorException e) {
        e.printStackTrace();
        throw new RuntimeException(e.getMessage());
    }
}
