package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import me.pridaria.smartcleaner.mini.core.accessibility.CleanerException;
import me.pridaria.smartcleaner.mini.core.accessibility.ClickTargets;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

/**
 * 按文本查找节点，SDK 低于 18 时使用，也作为通用兜底
 */
class LegacyHandler extends BaseHandler {

    public LegacyHandler(Context context, NodeRecycler nodeCache) {
        super(context, nodeCache);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isForceStopWindow(AccessibilityEvent event) {
        // Matches only this exact settings activity class name.
        return event.getClassName().equals("com.android.settings.applications.InstalledAppDetailsTop");
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        try {
            // The texts are resolved from the settings app's resources on every call. If that
            // package cannot be loaded, the result is null rather than an exception.
            return NodeFinder.findFirstByText(root, NodeFinder.resolveStrings(context, ClickTargets.forceStopTexts, "com.android.settings"), nodeCache);
        } catch (CleanerException ex) {
            return null;
        }
    }

    @Override
    public boolean isDialogWindow(AccessibilityEvent event) {
        // Exact class-name match against ClickTargets.dialogClasses.
        return ClickTargets.dialogClasses.contains(event.getClassName());
    }

    @Override
    public AccessibilityNodeInfo findDialogOkNode(AccessibilityNodeInfo root) {
        try {
            return NodeFinder.findFirstByText(root, NodeFinder.resolveStrings(context, ClickTargets.okTexts, "com.android.settings"), nodeCache);
        } catch (CleanerException ex) {
            return null;
        }
    }

}
