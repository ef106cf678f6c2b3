/*
 * Holds the start, pause, resume and stop calls shared by Executor, ExecutorGroup and Controller,
 * each able to throw ExecutorException.
 */
package me.pridaria.smartcleaner.mini.core.executor;

/**
 *  Executor / Controller Common Lifecycle Method
 */
public interface Lifecycle {

    void start() throws ExecutorException;

    void pause() throws ExecutorException;

    void resume() throws ExecutorException;

    void stop() throws ExecutorException;

}
