/*
 * Robolectric scenarios that mostly print what they observe instead of asserting. Failures come
 * only from strict waits in Device, such as reaching the result page or the activity finishing.
 * The EventBus subscribers print scan progress, found junk, icon-strip changes, stopped apps and
 * the result size while a test runs. The tests share one order of helper calls: launch, an
 * optional storage answer, untilResultPage, and then writePng and close, because each later helper
 * reads the activity that launch sets. The reports and update tests talk to local servers through
 * Hosts and stop them when they finish.
 */
package me.pridaria.smartcleaner.mini;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.PixelCopy;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.flurry.android.FlurryAgent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import hosts.Hosts;
import hosts.ReportServer;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.clean.CleanItem;
import me.pridaria.smartcleaner.mini.library.LibraryManager;
import me.pridaria.smartcleaner.mini.ui.CircularProgressBar;
import me.pridaria.smartcleaner.mini.ui.event.Events;
import me.pridaria.smartcleaner.mini.ui.event.JunkStatusEvent;
import me.pridaria.smartcleaner.mini.ui.event.MemoryCleanEvent;
import me.pridaria.smartcleaner.mini.ui.event.UpdateUiEvent;
import me.pridaria.smartcleaner.mini.update.DbVersion;
import me.pridaria.smartcleaner.mini.update.UpdateChecker;
import me.pridaria.smartcleaner.mini.utils.Prefs;
import me.pridaria.smartcleaner.mini.utils.SizeFormatter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a user would from the launcher, on a phone with
 * junk files, installed apps and running processes: resolves the launcher activity, starts it,
 * taps Allow on the storage request, lets the main looper run until the result page shows, prints
 * what the screen shows and writes a PNG of it under target/.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DeviceMemory.class, SettingsScreen.class})
public class StartApp {
    // Set by launch. screen, close and writePng read it, so launch must run before any of them.
    private Activity activity;
    // The last icon count that was printed; because it starts at 0, an empty strip is never
    // printed.
    private int icons;
    private ActivityController<ShortcutActivity> controller;

    @Before
    public void setUp() {
        // Resets the statics first, so each test starts like a fresh process on the new default
        // bus.
        Device.newProcess();
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(UpdateUiEvent event) {
        // Printed for every UI update, so the output traces the scan step by step.
        System.out.println("screen: " + event.status + ", " + event.percent + "%, " + SizeFormatter.format(event.size, 1) + " / " + SizeFormatter.format(event.totalSize, 1));
    }

    @Subscribe
    public void onEvent(Events.ScanResultEvent event) {
        System.out.println("junk found: " + SizeFormatter.format(event.scanResult.getTotalSize(), 1));
        // getItems can be null even when a total is printed, hence the check.
        if (event.scanResult.getItems() != null) {
            for (CleanItem item : event.scanResult.getItems()) {
                System.out.println("  " + item.scanType + " " + item.fileName);
            }
        }
    }

    @Subscribe
    public void onEvent(JunkStatusEvent event) {
        if (event.drawables.size() != icons) {
            icons = event.drawables.size();
            System.out.println("icon strip: " + icons + " app icons");
        }
    }

    @Subscribe
    public void onEvent(Events.ProgressChangeEvent event) {
        System.out.println("stopped: " + event.packageName);
    }

    @Subscribe
    public void onEvent(MemoryCleanEvent event) {
        System.out.println("result page size: " + SizeFormatter.format(event.size, 1));
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    /** Starts the launcher activity that the manifest names, as the launcher would. */
    private void launch() {
        // setPackage limits the query to this app, so get(0) is this app's own launcher entry;
        // get(0) throws if the manifest declares none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo resolved = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        System.out.println("launcher: " + resolved.activityInfo.name);
        // The explicit class name makes the intent start exactly the activity that was resolved.
        launcher.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        // Device.launch also closes any earlier launch, creates the services the app started, and
        // idles the main looper.
        controller = Device.launch(launcher);
        activity = controller.get();
        // Null when the activity asked for no permission at start.
        if (shadowOf(activity).getLastRequestedPermission() != null) {
            System.out.println("asks: " + String.join(", ", shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        }
    }

    @Test
    public void start() throws Exception {
        // Sizes are in bytes and ages are in days; for example, .ad_cache/banner.png is 20000
        // bytes and one day old. The two files in the same package cache differ only in age (1 and
        // 30 days).
        List<File> junk = Arrays.asList(
                Device.file("Android/data/com.facebook.katana/cache/feed.tmp", 40000, 0),
                Device.file("Android/data/com.facebook.katana/cache/images/a.jpg", 30000, 0),
                Device.file("UCDownloads/cache/video.part", 50000, 3),
                Device.file(".ad_cache/banner.png", 20000, 1),
                Device.file("Android/data/com.instagram.android/cache/new.tmp", 10000, 1),
                Device.file("Android/data/com.instagram.android/cache/old.tmp", 10000, 30),
                Device.file("WhatsApp/Media/WhatsApp Images/Sent/photo.jpg", 15000, 2));
        Device.storage();
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        Device.install("com.whatsapp", "WhatsApp");
        // The final true sets FLAG_SYSTEM, so this package is installed as a system app.
        Device.install("com.android.calendar", "Calendar", true);
        // The app's own process is listed too, next to a system app's process and two user apps'
        // processes, each with its own pss.
        Device.run(RuntimeEnvironment.getApplication().getPackageName(), 30000);
        Device.run("com.android.calendar", 20000);
        Device.run("com.facebook.katana", 60000);
        Device.run("com.instagram.android", 40000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1L << 30 bytes is 1 GiB of available memory.
        memory.availMem = 1L << 30;
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setMemoryInfo(memory);
        for (File file : junk) {
            System.out.println("file on the phone: " + file.getPath());
        }

        // Files, apps, processes and memory are all in place before launch, so the first screen
        // already sees them.
        launch();
        // Taps Allow: both storage permissions are granted, then the result goes back with the
        // request code the activity used.
        Device.answerStorage(activity, true);
        untilResultPage();
        for (File file : junk) {
            // Each file is printed as kept or deleted, which shows what the clean removed.
            System.out.println((file.exists() ? "kept:    " : "deleted: ") + file.getPath());
        }
        System.out.println("progress: " + ((CircularProgressBar) screen().findViewById(R.id.circularProgressbar)).getProgress());
        // Robolectric records here the package last passed to killBackgroundProcesses.
        System.out.println("activity manager stopped last: " + shadowOf(manager).getBackgroundPackage());
        // target/ must already exist, because FileOutputStream does not create directories.
        writePng(new File("target/start-screen.png"));
        // Closing comes last, because close waits until the activity is finishing.
        close(R.id.middleClose);
    }

    /**
     * A later launch, with the assist service already on: the result page shows the promotion
     * banner; a tap opens the promoted app's store page, and its install within the hour is logged.
     */
    @Test
    public void promotion() throws Exception {
        Device.storage();
        // Only the setting is written; no service is created in this test.
        Device.assistOn();
        // Granted before launch, so unlike start this test answers no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Device.STORAGE);
        launch();
        untilResultPage();
        writePng(new File("target/promotion-screen.png"));
        View banner = screen().findViewById(R.id.result_ads_banner);
        System.out.println("banner: " + ((TextView) banner.findViewById(R.id.ads_title)).getText());
        banner.performClick();
        // The tap's started intent is taken off Robolectric's queue, and its data is printed.
        System.out.println("banner opened: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
        // The banner tap records which package it promoted; that package is then installed.
        String promoted = (String) Prefs.getPreference(activity, "focused_package_name", "");
        Device.packageAdded(promoted);
        System.out.println("installed within the hour, analytics: " + FlurryAgent.getLoggedEvents());
        // Backdating the stamp by 2 × 3,600,000 ms puts the second install outside the hour, so
        // the two printed event lists can be compared.
        Prefs.putPreference(activity, "focused_time", System.currentTimeMillis() - 2 * 3600000L);
        Device.packageAdded(promoted);
        System.out.println("installed after two hours, analytics: " + FlurryAgent.getLoggedEvents());
        close(R.id.bottomClose);
    }

    /**
     * From the result page the user taps the assist button, switches the service on in the
     * accessibility settings and is brought back into the boost, where the service stops each app
     * by pressing Force stop and OK in its App info page (Settings' screens are fed to it).
     */
    @Test
    public void assist() throws Exception {
        Device.storage();
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        Device.run("com.facebook.katana", 60000);
        Device.run("com.instagram.android", 40000);
        launch();
        Device.answerStorage(activity, true);
        untilResultPage();
        // Tapped only after untilResultPage, once the result page is showing.
        screen().findViewById(R.id.to_set_assist_btn).performClick();
        System.out.println("assist button opened: " + Device.started(Settings.ACTION_ACCESSIBILITY_SETTINGS).getAction());

        AccessibilityService service = Device.connectAssist();
        System.out.println("service connected");
        // Polls the started activities until the service's relaunch of ShortcutActivity appears.
        Intent relaunch = Device.started(ShortcutActivity.class.getName());
        System.out.println("service pressed Back " + shadowOf(service).getGlobalActionsPerformed().size()
                + " times and relaunched the app with data=" + relaunch.getStringExtra("data"));
        controller.newIntent(relaunch);
        for (int app = 0; app < 2; app++) {
            // Each pass takes one App info start, so the loop runs once per running app, two here.
            Intent details = Device.started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            System.out.println("App info opened for " + details.getData());
            AccessibilityNodeInfo appInfo = SettingsScreen.screen("com.android.settings:id/right_button", "Force stop");
            service.onAccessibilityEvent(SettingsScreen.shown(SettingsScreen.APP_INFO, appInfo));
            // Force stop must be clicked before the dialog screen is fed in, in the same order
            // Settings would show them.
            Device.runUntil(() -> Device.clicked(appInfo.getChild(0)), 10000);
            System.out.println("  Force stop clicked");
            AccessibilityNodeInfo dialog = SettingsScreen.screen("android:id/button1", "OK");
            service.onAccessibilityEvent(SettingsScreen.shown(SettingsScreen.DIALOG, dialog));
            // Waits on the click itself; unlike AssistTest, this test does not count progress
            // events.
            Device.runUntil(() -> Device.clicked(dialog.getChild(0)), 10000);
            System.out.println("  OK clicked");
        }
        untilResultPage();
        writePng(new File("target/assist-screen.png"));
    }

    /**
     * Usage reports: a launch off Wi-Fi saves its batch; the next day's launch on Wi-Fi sends its
     * own batch and the saved one to the report server (the stand-in in stubs/server), which
     * prints what it decoded.
     */
    @Test
    public void reports() throws Exception {
        // Holds the report server whose posts and records are read below; stop ends it.
        Hosts hosts = new Hosts();
        Device.storage();
        Device.install("com.facebook.katana", "Facebook");
        Device.file("Android/data/com.facebook.katana/cache/a.tmp", 4000, 0);
        Device.file(".ad_cache/banner.png", 2000, 0);
        Device.wifi(false);
        launch();
        Device.answerStorage(activity, true);
        untilResultPage();
        System.out.println("off Wi-Fi: server got " + hosts.reports.posts.size() + " posts; saved batches: "
                + Arrays.toString(RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.startsWith("mrc_"))));
        // Closed by its button, so the first run ends the way a user's would.
        close(R.id.middleClose);

        // A new junk file, so the second scan has something of its own to find.
        Device.file("Android/data/com.facebook.katana/cache/b.tmp", 3000, 0);
        Device.wifi(true);
        // 25 hours is more than a day, so this launch counts as the next day's.
        Device.junkCleaned(25);
        launch();
        untilResultPage();
        // A non-strict wait of up to 10 s for both posts, this run's batch and the saved one;
        // after that, whatever count arrived is printed.
        Device.runUntil(() -> hosts.reports.posts.size() == 2, 10000, false);
        System.out.println("on Wi-Fi: server got " + hosts.reports.posts.size() + " posts; saved batches: "
                + Arrays.toString(RuntimeEnvironment.getApplication().getFilesDir().list((dir, name) -> name.startsWith("mrc_"))));
        for (ReportServer.Record record : hosts.reports.records) {
            System.out.println("  record " + record);
        }
        hosts.stop();
    }

    /**
     * The rule-library update check, called as the library's caller would, against the update
     * server stand-in: nothing newer, a newer library, and a reply without [Setting].
     */
    @Test
    public void update() throws Exception {
        Hosts hosts = new Hosts();
        // No activity is launched in this test, so the context is set by hand before the library
        // loads.
        AppStorage.getInstance().setContext(RuntimeEnvironment.getApplication());
        LibraryManager.load(RuntimeEnvironment.getApplication(), LibraryManager.StorageMode.SQLITE);
        File database = RuntimeEnvironment.getApplication().getDatabasePath("populardb");
        File library = File.createTempFile("library", ".bin");
        Files.write(library.toPath(), "a newer rule library".getBytes());
        // The loaded version is read first, so that the first hold below can offer exactly that
        // version.
        String version = DbVersion.get(RuntimeEnvironment.getApplication());
        System.out.println("loaded library version " + version + ", " + database.length() + " bytes");

        hosts.updates.hold(88, version, library);
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication());
        // A fixed one-second pause, because no download is expected here.
        Thread.sleep(1000);
        System.out.println("server holds the same version: downloads " + hosts.updates.downloads + ", library " + database.length() + " bytes");

        hosts.updates.hold(88, "1.0.2", library);
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication());
        // The download counts as done when the database file has the library file's length; the
        // wait is non-strict, so a timeout only prints.
        Device.runUntil(() -> database.length() == library.length(), 20000, false);
        System.out.println("server holds 1.0.2: downloads " + hosts.updates.downloads + ", library file now "
                + database.length() + " bytes, the download; the binary library stops at its undecodable data: "
                + (LibraryManager.getVersion() == null ? "no version" : LibraryManager.getVersion().minor));

        // A reply with no [Setting] section; the check below only has to return without throwing.
        hosts.updates.reply = "[Server]\nTime=1\n";
        UpdateChecker.checkUpdate(RuntimeEnvironment.getApplication());
        System.out.println("reply without [Setting]: downloads " + hosts.updates.downloads + ", nothing thrown");
        hosts.stop();
    }

    private void untilResultPage() throws InterruptedException {
        Device.untilResultPage(activity);
        // done is never true, so this always runs the full 1.5 s and lets late work settle; being
        // non-strict, the timeout is not a failure.
        Device.runUntil(() -> false, 1500, false);
    }

    private void close(int button) throws InterruptedException {
        screen().findViewById(button).performClick();
        // A strict wait that fails if the button does not finish the activity within 10 s.
        Device.runUntil(activity::isFinishing, 10000);
        System.out.println("closed by " + activity.getResources().getResourceEntryName(button) + ": finishing");
    }

    /** Renders the window as the device's hardware renderer would and writes it as a PNG. */
    private void writePng(File file) throws Exception {
        // Sized from the decor view, which Device.launch's setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen().getWidth(), screen().getHeight(), Bitmap.Config.ARGB_8888);
        // The copy reports back through a main-looper handler, and idle runs it, so the bitmap is
        // filled before it is compressed.
        PixelCopy.request(activity.getWindow(), bitmap, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen picture: " + file.getAbsolutePath());
    }
}
