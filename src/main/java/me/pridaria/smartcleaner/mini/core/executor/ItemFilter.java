/*
 * Decides which items a pass skips; a true result excludes the item from handling.
 */
package me.pridaria.smartcleaner.mini.core.executor;

/**
 *  Iteration Filter
 */
public interface ItemFilter {

    boolean accept(final Object item);

    boolean accept(final Object key, final Object value);
}
