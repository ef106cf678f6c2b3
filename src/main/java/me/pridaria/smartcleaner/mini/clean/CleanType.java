/*
 * The three cleaning categories an item can carry in CleanItem.cleanType.
 */
package me.pridaria.smartcleaner.mini.clean;

/**
 * Cleaning types
 */
public enum CleanType {
    CLEAN,
    CAREFUL,
    UNDETECTION
}
