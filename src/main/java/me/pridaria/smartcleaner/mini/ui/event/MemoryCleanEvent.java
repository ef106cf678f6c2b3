package me.pridaria.smartcleaner.mini.ui.event;

/**
 * The constructor always overwrites the default 0 with the given size.
 */
public class MemoryCleanEvent {
	public long size = 0L;

	public MemoryCleanEvent(long size) {
		this.size = size;
	}
}
