/*
 * Scans for running user apps and reports them on the EventBus for the memory-clean phase.
 * onCreate starts a UserAppAccelerator with a listener that collects apps marked SHOW_CHOICE into
 * a CleanList, posting rate-limited SizeEvent totals as the list grows. startScan posts AbortEvent
 * and runs the scan, and onComplete posts the collected list once as a ResultEvent. destroy
 * releases the scanner.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import android.content.Context;

import de.greenrobot.event.EventBus;
import me.pridaria.smartcleaner.mini.acceler.AppMessage;
import me.pridaria.smartcleaner.mini.acceler.ShowType;
import me.pridaria.smartcleaner.mini.acceler.UserAppAccelerator;
import me.pridaria.smartcleaner.mini.core.executor.ExecutorException;
import me.pridaria.smartcleaner.mini.ui.RateLimiter;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.utils.Logger;
import me.pridaria.smartcleaner.mini.utils.complex.ClearableObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;

public class CleanScanner implements ClearableObject, ComplexObject {
    private static String tag = CleanScanner.class.getSimpleName();

    private UserAppAccelerator scanner;
    private RateLimiter rateLimiter = new RateLimiter();
    /**
     * Collected apps; set to null once the ResultEvent is posted, which ends collection.
     */
    private CleanList result = new CleanList();
    private Context context;

    @Override
    public void destroy() {
        Logger.debug(tag, "onComplexObjectDestroy");
        try {
            if (scanner != null) {
                scanner.release();
                Logger.debug(tag, "scanner.release()");
            }
        } catch (ExecutorException e) {
            handleError(e);
        }

        scanner = null;

    }

    @Override
    public boolean onCreate(Context context) {
        // Returns true once the scanner has started; an ExecutorException reaches handleError,
        // which throws, so the final return is never reached.
        this.context = context;
        try {
            scanner = new UserAppAccelerator();
            scanner.start(context, new UserAppAccelerator.AppListener() {
                @Override
                public void onAppFound(AppMessage app) {
                    Logger.debug(tag, "onAppFound() app = " + app);
                    // Only apps marked SHOW_CHOICE are collected; all others are ignored.
                    if (app.mShowType == ShowType.SHOW_CHOICE) {
                        synchronized (this) {
                            if (result != null) {
                                result.add(app);
                                // Every app is added, but a SizeEvent with the running byte total
                                // is posted only when the rate limiter allows, so not every
                                // addition is shown.
                                if (rateLimiter.tryAcquire()) {
                                    EventBus.getDefault().post(new Events.SizeEvent(result.getTotalBytes()));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onComplete() {
                    Logger.debug(tag, "onComplete()");
                    synchronized (this) {
                        // The null check makes the result post only once; apps found after that
                        // are dropped.
                        if (result != null) {
                            EventBus.getDefault().post(new Events.ResultEvent(result));
                            result = null;
                        }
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
            return true;
        } catch (ExecutorException e) {
            handleError(e);
        }
        return false;
    }

    /**
     * Rethrows as an unchecked exception carrying only the message.
     */
    private void handleError(ExecutorException e) {
        e.printStackTrace();
        throw new RuntimeException(e.getMessage());
    }

    public void startScan() {
        try {
            if (scanner != null) {
                // AbortEvent is posted before the scan starts; nothing is posted when onCreate has
                // not set a scanner.
                EventBus.getDefault().post(new Events.AbortEvent());
                scanner.start();
            }
        } catch (ExecutorException e) {
            handleError(e);
        }
    }
}
