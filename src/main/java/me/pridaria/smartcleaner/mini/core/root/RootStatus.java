/*
 * The four outcomes a root check reports, with UNKNOWN as the default.
 */
package me.pridaria.smartcleaner.mini.core.root;

public enum RootStatus {
	ROOTED,
	DENIED,
	UNAVAILABLE,
	UNKNOWN
}
