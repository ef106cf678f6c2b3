/*
 * Checks how the accessibility handler recognises the App info window, the dialog window and the
 * buttons to press in them. The tests use trees of plain nodes, with lookups answered by the
 * SettingsScreen shadow. Each node's text equals its view id, so lookups by id and by text reach
 * the same nodes.
 */
package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.view.accessibility.AccessibilityNodeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import me.pridaria.smartcleaner.mini.SettingsScreen;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsScreen.class)
public class ButtonRulesTest {
    /**
     * One handler for all tests. Its lookups run through the SettingsScreen shadow named in
     * Config.
     */
    private final SdkAwareHandler handler = new SdkAwareHandler(RuntimeEnvironment.getApplication(), new NodeRecycler());

    private static AccessibilityNodeInfo node(String viewId, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setViewIdResourceName(viewId);
        // With a null id the text is null as well, so such nodes match no lookup.
        node.setText(viewId);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    @Test
    public void forceStopIsFoundByEachKnownLayout() {
        AccessibilityNodeInfo right = node("com.android.settings:id/right_button");
        AccessibilityNodeInfo classic = node("com.android.settings:id/force_stop_button");
        // right_button wins even though force_stop_button comes first in the tree. With only the
        // classic id present, that node is returned.
        assertEquals(right, handler.findForceStopNode(node(null, classic, right)));
        assertEquals(classic, handler.findForceStopNode(node(null, classic)));
        AccessibilityNodeInfo left = node("com.android.settings:id/left_button");
        AccessibilityNodeInfo panel = node("com.android.settings:id/control_buttons_panel", left);
        // left_button is accepted inside control_buttons_panel; the next line shows that the same
        // id outside the panel gives null.
        assertEquals(left, handler.findForceStopNode(node(null, panel)));
        assertNull(handler.findForceStopNode(node(null, node("com.android.settings:id/left_button"))));
    }

    @Test
    public void windowsAndDialogButtonAreRecognised() {
        assertTrue(handler.isForceStopWindow(SettingsScreen.shown(SettingsScreen.APP_INFO, node(null))));
        // The same package with another class name is not the App info window.
        assertFalse(handler.isForceStopWindow(SettingsScreen.shown("com.android.settings.Settings", node(null))));
        assertTrue(handler.isDialogWindow(SettingsScreen.shown(SettingsScreen.DIALOG, node(null))));
        AccessibilityNodeInfo ok = node("android:id/button1");
        // button1 is returned, and button2, listed first, is passed over.
        assertEquals(ok, handler.findDialogOkNode(node(null, node("android:id/button2"), ok)));
    }
}
