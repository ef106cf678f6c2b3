package me.pridaria.smartcleaner.mini.library.model;

import java.io.Serializable;

public final class LongStringKey implements Serializable, Cloneable {
    public final long lastModified;
    public final String name;


    public LongStringKey(long lastModified, String name) {
        this.lastModified = lastModified;
        this.name = name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LongStringKey that = (LongStringKey) o;

        if (lastModified != that.lastModified) return false;
        return name.equals(that.name);

    }

    @Override
    public int hashCode() {
        int result = (int) (lastModified ^ (lastModified >>> 32));
        result = 31 * result + name.hashCode();
        return result;
    }
}
