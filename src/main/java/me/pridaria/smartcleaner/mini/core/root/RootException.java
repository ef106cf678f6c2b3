/*
 * Unchecked exception with no fields or constructors of its own.
 */
package me.pridaria.smartcleaner.mini.core.root;

public final class RootException extends RuntimeException {
}
