package me.pridaria.smartcleaner.mini.core.storage;

/**
 * Storage parcels these by name(), and valueOf must find the same name on read.
 */
public enum SecurityType {

	/**
	 * Security options unknown
	 */
	UNKNOWN,
	/**
	 * Public storage
	 */
	PUBLIC,
	/**
	 * Private storage
	 */
	PRIVATE;

}
