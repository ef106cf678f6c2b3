package me.pridaria.smartcleaner.mini.core.engine;

/**
 * Runs the whole scan in native code on the calling thread. path, maxDepth and handler are passed
 * through unchanged.
 */
public final class NativeScanner implements PathScanner {

	@Override
	public void scan(String path, int maxDepth, ScanFilter handler)	{
		callNativeScanEx(path, maxDepth, handler);
	}
	
	/**
	 * Scan specify directory in current thread with native code.
	 * @param path The path of the directory which will be scanned
	 * @param maxDepth The maximum depth to descend
	 * @param handler The callbacks for the scanned entries
	 */
	private native void callNativeScanEx(String path, int maxDepth, ScanFilter handler);
}
