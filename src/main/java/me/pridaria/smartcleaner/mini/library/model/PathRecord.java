/*
 * Immutable description of a path of up to eight segments, tied to a component id and a name, with
 * numeric type, flag and age fields. getFullPath and getPathToDepth rebuild a
 * File.separator-joined path from the segments. equals and hashCode compare every field, so two
 * records match only when the path, the identity and all numeric settings agree. Because every
 * field is final, a record's hash stays fixed after construction.
 */
package me.pridaria.smartcleaner.mini.library.model;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

public class PathRecord implements Serializable, Cloneable {
    public final long componentId;
    public final String name;
    /**
     * segment1 is compared and hashed without a null check, so it must be non-null; segment2 to
     * segment8 may be null or empty.
     */
    public final String segment1;
    public final String segment2;
    public final String segment3;
    public final String segment4;
    public final String segment5;
    public final String segment6;
    public final String segment7;
    public final String segment8;

    public final long suggestType;
    public final int cleanType;

    public final long sourceType;
    public final long regexFlags;
    public final long maxAgeDays;


    /**
     * The arguments take cleanType before suggestType, the reverse of the field declaration order,
     * so callers must mind the positions of those two.
     */
    public PathRecord(long componentId, String name, String segment1, String segment2, String segment3, String segment4, String segment5, String segment6, String segment7, String segment8, int cleanType, long suggestType, long sourceType, long regexFlags, long maxAgeDays) {
        this.componentId = componentId;
        this.name = name;
        this.segment1 = segment1;
        this.segment2 = segment2;
        this.segment3 = segment3;
        this.segment4 = segment4;
        this.segment5 = segment5;
        this.segment6 = segment6;
        this.segment7 = segment7;
        this.segment8 = segment8;

        this.cleanType = cleanType;

        this.suggestType = suggestType;
        this.sourceType = sourceType;
        this.regexFlags = regexFlags;
        this.maxAgeDays = maxAgeDays;
    }

    public String getFullPath() {
        // Depth 8 covers every segment, so this gives the whole stored path, or null when all
        // eight segments are empty.
        return getPathToDepth(8);
    }

    // Joins the non-empty segments up to the given depth; null when nothing is joined
    public String getPathToDepth(int depth) {
        String path = null;
        if (depth > 0) {
            StringBuilder sb = new StringBuilder();
            // A segment is taken only if it is non-empty and within depth, and an empty one is
            // skipped without stopping the rest. With segments a, empty, c, d and depth 3, the
            // result is a then c, each preceded by the separator (/a/c). A depth of 0 or less, or
            // all-empty segments within depth, give null.
            if (!TextUtils.isEmpty(segment1) && depth > 0) {
                sb.append(File.separator).append(segment1);
            }
            if (!TextUtils.isEmpty(segment2) && depth > 1) {
                sb.append(File.separator).append(segment2);
            }
            if (!TextUtils.isEmpty(segment3) && depth > 2) {
                sb.append(File.separator).append(segment3);
            }
            if (!TextUtils.isEmpty(segment4) && depth > 3) {
                sb.append(File.separator).append(segment4);
            }
            if (!TextUtils.isEmpty(segment5) && depth > 4) {
                sb.append(File.separator).append(segment5);
            }
            if (!TextUtils.isEmpty(segment6) && depth > 5) {
                sb.append(File.separator).append(segment6);
            }
            if (!TextUtils.isEmpty(segment7) && depth > 6) {
                sb.append(File.separator).append(segment7);
            }
            if (!TextUtils.isEmpty(segment8) && depth > 7) {
                sb.append(File.separator).append(segment8);
            }

            if (sb.length() != 0) {
                path = sb.toString();
            }
        }
        return path;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PathRecord that = (PathRecord) o;

        // Numeric fields are compared before any string, so a mismatched id or type is rejected
        // without touching the segments.
        if (this.componentId != that.componentId || this.cleanType != that.cleanType) return false;
        if (this.componentId != that.componentId ||
                this.suggestType != that.suggestType ||
                this.sourceType != that.sourceType ||
                this.maxAgeDays != that.maxAgeDays ||
                this.regexFlags != that.regexFlags) {
            return false;
        }

        // name and segment1 are dereferenced directly and must be non-null on this record. The
        // other segments treat two nulls as equal, but a null and an empty string differ here,
        // even though getPathToDepth treats both as absent.
        if (!this.name.equals(that.name)) return false;
        if (!this.segment1.equals(that.segment1)) return false;
        if ((this.segment2 != null ? !this.segment2.equals(that.segment2) : that.segment2 != null)) return false;
        if ((this.segment3 != null ? !this.segment3.equals(that.segment3) : that.segment3 != null)) return false;
        if ((this.segment4 != null ? !this.segment4.equals(that.segment4) : that.segment4 != null)) return false;
        if ((this.segment5 != null ? !this.segment5.equals(that.segment5) : that.segment5 != null)) return false;
        if ((this.segment6 != null ? !this.segment6.equals(that.segment6) : that.segment6 != null)) return false;
        if ((this.segment7 != null ? !this.segment7.equals(that.segment7) : that.segment7 != null)) return false;
        return this.segment8 == null ? that.segment8 == null : this.segment8.equals(that.segment8);
    }

    @Override
    public int hashCode() {
        // The hash mixes the same fields that equals compares, so equal records get equal hashes.
        // The sum is built in a long, where the repeated multiplications by 31 can go past int
        // range, and the final cast keeps only the low 32 bits.
        long result = (int) (this.componentId ^ (this.componentId >>> Integer.SIZE));
        result = 31L * result + this.name.hashCode();
        result = 31L * result + this.segment1.hashCode();
        result = 31L * result + (this.segment2 != null ? this.segment2.hashCode() : 0);
        result = 31L * result + (this.segment3 != null ? this.segment3.hashCode() : 0);
        result = 31L * result + (this.segment4 != null ? this.segment4.hashCode() : 0);
        result = 31L * result + (this.segment5 != null ? this.segment5.hashCode() : 0);
        result = 31L * result + (this.segment6 != null ? this.segment6.hashCode() : 0);
        result = 31L * result + (this.segment7 != null ? this.segment7.hashCode() : 0);
        result = 31L * result + (this.segment8 != null ? this.segment8.hashCode() : 0);

        result = 31L * result + this.cleanType;
        result = 31L * result + this.suggestType;
        result = 31L * result + this.sourceType;
        result = 31L * result + this.regexFlags;
        result = 31L * result + this.maxAgeDays;
        return (int) result;
    }
}
