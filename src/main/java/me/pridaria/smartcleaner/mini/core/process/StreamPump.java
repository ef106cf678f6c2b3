/*
 * Hands one process stream and its sink to a listener. ShellProcess runs one of these on its own
 * thread for each stream it listens to, and joins that thread after the shell exits.
 */
package me.pridaria.smartcleaner.mini.core.process;

import java.io.InputStream;

import me.pridaria.smartcleaner.mini.utils.Logger;

public final class StreamPump implements Runnable {

	private final static String TAG = StreamPump.class.getSimpleName();

	final private InputStream stream;
	final private StreamType kind;
	final private Object sink;
	final private StreamListener listener;

	public StreamPump(final StreamType kind, final InputStream stream,
			final Object sink, final StreamListener listener) {
		this.kind = kind;
		this.stream = stream;
		this.sink = sink;
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (listener != null) {
			try {
				listener.consume(kind, stream, sink);
			} catch (ExecException e) {
				Logger.debug(TAG, e.getMessage());
			}
		}
	}

}
