/*
 * Callback contract for deletion results: one call per removed file, one per removed directory
 * with its counts and size, and onError with a code for each failure.
 */
package me.pridaria.smartcleaner.mini.core.engine;

/**
 * Receives RecursiveDeleter results. errorCode 2 marks a missing path and 16 marks a failed
 * delete.
 */
public interface ICleanListener {
	public void onFileDeleted(String path, long fileSize);
	public void onDirectoryDeleted(String path, int fileCount, int dirCount, long totalSize);
	public void onError(String path, int errorCode);
}
