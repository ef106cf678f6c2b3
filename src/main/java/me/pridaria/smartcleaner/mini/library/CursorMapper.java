/*
 * Turns the current row of an Android Cursor into rule-library model objects, with one static
 * reader per row shape. Each reader looks its columns up by name on every call. When the row's key
 * text column is null or zero-length, the reader returns null so the caller skips that row. The
 * two package-rule readers share one layout: path1 to path8, suggesttype, source_type, daybefore
 * and regex, with the package name and clean type passed in by the caller. No reader moves the
 * cursor, so the caller must position it on a row first.
 */
package me.pridaria.smartcleaner.mini.library;

import android.database.Cursor;
import android.text.TextUtils;

import me.pridaria.smartcleaner.mini.library.model.ArchiveRecord;
import me.pridaria.smartcleaner.mini.library.model.CacheRule;
import me.pridaria.smartcleaner.mini.library.model.LongStringKey;
import me.pridaria.smartcleaner.mini.library.model.PackageEntry;
import me.pridaria.smartcleaner.mini.library.model.TokenKey;

final class CursorMapper {

    /**
     * id comes from the caller, not from this row. A row whose path is null or zero-length yields
     * null, and the caller then leaves it out of its map.
     */
    public static LongStringKey readAdLib(final long id, final Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex("path"));
        if (TextUtils.isEmpty(path)) {
            return null;
        } else {
            return new LongStringKey(id, path);
        }
    }

    /**
     * pkg and cleanType are already read by the caller, which also trims pkg. The cursor must
     * carry every column named below, including daybefore and regex from the BASE_LIB_EXTENDS
     * join.
     */
    public static CacheRule readPackageRule(String pkg, int cleanType,
                                            final Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String path1 = cursor.getString(cursor.getColumnIndex("path1"));
        // path1 is the only required path. A null or zero-length value drops the row, while a
        // whitespace-only value passes this test and becomes an empty string after trim.
        if (TextUtils.isEmpty(path1)) {
            return null;
        } else {
            String path2 = cursor.getString(cursor.getColumnIndex("path2"));
            String path3 = cursor.getString(cursor.getColumnIndex("path3"));
            String path4 = cursor.getString(cursor.getColumnIndex("path4"));
            String path5 = cursor.getString(cursor.getColumnIndex("path5"));
            String path6 = cursor.getString(cursor.getColumnIndex("path6"));
            String path7 = cursor.getString(cursor.getColumnIndex("path7"));
            String path8 = cursor.getString(cursor.getColumnIndex("path8"));
            int suggestType = cursor.getInt(cursor.getColumnIndex("suggesttype"));

            int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));
            int daybefore = cursor.getInt(cursor.getColumnIndex("daybefore"));
            int regex = cursor.getInt(cursor.getColumnIndex("regex"));
            // Optional paths 2 to 8 are normalised: a null or zero-length value becomes null, and
            // any other value is trimmed, so " /a/b " is stored as "/a/b".
            return new CacheRule(id, pkg,
                    path1.trim(),
                    TextUtils.isEmpty(path2) ? null : path2.trim(),
                    TextUtils.isEmpty(path3) ? null : path3.trim(),
                    TextUtils.isEmpty(path4) ? null : path4.trim(),
                    TextUtils.isEmpty(path5) ? null : path5.trim(),
                    TextUtils.isEmpty(path6) ? null : path6.trim(),
                    TextUtils.isEmpty(path7) ? null : path7.trim(),
                    TextUtils.isEmpty(path8) ? null : path8.trim(),
                    cleanType, suggestType, sourceType, daybefore, regex);
        }
    }

    /**
     * Only the pkg column is read, and its value is trimmed; the caller chooses the map key.
     */
    public static TokenKey readWhitePackage(final Cursor cursor) {
        String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
        if (TextUtils.isEmpty(pkg)) {
            return null;
        } else {
            return new TokenKey(pkg.trim());
        }
    }

    /**
     * Uses the same column reads and the same null rule as readPackageRule but builds a
     * PackageEntry, so a change to the row layout must be made in both readers.
     */
    public static PackageEntry readPackageEntry(String pkg, int cleanType,
                                                final Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String path1 = cursor.getString(cursor.getColumnIndex("path1"));
        if (TextUtils.isEmpty(path1)) {
            return null;
        } else {
            String path2 = cursor.getString(cursor.getColumnIndex("path2"));
            String path3 = cursor.getString(cursor.getColumnIndex("path3"));
            String path4 = cursor.getString(cursor.getColumnIndex("path4"));
            String path5 = cursor.getString(cursor.getColumnIndex("path5"));
            String path6 = cursor.getString(cursor.getColumnIndex("path6"));
            String path7 = cursor.getString(cursor.getColumnIndex("path7"));
            String path8 = cursor.getString(cursor.getColumnIndex("path8"));
            int suggestType = cursor.getInt(cursor.getColumnIndex("suggesttype"));

            int sourceType = cursor.getInt(cursor.getColumnIndex("source_type"));
            int daybefore = cursor.getInt(cursor.getColumnIndex("daybefore"));
            int regex = cursor.getInt(cursor.getColumnIndex("regex"));

            return new PackageEntry(id, pkg,
                    path1.trim(),
                    TextUtils.isEmpty(path2) ? null : path2.trim(),
                    TextUtils.isEmpty(path3) ? null : path3.trim(),
                    TextUtils.isEmpty(path4) ? null : path4.trim(),
                    TextUtils.isEmpty(path5) ? null : path5.trim(),
                    TextUtils.isEmpty(path6) ? null : path6.trim(),
                    TextUtils.isEmpty(path7) ? null : path7.trim(),
                    TextUtils.isEmpty(path8) ? null : path8.trim(),
                    cleanType, suggestType, sourceType, daybefore, regex);
        }
    }

    /**
     * Unlike the other readers, this one never returns null. The major, minor and build parts stay
     * strings, and update is read as a long.
     */
    public static ArchiveRecord readDbVersion(final Cursor cursor) {
        String major = cursor.getString(cursor.getColumnIndex("major"));
        String minor = cursor.getString(cursor.getColumnIndex("minor"));
        String build = cursor.getString(cursor.getColumnIndex("build"));
        long update = cursor.getLong(cursor.getColumnIndex("update"));
        return new ArchiveRecord(major, minor, build, update);
    }
}
