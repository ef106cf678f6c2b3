package me.pridaria.smartcleaner.mini.core.accessibility.handlers;

import me.pridaria.smartcleaner.mini.core.accessibility.WindowMatcher;

/**
 * Groups the handlers in this package. It adds nothing to WindowMatcher.
 */
public interface AccessibilityHandler extends WindowMatcher {

}
