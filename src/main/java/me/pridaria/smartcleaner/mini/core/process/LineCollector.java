/*
 * Reads a stream line by line into a List sink, running as a StreamListener on a pump thread.
 */
package me.pridaria.smartcleaner.mini.core.process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class LineCollector implements StreamListener {

	@Override
	public void consume(final StreamType kind, final InputStream is,
			final Object sink) {

		// A sink that is missing or is not a List leaves the stream unread.
		if ((sink == null) || (sink instanceof List == false)) {
			return;
		}

		String line;
		final BufferedReader in = new BufferedReader(new InputStreamReader(is));
		try {
			while ((line = in.readLine()) != null) {
				((List<String>) sink).add(line);
			}
		} catch (final IOException e) {
			// Wrapping the error lets StreamPump catch and log it, and the finally block still
			// closes the reader.
			throw new ExecException(e);
		} finally {
			try {
				in.close();
			} catch (final IOException e) {
				// ignored on close
			}
		}
	}

}
