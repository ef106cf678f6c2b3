/*
 * Two bare constants with no fields or behaviour of their own.
 */
package me.pridaria.smartcleaner.mini.update;

public enum ModFlag {
	modflag_null,
	modflag_alone,
}
