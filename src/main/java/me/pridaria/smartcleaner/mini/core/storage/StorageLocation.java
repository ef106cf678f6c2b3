package me.pridaria.smartcleaner.mini.core.storage;

/**
 * Storage parcels these by name(), so renaming a constant changes what it can read back.
 */
public enum StorageLocation {

	/**
	 * Storage location is unknown
	 */
	UNKNOWN,
	/**
	 * Primary storage
	 */
	PRIMARY,
	/**
	 * Secondary storage
	 */
	SECONDARY,
	/**
	 * USB Storage
	 */
	USB;

}
