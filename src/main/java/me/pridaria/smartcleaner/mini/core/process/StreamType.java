/*
 * Names which process stream a StreamPump passes to its listener.
 */
package me.pridaria.smartcleaner.mini.core.process;

public enum StreamType {
    STDOUT, STDERR;
}
