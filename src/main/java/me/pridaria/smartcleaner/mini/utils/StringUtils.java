/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package me.pridaria.smartcleaner.mini.utils;

public class StringUtils {
    public static boolean isNullOrEmpty(String string) {
        return string==null || string.isEmpty();
    }
}
