/*
 * Checked exception a scan throws, optionally wrapping the underlying cause.
 */
package me.pridaria.smartcleaner.mini.core.engine;

public class ScanException extends Exception {
	
	public ScanException() {
		super();
	}

	public ScanException(Throwable throwable) {
		super(throwable);
	}
}
