package me.pridaria.smartcleaner.mini.core.process;

import java.util.List;
import java.util.Map;

/**
 * Base runnable for executing shell commands. It holds the settings taken
 * from the {@code Options} and the running process.
 *
 */
public abstract class ShellRunnable implements Runnable {

    /**
     * These fields share the Options' env map and command list, so later builder edits to those
     * collections are seen here.
     */
    protected final Map<String, String> env;
    protected final List<String> commands;
    protected final long timeout;
    protected final Object stdoutSink;
    protected final Object stderrSink;
    protected final boolean root;
    /**
     * Set by ShellProcess.run when the shell starts and cleared again when run ends.
     */
    protected volatile Process process;
    protected int exitCode;
    protected StreamListener stdoutListener;
    protected StreamListener stderrListener;

    public ShellRunnable(final Options options) {
        this.env = options.env;
        this.commands = options.commands;
        this.root = options.root;
        this.timeout = options.timeout;
        this.stdoutSink = options.stdoutSink;
        this.stderrSink = options.stderrSink;
        this.stdoutListener = options.stdoutListener;
        this.stderrListener = options.stderrListener;
        // exit code reported until the shell has finished
        this.exitCode = 3;
    }

    /**
     * Called after a timed join; does nothing once run has cleared the process.
     */
    public void destroy() {
        // Read once, since run may clear the field at any time.
        final Process running = this.process;
        if (running != null) {
            running.destroy();
        }
    }

}
