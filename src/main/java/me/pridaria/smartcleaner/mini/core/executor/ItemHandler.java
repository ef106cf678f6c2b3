/*
 * Processes one item or entry; returning false ends the pass without onComplete.
 */
package me.pridaria.smartcleaner.mini.core.executor;

/**
 *  Iteration Item Handler
 */
public interface ItemHandler {

    boolean handle(final Object item);

    boolean handle(final Object key, final Object value);

}
