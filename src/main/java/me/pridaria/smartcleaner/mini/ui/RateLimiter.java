/*
 * Admits a call only when more than 100 ms have passed since the last admitted one, so the first
 * call always passes.
 */
package me.pridaria.smartcleaner.mini.ui;

public class RateLimiter {
    long intervalMs = 100;
    long lastTime;

    public boolean tryAcquire() {
        long now = System.currentTimeMillis();
        if (now - lastTime > intervalMs) {
            lastTime = now;
            return true;
        }
        return false;
    }
}
