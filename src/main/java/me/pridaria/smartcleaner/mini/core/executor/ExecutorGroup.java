/*
 * Passes each lifecycle call to every member in insertion order, so a list of executors can be
 * driven as one Lifecycle. The first member that throws ends the loop, and later members do not
 * receive that call.
 */
package me.pridaria.smartcleaner.mini.core.executor;

import java.util.LinkedList;

/**
 * ExecutorGroup (sugar of LinkedList<Lifecycle>)
 * Call Lifecycle Methods Of Each Executor In The Queue
 */
final class ExecutorGroup extends LinkedList<Lifecycle> implements Lifecycle {

    @Override
    public void start() throws ExecutorException {
        // The emptiness check only skips creating an iterator; an empty group does nothing either
        // way.
        if (!isEmpty()) {
            for (Lifecycle lifecycle : this) {
                lifecycle.start();
            }
        }
    }

    @Override
    public void pause() throws ExecutorException {
        if (!isEmpty()) {
            for (Lifecycle lifecycle : this) {
                lifecycle.pause();
            }
        }
    }

    @Override
    public void resume() throws ExecutorException {
        if (!isEmpty()) {
            for (Lifecycle lifecycle : this) {
                lifecycle.resume();
            }
        }
    }

    @Override
    public void stop() throws ExecutorException {
        if (!isEmpty()) {
            for (Lifecycle lifecycle : this) {
                lifecycle.stop();
            }
        }
    }

}
