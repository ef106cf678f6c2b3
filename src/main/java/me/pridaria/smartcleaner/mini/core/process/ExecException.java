package me.pridaria.smartcleaner.mini.core.process;

/**
 * A RuntimeException that wraps an IOException or InterruptedException
 * caught while running a shell command.
 *
 */
public final class ExecException extends RuntimeException {

    public ExecException() {
    }

    /**
     * Carries an IOException or InterruptedException as an unchecked cause.
     */
    public ExecException(Throwable cause) {
        super(cause);
    }
}
