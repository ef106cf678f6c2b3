package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

public class Mx4Handler extends BaseHandler {

    public Mx4Handler(Context context, NodeRecycler nodeCache) {
        super(context, nodeCache);
    }

    @Override
    public boolean isAvailable() {
        // Active only when Build.MODEL equals "MX4" exactly.
        return "MX4".equals(Build.MODEL);
    }

    @Override
    public boolean isForceStopWindow(AccessibilityEvent event) {
        // Matches no windows itself. Window detection comes from LegacyHandler through
        // CompositeHandler.
        return false;
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        return NodeFinder.findById(root, "com.android.settings:id/right_button", nodeCache);
    }

    @Override
    public boolean isDialogWindow(AccessibilityEvent event) {
        return false;
    }

    @Override
    public AccessibilityNodeInfo findDialogOkNode(AccessibilityNodeInfo root) {
        return null;
    }
}
