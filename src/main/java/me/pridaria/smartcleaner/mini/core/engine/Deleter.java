package me.pridaria.smartcleaner.mini.core.engine;

/**
 * Removes the file or directory tree at itemPath and reports each outcome to listener.
 */
public interface Deleter {
	public void delete(String itemPath, CleanListener listener);
}
