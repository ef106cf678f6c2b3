/*
 * Declares an empty class that holds no state and defines no methods.
 */
package me.pridaria.smartcleaner.mini.core.accessibility.parser;

public class Record {
}
