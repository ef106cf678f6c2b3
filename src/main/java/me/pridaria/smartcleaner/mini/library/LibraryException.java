/*
 * Unchecked exception raised when loading, copying or reloading the rule database fails,
 * optionally wrapping the cause.
 */
package me.pridaria.smartcleaner.mini.library;

public final class LibraryException extends RuntimeException {

    public LibraryException() {

    }

    public LibraryException(String detailMessage) {
        super(detailMessage);
    }

    public LibraryException(Throwable throwable) {
        super(throwable);
    }
}
