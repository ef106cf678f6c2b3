package me.pridaria.smartcleaner.mini.ui.event;

/**
 * The constructor always overwrites the default 0 with the given time.
 */
public class MemoryCleanEvent {
	public long time = 0L;

	public MemoryCleanEvent(long time) {
		this.time = time;
	}
}
