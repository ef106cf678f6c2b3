/*
 * Checked exception built with no arguments, from a message, or wrapping a cause.
 */
package me.pridaria.smartcleaner.mini.core.packages;

public final class PackageException extends Exception {
	
	public PackageException() {
		super();
	}
	
	public PackageException(String message) {
		super(message);
	}
	
	public PackageException(Throwable throwable) {
		super(throwable);
	}
}
