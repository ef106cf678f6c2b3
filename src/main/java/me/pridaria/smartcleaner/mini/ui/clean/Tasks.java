/*
 * One shared cached thread pool: idle threads are reused and new ones are made on demand, so
 * submitted work never waits behind other work.
 */
package me.pridaria.smartcleaner.mini.ui.clean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the caller's thread without waiting for it.
 */
public final class Tasks {
    public static final ExecutorService Background = Executors.newCachedThreadPool();
}
