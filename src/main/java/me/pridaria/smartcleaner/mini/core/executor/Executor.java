/*
 * Runs one pass of work on its own thread. It takes a list of items from the subclass, or a map of
 * entries if the list is null. Items that any ItemFilter accepts are skipped and the rest go to an
 * ItemHandler; the pass ends at the first handler call that returns false. Lifecycle calls from
 * other threads steer the pass through the volatile running and paused flags, using pauseLock to
 * park and wake the worker. The listener gets onComplete only when no handler failed and no stop
 * cut the pass short, then onStop last.
 */
package me.pridaria.smartcleaner.mini.core.executor;

import java.util.List;
import java.util.Map;

import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * Abstract Executor
 * Handle Select Range of Iteration Data and Callback Through Listener
 */
public abstract class Executor implements Runnable, Lifecycle {
    private static final String TAG = Executor.class.getSimpleName();
    /**
     * Monitor on which a paused worker parks; resume() and stop() notify it.
     */
    private final Object pauseLock = new Object();
    /**
     * The current worker thread, replaced on each start() and set to null once stop() has joined
     * it.
     */
    private Thread thread;
    private volatile boolean running = false;
    private volatile boolean paused = false;

    /**
     * Blocks the worker while paused until resume() or stop() notifies. resume() clears paused, so
     * a resume that comes before the wait is not lost; the worker also clears it after waking, and
     * an interrupt is reported as error code 4.
     */
    private void waitIfPaused(ExecutorListener listener) {
        synchronized (pauseLock) {
            if (paused) {
                try {
                    listener.onPause();
                    pauseLock.wait();
                    paused = false;
                    listener.onResume();
                } catch (InterruptedException e) {
                    // An interrupt while parked leaves paused set, so the worker may park again at
                    // its next check.
                    listener.onError(4, e);
                }
            }
        }
    }

    /**
     * A filter that accepts an item excludes it, and the handler runs only when no filter accepts.
     * For example, with filters [A, B] and item x: if A rejects and B accepts, x is skipped; if
     * both reject, handler.handle(x) runs. running is checked and pauses are honoured before each
     * item and each filter.
     */
    private void runFilteredList(final ItemHandler handler, final List<ItemFilter> filters, final List<Object> data, final ExecutorListener listener) throws ExecutorException {
        boolean isClean = true;
        for (Object item : data) {
            if (!running) {
                isClean = false;
                break;
            }
            waitIfPaused(listener);
            boolean match = false;
            for (ItemFilter filter : filters) {
                if (!running) {
                    isClean = false;
                    break;
                }
                waitIfPaused(listener);
                match = filter.accept(item);
                if (match) {
                    break;
                }
            }
            // A stop during the filters leaves the item unhandled.
            if (isClean && !match && !handler.handle(item)) {
                isClean = false;
                break;
            }
        }
        if (isClean)
            listener.onComplete();
    }

    /**
     * Map form of runFilteredList, passing key and value to the two-argument accept and handle.
     */
    private void runFilteredMap(final ItemHandler handler, final List<ItemFilter> filters, final Map<Object, Object> data, final ExecutorListener listener) throws ExecutorException {
        boolean isClean = true;
        for (Map.Entry<Object, Object> entry : data.entrySet()) {
            if (!running) {
                isClean = false;
                break;
            }
            waitIfPaused(listener);
            boolean match = false;
            for (ItemFilter filter : filters) {
                if (!running) {
                    isClean = false;
                    break;
                }
                waitIfPaused(listener);
                match = filter.accept(entry.getKey(), entry.getValue());
                if (match) {
                    break;
                }
            }
            if (isClean && !match && !handler.handle(entry.getKey(), entry.getValue())) {
                isClean = false;
                break;
            }
        }
        if (isClean)
            listener.onComplete();
    }

    /**
     * Hands each item to the handler in order without filtering; a false return or a stop ends the
     * pass and suppresses onComplete.
     */
    private void runList(final ItemHandler handler, final List<Object> data, final ExecutorListener listener) throws ExecutorException {
        boolean isClean = true;
        for (Object item : data) {
            if (!running) {
                isClean = false;
                break;
            }
            waitIfPaused(listener);
            if (!handler.handle(item)) {
                isClean = false;
                break;
            }
        }
        if (isClean)
            listener.onComplete();
    }

    /**
     * Map form of runList, using the two-argument handle.
     */
    private void runMap(final ItemHandler handler, final Map<Object, Object> data, final ExecutorListener listener) throws ExecutorException {
        boolean isClean = true;
        for (Map.Entry<Object, Object> entry : data.entrySet()) {
            if (!running) {
                isClean = false;
                break;
            }
            waitIfPaused(listener);
            if (!handler.handle(entry.getKey(), entry.getValue())) {
                isClean = false;
                break;
            }
        }
        if (isClean)
            listener.onComplete();
    }

    /**
     * Must return non-null before start(); run() reads it once and uses that instance for every
     * callback of the pass.
     */
    public abstract ExecutorListener getListener();

    @Override
    public void start() throws ExecutorException {
        if (getListener() == null)
            throw new ExecutorException("Executor Start Failed, Because No Callback Available");
        // A pass in progress is stopped and its thread joined before a new one starts, so two
        // passes of the same Executor do not overlap.
        if (running) stop();
        // Set here, not by the new thread, so a stop() or start() right after this sees the run;
        // a pause left from the last run is dropped.
        paused = false;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void pause() {
        // Only sets the flag; the worker parks at its next check in waitIfPaused, not at once.
        if (running) paused = true;
    }

    @Override
    public void resume() {
        // A resume without an earlier pause does nothing.
        if (running && paused) {
            synchronized (pauseLock) {
                paused = false;
                pauseLock.notify();
            }
        }
    }

    @Override
    public void stop() throws ExecutorException {
        // While paused, this keeps notifying pauseLock until the worker wakes and clears paused,
        // then clears running so the worker stops at its next check. It then joins the thread in
        // one-second steps until the thread ends.
        while (running) {
            if (paused) {
                synchronized (pauseLock) {
                    pauseLock.notify(); //In case paused
                }
                continue;
            }
            running = false;
        }
        if (thread != null) {
            while (thread.isAlive()) {
                try {
                    thread.join(1000);
                } catch (InterruptedException ie) {
                    throw new ExecutorException(ie);
                }
            }
            thread = null;
        }
    }

    /**
     * A null handler makes run() report error 38 and end the pass.
     */
    public abstract ItemHandler getHandler();

    /**
     * Null or empty means every item goes to the handler.
     */
    public abstract List<ItemFilter> getFilters();

    /**
     * Takes precedence over getEntries(); returning null makes run() use the map instead.
     */
    public abstract List<Object> getItems();

    /**
     * Read only when getItems() returns null.
     */
    public abstract Map<Object, Object> getEntries();

    /**
     * Reads the listener, handler, items, entries and filters once, at the start of the pass.
     * running is cleared before onStop on every path, including error 38.
     */
    @Override
    public void run() {
        Logger.info(TAG, "Executor[" + thread.getId() + "] Started : " + System.currentTimeMillis());
        final ExecutorListener callback = getListener();
        callback.onStart();
        final ItemHandler handler = getHandler();
        if (handler == null) {
            callback.onError(38, new NullPointerException("Executor Run Failed, Because Handler Not Implemented"));
        } else {
            List<Object> data = getItems();
            if (data != null) {
                try {
                    List<ItemFilter> filters = getFilters();
                    if (filters == null || filters.isEmpty()) {
                        runList(handler, data, callback);
                    } else {
                        runFilteredList(handler, filters, data, callback);
                    }
                } catch (ExecutorException e) {
                    // An ExecutorException from the run methods is reported as error code 8.
                    callback.onError(8, e);
                }
            } else {
                Map<Object, Object> entries = getEntries();
                if (entries != null) {
                    try {
                        List<ItemFilter> filters = getFilters();
                        if (filters == null || filters.isEmpty()) {
                            runMap(handler, entries, callback);
                        } else {
                            runFilteredMap(handler, filters, entries, callback);
                        }
                    } catch (ExecutorException e) {
                        callback.onError(8, e);
                    }
                } else {
                    // Nothing to do counts as done.
                    callback.onComplete();
                }
            }
        }
        running = false;
        callback.onStop();
        Logger.info(TAG, "Executor[" + thread.getId() + "] Stopped : " + System.currentTimeMillis());
    }

}
