/*
 * Mutable holder for code, data and cache sizes, each starting at zero; only the cache size can be
 * read back.
 */
package me.pridaria.smartcleaner.mini.core.packages;

public final class PackageSize {
	private long codeSize = 0;
	private long dataSize = 0;
	private long cacheSize = 0;

	public long getCacheSize() {
		return cacheSize;
	}
	
	public void setCodeSize(long codeSize) {
		this.codeSize = codeSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}
}
