/*
 * Immutable key pairing a long id with a name; both take part in equality and hashing.
 */
package me.pridaria.smartcleaner.mini.library.model;

import java.io.Serializable;

public final class LongStringKey implements Serializable, Cloneable {
    public final long id;
    public final String name;


    public LongStringKey(long id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LongStringKey that = (LongStringKey) o;

        if (id != that.id) return false;
        // name must be non-null, as equals and hashCode dereference it directly; because both
        // fields are final, the hash cannot change while the key sits in a map.
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        return result;
    }
}
