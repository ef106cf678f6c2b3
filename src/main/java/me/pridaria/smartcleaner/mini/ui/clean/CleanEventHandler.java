/*
 * Drives a two-phase clean from EventBus events on the main thread and turns them into
 * UpdateUiEvent progress for a single bar. The junk phase fills 0 to 50 percent: a scan result
 * starts junk cleaning, and FinishEvent starts a memory scan with CleanScanner. The memory phase
 * fills 50 to 100, or 0 to 100 in boost mode: ResultEvent passes the found apps to AppCleaner,
 * whose ProgressChangeEvent and ScanStopEvent end the run. Sizes and progress are kept in fields
 * between events; onCreate reads CleanStats and registers the handler, and destroy unregisters it.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;
import me.pridaria.smartcleaner.mini.acceler.AppFlags;
import me.pridaria.smartcleaner.mini.ui.EventNames;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.ui.event.MemoryCleanEvent;
import me.pridaria.smartcleaner.mini.ui.event.UpdateUiEvent;
import me.pridaria.smartcleaner.mini.utils.Analytics;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObjectManager;

public class CleanEventHandler implements ComplexObject {
    String tag = CleanEventHandler.class.getSimpleName();

    Context context;
    CleanStats stats;
    /**
     * Junk bytes last reported, added to used storage to form the junk-phase total.
     */
    long junkSize;
    int junkProgress;
    /**
     * Memory bytes found by the scan, added to used memory to form the memory-phase total.
     */
    long memorySize;
    int memoryProgress;
    /**
     * Last value posted by either progress handler; both phases share it, so an unchanged value is
     * not posted twice.
     */
    int lastProgress;
    boolean boostMode = false;
    private final float scale = 0.5f;

    /**
     * Maps junk progress 0 to 100 onto 0 to 50; for example 37 becomes 18 after truncation.
     */
    private int scaleJunk(int value) {
        return (int) (value * scale);
    }

    /**
     * Outside boost mode, maps 0 to 100 onto 50 to 100, so 40 becomes 70; in boost mode the value
     * passes through unchanged.
     */
    private int scaleMemory(int value) {
        return (!boostMode ? (50 + (int) (value * scale)) : value);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    public void setBoostMode(boolean boostMode) {
        this.boostMode = boostMode;
    }

    @Override
    public boolean onCreate(Context context) {
        this.context = context;
        stats = new CleanStats(context);
        EventBus.getDefault().register(this);
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.FinishEvent event) {
        Logger.debug(tag, "JunkCleanCompleteEvent");
        Analytics.logEvent(EventNames.junkDeleteComplete);

        EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_JUNK_CLEANING, junkSize + stats.storageUsedBytes, stats.storageTotalBytes,
                scaleJunk(100)));
        Analytics.logEvent(EventNames.memoryScanStart);
        Tasks.Background.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // The scanner is registered with ComplexObjectManager before startScan; startScan
                // does nothing unless the scanner's onCreate has created its UserAppAccelerator.
                CleanScanner cleaner = new CleanScanner();
                ComplexObjectManager.getInstance().register(cleaner);
                cleaner.startScan();
                return null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.ScanResultEvent event) {
        Logger.debug(tag, "JunkScanCompleteEvent");
        // The reported total size becomes junkSize and feeds the displayed total; cleaning then
        // starts on the scan result, captured in a final local for the callable.
        junkSize = event.scanResult.getTotalSize();
        EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_JUNK_CLEANING, junkSize + stats.storageUsedBytes, stats.storageTotalBytes,
                scaleJunk(junkProgress)));

        Analytics.logEvent(EventNames.junkDeleteStart);
        final ScanResult result = event.scanResult;
        // 垃圾清理放在别的线程
        Tasks.Background.submit(new Callable<Void>() {
            @Override
            public Void call() {
                ComplexObjectCleaner cleanTask=new ComplexObjectCleaner();
                ComplexObjectManager.getInstance().register(cleanTask);
                cleanTask.startClean(result);
                return null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.PercentEvent event) {
        Logger.debug(tag, "JunkScanProgressChangeEvent : " + event.percent);
        junkProgress = event.percent;
        int progress = scaleJunk(junkProgress);
        // Only a change in the scaled value is posted, so raw percents that truncate to the same
        // half-step yield a single update.
        if (progress != lastProgress) {
            EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_JUNK_SCANNING, junkSize + stats.storageUsedBytes, stats.storageTotalBytes,
                    progress));
            lastProgress = progress;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.CleanedSizeEvent event) {
        Logger.debug(tag, "JunkSizeChangeEvent: " + event.cleanedSize);
        // Posts only when the cleaned size changes; the update keeps the current scaled progress.
        if (junkSize != event.cleanedSize) {
            junkSize = event.cleanedSize;
            EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_JUNK_SCANNING, junkSize + stats.storageUsedBytes, stats.storageTotalBytes,
                    scaleJunk(junkProgress)));
        }
    }

    /**
     * Memory cleaning has finished. This shows the bar at 100, or at 100 unscaled in boost mode,
     * and reports the used storage bytes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.ScanStopEvent event) {
        Logger.debug(tag, "MemoryCleanCompleteEvent");
        EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_MEMORY_CLEANING, memorySize + stats.usedBytes, stats.totalBytes,
                scaleMemory(100)));
        Analytics.logEvent(boostMode ? EventNames.memoryDeleteComplete2 : EventNames.memoryDeleteComplete);
        EventBus.getDefault().post(new MemoryCleanEvent(AppFlags.getStorageUsedBytes()));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.ProgressChangeEvent event) {
        Logger.debug(tag, "MemoryCleanProgressChangeEvent : " + event.packageName + ", " + event.progress);
        memoryProgress = event.progress;
        // Same deduplication as the junk progress handler, on the memory scale.
        int progress = scaleMemory(memoryProgress);
        if (progress != lastProgress) {
            EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_MEMORY_CLEANING, memorySize + stats.usedBytes, stats.totalBytes,
                    progress));
            lastProgress = progress;
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.ResultEvent event) {
        Logger.debug(tag, "MemoryScanCompleteEvent");
        // getTotalBytes converts the summed kilobytes to bytes; the bar starts at scaleMemory(0),
        // which is 50 outside boost mode.
        memorySize = event.result.getTotalBytes();
        EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_MEMORY_CLEANING, memorySize + stats.usedBytes, stats.totalBytes,
                scaleMemory(0)));
        Analytics.logEvent(boostMode ? EventNames.memoryDeleteStart2 : EventNames.memoryDeleteStart);
        // Boost mode first drops apps without services, which can leave the list empty; AppCleaner
        // then posts MemoryCleanEvent directly.
        if (boostMode) {
            event.result.removeInvalid(context);
        }
        final CleanList result = event.result;
        Tasks.Background.submit(new Callable<Void>() {
            @Override
            public Void call() {
                AppCleaner appCleaner = new AppCleaner();
                ComplexObjectManager.getInstance().register(appCleaner);
                appCleaner.clean(result);
                return null;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(Events.SizeEvent event) {
        Logger.debug(tag, "MemorySizeChangeEvent");
        // Running size updates from CleanScanner while the memory scan continues; posted only when
        // the size changes.
        if (memorySize != event.size) {
            memorySize = event.size;
            EventBus.getDefault().post(new UpdateUiEvent(UpdateUiEvent.Status.STATUS_MEMORY_CLEANING, memorySize + stats.usedBytes, stats.totalBytes,
                    scaleMemory(memoryProgress)));
        }
    }
}
