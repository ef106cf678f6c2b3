/*
 * Declares an abstract base with no members, extended by NumberToken, SymbolToken and TextToken.
 */
package me.pridaria.smartcleaner.mini.core.accessibility.parser;

public abstract class Token {
}
