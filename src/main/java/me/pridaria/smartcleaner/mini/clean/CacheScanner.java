/*
 * Finds cleanable files for application cache, residual data, ad libraries and, on rooted devices,
 * system cache, and passes each hit to a CleanCallback. Each type is an inner Executor task run by
 * one Controller. A task fetches its work, adds its size to the shared progress total, waits at a
 * CyclicBarrier sized to the task count, then handles entries one at a time and advances progress
 * once for each. Rule scans resolve path templates through PathResolver, walk directories with the
 * native scanner and skip paths already in the shared visited list. Callers construct, initialize
 * with a Context, set a listener, then start; stop raises a volatile flag that loops poll.
 */
package me.pridaria.smartcleaner.mini.clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CyclicBarrier;
import java.util.regex.Pattern;

import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.core.executor.Controller;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.core.executor.Executor;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;
import me.pridaria.smartcleaner.mini.core.executor.ItemFilter;
import me.pridaria.smartcleaner.mini.core.executor.ItemHandler;
import me.pridaria.smartcleaner.mini.core.executor.Lifecycle;
import me.pridaria.smartcleaner.mini.core.engine.NativeScanner;
import me.pridaria.smartcleaner.mini.core.engine.PathScanner;
import me.pridaria.smartcleaner.mini.core.engine.ScanException;
import me.pridaria.smartcleaner.mini.core.engine.ScanFilter;
import me.pridaria.smartcleaner.mini.core.packages.PackageException;
import me.pridaria.smartcleaner.mini.core.packages.PackageSize;
import me.pridaria.smartcleaner.mini.core.packages.PackageUtils;
import me.pridaria.smartcleaner.mini.core.root.RootResult;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.library.model.CacheRule;
import me.pridaria.smartcleaner.mini.library.model.ItemRecord;
import me.pridaria.smartcleaner.mini.library.model.LongStringKey;
import me.pridaria.smartcleaner.mini.library.model.PackageEntry;
import me.pridaria.smartcleaner.mini.library.model.PathRecord;
import me.pridaria.smartcleaner.mini.report.ReportServiceClient;
import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * Every call into the listener and every progress change happens while holding the lock on
 * CacheScanner.class. That lock is shared by all instances of this class, so listener calls never
 * overlap, even across two scanners.
 */
public final class CacheScanner implements Lifecycle {

    private static final String TAG = CacheScanner.class.getSimpleName();

    /**
     * Null until initialize. The package queries and label lookups in the tasks read it, so
     * initialize must come before start.
     */
    private Context context = null;

    /**
     * Runs the inner tasks. The constructor registers the application cache, residual and ad
     * tasks, and setup adds the system cache task on rooted devices.
     */
    private Controller taskManager = null;

    /**
     * Set only through setListener, which rejects null. Every read and write holds the class lock,
     * and each notifier does nothing while it is still null.
     */
    private CleanCallback listener = null;
    /**
     * Progress counters. Total grows by each task's entry count in updateProgress, and done grows
     * by one per handled entry in advanceCount; the listener receives the pair.
     */
    private Progress stats = null;
    /**
     * One party per registered task. Each task awaits it once, after adding its total, so no task
     * goes on until every task's total is in stats. A CyclicBarrier resets itself after tripping,
     * so the same barrier serves the next start.
     */
    private CyclicBarrier barrier;

    /**
     * Last lifecycle state each task reported, keyed by scan type. resetStates fills it with NONE
     * before each start, so the all-in-state checks cannot pass until every task has reported the
     * same state.
     */
    private Map<ScanType, TaskState> taskStates = null;
    /**
     * Completion flag per scan type. resetStates sets it false and each task's onComplete sets it
     * true; onFinish fires once no false value remains.
     */
    private Map<ScanType, Boolean> taskFinished = null;

    /**
     * Expands rule path templates and package names into File lists. It is built with the root
     * flag in setup.
     */
    private PathResolver fileLister = null;
    /**
     * Absolute paths already reported during the current run, shared by every task and cleared at
     * start. The cache and residual scans check it before reporting a file or directory and add to
     * it afterwards, so a path reached by two rules is reported under the first one only.
     */
    private PathList visited = null;
    /**
     * Path filter built from AppStorage. Special rules report a path only when it matches here or
     * matches a path built by one of the package's regex rules.
     */
    private CachePathFilter whitelist = null;

    /**
     * True only when AppStorage held a root result reporting rooted at construction time.
     */
    private boolean sysCacheEnabled = false;
    /**
     * Volatile so that a value set by stop is seen by handlers and native scan callbacks that may
     * run on other threads. start clears it before the controller runs, so a stopped scanner can
     * run again.
     */
    private volatile boolean cancelled = false;

    /**
     * Directory walker shared by every task; each scan supplies its own ScanFilter, which holds
     * the per-call state.
     */
    private PathScanner nativeScanner = null;

    /**
     * NONE marks a task that has not reported in the current run; the other values mirror the last
     * ExecutorListener callback it received.
     */
    private enum TaskState {
        NONE, START, PAUSE, RESUME, STOP
    }

    /**
     * Scans application cache rules. There is one entry per installed package that has base
     * library rules, with the package name as key and its CacheRule list as value.
     */
    class AppCacheTask extends Executor {

        @Override
        public List<Object> getItems() {
            // No item list. This task is driven by getEntries, and its single-argument handler
            // does nothing.
            return null;
        }

        @Override
        public Map<Object, Object> getEntries() {
            // A package-list failure, an empty package list or a null rule map all give null
            // entries and add nothing to the progress total.
            Map<Object, Object> results = null;
            List<String> packageNames = null;
            try {
                packageNames = PackageUtils.getInstalledPackageNames(CacheScanner.this.context);
            } catch (PackageException io) {
                packageNames = null;
            }
            if (packageNames == null || packageNames.isEmpty())
                results = null;
            else {
                // The returned map is used as the entry map directly, and its size is this task's
                // share of the total; for example, 120 packages with rules add 120.
                Map baseLibs = LibraryManager.queryBaseLibs(packageNames
                        .toArray(new String[packageNames.size()]));
                if (baseLibs == null) {
                    results = null;
                } else {
                    results = baseLibs;
                    updateProgress(ScanType.APPLICATION_CACHE, baseLibs.size());
                }
            }
            // Every task meets at the barrier, with entries or without.
            awaitBarrier();
            return results;
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public ExecutorListener getListener() {
            // Each callback records this task's state, then asks the shared notifier whether every
            // task has reached that state, so the listener hears each lifecycle event once all
            // tasks agree, not once per task.
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    CacheScanner.this.taskStates.put(ScanType.APPLICATION_CACHE, TaskState.START);
                    notifyStarted();
                }

                @Override
                public void onError(int code, Exception exc) {
                    reportError(ScanType.APPLICATION_CACHE, code, exc);
                }

                @Override
                public void onPause() {
                    CacheScanner.this.taskStates.put(ScanType.APPLICATION_CACHE, TaskState.PAUSE);
                    notifyPaused();
                }

                @Override
                public void onResume() {
                    CacheScanner.this.taskStates.put(ScanType.APPLICATION_CACHE, TaskState.RESUME);
                    notifyResumed();
                }

                @Override
                public void onStop() {
                    CacheScanner.this.taskStates.put(ScanType.APPLICATION_CACHE, TaskState.STOP);
                    notifyStopped();
                }

                @Override
                public void onComplete() {
                    // Completion is marked before notifying, so the all-finished check that
                    // follows already sees this task as done. onTypeFinished is sent for this type
                    // alone, and onFinish follows only if every other type has also completed.
                    CacheScanner.this.taskFinished.put(ScanType.APPLICATION_CACHE, true);
                    synchronized (CacheScanner.class) {
                        if (CacheScanner.this.listener != null)
                            CacheScanner.this.listener.onTypeFinished(ScanType.APPLICATION_CACHE);
                    }
                    notifyIfAllFinished();
                }
            };
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {

                @Override
                public boolean handle(Object item) {
                    return true;
                }

                // Handles one package and its rule list. Rules flagged 0x1000 in sourceType are
                // held back and scanned after all plain rules, because their matching reads the
                // whole special list. Returns false only when cancelled or when a rule scan
                // returns false. An empty name or an empty rule list leaves the package untouched.
                @Override
                public boolean handle(Object key, Object value) {
                    // Starts true, so a package skipped for an empty name, a missing rule list or
                    // a missing label returns true.
                    boolean result = true;
                    String packageName = (String) key;
                    if (!TextUtils.isEmpty(packageName)) {
                        @SuppressWarnings("unchecked")
                        List<CacheRule> baseLibs = (List<CacheRule>) value;

                        if (baseLibs != null && !baseLibs.isEmpty()) {
                            String appLabel = null;
                            try {
                                // The label becomes the component title of every item for this
                                // package. A null PackageInfo leaves it null, which skips both
                                // rule passes below.
                                PackageInfo pkg = PackageUtils.getPackageInfo(
                                        CacheScanner.this.context, packageName, 0);
                                if (pkg == null)
                                    appLabel = null;
                                else {
                                    appLabel = pkg.applicationInfo.loadLabel(
                                            CacheScanner.this.context.getPackageManager())
                                            .toString();
                                }
                            } catch (PackageException pnf) {
                                // A label lookup failure is logged and returns true, so the
                                // remaining packages still run. The package still counts as done.
                                Logger.error(CacheScanner.TAG, pnf.getMessage());
                                advanceCount();
                                return result;
                            }
                            if (!TextUtils.isEmpty(appLabel)) {
                                // Collects the special rules met in the first pass. The second
                                // pass needs the whole set, because each special scan tests files
                                // against every path-building rule in it.
                                List<CacheRule> specialLibs = new ArrayList<CacheRule>();
                                result = true;
                                // First pass, in list order. Cancellation is checked before each
                                // rule and ends the pass with false; a rule scan returning false
                                // also stops the rules after it.
                                for (CacheRule rule : baseLibs) {
                                    if (CacheScanner.this.cancelled) {
                                        result = false;
                                        break;
                                    }
                                    // 此处跳过标记特殊扫描的条目
                                    if ((rule.sourceType & 0x1000l) != 0l) {
                                        specialLibs.add(rule);
                                        continue;
                                    }
                                    // Rules with an empty full path are skipped in both passes,
                                    // even when regexFlags is set and the segments alone could
                                    // build a path.
                                    String path = rule.getFullPath();
                                    if (TextUtils.isEmpty(path))
                                        continue;
                                    // A regexFlags of zero means getFullPath is resolved
                                    // directly. Any set bit means the path is built segment by
                                    // segment in scanAppCacheByPaths.
                                    result = rule.regexFlags == 0l ? scanAppCache(packageName,
                                            appLabel, path, rule) : scanAppCacheByPaths(
                                            packageName, appLabel, rule);
                                    if (!result)
                                        break;
                                }

                                // Second pass: only special rules with regexFlags zero are scanned
                                // here. The other special rules serve as regex sources inside
                                // scanAppCacheWithRules.
                                for (CacheRule rule : specialLibs) {
                                    if (cancelled) {
                                        result = false;
                                        break;
                                    }
                                    String path = rule.getFullPath();
                                    if (TextUtils.isEmpty(path))
                                        continue;
                                    // A true result from this pass never overwrites a false from
                                    // the first pass, because result is only ever set to false
                                    // here.
                                    if (rule.regexFlags == 0l && !scanAppCacheWithRules(packageName, appLabel,
                                            path, rule, specialLibs)) {
                                        result = false;
                                        break;
                                    }
                                }
                                // Counted once, whether or not the passes were cut short by
                                // cancellation.
                                advanceCount();
                                return result;
                            }
                        }
                    }
                    // Reached for an empty name, a null or empty rule list, or an empty label.
                    // Each still advances progress, so done can reach total.
                    advanceCount();
                    return result;
                }
            };
        }
    }

    /**
     * Reports the cache size the system gives for each installed package, one item per package
     * with a non-zero cache. It is registered only on rooted devices.
     */
    class SystemCacheTask extends Executor {

        @Override
        public List<Object> getItems() {
            List<PackageInfo> pkgs = null;
            List<Object> results = null;
            try {
                // The installed package list is wrapped and then copied into a
                // CopyOnWriteArrayList that becomes the item list. A failure or an empty list
                // gives null and adds nothing to the total.
                pkgs = Collections.synchronizedList(PackageUtils
                        .getInstalledPackages(CacheScanner.this.context));
            } catch (PackageException io) {
                pkgs = null;
            }
            if (pkgs == null || pkgs.isEmpty())
                results = null;
            else {
                results = new CopyOnWriteArrayList<Object>();
                results.addAll(pkgs);
                // Each package counts one toward the total, matching the single advanceCount in
                // the item handler.
                updateProgress(ScanType.SYSTEM_CACHE, results.size());
            }
            awaitBarrier();
            return results;
        }

        @Override
        public Map<Object, Object> getEntries() {
            return null;
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public ExecutorListener getListener() {
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    CacheScanner.this.taskStates.put(ScanType.SYSTEM_CACHE, TaskState.START);
                    notifyStarted();
                }

                @Override
                public void onError(int code, Exception exc) {
                    reportError(ScanType.SYSTEM_CACHE, code, exc);
                }

                @Override
                public void onPause() {
                    CacheScanner.this.taskStates.put(ScanType.SYSTEM_CACHE, TaskState.PAUSE);
                    notifyPaused();
                }

                @Override
                public void onResume() {
                    CacheScanner.this.taskStates.put(ScanType.SYSTEM_CACHE, TaskState.RESUME);
                    notifyResumed();
                }

                @Override
                public void onStop() {
                    CacheScanner.this.taskStates.put(ScanType.SYSTEM_CACHE, TaskState.STOP);
                    notifyStopped();
                }

                @Override
                public void onComplete() {
                    CacheScanner.this.taskFinished.put(ScanType.SYSTEM_CACHE, true);
                    synchronized (CacheScanner.class) {
                        if (CacheScanner.this.listener != null)
                            CacheScanner.this.listener.onTypeFinished(ScanType.SYSTEM_CACHE);
                    }
                    notifyIfAllFinished();
                }
            };
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {

                @Override
                public boolean handle(Object item) {
                    // Items that are not PackageInfo, and this app's own package, are skipped but
                    // still counted. The package name comparison ignores case.
                    if (item instanceof PackageInfo) {
                        PackageInfo pkg = (PackageInfo) item;
                        if (!CacheScanner.this.context.getPackageName().equalsIgnoreCase(
                                pkg.packageName)) {
                            try {
                                PackageSize ps = PackageUtils.getPackageSize(
                                        CacheScanner.this.context, pkg.packageName);
                                // Only a non-zero cache size produces an item. It has no path, its
                                // size is the reported cache size, and its component id is 0,
                                // because reportItem keys system cache records by package name.
                                if (ps.getCacheSize() != 0l) {
                                    String appLabel = pkg.applicationInfo.loadLabel(
                                            CacheScanner.this.context.getPackageManager())
                                            .toString();
                                    CacheScanner.this.reportItem(0l, pkg.packageName, appLabel,
                                            ScanType.SYSTEM_CACHE, CleanType.CLEAN, null, null,
                                            ps.getCacheSize(), FileType.UNKNOWN, null, true);
                                }
                            } catch (PackageException | InvocationTargetException pnf) {
                                Logger.error(CacheScanner.TAG, pnf.getMessage());
                            }
                        }
                    }
                    advanceCount();
                    return true;
                }

                @Override
                public boolean handle(Object key, Object value) {
                    return true;
                }
            };
        }
    }

    /**
     * Scans ad library paths. The component id reported for each hit is the library key's id.
     */
    class AdTask extends Executor {

        @Override
        public List<Object> getItems() {
            return null;
        }

        @Override
        public Map<Object, Object> getEntries() {
            Map<Object, Object> results = null;
            // Ad rules do not depend on installed packages. The map comes straight from the
            // library, and its size is this task's share of the total.
            Map entries = LibraryManager.getAdLibs();
            if (entries == null)
                results = null;
            else {
                results = entries;
                updateProgress(ScanType.AD, entries.size());
            }
            awaitBarrier();
            return results;
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public ExecutorListener getListener() {
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    CacheScanner.this.taskStates.put(ScanType.AD, TaskState.START);
                    notifyStarted();
                }

                @Override
                public void onError(int code, Exception exc) {
                    reportError(ScanType.AD, code, exc);
                }

                @Override
                public void onPause() {
                    CacheScanner.this.taskStates.put(ScanType.AD, TaskState.PAUSE);
                    notifyPaused();
                }

                @Override
                public void onResume() {
                    CacheScanner.this.taskStates.put(ScanType.AD, TaskState.RESUME);
                    notifyResumed();
                }

                @Override
                public void onStop() {
                    CacheScanner.this.taskStates.put(ScanType.AD, TaskState.STOP);
                    notifyStopped();
                }

                @Override
                public void onComplete() {
                    CacheScanner.this.taskFinished.put(ScanType.AD, true);
                    synchronized (CacheScanner.class) {
                        if (CacheScanner.this.listener != null)
                            CacheScanner.this.listener.onTypeFinished(ScanType.AD);
                    }
                    notifyIfAllFinished();
                }
            };
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {
                @Override
                public boolean handle(Object item) {
                    return true;
                }

                @Override
                public boolean handle(Object key, Object value) {
                    // Each value is a LongStringKey. Its id becomes the component id and its name
                    // is a path template for fileLister; a null value is only counted.
                    LongStringKey adLib = (LongStringKey) value;
                    if (adLib != null) {
                        ItemRecord detail = resolveRule(adLib);
                        List<File> paths = fileLister.resolve(adLib.name);
                        if (paths != null && !paths.isEmpty()) {
                            for (File path : paths) {
                                // Cancellation ends the path loop, but the handler still counts
                                // this entry and returns true.
                                if (CacheScanner.this.cancelled)
                                    break;
                                // Missing or unreadable paths are skipped silently. Files are
                                // reported once with their length, and directories are walked by
                                // the native scanner.
                                if (path.exists() && path.canRead()) {
                                    if (path.isFile()) {
                                        String p = path.getAbsolutePath();
                                        if (visited.contains(p) == false) {
                                            visited.add(p);
                                            reportItem(adLib.id, null, null, ScanType.AD,
                                                    CleanType.CLEAN, detail == null ? null : detail.name,
                                                    p, path.length(), FileType.FILE, null, true);
                                        }
                                    } else {
                                        try {
                                            // Entered directories are reported with size 0 and
                                            // files with their scanned size. Each callback answers
                                            // false once the scan is cancelled.
                                            nativeScanner.scan(path.getAbsolutePath(), -1, new ScanFilter() {
                                                @Override
                                                public boolean shouldEnter(String path) {
                                                    if (CacheScanner.this.cancelled)
                                                        return false;
                                                    CacheScanner.this.reportItem(
                                                            adLib.id, null, null,
                                                            ScanType.AD, CleanType.CLEAN,
                                                            detail == null ? null
                                                                    : detail.name, path, 0, FileType.DIRECTORY, null, true
                                                    );
                                                    return true;
                                                }

                                                @Override
                                                public boolean onError(String path, int errorCode) {
                                                    // Errors on single paths are logged, and returning
                                                    // true tells the walk to go on.
                                                    Logger.error(CacheScanner.TAG, "Scan Advertising Path " + path + " Failed, Error Code = " + errorCode);
                                                    return true;
                                                }

                                                @Override
                                                public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                                                    return !CacheScanner.this.cancelled;
                                                }

                                                @Override
                                                public boolean acceptFile(String path, long size, long lastModified) {
                                                    if (CacheScanner.this.cancelled)
                                                        return false;

                                                    // A file already reported by any task returns true
                                                    // so the walk goes on, but it is not reported again.
                                                    if (CacheScanner.this.visited.contains(path))
                                                        return true;

                                                    CacheScanner.this.visited.add(path);
                                                    reportItem(
                                                            adLib.id, null, null,
                                                            ScanType.AD, CleanType.CLEAN,
                                                            detail == null ? null
                                                                    : detail.name, path, size, FileType.FILE, null, true
                                                    );
                                                    return true;
                                                }
                                            });
                                        } catch (ScanException se) {
                                            // A failed walk is logged and reported as an ad type
                                            // failure with code 115. The remaining paths for this
                                            // ad entry still run.
                                            Logger.error(CacheScanner.TAG, se.getMessage());
                                            reportError(ScanType.AD, 115, se);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    advanceCount();
                    return true;
                }
            };
        }
    }

    /**
     * Finds leftover data for packages. The library is queried with the installed package names
     * and returns PackageEntry lists keyed by name.
     */
    class ResidualTask extends Executor {

        @Override
        public List<Object> getItems() {
            return null;
        }

        @Override
        public Map<Object, Object> getEntries() {
            List<String> packageNames = null;
            try {
                packageNames = PackageUtils.getInstalledPackageNames(CacheScanner.this.context, 0);
            } catch (PackageException io) {
                packageNames = null;
            }
            Map<Object, Object> results = null;
            if (packageNames == null || packageNames.isEmpty())
                results = null;
            else {
                Map<String, List<PackageEntry>> myLibs = LibraryManager.queryAppLibs(
                        packageNames.toArray(new String[packageNames.size()]));
                if (myLibs == null || myLibs.isEmpty())
                    results = null;
                else {
                    // Entries are copied into a TreeMap with a reversed comparator, so keys sort
                    // in descending order: "com.b" comes before "com.a". An empty map gives null
                    // entries, as a null one does.
                    results = new TreeMap<Object, Object>(
                            new Comparator<Object>() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    return ((String) rhs).compareTo((String) lhs);
                                }
                            });
                    results.putAll(myLibs);
                    updateProgress(ScanType.RESIDUAL, myLibs.size());
                }
            }
            awaitBarrier();
            return results;
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public ExecutorListener getListener() {
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    CacheScanner.this.taskStates.put(ScanType.RESIDUAL, TaskState.START);
                    notifyStarted();
                }

                @Override
                public void onError(int code, Exception exc) {
                    reportError(ScanType.RESIDUAL, code, exc);
                }

                @Override
                public void onPause() {
                    CacheScanner.this.taskStates.put(ScanType.RESIDUAL, TaskState.PAUSE);
                    notifyPaused();
                }

                @Override
                public void onResume() {
                    CacheScanner.this.taskStates.put(ScanType.RESIDUAL, TaskState.RESUME);
                    notifyResumed();
                }

                @Override
                public void onStop() {
                    CacheScanner.this.taskStates.put(ScanType.RESIDUAL, TaskState.STOP);
                    notifyStopped();
                }

                @Override
                public void onComplete() {
                    CacheScanner.this.taskFinished.put(ScanType.RESIDUAL, true);
                    synchronized (CacheScanner.class) {
                        if (CacheScanner.this.listener != null)
                            CacheScanner.this.listener.onTypeFinished(ScanType.RESIDUAL);
                    }
                    notifyIfAllFinished();
                }
            };
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {
                @Override
                public boolean handle(Object item) {
                    return true;
                }

                // Only the first PackageEntry for a package is used. With regexFlags zero, the
                // paths resolved from the package name are walked. Otherwise the entry's segments
                // build the paths, and the resolved list only decides whether the package is
                // scanned at all.
                @Override
                public boolean handle(Object key, Object value) {
                    // Starts false, but every branch below assigns it. A key whose resolved path
                    // list is null or empty is treated as done and returns true without scanning.
                    boolean result = false;
                    String appPackage = (String) key;
                    if (TextUtils.isEmpty(appPackage))
                        result = true;
                    else {
                        List<File> paths = CacheScanner.this.fileLister.resolve(appPackage);
                        if (paths == null)
                            result = true;
                        else if (paths.isEmpty())
                            result = true;
                        else {
                            @SuppressWarnings("unchecked")
                            List<PackageEntry> myLibs = (List<PackageEntry>) value;
                            if (myLibs.isEmpty())
                                result = true;
                            else {
                                PackageEntry lib = myLibs.get(0);
                                // Both scan methods return false only when cancelled, so
                                // cancellation is the only way this handler returns false.
                                result = lib.regexFlags == 0l
                                        ? scanResidualFiles(paths, lib)
                                        : scanPackageEntry(lib);
                            }
                        }
                    }
                    // Counted once per key on every branch, matching the one-per-key total added
                    // in getEntries.
                    advanceCount();
                    return result;
                }
            };
        }
    }

    public CacheScanner() {
        // The barrier's party count is read from the controller in setup, right after, so it
        // matches exactly the tasks registered here and there.
        taskManager = new Controller().addExecutor(new AppCacheTask()).addExecutor(
                new ResidualTask()).addExecutor(new AdTask());
        stats = new Progress();
        setup();
    }

    /**
     * Stores the Context that the tasks use for package queries and label lookups, then
     * initializes the controller. It must run before start.
     */
    public void initialize(Context context) throws ExecutorException {
        this.context = context;
        taskManager.initialize();
    }

    /**
     * Root state is read only once, here, and later changes do not add or remove the system cache
     * task. A null root result counts as not rooted. The same flag configures PathResolver.
     */
    private void setup() {
        RootResult result = AppStorage.getInstance().getRootResult();
        if (result == null)
            this.sysCacheEnabled = false;
        else {
            this.sysCacheEnabled = result.isRooted();
        }

        // The system cache task is registered before counting, so a rooted device gets four
        // barrier parties and four-slot maps, and an unrooted one gets three.
        if (this.sysCacheEnabled) {
            taskManager.addExecutor(new SystemCacheTask());
            int executors = taskManager.getExecutorCount();
            taskStates = new ConcurrentHashMap<ScanType, TaskState>(executors);
            taskFinished = new ConcurrentHashMap<ScanType, Boolean>(executors);
            barrier = new CyclicBarrier(executors);
        } else {
            int executors = taskManager.getExecutorCount();
            taskStates = new ConcurrentHashMap<ScanType, TaskState>(executors);
            taskFinished = new ConcurrentHashMap<ScanType, Boolean>(executors);
            barrier = new CyclicBarrier(executors);
        }
        // These helpers are created once per instance and reused across runs; only visited is
        // cleared at each start.
        nativeScanner = new NativeScanner();
        fileLister = new PathResolver(this.sysCacheEnabled);
        visited = new PathList();
        whitelist = new CachePathFilter(AppStorage.getInstance());
    }

    /**
     * Destroys the controller and empties stats and both state maps. With the maps empty,
     * allTasksInState and notifyIfAllFinished stay silent until start fills them again. Resetting
     * the barrier releases any task still waiting there with BrokenBarrierException.
     */
    public void reset() throws ExecutorException {
        this.taskManager.destroy();
        this.stats.reset();
        this.taskFinished.clear();
        this.taskStates.clear();
        this.barrier.reset();
    }

    /**
     * Replaces the listener under the class lock. A null listener throws ExecutorException instead
     * of clearing the current one.
     */
    public void setListener(CleanCallback listener) throws ExecutorException {
        if (listener == null)
            throw new ExecutorException("Scanner Set Listener Failed, Because No Listener Available");
        synchronized (CacheScanner.class) {
            this.listener = listener;
        }
    }

    @Override
    public void start() throws ExecutorException {
        // State maps are filled before the controller starts. Without this, the previous run's
        // all-true finished flags would let the first task to complete fire onFinish. Stats and
        // visited are cleared so each run counts and reports from zero.
        resetStates();
        resetStats();
        clearVisited();
        this.cancelled = false;
        this.taskManager.start();
    }

    @Override
    public void pause() throws ExecutorException {
        this.taskManager.pause();
    }

    @Override
    public void resume() throws ExecutorException {
        this.taskManager.resume();
    }

    @Override
    public void stop() throws ExecutorException {
        // The controller is stopped first and the flag is raised after. Work already inside a
        // handler or a native walk ends at its next cancellation check.
        this.taskManager.stop();
        this.cancelled = true;
    }

    /**
     * Blocks until every registered task has called it. A broken barrier or an interrupt is logged
     * and the barrier is reset, and the task goes on with whatever it fetched; the reset also
     * makes the barrier usable for the next run.
     */
    private void awaitBarrier() {
        try {
            barrier.await();
        } catch (BrokenBarrierException be) {
            be.printStackTrace();
            barrier.reset();
        } catch (InterruptedException ie) {
            Logger.error(CacheScanner.TAG, ie.getMessage());
            barrier.reset();
        }
    }

    /**
     * Forwards onStart only when every tracked task is in START. For example, with three tasks the
     * first two calls still see a NONE entry and do nothing, and the third call notifies.
     */
    private void notifyStarted() {
        if (allTasksInState(TaskState.START))
            synchronized (CacheScanner.class) {
                if (this.listener != null)
                    this.listener.onStart();
            }
    }

    private void notifyPaused() {
        if (allTasksInState(TaskState.PAUSE))
            synchronized (CacheScanner.class) {
                if (this.listener != null)
                    this.listener.onPause();
            }
    }

    private void notifyResumed() {
        if (allTasksInState(TaskState.RESUME))
            synchronized (CacheScanner.class) {
                if (this.listener != null)
                    this.listener.onResume();
            }
    }

    private void notifyStopped() {
        if (allTasksInState(TaskState.STOP))
            synchronized (CacheScanner.class) {
                if (this.listener != null)
                    this.listener.onStop();
            }
    }

    /**
     * An empty map returns false, so nothing fires after reset until start fills the map again.
     * The first entry that differs from state ends the check.
     */
    private boolean allTasksInState(TaskState state) {
        boolean result = false;
        if (!this.taskStates.isEmpty()) {
            for (TaskState st : this.taskStates.values())
                if (st != state)
                    return false;
            result = true;
        }
        return result;
    }

    /**
     * Every flag must be true, and the first false ends the check. When every task is done, the
     * listener gets onFinish and the report client gets sendStop, both inside the class lock.
     */
    private void notifyIfAllFinished() {
        if (!this.taskFinished.isEmpty()) {
            boolean allFinished = true;
            for (Map.Entry<ScanType, Boolean> entry : this.taskFinished
                    .entrySet()) {
                if (!(entry.getValue())) {
                    allFinished = false;
                    break;
                }
            }
            if (allFinished) {
                synchronized (CacheScanner.class) {
                    if (this.listener != null)
                        this.listener.onFinish();
                    ReportServiceClient.getInstance().sendStop();
                }
            }
        }
    }

    /**
     * Every handler calls this exactly once per entry or item, so done climbs to total as the work
     * is handled. For example, totals of 120, 40 and 15 give 175, and the listener sees (175, 1)
     * up to (175, 175).
     */
    private void advanceCount() {
        synchronized (CacheScanner.class) {
            this.stats.done++;
            if (this.listener != null)
                this.listener.onProgress(this.stats.total,
                        this.stats.done);
        }
    }

    /**
     * Adds to the total and never replaces it, because several tasks feed one counter before
     * meeting at the barrier.
     */
    private void updateProgress(ScanType type, int total) {
        synchronized (CacheScanner.class) {
            this.stats.addTotal(total);
        }
    }

    private void resetStats() {
        synchronized (CacheScanner.class) {
            this.stats.reset();
        }
    }

    /**
     * Puts NONE and false for the three base types and, on rooted devices, the system cache type.
     */
    private void resetStates() {
        this.taskStates.put(ScanType.APPLICATION_CACHE, TaskState.NONE);
        this.taskStates.put(ScanType.RESIDUAL, TaskState.NONE);
        this.taskStates.put(ScanType.AD, TaskState.NONE);

        this.taskFinished.put(ScanType.APPLICATION_CACHE, false);
        this.taskFinished.put(ScanType.RESIDUAL, false);
        this.taskFinished.put(ScanType.AD, false);

        // The package, temporary and large-file entries in taskStates are reset only when their
        // keys already exist, so this part never adds them to taskStates.
        if (this.taskStates.containsKey(ScanType.PACKAGE))
            this.taskStates.put(ScanType.PACKAGE, TaskState.NONE);

        if (this.taskStates.containsKey(ScanType.TEMPORARY))
            this.taskStates.put(ScanType.TEMPORARY, TaskState.NONE);

        if (this.taskStates.containsKey(ScanType.LARGE_FILE))
            this.taskStates.put(ScanType.LARGE_FILE, TaskState.NONE);

        if (this.taskFinished.containsKey(ScanType.PACKAGE))
            this.taskFinished.put(ScanType.PACKAGE, false);

        if (this.taskFinished.containsKey(ScanType.PACKAGE))
            this.taskFinished.put(ScanType.TEMPORARY, false);

        if (this.taskFinished.containsKey(ScanType.PACKAGE))
            this.taskFinished.put(ScanType.LARGE_FILE, false);

        // The system cache type gets slots only on rooted devices, matching the task registered in
        // setup. On other devices its absence keeps the all-finished check from waiting for it.
        if (this.sysCacheEnabled) {
            this.taskStates.put(ScanType.SYSTEM_CACHE, TaskState.NONE);
            this.taskFinished.put(ScanType.SYSTEM_CACHE, false);
        }
    }

    /**
     * Lets a new run report paths that were found in the previous run.
     */
    private void clearVisited() {
        visited.clear();
    }

    /**
     * Scans one direct-path cache rule. Returns true when the rule's level is UNDETECTION, and
     * false only on cancellation. Files are reported only if they are not older than maxAgeDays
     * days, and zero means no age limit. Example: maxAgeDays 2 gives a limit of 172,800,000 ms, so
     * a file modified three days ago is skipped.
     */
    private boolean scanAppCache(String packageName, String packageTitle, String filePath,
                                 CacheRule rule) {
        ItemRecord[] detail = createDetailArray(rule);
        CleanType cleanType = detectLevel(rule);
        // UNDETECTION means neither clean bit is set. The rule is skipped as a success, not as an
        // error.
        if (cleanType == CleanType.UNDETECTION)
            return true;

        // Each resolved file or directory is tested for existence and readability, and missing
        // ones are skipped silently.
        for (File file : fileLister.resolve(filePath)) {
            if (this.cancelled)
                return false;

            if (file.exists() && file.canRead()) {
                if (file.isFile()) {
                    String p = file.getAbsolutePath();
                    // Files are reported with their own length. This age test uses
                    // File.lastModified, which is already in milliseconds.
                    if (!visited.contains(p)) {
                        if (rule.maxAgeDays == 0l
                                || System.currentTimeMillis() - file.lastModified()
                                <= DateUtils.DAY_IN_MILLIS * rule.maxAgeDays) {
                            visited.add(p);
                            reportItem(rule.componentId, packageName, packageTitle, ScanType.APPLICATION_CACHE,
                                    cleanType, getSecondValue(detail), p, file.length(), FileType.FILE,
                                    getFallbackValue(detail), true);
                        }
                    }
                } else {
                    try {
                        // Directories are walked by the native scanner. Subdirectories are
                        // reported as DIRECTORY items with size 0, so the size is carried by the
                        // file items inside them.
                        nativeScanner.scan(file.getAbsolutePath(), -1, new ScanFilter() {
                            // The walk's starting directory. shouldEnter never reports it, and the
                            // comparison ignores case.
                            private String rootPath = file.getAbsolutePath();

                            @Override
                            public boolean shouldEnter(String path) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                // A directory that was already seen is still entered so its files
                                // are checked, but it is not reported again.
                                if (CacheScanner.this.visited.contains(path))
                                    return true;
                                if (path.equalsIgnoreCase(rootPath))
                                    return true;
                                CacheScanner.this.visited.add(path);
                                reportItem(rule.componentId, packageName, packageTitle, ScanType.APPLICATION_CACHE,
                                        cleanType, getSecondValue(detail), path, 0l, FileType.DIRECTORY,
                                        getFallbackValue(detail), true);
                                return true;
                            }

                            @Override
                            public boolean onError(String path, int errorCode) {
                                Logger.error(CacheScanner.TAG, "Scan Cache Path " + path + " Failed, Error Code = " + errorCode);
                                return true;
                            }

                            @Override
                            public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                                return !CacheScanner.this.cancelled;
                            }

                            @Override
                            public boolean acceptFile(String path, long size, long lastModified) {
                                if (CacheScanner.this.cancelled)
                                    return false;

                                if (CacheScanner.this.visited.contains(path))
                                    return true;

                                // The scanner's lastModified is multiplied by 1000, so it is taken
                                // as seconds. Example: maxAgeDays 1 and lastModified 1,000,000 s
                                // give 1,000,000,000 ms; if now is 1,100,000,000 ms the age is
                                // 100,000,000 ms, above 86,400,000, and the file is skipped.
                                if (rule.maxAgeDays != 0l) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastModified * 1000l > DateUtils.DAY_IN_MILLIS * rule.maxAgeDays)
                                        return true;

                                }

                                CacheScanner.this.visited.add(path);
                                reportItem(rule.componentId, packageName, packageTitle,
                                        ScanType.APPLICATION_CACHE, cleanType,
                                        getSecondValue(detail), path, size, FileType.FILE, getFallbackValue(detail), true);
                                return true;
                            }
                        });
                    } catch (ScanException se) {
                        // A failed walk is logged and sent as an application cache type failure
                        // with code 115. The loop moves on to the next resolved path, and the
                        // method still returns true.
                        Logger.error(CacheScanner.TAG, se.getMessage());
                        reportError(ScanType.APPLICATION_CACHE, 115, se);
                    }
                }
            }
        }
        // Reached after all paths; only a cancellation inside the loop returns false.
        return true;
    }

    /**
     * Scans one special rule, flagged 0x1000 in sourceType. A file is reported only if the
     * whitelist matches it, or if its whole path matches, as a regular expression, a path resolved
     * from another rule of the same package whose regexFlags is non-zero. rules is the full
     * special list, so those path-building rules act only as patterns here.
     */
    private boolean scanAppCacheWithRules(String packageName, String packageTitle, String filePath, CacheRule rule, List<CacheRule> rules) {
        ItemRecord[] detail = createDetailArray(rule);
        CleanType cleanType = detectLevel(rule);
        if (cleanType == CleanType.UNDETECTION)
            return true;

        // Paths come from resolveAll with the package name, unlike scanAppCache, which resolves
        // the template alone.
        for (File file : fileLister.resolveAll(filePath, packageName)) {
            if (this.cancelled)
                return false;

            if (file.exists() && file.canRead()) {
                if (file.isFile()) {
                    String p = file.getAbsolutePath();
                    if (!visited.contains(p)) {
                        if (rule.maxAgeDays == 0l
                                || System.currentTimeMillis() - file.lastModified()
                                <= DateUtils.DAY_IN_MILLIS * rule.maxAgeDays) {
                            // The whitelist is tried first. Only when it misses are the package's
                            // path-building rules compiled into patterns.
                            boolean matched = whitelist.matches(p);
                            if (!matched) {
                                for (CacheRule cr : rules) {
                                    // Only rules named like this package and with some regexFlags
                                    // bit set serve as patterns. Each of their resolveAndroid
                                    // paths is compiled as a regular expression, so a "." or "*"
                                    // in it keeps its regex meaning, and matches() needs the whole
                                    // path to match.
                                    if (cr.name.equals(packageName) && cr.regexFlags != 0l) {
                                        for (File cacheFile : fileLister
                                                .resolveAndroid(cr.getFullPath())) {
                                            Pattern pattern = Pattern.compile(cacheFile
                                                    .getAbsolutePath());
                                            matched = pattern.matcher(p).matches();
                                            if (matched)
                                                break;
                                        }
                                        if (matched)
                                            break;
                                    }
                                }
                                // A file that matches nothing is skipped without being added to
                                // visited, so a later rule can still report it.
                                if (!matched)
                                    continue;
                            }
                            visited.add(p);

                            reportItem(rule.componentId, packageName, packageTitle,
                                    ScanType.APPLICATION_CACHE, cleanType,
                                    getSecondValue(detail), p, file.length(), FileType.FILE, getFallbackValue(detail), true);
                        }
                    }
                } else {
                    try {
                        nativeScanner.scan(file.getAbsolutePath(), -1, new ScanFilter() {
                            private String rootPath = file.getAbsolutePath();

                            @Override
                            public boolean shouldEnter(String path) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                if (CacheScanner.this.visited.contains(path))
                                    return true;
                                if (path.equalsIgnoreCase(rootPath))
                                    return true;

                                // Subdirectories are reported only when the whitelist matches. A
                                // subdirectory that does not match is still entered, so its files
                                // get the fuller test in acceptFile.
                                boolean matched = whitelist.matches(path);
                                if (!matched)
                                    return true;

                                CacheScanner.this.visited.add(path);
                                reportItem(rule.componentId, packageName, packageTitle, ScanType.APPLICATION_CACHE,
                                        cleanType, getSecondValue(detail), path, 0l, FileType.DIRECTORY,
                                        getFallbackValue(detail), true);
                                return true;
                            }

                            @Override
                            public boolean onError(String path, int errorCode) {
                                Logger.error(CacheScanner.TAG, "Scan Cache Path " + path + " Failed, Error Code = " + errorCode);
                                return true;
                            }

                            @Override
                            public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                                return !CacheScanner.this.cancelled;
                            }

                            @Override
                            public boolean acceptFile(String path, long size, long lastModified) {
                                if (CacheScanner.this.cancelled)
                                    return false;

                                if (CacheScanner.this.visited.contains(path))
                                    return true;

                                // Age is tested before matching, so the pattern search runs only
                                // for files recent enough to report.
                                if (rule.maxAgeDays != 0l) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastModified * 1000l > DateUtils.DAY_IN_MILLIS * rule.maxAgeDays)
                                        return true;

                                }
                                boolean matched = whitelist.matches(path);
                                if (!matched) {
                                    for (CacheRule cr : rules) {
                                        if (cr.name.equals(packageName) && cr.regexFlags != 0l) {
                                            for (File cacheFile : fileLister
                                                    .resolveAndroid(cr.getFullPath())) {
                                                Pattern pattern = Pattern.compile(cacheFile.getAbsolutePath());
                                                matched = pattern.matcher(path).matches();
                                                if (matched)
                                                    break;
                                            }
                                            if (matched)
                                                break;
                                        }
                                    }
                                    if (!matched)
                                        return true;
                                }

                                visited.add(path);

                                reportItem(rule.componentId, packageName, packageTitle,
                                        ScanType.APPLICATION_CACHE, cleanType,
                                        getSecondValue(detail), path, size, FileType.FILE,
                                        getFallbackValue(detail), true);
                                return true;
                            }
                        });
                    } catch (ScanException se) {
                        Logger.error(CacheScanner.TAG, se.getMessage());
                        reportError(ScanType.APPLICATION_CACHE, 115, se);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Builds paths from up to eight segments. Bit 1 of regexFlags selects segment1, bit 2
     * segment2, bit 4 segment3, and so on up to 0x80 for segment8. A set bit expands the segment
     * by matching under each current path. A clear bit appends the segment literally. A null
     * segment with a clear bit leaves the paths unchanged. Example: regexFlags 0x5 matches
     * segment1 and segment3 and appends segment2. Cancellation is checked between segment steps.
     */
    private boolean scanAppCacheByPaths(String packageName, String packageTitle, CacheRule rule) {
        ItemRecord[] detail = createDetailArray(rule);
        CleanType cleanType = detectLevel(rule);
        if (cleanType == CleanType.UNDETECTION)
            return true;

        // regexFlags 的各标志位决定对应路径段按匹配查找还是直接拼接
        List<File> paths = null;
        // The first segment has no parent. A set bit searches with a null base, and a clear bit
        // resolves the segment as a template.
        if ((rule.regexFlags & 1l) == 1l) {
            paths = fileLister.findMatching(null, rule.segment1);
        } else {
            paths = fileLister.resolve(rule.segment1);
        }

        if (this.cancelled)
            return false;

        // Example: regexFlags 0x2, segment1 "data" and segment2 "cache.*". resolve("data") gives
        // the base directories, findMatching runs inside each of them, and every match joins one
        // flat list for the next step.
        if ((rule.regexFlags & 2l) == 2l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment2));
            paths = newPaths;
        } else if (rule.segment2 != null) {
            // Literal segments are appended without checking existence. Paths that do not exist
            // are dropped only in the final loop.
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment2));
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((rule.regexFlags & 4l) == 4l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment3));
            paths = newPaths;
        } else if (rule.segment3 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment3));
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((rule.regexFlags & 8l) == 8l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment4));
            paths = newPaths;
        } else if (rule.segment4 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment4));
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((rule.regexFlags & 0x10l) == 0x10l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment5));
            paths = newPaths;
        } else if (rule.segment5 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment5));
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((rule.regexFlags & 0x20l) == 0x20l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment6));
            paths = newPaths;
        } else if (rule.segment6 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment6));
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((rule.regexFlags & 0x40l) == 0x40l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment7));
            paths = newPaths;
        } else if (rule.segment7 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment7));
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((rule.regexFlags & 0x80l) == 0x80l) {
            List<File> newPaths = new ArrayList<File>();
            for (File file : paths)
                newPaths.addAll(fileLister.findMatching(file.getAbsolutePath(), rule.segment8));
            paths = newPaths;
        } else if (rule.segment8 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File parent : paths)
                newPaths.add(new File(parent.getAbsolutePath(), rule.segment8));
            paths = newPaths;
        }

        // Final list: each path is checked, then reported or walked as in scanAppCache.
        for (File path : paths) {
            if (this.cancelled)
                return false;

            if (path.exists() && path.canRead()) {
                if (path.isFile()) {
                    String p = path.getAbsolutePath();
                    if (visited.contains(p) == false) {
                        if (rule.maxAgeDays == 0l
                                || System.currentTimeMillis() - path.lastModified()
                                <= DateUtils.DAY_IN_MILLIS * rule.maxAgeDays) {
                            visited.add(p);
                            reportItem(rule.componentId, packageName, packageTitle,
                                    ScanType.APPLICATION_CACHE, cleanType,
                                    getSecondValue(detail), p, path.length(), FileType.FILE, getFallbackValue(detail), true);
                        }
                    }
                } else {
                    try {
                        nativeScanner.scan(path.getAbsolutePath(), -1, new ScanFilter() {
                            private String rootPath = path.getAbsolutePath();

                            @Override
                            public boolean shouldEnter(String path) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                if (CacheScanner.this.visited.contains(path))
                                    return true;
                                if (path.equalsIgnoreCase(rootPath))
                                    return true;
                                CacheScanner.this.visited.add(path);
                                reportItem(rule.componentId, packageName, packageTitle, ScanType.APPLICATION_CACHE,
                                        cleanType, getSecondValue(detail), path, 0l, FileType.DIRECTORY,
                                        getFallbackValue(detail), true);
                                return true;
                            }

                            @Override
                            public boolean onError(String path, int errorCode) {
                                Logger.error(CacheScanner.TAG, "Scan Cache Path " + path + " Failed, Error Code = " + errorCode);
                                return true;
                            }

                            @Override
                            public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                                return !CacheScanner.this.cancelled;
                            }

                            @Override
                            public boolean acceptFile(String path, long size, long lastModified) {
                                if (CacheScanner.this.cancelled)
                                    return false;

                                if (CacheScanner.this.visited.contains(path))
                                    return true;

                                // For rules flagged 0x1000 in sourceType, files inside the
                                // directory must also match the whitelist.
                                if ((rule.sourceType & 0x1000l) != 0l) {
                                    boolean matched = whitelist.matches(path);
                                    if (!matched)
                                        return true;
                                }

                                if (rule.maxAgeDays != 0l) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastModified * 1000l > DateUtils.DAY_IN_MILLIS * rule.maxAgeDays)
                                        return true;
                                }
                                CacheScanner.this.visited.add(path);
                                reportItem(rule.componentId, packageName, packageTitle,
                                        ScanType.APPLICATION_CACHE, cleanType,
                                        getSecondValue(detail), path, size, FileType.FILE, getFallbackValue(detail), true);
                                return true;
                            }
                        });
                    } catch (ScanException se) {
                        Logger.error(CacheScanner.TAG, se.getMessage());
                        reportError(ScanType.APPLICATION_CACHE, 115, se);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks the package's resolved paths for a residual entry, reporting RESIDUAL items with the
     * entry's name as component. It returns false only on cancellation.
     */
    private boolean scanResidualFiles(List<File> paths, PackageEntry lib) {
        ItemRecord[] detail = createDetailArray(lib);
        CleanType cleanType = detectLevel(lib);
        if (cleanType == CleanType.UNDETECTION)
            return true;

        for (File path : paths) {
            if (this.cancelled)
                return false;
            if (path.exists() && path.canRead()) {
                if (path.isFile()) {
                    String p = path.getAbsolutePath();
                    if (visited.contains(p) == false) {
                        if (lib.maxAgeDays == 0l
                                || System.currentTimeMillis() - path.lastModified()
                                <= DateUtils.DAY_IN_MILLIS * lib.maxAgeDays) {
                            visited.add(p);
                            reportItem(lib.componentId, lib.name, getFirstValue(detail), ScanType.RESIDUAL,
                                    cleanType, getSecondValue(detail), path.getAbsolutePath(), path.length(),
                                    FileType.FILE, getFallbackValue(detail), true);
                        }
                    }
                } else {
                    try {
                        nativeScanner.scan(path.getAbsolutePath(), -1, new ScanFilter() {

                            @Override
                            public boolean shouldEnter(String path) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                // There is no starting-directory exclusion here. Every directory
                                // the scanner offers that is not yet visited is reported.
                                if (CacheScanner.this.visited.contains(path))
                                    return true;
                                CacheScanner.this.visited.add(path);
                                reportItem(lib.componentId, lib.name, getFirstValue(detail), ScanType.RESIDUAL,
                                        cleanType, getFirstValue(detail), path, 0l, FileType.DIRECTORY,
                                        getFallbackValue(detail), true);
                                return true;
                            }

                            @Override
                            public boolean onError(String path, int errorCode) {
                                Logger.error(CacheScanner.TAG, "Scan Residual Path " + path + " Failed, Error Code = " + errorCode);
                                return true;
                            }

                            @Override
                            public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                                return !CacheScanner.this.cancelled;
                            }

                            @Override
                            public boolean acceptFile(String path, long size, long lastModified) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                if (CacheScanner.this.visited.contains(path))
                                    return true;

                                // The same seconds-to-milliseconds age test as in the cache scans.
                                if (lib.maxAgeDays != 0l) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastModified * 1000l > DateUtils.DAY_IN_MILLIS * lib.maxAgeDays)
                                        return true;
                                }

                                CacheScanner.this.visited.add(path);
                                reportItem(lib.componentId, lib.name, getFirstValue(detail),
                                        ScanType.RESIDUAL, cleanType, getSecondValue(detail), path,
                                        size, FileType.FILE, getFallbackValue(detail), true);
                                return true;
                            }
                        });
                    } catch (ScanException se) {
                        Logger.error(CacheScanner.TAG, se.getMessage());
                        reportError(ScanType.RESIDUAL, 115, se);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Residual counterpart of scanAppCacheByPaths. It builds paths from the entry's eight segments
     * according to its regexFlags bits, then reports or walks them as RESIDUAL items under the
     * entry's name. The package paths resolved in the handler are not used here.
     */
    private boolean scanPackageEntry(PackageEntry lib) {
        ItemRecord[] detail = createDetailArray(lib);
        CleanType cleanType = detectLevel(lib);
        if (cleanType == CleanType.UNDETECTION)
            return true;

        // regexFlags 的各标志位决定对应路径段按匹配查找还是直接拼接
        List<File> paths = null;
        // Bit 1 selects matching for the first segment, and each later bit (2, 4 up to 0x80) does
        // the same for its segment. A clear bit with a null segment leaves the list as it is.
        if ((lib.regexFlags & 1l) == 1l) {
            paths = fileLister.findMatching(null, lib.segment1);
        } else {
            paths = fileLister.resolve(lib.segment1);
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 2l) == 2l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment2));
            }
            paths = newPaths;
        } else if (lib.segment2 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment2);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 4l) == 4l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment3));
            }
            paths = newPaths;
        } else if (lib.segment3 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment3);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 8l) == 8l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment4));
            }
            paths = newPaths;
        } else if (lib.segment4 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment4);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 0x10l) == 0x10l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment5));
            }
            paths = newPaths;
        } else if (lib.segment5 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment5);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 0x20l) == 0x20l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment6));
            }
            paths = newPaths;
        } else if (lib.segment6 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment6);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 0x40l) == 0x40l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment7));
            }
            paths = newPaths;
        } else if (lib.segment7 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment7);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        if (this.cancelled)
            return false;

        if ((lib.regexFlags & 0x80l) == 0x80l) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                newPaths.addAll(fileLister.findMatching(path.getAbsolutePath(), lib.segment8));
            }
            paths = newPaths;
        } else if (lib.segment8 != null) {
            List<File> newPaths = new ArrayList<File>();
            for (File path : paths) {
                File newPath = new File(path.getAbsolutePath(), lib.segment8);
                newPaths.add(newPath);
            }
            paths = newPaths;
        }

        // Cancellation is checked again for each path. Directories are walked with the same filter
        // shape as in scanResidualFiles.
        for (File path : paths) {
            if (this.cancelled)
                return false;

            if (path.exists() && path.canRead()) {
                if (path.isFile()) {
                    String p = path.getAbsolutePath();
                    if (visited.contains(p) == false) {
                        if (lib.maxAgeDays == 0l
                                || System.currentTimeMillis() - path.lastModified()
                                <= DateUtils.DAY_IN_MILLIS * lib.maxAgeDays) {
                            visited.add(p);
                            reportItem(lib.componentId, lib.name, getFirstValue(detail), ScanType.RESIDUAL,
                                    cleanType, getSecondValue(detail), p, path.length(), FileType.FILE,
                                    getFallbackValue(detail), true);
                        }
                    }
                } else {
                    try {
                        nativeScanner.scan(path.getAbsolutePath(), -1, new ScanFilter() {
                            @Override
                            public boolean shouldEnter(String path) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                if (CacheScanner.this.visited.contains(path))
                                    return true;
                                CacheScanner.this.visited.add(path);
                                reportItem(lib.componentId, lib.name, getFirstValue(detail), ScanType.RESIDUAL,
                                        cleanType, getSecondValue(detail), path, 0l, FileType.DIRECTORY,
                                        getFallbackValue(detail), true);
                                return true;
                            }

                            @Override
                            public boolean onError(String path, int errorCode) {
                                Logger.error(CacheScanner.TAG, "Scan Residual Path " + path + " Failed, Error Code = " + errorCode);
                                return true;
                            }

                            @Override
                            public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize) {
                                return !CacheScanner.this.cancelled;
                            }

                            @Override
                            public boolean acceptFile(String path, long size, long lastModified) {
                                if (CacheScanner.this.cancelled)
                                    return false;
                                if (CacheScanner.this.visited.contains(path))
                                    return true;

                                if (lib.maxAgeDays != 0l) {
                                    long currentTime = System.currentTimeMillis();
                                    if (currentTime - lastModified * 1000l > DateUtils.DAY_IN_MILLIS * lib.maxAgeDays)
                                        return true;
                                }

                                CacheScanner.this.visited.add(path);
                                reportItem(lib.componentId, lib.name, getFirstValue(detail), ScanType.RESIDUAL,
                                        cleanType, getSecondValue(detail), path, size, FileType.FILE,
                                        getFallbackValue(detail), true);
                                return true;
                            }
                        });
                    } catch (ScanException se) {
                        Logger.error(CacheScanner.TAG, se.getMessage());
                        reportError(ScanType.RESIDUAL, 115, se);
                    }
                }
            }
        }
        return true;
    }

    private ItemRecord[] createDetailArray(PathRecord record) {
        return new ItemRecord[4];
    }

    /**
     * CacheRule levels come from bits 0x100 (CLEAN) and 0x200 (CAREFUL) of suggestType, while
     * PackageEntry uses bits 1 and 2. CLEAN wins when both bits are set. Anything else, other
     * record types included, is UNDETECTION, and the callers then skip the rule.
     */
    private CleanType detectLevel(PathRecord record) {
        CleanType result = CleanType.UNDETECTION;
        if (record instanceof CacheRule) {
            // Example: suggestType 0x300 has both bits and gives CLEAN, 0x200 alone gives CAREFUL,
            // and 0x1 on a CacheRule gives UNDETECTION.
            if ((record.suggestType & 0x100l) == 0x100l)
                result = CleanType.CLEAN;
            else if ((record.suggestType & 0x200l) == 0x200l)
                result = CleanType.CAREFUL;
        } else if (record instanceof PackageEntry) {
            // Example: a PackageEntry with suggestType 3 is CLEAN, 2 is CAREFUL, and 0x100 is
            // UNDETECTION.
            if ((record.suggestType & 1l) == 1l)
                result = CleanType.CLEAN;
            else if ((record.suggestType & 2l) == 2l)
                result = CleanType.CAREFUL;
        }
        return result;
    }

    /**
     * The slot readers accept a null array and null slots, returning null in both cases.
     */
    private static String getFirstValue(ItemRecord[] detail) {
        return (detail == null || detail[0] == null ? null : detail[0].name);
    }

    private static String getSecondValue(ItemRecord[] detail) {
        return (detail == null || detail[1] == null ? null : detail[1].name);
    }

    /**
     * Prefers slot 2 and falls back to slot 3; with slot 2 empty and slot 3 set, slot 3's name is
     * returned.
     */
    private static String getFallbackValue(ItemRecord[] detail) {
        String result = null;
        if (detail != null) {
            if (detail[2] == null) {
                if (detail[3] != null)
                    result = detail[3].name;
            } else
                result = detail[2].name;
        }
        return result;
    }

    private ItemRecord resolveRule(LongStringKey adLib) {
        return null;
    }

    /**
     * Sends a usage record, then hands a CleanItem to the listener. The record's third field is
     * the component id for cache, residual and ad hits, the full path for package and large-file
     * hits, and the package name for system cache. Other types send no record but are still
     * dispatched. componentId goes only into the record, not into the item.
     */
    private void reportItem(long componentId, String componentName, String componentTitle,
                            ScanType type, CleanType cleanType, String typeName, String fullPath, long itemSize,
                            FileType fileType, String description, boolean defaultSelected) {
        switch (type) {
            case APPLICATION_CACHE:
                ReportServiceClient.getInstance().sendRecord(
                        "sc",
                        "cache",
                        Long.toString(componentId),
                        Long.toString(itemSize));
                break;
            case RESIDUAL:
                ReportServiceClient.getInstance().sendRecord(
                        "sc",
                        "residual",
                        Long.toString(componentId),
                        Long.toString(itemSize));
                break;
            case AD:
                ReportServiceClient.getInstance().sendRecord(
                        "sc",
                        "ad",
                        Long.toString(componentId),
                        Long.toString(itemSize));
                break;
            case PACKAGE:
                ReportServiceClient.getInstance().sendRecord(
                        "sc",
                        "package",
                        fullPath,
                        Long.toString(itemSize));
                break;
            case LARGE_FILE:
                ReportServiceClient.getInstance().sendRecord(
                        "sc",
                        "largefile",
                        fullPath,
                        Long.toString(itemSize));
                break;
            case SYSTEM_CACHE:
                ReportServiceClient.getInstance().sendRecord(
                        "sc",
                        "syscache",
                        componentName,
                        Long.toString(itemSize));
                break;
            default:
                break;
        }
        CleanItem item = new CleanItem(componentName, componentTitle, type, cleanType,
                typeName, fullPath, itemSize, fileType, description, defaultSelected);
        dispatchItem(item);
    }

    /**
     * Items found while no listener is set are dropped.
     */
    private void dispatchItem(CleanItem item) {
        synchronized (CacheScanner.class) {
            if (this.listener != null)
                this.listener.onItemFound(item);
        }
    }

    /**
     * Only notifies the listener; progress and the state maps are left unchanged.
     */
    private void reportError(ScanType type, int code, Exception exc) {
        synchronized (CacheScanner.class) {
            if (this.listener != null) {
                this.listener.onTypeFailed(type, code, exc);
            }
        }
    }
}
