/*
 * Checked exception for the executor package, used to wrap interrupts and to report lifecycle
 * calls made in the wrong state.
 */
package me.pridaria.smartcleaner.mini.core.executor;

/**
 * Custom Executor Exception
 */
public final class ExecutorException extends Exception {

    public ExecutorException() {
        super();
    }

    public ExecutorException(String msg) {
        super(msg);
    }

    public ExecutorException(Throwable e) {
        super(e);
    }
}
