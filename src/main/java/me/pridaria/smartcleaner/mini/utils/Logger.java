/*
 * Logging entry points whose bodies are empty, so every message passed in is discarded.
 */
package me.pridaria.smartcleaner.mini.utils;

public class Logger {
    public static void verbose(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void info(String tag, String message) {
    }

    public static void error(String tag, String message) {
    }
}
