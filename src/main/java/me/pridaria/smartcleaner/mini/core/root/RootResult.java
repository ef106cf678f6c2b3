/*
 * Immutable wrapper around one RootStatus; isRooted is true only for ROOTED, false for null.
 */
package me.pridaria.smartcleaner.mini.core.root;

public final class RootResult {
	public final RootStatus status;
	
	public RootResult(RootStatus status) {
		this.status = status;
	}
	
	/**
	 * Check if it is rooted?
	 */
	public boolean isRooted() {
		return status != null && status == RootStatus.ROOTED;
	}
}
