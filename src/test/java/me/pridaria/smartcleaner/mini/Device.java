package me.pridaria.smartcleaner.mini;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.report.ReportManager;
import me.pridaria.smartcleaner.mini.report.ReportServiceClient;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObjectManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone the tests use: a fresh process for the app, the launcher start, the user's answer to
 * the storage request, and the main looper running as the device's would.
 */
final class Device {
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Robolectric keeps static fields between tests; a new process would start without them. */
    static void newProcess() {
        ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(ComplexObjectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LibraryManager.class, "store", null);
        ReflectionHelpers.setStaticField(ReportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReportServiceClient.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    static ActivityController<ShortcutActivity> launch() {
        ActivityController<ShortcutActivity> controller = Robolectric.buildActivity(ShortcutActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Answers the storage request as a user tapping Allow or Deny. */
    static void answerStorage(Activity activity, boolean allow) {
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        }
        activity.onRequestPermissionsResult(code, STORAGE, new int[]{answer, answer});
    }

    /** Runs the main looper until done holds, failing after timeoutMs. */
    static void runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
