/*
 * Declares one hook that an implementer runs once some work is done.
 */
package me.pridaria.smartcleaner.mini.ui.callback;

public interface Callback {
    public void onDone();
}
