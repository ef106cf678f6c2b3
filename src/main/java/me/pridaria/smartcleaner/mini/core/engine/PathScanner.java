/*
 * Declares one scan operation taking a path, a depth limit and a ScanFilter.
 */
package me.pridaria.smartcleaner.mini.core.engine;

public interface PathScanner {

	public void scan(String path, int maxDepth, ScanFilter handler) throws ScanException;
	
}
