/*
 * Lists the path report fields; each ordinal is both a flag key and the JSON member key.
 */
package me.pridaria.smartcleaner.mini.report;

public enum PathField {
    PATH_XAID, PATH_PATHANDFILE, PATH_TYPE, PATH_HEAD, PATH_SUFFIX, PATH_COUNT, PATH_SIZE, PATH_UPTIME, PATH_KEY
}
