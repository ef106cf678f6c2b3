/*
 * Replaces node lookups on every AccessibilityNodeInfo in tests that install this class as a
 * Robolectric shadow. View-id and text searches are answered by walking the node's own subtree.
 * The class also builds the Settings screens and window events that those tests feed to the
 * accessibility service. screen builds a root with one button, and shown wraps a root in a
 * window-state event. The service's lookups on that root then end up in collect.
 */
package me.pridaria.smartcleaner.mini;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, a host app that is not here: the window events and node trees its App info page and
 * its Force stop dialog give an accessibility service, with the node lookups the system answers
 * for them.
 */
@Implements(AccessibilityNodeInfo.class)
public class SettingsScreen extends ShadowAccessibilityNodeInfo {
    /**
     * The real node this shadow wraps. Every lookup starts its walk here, so the root itself can
     * be a match.
     */
    @RealObject
    private AccessibilityNodeInfo node;

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByViewId(String viewId) {
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(node, viewId, null, found);
        return found;
    }

    @Implementation
    protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
        // The search text is lower-cased here, and each node's text is lower-cased in collect, so
        // "force" finds "Force stop". The text must not be null, or toLowerCase throws.
        List<AccessibilityNodeInfo> found = new ArrayList<>();
        collect(node, null, text.toLowerCase(), found);
        return found;
    }

    /**
     * Walks depth-first, parent before children, so results come back in tree order. A non-null
     * viewId selects exact id equality. Otherwise a node matches when its lower-cased text
     * contains text, and nodes without text never match.
     */
    private static void collect(AccessibilityNodeInfo node, String viewId, String text, List<AccessibilityNodeInfo> found) {
        if (viewId != null ? viewId.equals(node.getViewIdResourceName())
                : node.getText() != null && node.getText().toString().toLowerCase().contains(text)) {
            found.add(node);
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            collect(node.getChild(i), viewId, text, found);
        }
    }

    /** A screen: a root node holding one enabled, clickable button (its first child). */
    static AccessibilityNodeInfo screen(String buttonId, String buttonText) {
        // The button is the root's only child, which is why callers reach it as getChild(0).
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(buttonId);
        button.setText(buttonText);
        button.setEnabled(true);
        button.setClickable(true);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(button);
        return root;
    }

    /** The window-state event with which Settings shows a screen. */
    public static AccessibilityEvent shown(String className, AccessibilityNodeInfo root) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        event.setClassName(className);
        // The cast picks the AccessibilityRecord overload of shadowOf, through which the event's
        // source node is set to root.
        shadowOf((AccessibilityRecord) event).setSourceNode(root);
        return event;
    }

    /**
     * Window class names that are compared with an event's class name: the App info page, and the
     * dialog that follows Force stop.
     */
    public static final String APP_INFO = "com.android.settings.applications.InstalledAppDetailsTop";
    public static final String DIALOG = "android.app.AlertDialog";
}
