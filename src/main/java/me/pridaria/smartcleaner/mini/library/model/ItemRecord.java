/*
 * Mutable value object of size, hash, name and type, with equality and hashing over all four
 * fields.
 */
package me.pridaria.smartcleaner.mini.library.model;

import java.io.Serializable;

public final class ItemRecord implements Serializable, Cloneable {
    public long size;
    public String hash;
    public String name;
    public int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemRecord that = (ItemRecord) o;
        if (this.size != that.size || this.type != that.type) return false;
        // name must be non-null on this record; hash may be null on either side, and two nulls
        // match.
        if (!this.name.equals(that.name)) return false;
        return this.hash == null ? that.hash == null : this.hash.equals(that.hash);
    }

    @Override
    public int hashCode() {
        // The xor folds the size's high 32 bits into its low bits before the other fields are
        // mixed in, e.g. size 0x100000002 gives 3.
        long result = (int) (this.size ^ (this.size >>> Integer.SIZE));
        result = 31L * result + this.type;
        result = 31L * result + this.name.hashCode();
        result = 31L * result + (this.hash != null ? this.hash.hashCode() : 0);
        return (int) result;
    }
}
