package me.pridaria.smartcleaner.mini.core.process;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Map;

import me.pridaria.smartcleaner.mini.utils.Logger;

/**
 * The ShellRunnable implementation for executing shell commands. It executes a
 * shell and waits for it to complete as well as notifies the {@code StreamListener}s
 * about incoming data.
 *
 */
public final class ShellProcess extends ShellRunnable {

	final private static String TAG = ShellProcess.class.getSimpleName();

	public ShellProcess(final Options options) {
		super(options);
	}

	@Override
	public final void run() {
		// With no commands no shell starts and exitCode keeps its initial value.
		if (commands.isEmpty()) {
			return;
		}

		final String shell = root ? "su" : "sh";
		try {
			this.process = Runtime.getRuntime().exec(shell);
		} catch (IOException e) {
			// If exec fails, process stays null and everything below is skipped.
			Logger.debug(TAG, e.getMessage());
		}

		if (this.process != null) {
			try {
				final OutputStreamWriter out = new OutputStreamWriter(process
						.getOutputStream());

				// Readers start before any input is written, so output produced while commands are
				// fed is drained.
				Thread stdoutHandler = null;
				if (stdoutListener != null) {
					final Runnable stdoutCollector = new StreamPump(
							StreamType.STDOUT, process.getInputStream(),
							stdoutSink, stdoutListener);
					stdoutHandler = new Thread(stdoutCollector);
					stdoutHandler.start();
				}

				Thread stderrHandler = null;
				if (stderrListener != null) {
					final Runnable stderrCollector = new StreamPump(
							StreamType.STDERR, process.getErrorStream(),
							stderrSink, stderrListener);
					stderrHandler = new Thread(stderrCollector);
					stderrHandler.start();
				}

				for (final Map.Entry<String, String> entry : env.entrySet()) {
					// Each entry becomes an exported assignment line, so the commands' children see
					// it; key "A", value "1" gives "export A=1".
					out.write("export " + entry.getKey() + "=" + entry.getValue() + "\n");
				}

				for (final String cmd : commands) {
					out.write(cmd + "\n");
					// Flushing after each command hands it to the shell right away.
					out.flush();
				}
				// "exit" and closing stdin end the shell so waitFor can return.
				out.write("exit\n");
				out.flush();
				out.close();

				exitCode = process.waitFor();

				// Joining the pumps after waitFor means the sinks hold all output when run
				// returns.
				if (stdoutHandler != null) {
					stdoutHandler.join();
				}
				if (stderrHandler != null) {
					stderrHandler.join();
				}

			} catch (IOException e) {
				Logger.debug(TAG, e.getMessage());
				// exit code for failed shell I/O
				exitCode = 86;
			} catch (InterruptedException e) {
				Logger.debug(TAG, e.getMessage());
				// exit code for an interrupted wait
				exitCode = 4;
			} finally {
				// The process is always destroyed and cleared, so a later destroy() from
				// ThreadedCommand does nothing.
				process.destroy();
				process = null;
			}
		}
	}
}
