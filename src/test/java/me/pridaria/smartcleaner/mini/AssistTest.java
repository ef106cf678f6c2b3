/*
 * Robolectric tests of the accessibility assist path of ShortcutActivity. The first test follows
 * the user from the result page's assist button, through the accessibility settings, to a
 * connected service. It then feeds that service two App info screens and their dialogs, checks
 * that each stop posts a ProgressChangeEvent and that the bar ends at 100, and checks that
 * background tasks still run afterwards. The second test checks that a boost intent arriving
 * during the scan leaves no java.util.Timer thread once the activity is destroyed.
 */
package me.pridaria.smartcleaner.mini;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import me.pridaria.smartcleaner.mini.acceler.AccessibilityService;
import me.pridaria.smartcleaner.mini.ui.CircularProgressBar;
import me.pridaria.smartcleaner.mini.ui.GuideView;
import me.pridaria.smartcleaner.mini.ui.event.Events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceMemory.class, SettingsScreen.class})
public class AssistTest {
    // Filled by onEvent from the EventBus. It is cleared once the first scan is done, so it counts
    // only the stops made by the boost.
    private final List<Events.ProgressChangeEvent> progress = new ArrayList<>();

    @Before
    public void setUp() {
        // Statics are reset before register, because the reset also drops the default EventBus;
        // registering first would subscribe to a bus the app no longer uses.
        Device.newProcess();
        Device.storage();
        // Stamps the last junk clean one hour back, before any launch reads it.
        Device.junkCleaned(1);
        // Storage is granted before launch, so neither test has to answer a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Device.STORAGE);
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Events.ProgressChangeEvent event) {
        progress.add(event);
    }

    @Test
    public void assistButtonThenServiceBoostsThroughSettings() throws Exception {
        Device.install("com.facebook.katana", "Facebook");
        Device.install("com.instagram.android", "Instagram");
        // Two running processes give the boost two apps to stop, which is why the loop below runs
        // twice.
        Device.run("com.facebook.katana", 50000);
        Device.run("com.instagram.android", 40000);
        ActivityController<ShortcutActivity> controller = Device.launch();
        View screen = controller.get().getWindow().getDecorView();
        Device.untilResultPage(controller.get());
        // Events from the first scan are dropped, so the count checks below see exactly 1 event
        // after the first stop and 2 after the second.
        progress.clear();

        screen.findViewById(R.id.to_set_assist_btn).performClick();
        Device.started(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WINDOW_SERVICE);
        // The guide overlay must already be attached to the window manager while the accessibility
        // settings are open.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().anyMatch(view -> view instanceof GuideView));

        // The user switches the service on; the system creates and connects it.
        AccessibilityService service = Device.connectAssist();
        Intent relaunch = Device.started(ShortcutActivity.class.getName());
        // When connected, the service relaunches the activity with data=accessibility, and by then
        // it has performed exactly three global actions.
        assertEquals("accessibility", relaunch.getStringExtra("data"));
        assertEquals(3, shadowOf(service).getGlobalActionsPerformed().size());
        // Delivers the relaunch to the activity that is already running, not to a new instance.
        controller.newIntent(relaunch);

        for (int app = 0; app < 2; app++) {
            Device.started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            AccessibilityNodeInfo appInfo = SettingsScreen.screen("com.android.settings:id/right_button", "Force stop");
            service.onAccessibilityEvent(SettingsScreen.shown(SettingsScreen.APP_INFO, appInfo));
            // Waits on the main looper while the service's worker clicks child 0; Device.clicked
            // tolerates the worker adding the click mid-read.
            Device.runUntil(() -> Device.clicked(appInfo.getChild(0)), 10000);
            AccessibilityNodeInfo dialog = SettingsScreen.screen("android:id/button1", "OK");
            service.onAccessibilityEvent(SettingsScreen.shown(SettingsScreen.DIALOG, dialog));
            // The loop variable is copied into an effectively final local, because the lambda
            // cannot capture app, which changes.
            int counted = app + 1;
            Device.runUntil(() -> progress.size() == counted, 10000);
            // The first action performed on the dialog's button must be a click.
            assertEquals(AccessibilityNodeInfo.ACTION_CLICK, (int) shadowOf(dialog.getChild(0)).getPerformedActions().get(0));
        }
        // The boost ends on the result page, at 100.
        Device.untilResultPage(controller.get());
        // A delta of 0 demands exactly 100.
        assertEquals(100f, ((CircularProgressBar) screen.findViewById(R.id.circularProgressbar)).getProgress(), 0f);

        // The service's worker loops for good; the process's other tasks still run.
        CountDownLatch ran = new CountDownLatch(1);
        // If this task counts down within five seconds, the service's worker has not taken over
        // the shared AsyncTask executor.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... none) {
                ran.countDown();
                return null;
            }
        }.execute();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void boostIntentDuringTheScanLeavesNoTimerRunning() throws Exception {
        // Overrides the grant from setUp for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Device.STORAGE);
        ActivityController<ShortcutActivity> controller = Device.launch();
        // Only the setting is written; no service is created in this test.
        Device.assistOn();
        Intent boost = new Intent(RuntimeEnvironment.getApplication(), ShortcutActivity.class).putExtra("data", "accessibility");
        controller.newIntent(boost);
        // idle runs only what is due now, without advancing the clock, so the scan is still
        // unfinished when the activity is closed below.
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().finish();
        // Full teardown after finish, the same way Device.launch closes an earlier run.
        controller.pause().stop().destroy();
        // java.util.Timer names its threads Timer-N by default, so none may remain; the strict
        // wait fails the test after 5 s.
        Device.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("Timer-")), 5000);
    }
}
