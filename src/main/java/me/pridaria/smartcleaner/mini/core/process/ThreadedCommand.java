package me.pridaria.smartcleaner.mini.core.process;

/**
 * The Command implementation by a Thread, which is running the shell,
 * redirecting stdout and stderr to the appropriate Listeners and of course
 * running the commands as we wish.
 * 
 */
public final class ThreadedCommand implements Command {

	private final ShellRunnable runner;
	private final long timeout;

	public ThreadedCommand(final Options options) {
		timeout = options.timeout;
		runner = new ShellProcess(options);
	}

	@Override
	public final void execute() {
		// A fresh thread runs the shell on every call.
		final Thread t = new Thread(runner);
		try {
			t.start();
			if (timeout == 0) {
				t.join();
			} else {
				// The shell is destroyed after a timed wait whether or not it finished.
				t.join(timeout);
				runner.destroy();
			}
		} catch (InterruptedException e) {
			// Interruption of the waiting caller surfaces as an unchecked ExecException.
			throw new ExecException(e);
		}
	}

	@Override
	public final int getExitCode() {
		// Until the shell has finished, this still holds the initial value.
		return runner.exitCode;
	}
}
