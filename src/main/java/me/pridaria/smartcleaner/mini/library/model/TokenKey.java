/*
 * Immutable single-string key whose equality and hash are exactly those of the wrapped string.
 */
package me.pridaria.smartcleaner.mini.library.model;

import java.io.Serializable;

public final class TokenKey implements Serializable, Cloneable {
    public final String key;

    public TokenKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TokenKey that = (TokenKey) o;

        // key must be non-null, since equals and hashCode both call it directly.
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
