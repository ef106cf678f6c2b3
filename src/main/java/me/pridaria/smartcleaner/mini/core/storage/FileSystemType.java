/*
 * Maps mount-table type names to constants; fromName trims and upper-cases the name with
 * Locale.US, so " ext4 " gives EXT4.
 */
package me.pridaria.smartcleaner.mini.core.storage;

import java.util.Locale;

/**
 * File system type of a mount, as the mount table names it.
 */
public enum FileSystemType {
	EXT2, EXT3, EXT4, VFAT, EXFAT, NTFS, F2FS, FUSE, SDCARDFS, TMPFS, YAFFS2, UNKNOWN;

	/**
	 * Never null: a name this enum does not define gives UNKNOWN.
	 */
	public static FileSystemType fromName(String name) {
		try {
			return valueOf(name.trim().toUpperCase(Locale.US));
		} catch (IllegalArgumentException | NullPointerException e) {
			// NullPointerException is caught as well, so a null name also gives UNKNOWN.
			return UNKNOWN;
		}
	}
}
