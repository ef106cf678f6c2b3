package me.pridaria.smartcleaner.mini.core.engine;

import java.io.File;
import java.io.IOException;

/**
 * Search a given path...
 * This searcher uses recursive algorithm to scan files.
 *
 */
public final class DirectoryScanner implements PathScanner {

	/**
	 * Counts for one subtree. scanDirectory adds them into its parent's totals.
	 */
	class ScanResult {
		/** Total directories scanned */
		public final int dirCount;
		/** Total files scanned */
		public final int fileCount;
		/** Total data size scanned */
		public final long totalSize;
		
		public ScanResult(int dirCount, int fileCount, long totalSize) {
			this.dirCount = dirCount;
			this.fileCount = fileCount;
			this.totalSize = totalSize;
		}
	}
	
	/**
	 * The root is scanned at depth 0. maxDepth -1 disables the depth limit.
	 */
	private ScanResult scanDirectory(File directory, int depth, int maxDepth, ScanFilter handler) throws IOException {
		int fileCount = 0;
		int dirCount = 0;
		long totalSize = 0;
		String path = directory.getAbsolutePath();
		// When shouldEnter refuses, nothing is listed, but onDirectoryScanned still fires with
		// zero counts.
		if(handler.shouldEnter(path)) {
			File[] entries = directory.listFiles();
			if(entries != null) {
				for(File entry : entries) {
					// The length of subdirectory entries is added as well, so totalSize includes
					// whatever the file system reports for directories.
					long entrySize = entry.length();
					totalSize += entrySize;
					if(entry.isFile()) {
						fileCount++;
						String entryPath = entry.getAbsolutePath();
						// A false return stops the remaining entries of this directory only.
						// Parent directories carry on.
						if(!handler.acceptFile(entryPath, entrySize, entry.lastModified())) {
							break;
						}
					} else {
						dirCount++;
						
						//recursively scan deep directories
						int newDepth = depth + 1;
						// With maxDepth 1, no subdirectory of the root is entered; the files beside
						// it are still listed.
						if(maxDepth != -1 && newDepth >= maxDepth) {
							continue;
						}
						
						ScanResult result = scanDirectory(entry, newDepth, maxDepth, handler);
						fileCount += result.fileCount;
						dirCount += result.dirCount;
						totalSize += result.totalSize;
					}
				}//endfor
			}
		}
		// Fires after the children, so a subdirectory is reported before its parent. The return
		// value is ignored.
		handler.onDirectoryScanned(path, dirCount, fileCount, totalSize);
		return new ScanResult(dirCount, fileCount, totalSize);
	}

	@Override
	public void scan(String path, int maxDepth, ScanFilter handler) throws ScanException {
		try {
			File file = new File(path);
			// A path that is a file makes listFiles return null, so only a zero-count
			// onDirectoryScanned is sent.
			scanDirectory(file, 0, maxDepth, handler);//callback handler methods
		} catch (IOException e) {
			// Error code 0 is reported, then the IOException is rethrown as the cause of a
			// ScanException.
			if(handler != null) {
				//callback handler method
				handler.onError(path, 0);
			}
			throw new ScanException(e);
		}
	}
}
