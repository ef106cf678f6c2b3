package me.pridaria.smartcleaner.mini.core.accessibility;

import android.content.Context;

public abstract class AbstractStepHandler<T> implements StepHandler<T> {

    protected final Context context;
    protected final Cancellable controller;
    protected final NodeRecycler nodeCache;
    protected T target;

    public AbstractStepHandler(Context context, Cancellable controller, NodeRecycler nodeCache) {
        this.context = context;
        this.controller = controller;
        this.nodeCache = nodeCache;
        target = null;
    }

    protected abstract boolean doStart();

    protected abstract boolean doFinish();

    @Override
    public boolean finish() {
        // doFinish runs before the cache is cleared and target is reset, so it can still use both.
        boolean finished = doFinish();
        if (nodeCache != null) {
            nodeCache.clear();
        }
        target = null;
        return finished;
    }

    @Override
    public boolean start(T input) {
        // target is set before doStart because doStart reads it.
        target = input;
        return doStart();
    }
}
