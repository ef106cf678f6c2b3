/*
 * Checks the memory boost that runs when the last junk clean is recent: which running apps it
 * stops, the result page it ends on, and the icons of running apps. Stopped packages are collected
 * from ProgressChangeEvent on the default bus. Memory per process comes from the DeviceMemory
 * shadow that @Config enables.
 */
package me.pridaria.smartcleaner.mini;

import android.app.ActivityManager;
import android.content.Context;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import me.pridaria.smartcleaner.mini.ui.AppIconTranslationView;
import me.pridaria.smartcleaner.mini.ui.CircularProgressBar;
import me.pridaria.smartcleaner.mini.ui.clean.MemoryCleaner;
import me.pridaria.smartcleaner.mini.ui.event.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMemory.class)
public class MemoryTest {
    /**
     * Package names in posting order; they are compared as a set, so repeats and order don't
     * count.
     */
    private final List<String> stopped = new ArrayList<>();

    @Before
    public void setUp() {
        Device.newProcess();
        Device.storage();
        // The junk clean ran an hour ago, so a launch goes straight to the memory scan.
        Device.junkCleaned(1);
    }

    @Subscribe
    public void onEvent(Events.ProgressChangeEvent event) {
        stopped.add(event.packageName);
    }

    private ShortcutActivity launchUntilResult() throws Exception {
        // Registered before the launch so no event of the boost is missed.
        EventBus.getDefault().register(this);
        ShortcutActivity activity = Device.launch().get();
        Device.answerStorage(activity, true);
        Device.untilResultPage(activity);
        return activity;
    }

    @Test
    public void boostStopsOnlyUserAppsThenShowsResult() throws Exception {
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        Device.install("com.example.tiny", "Tiny");
        Device.install("com.android.calendar", "Calendar", true);
        Device.install("com.android.systemui", "System UI", true);
        // Listed are the app itself, two system packages, a user app using 9 KB and two user apps
        // of 50,000 and 40,000 KB; only the last two are expected to be stopped.
        Device.run(RuntimeEnvironment.getApplication().getPackageName(), 30000);
        Device.run("com.android.systemui", 30000);
        Device.run("com.android.calendar", 30000);
        Device.run("com.example.tiny", 9);
        Device.run("com.facebook.katana", 50000);
        Device.run("com.instagram.android", 40000);

        ShortcutActivity activity = launchUntilResult();
        View screen = activity.getWindow().getDecorView();
        assertEquals(new HashSet<>(Arrays.asList("com.facebook.katana", "com.instagram.android")), new HashSet<>(stopped));
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // getBackgroundPackage is the last package passed to killBackgroundProcesses, so at least
        // one stop went through that system call.
        assertTrue(stopped.contains(shadowOf(manager).getBackgroundPackage()));
        assertEquals(100f, ((CircularProgressBar) screen.findViewById(R.id.circularProgressbar)).getProgress(), 0f);
    }

    @Test
    public void resultComesWithNoAppToStop() throws Exception {
        // Nothing is installed or run, yet the result page still has to appear.
        launchUntilResult();
        assertTrue(stopped.isEmpty());
    }

    @Test
    public void iconStripDrawsEachRunningAppOnce() throws Exception {
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        Device.install("com.whatsapp", "WhatsApp");
        Device.run("com.facebook.katana", 100);
        // This :remote process belongs to the same package as the process listed before it.
        Device.run("com.facebook.katana:remote", 100);
        Device.run("com.instagram.android", 100);
        Device.run("com.whatsapp", 100);
        // MemoryCleaner is used outside the activity; onCreate gets the application before
        // nextDrawables is asked for up to maxIcons icons.
        MemoryCleaner icons = new MemoryCleaner();
        icons.onCreate(RuntimeEnvironment.getApplication());
        assertEquals(4, icons.nextDrawables(AppIconTranslationView.maxIcons).size());
    }
}
