/*
 * Boolean callbacks for entering a path, accepting a file by size and modified time, directory
 * totals and errors.
 */
package me.pridaria.smartcleaner.mini.core.engine;

public interface ScanFilter {
	public boolean shouldEnter(String path);
	public boolean acceptFile(String path, long size, long modifiedTime);
	public boolean onDirectoryScanned(String path, int dirCount, int fileCount, long totalSize);
	public boolean onError(String path, int errorCode);
}
