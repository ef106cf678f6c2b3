/*
 * Checks the start of the app's flow: the permission request on first launch, the scanning screen
 * and its icon strip, and the finish on deny or close. It also checks the dialog that comes before
 * the request on later launches. Each test starts from Device.newProcess and answers the request
 * through Device.answerStorage.
 */
package me.pridaria.smartcleaner.mini;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import me.pridaria.smartcleaner.mini.ui.AppIconTranslationView;
import me.pridaria.smartcleaner.mini.ui.CircularProgressBar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        Device.newProcess();
    }

    @Test
    public void launchAsksForStorageThenScansUntilClosed() throws Exception {
        ShortcutActivity activity = Device.launch().get();
        View screen = activity.getWindow().getDecorView();
        // The request is made during the launch itself, before anything is answered.
        assertArrayEquals(Device.STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.scan_processing_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.scan_result_layout).getVisibility());
        ViewGroup banner = screen.findViewById(R.id.scan_app_banner);
        AppIconTranslationView strip = (AppIconTranslationView) banner.getChildAt(0);
        // drawables is read by reflection; the wait ends once the strip has loaded its icons.
        Device.runUntil(() -> ReflectionHelpers.getField(strip, "drawables") != null, 10000);

        Device.answerStorage(activity, true);
        CircularProgressBar progress = screen.findViewById(R.id.circularProgressbar);
        // Progress above zero shows that the scan began after the grant.
        Device.runUntil(() -> progress.getProgress() > 0, 20000);
        assertFalse(((TextView) screen.findViewById(R.id.scanning_type)).getText().toString().isEmpty());

        screen.findViewById(R.id.middleClose).performClick();
        // The finish may come only after posted work runs, so the looper is driven until
        // isFinishing.
        Device.runUntil(activity::isFinishing, 10000);
    }

    @Test
    public void denyingStorageFinishes() throws Exception {
        ShortcutActivity activity = Device.launch().get();
        Device.answerStorage(activity, false);
        // No looper run is needed: a denied answer finishes the activity within
        // onRequestPermissionsResult.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterLaunchExplainsBeforeAsking() throws Exception {
        // commit writes synchronously, so the flag marking the first start as done is in place
        // before the launch reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("firststart_mini", 0).edit()
                .putBoolean("firststart_mini", false).commit();
        ShortcutActivity activity = Device.launch().get();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's handler may post work, so the looper is idled before the request
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(Device.STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
