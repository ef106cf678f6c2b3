/*
 * Checks the result page after the memory boost: its content, every way of closing it, a back
 * press while scanning, and the store banner with its install attribution. setUp grants storage up
 * front and stamps a junk clean an hour ago. Each launch then goes straight to the boost and needs
 * no permission answer.
 */
package me.pridaria.smartcleaner.mini;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.flurry.android.FlurryAgent;

import me.pridaria.smartcleaner.mini.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {
    /**
     * The package the banner promotes, compared with the opened store page and the install events.
     */
    private static final String PROMOTED = "me.pridaria.smartcleaner.pro";

    @Before
    public void setUp() {
        Device.newProcess();
        Device.storage();
        Device.junkCleaned(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Device.STORAGE);
    }

    private ShortcutActivity launchUntilResult() throws Exception {
        ShortcutActivity activity = Device.launch().get();
        Device.untilResultPage(activity);
        return activity;
    }

    @Test
    public void resultShowsSizeAndEachCloseOrBackFinishes() throws Exception {
        ShortcutActivity activity = Device.launch().get();
        // A non-strict wait on a condition that never holds: it only lets the scan run for about
        // 300 ms.
        Device.runUntil(() -> false, 300, false);
        // During the scan, back is consumed and doesn't finish the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        activity.finish();

        // Three close buttons, then 0 for the back key followed by onBackPressed.
        int[] ways = {R.id.topClose, R.id.middleClose, R.id.bottomClose, 0};
        for (int way : ways) {
            activity = launchUntilResult();
            View screen = activity.getWindow().getDecorView();
            assertEquals(View.VISIBLE, screen.findViewById(R.id.result_size_view).getVisibility());
            assertEquals(activity.getResources().getColor(R.color.result_page_base_blue),
                    ((ColorDrawable) screen.findViewById(R.id.ll_center_content).getBackground()).getColor());
            assertEquals(View.VISIBLE, screen.findViewById(R.id.result_enable_assist).getVisibility());
            if (way == 0) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.onBackPressed();
            } else {
                screen.findViewById(way).performClick();
            }
            // A final copy for the lambda, since activity is reassigned on each pass.
            ShortcutActivity closing = activity;
            Device.runUntil(closing::isFinishing, 10000);
        }
    }

    @Test
    public void backClosesAResultThatCameBeforeTheWindowWasShown() throws Exception {
        // Built without visible, so the result page arrives before the window is shown; visible
        // comes only after it.
        ActivityController<ShortcutActivity> controller =
                Robolectric.buildActivity(ShortcutActivity.class).create().start().resume();
        Device.untilResultPage(controller.get());
        controller.visible();
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void bannerOpensStoreAndAttributesInstallWithinAnHour() throws Exception {
        // With the accessibility service already on, the test expects the banner to be shown on
        // the result page.
        Device.assistOn();
        ShortcutActivity activity = launchUntilResult();
        View screen = activity.getWindow().getDecorView();
        Device.runUntil(() -> screen.findViewById(R.id.bottomClose).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.result_ads_banner).getVisibility());

        screen.findViewById(R.id.result_ads_banner).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + PROMOTED), opened.getData());
        assertEquals(PROMOTED, Prefs.getPreference(activity, "focused_package_name", ""));

        int logged = FlurryAgent.getLoggedEvents().size();
        // An install of another package logs nothing new.
        Device.packageAdded("other.app");
        assertEquals(logged, FlurryAgent.getLoggedEvents().size());
        Device.packageAdded(PROMOTED);
        Device.runUntil(() -> FlurryAgent.getLoggedEvents().contains("INSTALL_SUCCESS_" + PROMOTED), 10000);

        // Moving focused_time two hours back puts the click outside the hour, so a new install
        // logs nothing.
        Prefs.putPreference(activity, "focused_time", System.currentTimeMillis() - 2 * 3600000L);
        logged = FlurryAgent.getLoggedEvents().size();
        Device.packageAdded(PROMOTED);
        assertEquals(logged, FlurryAgent.getLoggedEvents().size());
    }
}
