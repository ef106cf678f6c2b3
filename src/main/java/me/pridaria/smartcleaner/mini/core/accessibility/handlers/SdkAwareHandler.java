package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

public class SdkAwareHandler implements AccessibilityHandler {

    private AccessibilityHandler delegate;

    public SdkAwareHandler(Context context, NodeRecycler nodeCache) {
        // Chosen once at construction. Lookup by view id needs API 18 (JELLY_BEAN_MR2), so older
        // releases get text-only matching.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 4.3+
            delegate = new CompositeHandler(context, nodeCache);
        } else {
            // 4.3以下
            delegate = new LegacyHandler(context, nodeCache);
        }
    }

    @Override
    public boolean isForceStopWindow(AccessibilityEvent event) {
        return delegate.isForceStopWindow(event);
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        return delegate.findForceStopNode(root);
    }

    @Override
    public boolean isDialogWindow(AccessibilityEvent event) {
        return delegate.isDialogWindow(event);
    }

    @Override
    public AccessibilityNodeInfo findDialogOkNode(AccessibilityNodeInfo root) {
        return delegate.findDialogOkNode(root);
    }

}
