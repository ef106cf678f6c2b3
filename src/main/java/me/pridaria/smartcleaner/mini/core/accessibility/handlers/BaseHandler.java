package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import android.content.Context;

import me.pridaria.smartcleaner.mini.core.accessibility.NodeRecycler;

abstract class BaseHandler implements AccessibilityHandler {

    protected final Context context;
    protected final NodeRecycler nodeCache;

    public BaseHandler(Context context, NodeRecycler nodeCache) {
        this.context = context;
        this.nodeCache = nodeCache;
    }

    /**
     * 是否能处理当前事件
     */
    public boolean isAvailable() {
        // Defaults to false, so CompositeHandler skips a subclass unless the subclass overrides
        // this.
        return false;
    }

}
