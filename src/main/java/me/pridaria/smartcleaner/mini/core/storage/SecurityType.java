package me.pridaria.smartcleaner.mini.core.storage;

/**
 * Storage parcels these by name(), and valueOf must find the same name on read.
 */
public enum SecurityType {

	/**
	 * Security options unknown
	 */
	UNKNOWN("UNKNOWN", 0),
	/**
	 * Public storage
	 */
	PUBLIC("PUBLIC", 1),
	/**
	 * Private storage
	 */
	PRIVATE("PRIVATE", 2);

	private int code;
	private String label;

	private SecurityType(final String label, final int code) {
		this.code = code;
		this.label = label;
	}

}
