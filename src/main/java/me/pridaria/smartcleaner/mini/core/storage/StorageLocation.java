package me.pridaria.smartcleaner.mini.core.storage;

/**
 * Storage parcels these by name(), so renaming a constant changes what it can read back.
 */
public enum StorageLocation {

	/**
	 * Storage location is unknown
	 */
	UNKNOWN("UNKNOWN", 0),
	/**
	 * Primary storage
	 */
	PRIMARY("PRIMARY", 1),
	/**
	 * Secondary storage
	 */
	SECONDARY("SECONDARY", 2),
	/**
	 * USB Storage
	 */
	USB("USB", 3);

	private int code;
	private String label;

	private StorageLocation(final String label, final int code) {
		this.code = code;
		this.label = label;
	}

}
