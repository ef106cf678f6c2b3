package me.pridaria.smartcleaner.mini.clean;

/**
 * Progress counters: total items and items done.
 */
class Progress {
    /**
     * Not synchronized itself; Cleaner wraps reset and addTotal in its class lock.
     */
    public int total = 0;
    public int done = 0;

    public void reset() {
        this.total = 0;
        this.done = 0;
    }

    public void addTotal(int growth) {
        this.total += growth;
    }
}
