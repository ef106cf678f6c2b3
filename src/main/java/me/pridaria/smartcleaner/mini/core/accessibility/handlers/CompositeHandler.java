package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.ArrayList;
import java.util.List;

import me.pridaria.smartcleaner.mini.core.accessibility.ClickTargets;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeFinder;
import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

/**
 * SDK 18 及以上适用
 */
class CompositeHandler extends BaseHandler {

    private final AccessibilityHandler legacyHandler;
    private final List<BaseHandler> handlers;

    public CompositeHandler(Context context, NodeRecycler nodeCache) {
        super(context, nodeCache);
        // Shares the same recycler, so nodes from every fallback are freed together at finish.
        legacyHandler = new LegacyHandler(context, nodeCache);
        handlers = new ArrayList<BaseHandler>();

        // 添加兼容处理器(顺序优先级)
        handlers.add(new Mx4Handler(context, nodeCache));
        // Order is priority: the model-specific handler is asked before the version-based one.
        handlers.add(new PostMarshmallowHandler(context, nodeCache));
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isForceStopWindow(AccessibilityEvent event) {
        return legacyHandler.isForceStopWindow(event);
    }

    @Override
    public AccessibilityNodeInfo findForceStopNode(AccessibilityNodeInfo root) {
        // Fallback chain that stops at the first non-null result: available extension handlers,
        // then known ids, then localized texts, then left_button inside the control panel.
        AccessibilityNodeInfo result = null;
        // 先尝试通过扩展点获取
        for (BaseHandler handler : handlers) {
            if (handler.isAvailable()) {
                result = handler.findForceStopNode(root);
                if (result != null) {
                    break;
                }
            }
        }

        // 获取通用的强制停止按钮
        if (result == null) {
            result = NodeFinder.findFirstById(root, ClickTargets.forceStopIds, nodeCache);
        }

        // 低版本方式兼容
        if (result == null) {
            result = legacyHandler.findForceStopNode(root);
        }

        // 在按钮面板中查找左侧按钮
        if (result == null) {
            // The panel is located first so that left_button is searched only inside it.
            AccessibilityNodeInfo controlPanel = NodeFinder.findById(root, "com.android.settings:id/control_buttons_panel", nodeCache);
            if (controlPanel != null) {
                result = NodeFinder.findById(controlPanel, "com.android.settings:id/left_button", nodeCache);
            }
        }

        return result;
    }

    @Override
    public boolean isDialogWindow(AccessibilityEvent event) {
        return legacyHandler.isDialogWindow(event);
    }

    @Override
    public AccessibilityNodeInfo findDialogOkNode(AccessibilityNodeInfo root) {
        // Prefers the standard positive-button id, then falls back to the localized OK texts.
        AccessibilityNodeInfo result = NodeFinder.findFirstById(root, ClickTargets.okButtonIds, nodeCache);
        return result != null ? result : legacyHandler.findDialogOkNode(root);
    }
}
