/*
 * Scans running apps and reports the ones worth cleaning. A Controller runs one executor whose
 * getEntries turns AppFlags.getRunningApps into numbered AppMessage entries. The handler filters
 * each entry by show type, package info, system-app status and a memory threshold, and sends the
 * rest to the AppListener through onAppFound. Lifecycle callbacks record a TaskState per ScanType,
 * and a transition reaches the listener only once every recorded type is in that state. Call
 * start(Context, AppListener) to load the lists and initialize before start(); stop() and
 * release() both detach the listener.
 */
package me.pridaria.smartcleaner.mini.acceler;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import me.pridaria.smartcleaner.mini.AppStorage;
import me.pridaria.smartcleaner.mini.core.executor.Controller;
import me.pridaria.smartcleaner.mini.core.executor.Executor;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorListener;
import me.pridaria.smartcleaner.mini.core.executor.ItemFilter;
import me.pridaria.smartcleaner.mini.core.executor.ItemHandler;
import me.pridaria.smartcleaner.mini.core.executor.Lifecycle;

public final class UserAppAccelerator implements Lifecycle {

    private static UserAppAccelerator instance = null;

    /**
     * Filled by start(Context, AppListener); the handler reads systemWhitelist, blacklist and
     * ownPackages, and reads whitelist on rooted devices, so they must be loaded before a scan.
     */
    HashSet<String> systemWhitelist = null;
    HashSet<String> whitelist = null;
    HashSet<String> blacklist = null;

    /**
     * Also holds this app's own package and the current wallpaper package, and goes to getShowType
     * with the other lists.
     */
    HashSet<String> ownPackages = null;


    private Context context = null;
    private Controller taskRunner = null;

    private AppListener listener = null;

    /**
     * Holds one state per scan type seen in the current run; only USER_APP is written.
     */
    private Map<ScanType, TaskState> taskStates = null;

    public UserAppAccelerator() {
        taskRunner = new Controller()
                .addExecutor(new UserAppTaskFactory());

        // Synchronized because the listener callbacks write the map while the notify methods read
        // it.
        taskStates = Collections.synchronizedMap(new HashMap<ScanType, TaskState>(1));
    }

    /**
     * 释放资源
     */
    public void release() throws ExecutorException {
        taskRunner.destroy();

        // Once cleared, allStatesAre returns false, so no lifecycle callback fires until a new
        // state is recorded.
        taskStates.clear();

        synchronized (this) {
            if (null != listener) {
                listener = null;
            }
        }
    }

    /**
     * 初始化，准备任务执行器controller(Controller)，启动任务执行管理器
     *
     * @param context  the context
     * @param listener the scan listener
     * @throws ExecutorException
     */
    public void start(Context context, AppListener listener) throws ExecutorException {
        this.context = context;

        // The system whitelist is copied into a new set; the other sets are kept as returned.
        systemWhitelist = new HashSet<String>(AppFlags.getSystemWhitelist());
        blacklist = AppFlags.getBlacklist();

        whitelist = AppFlags.getWhitelist();

        ownPackages = AppFlags.getOwnPackages();
        // This adds to the set getOwnPackages returned.
        ownPackages.add(context.getPackageName());
        String wallpaper = AppFlags.getWallpaperPackage(this.context);
        // The wallpaper package is added only when one is reported and it is non-empty.
        if (null != wallpaper && !wallpaper.isEmpty()) {
            ownPackages.add(wallpaper);
        }

        synchronized (this) {
            this.listener = listener;
        }
        // Initialization comes last, after the lists and the listener are in place.
        taskRunner.initialize();
    }

    /**
     * The listener hears onStart only when every recorded scan type is START.
     */
    public void notifyStarted() {
        if (allStatesAre(TaskState.START)) {
            synchronized (this) {
                if (null != listener) {
                    listener.onStart();
                }
            }
        }

    }

    public void notifyPaused() {
        if (allStatesAre(TaskState.PAUSE)) {
            synchronized (this) {
                if (null != listener) {
                    listener.onPause();
                }
            }
        }
    }

    public void notifyResumed() {
        if (allStatesAre(TaskState.RESUME)) {
            synchronized (this) {
                if (null != listener) {
                    listener.onResume();
                }
            }
        }
    }

    public void notifyStopped() {
        if (allStatesAre(TaskState.STOP)) {
            synchronized (this) {
                if (null != listener) {
                    listener.onStop();
                }
            }
        }
    }

    public void notifyCompleted() {
        if (allStatesAre(TaskState.COMPLETE)) {
            synchronized (this) {
                if (null != listener) {
                    listener.onComplete();
                }
            }
        }
    }


    /**
     * Results are not tied to the task states; each one goes straight to the listener if one is
     * attached.
     */
    public void notifyResult(AppMessage message) {
        synchronized (this) {
            if (null != listener) {
                listener.onAppFound(message);
            }
        }
    }

    public void notifyError(int errorCode, Exception exception) {
        synchronized (this) {
            if (null != listener) {
                listener.onError(errorCode, exception);
            }
        }
    }

    //所有扫描类型都已到达该状态时返回true，没有记录任何状态时返回false
    private boolean allStatesAre(TaskState state) {
        if (taskStates.isEmpty()) {
            return false;
        }
        // A synchronized map is iterated under its own lock, as release may clear it meanwhile.
        synchronized (taskStates) {
            // E.g. with {USER_APP: PAUSE}, asking for PAUSE gives true and asking for RESUME gives
            // false.
            for (TaskState ts : taskStates.values()) {
                if (ts != state) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void start() throws ExecutorException {
        taskRunner.start();
    }

    @Override
    public void pause() throws ExecutorException {
        taskRunner.pause();
    }

    @Override
    public void resume() throws ExecutorException {
        taskRunner.resume();
    }

    @Override
    public void stop() throws ExecutorException {
        taskRunner.stop();
        // Dropping the listener after stopping means later callbacks find null and are skipped;
        // only start(Context, AppListener) attaches a listener again.
        synchronized (this) {
            if (null != listener) {
                listener = null;
            }
        }
    }

    public interface AppListener extends ExecutorListener {

        void onAppFound(AppMessage message);
    }

    public class UserAppTaskFactory extends Executor {
        @Override
        public List<Object> getItems() {
            // This executor works on map entries, so it supplies no list items.
            return null;
        }

        @Override
        public Map<Object, Object> getEntries() {
            Map<Object, Object> entries = new HashMap<Object, Object>();
            // Keys start at 1 and are boxed as Long; three running apps give keys 1L, 2L and 3L,
            // which a HashMap holds in no fixed order.
            long key = 1;
            for (PackageEntry entry : AppFlags.getRunningApps(context)) {
                // The pid goes in mId and the size starts at 0 until the handler measures it.
                AppMessage message = new AppMessage(entry.getPid(), ScanType.USER_APP,
                        ShowType.SHOW_CHOICE, entry.getPackageName(), 0F);
                entries.put(key, message);
                key++;
            }
            return entries;
        }

        @Override
        public ExecutorListener getListener() {
            return new ExecutorListener() {
                @Override
                public void onStart() {
                    // Each state is recorded before its notify call so that allStatesAre sees it.
                    taskStates.put(ScanType.USER_APP, TaskState.START);
                    notifyStarted();
                }

                @Override
                public void onError(int code, Exception exception) {
                    notifyError(code, exception);
                }

                @Override
                public void onPause() {
                    taskStates.put(ScanType.USER_APP, TaskState.PAUSE);
                    notifyPaused();
                }

                @Override
                public void onResume() {
                    taskStates.put(ScanType.USER_APP, TaskState.RESUME);
                    notifyResumed();
                }

                @Override
                public void onStop() {
                    taskStates.put(ScanType.USER_APP, TaskState.STOP);
                    notifyStopped();
                }

                @Override
                public void onComplete() {
                    taskStates.put(ScanType.USER_APP, TaskState.COMPLETE);
                    notifyCompleted();
                }
            };
        }

        @Override
        public List<ItemFilter> getFilters() {
            return null;
        }

        @Override
        public ItemHandler getHandler() {
            return new ItemHandler() {
                @Override
                public boolean handle(Object item) {
                    // List items never occur here because getItems returns null.
                    return true;
                }

                @Override
                public boolean handle(Object key, Object value) {
                    if (value instanceof AppMessage) {

                        String packageName = ((AppMessage) value).mPackageName;

                        // HIDE ends the check, and no memory is measured for that app.
                        ShowType showType = AppFlags.getShowType(packageName, ScanType.USER_APP, systemWhitelist, blacklist, ownPackages);
                        if (showType.equals(ShowType.HIDE)) {
                            return true;
                        }

                        PackageInfo info = AppFlags.getPackageInfo(context, packageName, PackageManager.GET_META_DATA);
                        // Packages whose info cannot be read are skipped.
                        if (null == info) {
                            return true;
                        }

                        // On a rooted device, system apps on the whitelist are reported too;
                        // otherwise only non-system apps are reported.
                        if (AppStorage.getInstance().getRootResult().isRooted()) {

                            // Non-system apps pass, and so do system apps on the whitelist.
                            if (!AppFlags.isSystemApp(info) || whitelist.contains(packageName)) {
                                int pid = ((AppMessage) value).mId;
                                float occupy = AppFlags.getMemoryUsage(context, pid);
                                // The negated test reports usage of 10 or more (and NaN): 9.5 is
                                // dropped and 10.0 is reported.
                                if (!(occupy < 10)) {
                                    // The new message replaces the initial placeholder, carrying
                                    // the computed show type and the measured usage.
                                    AppMessage message = new AppMessage(pid, ScanType.USER_APP, showType, packageName, occupy);
                                    notifyResult(message);
                                }
                            }

                        } else {

                            // Without root, every system app is skipped whatever the whitelist
                            // holds.
                            if (!AppFlags.isSystemApp(info)) {
                                int pid = ((AppMessage) value).mId;
                                float occupy = AppFlags.getMemoryUsage(context, pid);

                                if (!(occupy < 10)) {
                                    AppMessage message = new AppMessage(pid, ScanType.USER_APP, showType, packageName, occupy);
                                    notifyResult(message);
                                }
                            }
                        }
                    }
                    // Every entry counts as handled, whether it was reported or filtered out.
                    return true;
                }

            };
        }

    }
}
