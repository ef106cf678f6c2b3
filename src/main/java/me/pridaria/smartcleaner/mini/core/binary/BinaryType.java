/*
 * Names the kinds of helper binary the app installs; only busybox is defined.
 */
package me.pridaria.smartcleaner.mini.core.binary;

public enum BinaryType {

    BUSYBOX

}
