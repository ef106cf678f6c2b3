package me.pridaria.smartcleaner.mini;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.report.ReportManager;
import me.pridaria.smartcleaner.mini.report.ReportServiceClient;
import me.pridaria.smartcleaner.mini.ui.PrefKeys;
import me.pridaria.smartcleaner.mini.utils.Prefs;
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

    private static ActivityController<ShortcutActivity> current;

    /** Robolectric keeps static fields between tests; a new process would start without them. */
    static void newProcess() {
        current = null;
        ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(ComplexObjectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LibraryManager.class, "store", null);
        ReflectionHelpers.setStaticField(ReportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ReportServiceClient.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(AccessibilityService.class, "accessibilityHandler", null);
        DeviceMemory.pssByPid.clear();
        ReflectionHelpers.<List<String>>getStaticField(FlurryAgent.class, "events").clear();
    }

    static ActivityController<ShortcutActivity> launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), ShortcutActivity.class));
    }

    /** Starts the activity, after the one launched before is closed and gone, as a user's next run. */
    static ActivityController<ShortcutActivity> launch(Intent intent) {
        if (current != null) {
            current.get().finish();
            current.pause().stop().destroy();
        }
        current = Robolectric.buildActivity(ShortcutActivity.class, intent).setup();
        startServices();
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Creates the services the app started, as the system would (Robolectric only records them). */
    private static void startServices() {
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ReportService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.setupService(ReportService.class);
            }
        }
    }

    /** Connects the phone to Wi-Fi, or to the mobile network only. */
    static void wifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    static boolean granted() {
        return RuntimeEnvironment.getApplication().checkSelfPermission(STORAGE[0]) == PackageManager.PERMISSION_GRANTED;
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

    /** The phone's storage: 8 GiB, 3 GiB of them free. */
    static void storage() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 786432, 786432);
    }

    /** The last junk clean ran hoursAgo hours ago, as the app's stamp after a junk clean says. */
    static void junkCleaned(long hoursAgo) {
        Prefs.putPreference(RuntimeEnvironment.getApplication(), PrefKeys.lastJunkScanTime,
                System.currentTimeMillis() - hoursAgo * 3600000L);
    }

    /** The user switches the app's accessibility service on in Settings. */
    static void assistOn() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                RuntimeEnvironment.getApplication().getPackageName() + "/" + AccessibilityService.class.getName());
    }

    /** Switches the service on; the system then creates and connects it. */
    static AccessibilityService connectAssist() {
        assistOn();
        AccessibilityService service = Robolectric.setupService(AccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(service, "onServiceConnected");
        return service;
    }

    /** Runs the main looper until the activity shows the result page. */
    static void untilResultPage(Activity activity) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        runUntil(() -> {
            View result = screen.findViewById(R.id.scan_result_layout);
            return result != null && result.getVisibility() == View.VISIBLE;
        }, 60000);
    }

    /** Installs an app the way the package manager would list it. */
    static void install(String packageName, String label) {
        install(packageName, label, false);
    }

    static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ServiceInfo service = new ServiceInfo();
        service.packageName = packageName;
        service.name = packageName + ".SyncService";
        service.applicationInfo = info.applicationInfo;
        info.services = new ServiceInfo[]{service};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Runs a process of the given package with pssKb of memory; the pid follows the list. */
    static void run(String processName, int pssKb) {
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(manager.getRunningAppProcesses());
        int pid = 1000 + processes.size();
        processes.add(new ActivityManager.RunningAppProcessInfo(processName, pid, null));
        shadowOf(manager).setProcesses(processes);
        DeviceMemory.pssByPid.put(pid, pssKb);
    }

    /** Writes a file of the given size under external storage, last modified ageDays ago. */
    static File file(String path, int size, int ageDays) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(System.currentTimeMillis() - ageDays * 86400000L);
        return file;
    }

    /** Delivers PACKAGE_ADDED as the system does, to the receivers the manifest declares for it. */
    static void packageAdded(String packageName) {
        Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        }
    }

    /** Waits for the next activity start with the given action or activity class, as the system sees it. */
    static Intent started(String actionOrClass) throws InterruptedException {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && (actionOrClass.equals(next.getAction())
                    || next.getComponent() != null && actionOrClass.equals(next.getComponent().getClassName()))) {
                found[0] = next;
            }
            return found[0] != null;
        }, 20000);
        return found[0];
    }

    /** Whether node was clicked; the service's worker may add the click while this reads, so that read is retried. */
    static boolean clicked(AccessibilityNodeInfo node) {
        try {
            return !shadowOf(node).getPerformedActions().isEmpty();
        } catch (ConcurrentModificationException clickBeingAdded) {
            return false;
        }
    }

    /** Runs the main looper until done holds, failing after timeoutMs. */
    static void runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        runUntil(done, timeoutMs, true);
    }

    /** Runs the main looper until done holds or timeoutMs passes, then fails only if strict. */
    static void runUntil(BooleanSupplier done, long timeoutMs, boolean strict) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                assertTrue("timed out", !strict);
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
