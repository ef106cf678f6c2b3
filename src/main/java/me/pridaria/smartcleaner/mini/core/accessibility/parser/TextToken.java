/*
 * Declares an empty Token subtype with no members of its own.
 */
package me.pridaria.smartcleaner.mini.core.accessibility.parser;

public class TextToken extends Token {
}
