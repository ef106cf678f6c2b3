/*
 * Deletion contract: delete may throw ScanException, and each item's outcome goes to the listener
 * instead of being returned.
 */
package me.pridaria.smartcleaner.mini.core.engine;

/**
 * Removes the file or directory tree at itemPath and reports each outcome to listener.
 */
public interface IDeleter {
	public void delete(String itemPath, ICleanListener listener) throws ScanException;
}
