/*
 * Holds a fixed key and value that only code in this package can read.
 */
package me.pridaria.smartcleaner.mini.core.storage;

public final class Pair {
	final String key;
	final String value;

	public Pair(final String key, final String value) {
		this.key = key;
		this.value = value;
	}
}
