package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

/**
 * Android 6.0以上处理程序
 */
public class PostMarshmallowHandler extends BaseHandler {

    public PostMarshmallowHandler(Context context, NodeRecycler nodeCache) {
        super(context, nodeCache);
    }

    @Override
    public boolean isAvailable() {
        // True from API 23 on, that is, above LOLLIPOP_MR1 (22).
        return android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public boolean isForceStopWindow(AccessibilityEvent event) {
        return false;
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        // Same id as Mx4Handler. Which of the two answers depends only on availability and list
        // order.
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
