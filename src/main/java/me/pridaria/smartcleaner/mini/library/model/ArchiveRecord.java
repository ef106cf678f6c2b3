/*
 * Value object of three strings and a long; two records are equal when major, minor and build
 * match, whatever their update values.
 */
package me.pridaria.smartcleaner.mini.library.model;

import java.io.Serializable;

public class ArchiveRecord implements Serializable, Cloneable {
    public String major;
    public String minor;
    public String build;
    public long update;

    public ArchiveRecord(String major, String minor, String build, long update) {
        this.major = major;
        this.minor = minor;
        this.build = build;
        this.update = update;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArchiveRecord that = (ArchiveRecord) o;

        // major and minor must be non-null on this record, since they are dereferenced directly; a
        // null build equals only another null build.
        if (!major.equals(that.major)) return false;
        if (!minor.equals(that.minor)) return false;
        return build == null ? that.build == null : build.equals(that.build);

    }

    @Override
    public int hashCode() {
        // The fields are public and mutable, so changing a string part after the record is placed
        // in a hash set leaves it under its old hash.
        int result = major.hashCode();
        result = 31 * result + minor.hashCode();
        result = 31 * result + (build != null ? build.hashCode() : 0);
        return result;
    }
}
