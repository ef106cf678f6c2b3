/*
 * Names of a preferences store and a key for the last junk scan time.
 */
package me.pridaria.smartcleaner.mini.ui;

public class PrefKeys {
    public static String localInfoName = "local_info";
    public static String lastJunkScanTime = "last_junk_scan_time";
}
