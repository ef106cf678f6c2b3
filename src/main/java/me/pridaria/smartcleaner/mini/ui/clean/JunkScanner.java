/*
 * Runs a CacheScanner and turns its callbacks into EventBus events. onCreate clears the result and
 * builds and wires the scanner. It must come before startScan, which does nothing while there is
 * no scanner. During a scan, items of CleanType.CLEAN are gathered into a ScanResult.
 * CleanedSizeEvent and PercentEvent updates are thinned by one RateLimiter, and onFinish hands the
 * gathered result out in a ScanResultEvent. The instance lock guards scanResult because the
 * callbacks and destroy all read or replace it.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import de.greenrobot.event.EventBus;
import me.pridaria.smartcleaner.mini.clean.CacheScanner;
import me.pridaria.smartcleaner.mini.clean.CleanCallback;
import me.pridaria.smartcleaner.mini.clean.CleanItem;
import me.pridaria.smartcleaner.mini.clean.CleanType;
import me.pridaria.smartcleaner.mini.clean.ScanType;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.ui.RateLimiter;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.complex.ClearableObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;

public class JunkScanner implements ClearableObject, ComplexObject {

    private static String TAG = JunkScanner.class.getSimpleName();

    private Context context;
    private CacheScanner scanner;
    private ScanResult scanResult = new ScanResult();
    /**
     * Last percent actually posted. It starts at 0, so a first computed value of 0 is never
     * posted.
     */
    private int lastPercent;
    /**
     * onProgress and onItemFound both call tryAcquire on this one limiter, so both kinds of event
     * draw from the same limit.
     */
    private RateLimiter rateLimiter = new RateLimiter();

    private void handleError(ExecutorException e) {
        e.printStackTrace();
        throw new RuntimeException(e.getMessage());
    }

    @Override
    public void destroy() {
        Logger.debug(TAG, "onComplexObjectDestroy");
        try {
            if (scanner != null) {
                scanner.reset();
                Logger.debug(TAG, "scanner.reset()");
            }
        } catch (ExecutorException e) {
            handleError(e);
        }
        scanner = null;
        // Once the field is null under the lock, onItemFound stops adding and onFinish posts
        // nothing.
        synchronized (this) {
            scanResult = null;
        }
    }

    @Override
    public boolean onCreate(Context context) {
        this.context = context;
        try {
            synchronized (this) {
                scanResult.clear();
            }
            scanner = new CacheScanner();
            scanner.initialize(context);
            scanner.setListener(new CleanCallback() {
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
                public void onFinish() {
                    Logger.debug(TAG, "onComplete()");
                    // The result is posted, then the field is set to null. ScanResultEvent is
                    // therefore posted at most once, and later items are no longer added to the
                    // posted result. The lock is the scanner's, which destroy takes too.
                    synchronized (JunkScanner.this) {
                        if (scanResult != null) {
                            EventBus.getDefault().post(new Events.ScanResultEvent(scanResult));
                            scanResult = null;
                        }
                    }
                }

                @Override
                public void onTypeFinished(ScanType type) {
                }

                @Override
                public void onTypeFailed(ScanType type, int error, Exception e) {

                }

                @Override
                public void onProgress(long total, long progress) {
                    // Example: progress 37 of total 200 gives 0.185 * 100 = 18.5, which the int
                    // cast truncates to 18.
                    int percent = (int) ((((float) progress) / total) * 100);
                    // A percent is posted only when it differs from the last posted one and the
                    // limiter grants a permit. A refused value is not stored, so the same percent
                    // is tried again on the next callback.
                    if (lastPercent != percent) {
                        if (rateLimiter.tryAcquire()) {
                            lastPercent = percent;
                            EventBus.getDefault().post(new Events.PercentEvent(percent));
                        }
                    }
                }

                @Override
                public void onItemFound(CleanItem item) {
                    Logger.debug(TAG, "onItemFound() item = " + item);
                    // Items of any other cleanType are ignored, so they never enter the result or
                    // its total size.
                    if (item.cleanType == CleanType.CLEAN) {
                        synchronized (JunkScanner.this) {
                            if (scanResult != null) {
                                scanResult.add(item);

                                // The event carries the running total after this item. When the
                                // limiter refuses, this update is skipped, and a later granted one
                                // shows the newer total.
                                if (rateLimiter.tryAcquire()) {
                                    EventBus.getDefault().post(new Events.CleanedSizeEvent(scanResult.getTotalSize()));
                                }
                            }
                        }
                    }
                }
            });
        } catch (ExecutorException e) {
            handleError(e);
            return false;
        }
        return true;
    }

    /**
     * 开始扫描
     */
    public void startScan() {
        try {
            if (scanner != null) {
                // Without onCreate, or after destroy, scanner is null and this call does nothing.
                scanner.start();
            }
        } catch (ExecutorException e) {
            handleError(e);
        }
    }
}
