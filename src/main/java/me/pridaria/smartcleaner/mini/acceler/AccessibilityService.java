/*
 * An Android accessibility service that owns a static StepHandler (a CleanupWorker) which
 * Accelerator reaches through handleData and isHandling. When the system connects the service, the
 * handler is created once and a Receipt is posted on the event bus. Window-state-changed events
 * are forwarded to the handler only while the service is connected. A CleanCompleteEvent triggers
 * three Back presses and then opens ShortcutActivity. Destroying the service interrupts the
 * handler and drops it, so both static calls then return false.
 */
package me.pridaria.smartcleaner.mini.acceler;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.accessibility.AccessibilityEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.concurrent.atomic.AtomicBoolean;

import me.pridaria.smartcleaner.mini.ShortcutActivity;
import me.pridaria.smartcleaner.mini.core.accessibility.Cancellable;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;
import me.pridaria.smartcleaner.mini.core.accessibility.StepHandler;
import me.pridaria.smartcleaner.mini.core.accessibility.parser.Receipt;
import me.pridaria.smartcleaner.mini.core.accessibility.handlers.CleanupWorker;
import me.pridaria.smartcleaner.mini.ui.event.CleanCompleteEvent;

public class AccessibilityService extends android.accessibilityservice.AccessibilityService implements Cancellable {

    private static final String tag = AccessibilityService.class.getSimpleName();

    /**
     * Static so callers can use it without a reference to the service; it lives from the first
     * connection until onDestroy.
     */
    private static StepHandler<String> accessibilityHandler = null;
    /**
     * Created in onCreate as false, set true on the first onServiceConnected, and cleared on
     * interrupt or destroy.
     */
    private AtomicBoolean connected;


    //是否处理中
    public static boolean isHandling() {
        // Returns whatever the handler's finish() reports, or false when no handler exists.
        return accessibilityHandler != null ? accessibilityHandler.finish() : false;
    }
    public static boolean handleData(String target) {
        // Returns false when no handler exists, which sends Accelerator down its direct-kill path.
        return accessibilityHandler != null ? accessibilityHandler.start(target) : false;
    }

    private boolean performAction(int action) {
        // Global actions exist only above API 15; on older devices this returns false without
        // calling performGlobalAction.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && performGlobalAction(action);
    }

    @Override
    public void cancel() {
        performAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Events that arrive before connection or after an interrupt are dropped.
        if (!connected.get()) {
            return;
        }

        // Only window-state changes reach the handler; every other event type falls through the
        // switch.
        switch (accessibilityEvent.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                dispatchEvent(accessibilityEvent);
                break;


        }


    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        connected = new AtomicBoolean(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        connected.set(false);
        // The handler is interrupted before it is dropped, so its work stops and the static calls
        // fall back to false.
        if (accessibilityHandler != null) {
            accessibilityHandler.interrupt();
            accessibilityHandler = null;
        }

    }

    /**
     * Runs on the main thread, so the three 500 ms sleeps block it for about 1.5 s; interruptions
     * are ignored and the sequence continues.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(CleanCompleteEvent event) {
        cancel();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        cancel();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        cancel();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        Intent intent = new Intent();
        intent.setClass(this, ShortcutActivity.class);
        // A service has no activity task, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle extras = new Bundle();
        extras.putString("data", "accessibility");
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onInterrupt() {
        // The service stays unconnected until the system calls onServiceConnected again.
        connected.set(false);

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // getAndSet returns the previous value, so a second connection while already connected
        // does nothing more.
        if (connected.getAndSet(true)) {
            return;
        }
        // An existing handler is reused across reconnections.
        if (accessibilityHandler == null) {
            accessibilityHandler = new CleanupWorker(this, this, new NodeRecycler());
        }

        // Tells bus subscribers that the service is connected and ready.
        EventBus.getDefault().post(new Receipt());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    //事件分发
    private void dispatchEvent(AccessibilityEvent event) {
        if (accessibilityHandler != null) {
            accessibilityHandler.onEvent(event);
        }
    }
}
