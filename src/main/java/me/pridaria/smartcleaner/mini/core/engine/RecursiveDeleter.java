/*
 * Deletes a file or a whole directory tree, reporting each removal or failure to an
 * ICleanListener. delete dispatches on the item type, and deleteDirectory recurses depth-first,
 * deleting children before the directory itself. It sums files, subdirectories and bytes into a
 * DeleteResult that flows back to the parent call.
 */
package me.pridaria.smartcleaner.mini.core.engine;

import java.io.File;

/**
 * Clean a given path...
 * This cleaner uses recursive algorithm to scan and delete files.
 *
 */
public final class RecursiveDeleter implements IDeleter {
	
	private long deleteFile(File file, ICleanListener listener) {
		// Length is read before deletion because File.length returns 0 once the file is gone; the
		// size is returned even when the delete fails.
		long fileSize = file.length();
		String path = file.getAbsolutePath();
		if(file.delete()) {
			listener.onFileDeleted(path, fileSize);
		} else {
			// error code for a failed delete
			listener.onError(file.getAbsolutePath(), 16);
		}
		return fileSize;
	}
	
	private DeleteResult deleteDirectory(File directory, ICleanListener listener) {
		int fileCount = 0;
		int dirCount = 0;
		long directorySize = directory.length();
		String path = directory.getAbsolutePath();
		File[] entries = directory.listFiles();
		// listFiles returns null when the directory cannot be listed, and the directory delete is
		// then still attempted.
		if(entries != null) {
			for(File entry : entries) {
				if(entry.isFile()) {
					long fileSize = deleteFile(entry, listener);
					fileCount++;
					directorySize += fileSize;
				} else if(entry.isDirectory()) {
					DeleteResult result = deleteDirectory(entry, listener);
					dirCount++;
					fileCount += result.fileCount;
					dirCount += result.dirCount;
					directorySize += result.totalSize;
				}
			}//endfor
		}
		// Runs after the loop because File.delete only removes an empty directory, so one failed
		// child keeps it and reports error 16 here.
		if(directory.delete()) {
			listener.onDirectoryDeleted(path, fileCount, dirCount, directorySize);
		} else {
			listener.onError(path, 16);
		}
		return new DeleteResult(fileCount, dirCount, directorySize);
	}
	
	class DeleteResult {
		/** Total files deleted */
		public final int fileCount;
		/** Total directories deleted */
		public final int dirCount;
		/** Total data size deleted */
		public final long totalSize;
		
		public DeleteResult(int fileCount, int dirCount, long totalSize) {
			this.fileCount = fileCount;
			this.dirCount = dirCount;
			this.totalSize = totalSize;
		}
	}

	@Override
	public void delete(String itemPath, ICleanListener listener) {
		File item = new File(itemPath);
		if(!item.exists()) {
			// error code for a missing file
			listener.onError(itemPath, 2);
		} else if(item.isFile()) {
			deleteFile(item, listener);
		} else if(item.isDirectory()) {
			deleteDirectory(item, listener);
		}
	}
}
