/*
 * Answers rule-library queries from a read-only SQLite database. open() must run before any query.
 * It opens the file and picks a language table: LANG_ plus the locale's upper-cased language code,
 * or LANG when that table is absent. The package queries build SQL from ColumnRef names with one ?
 * placeholder per package, bind the package array as arguments, and group CursorMapper results by
 * trimmed package name. The ad, whitelist and version reads scan AD_LIB, WHITE_LIB and VERSION in
 * full.
 */
package me.pridaria.smartcleaner.mini.library;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.pridaria.smartcleaner.mini.library.model.ArchiveRecord;
import me.pridaria.smartcleaner.mini.library.model.CacheRule;
import me.pridaria.smartcleaner.mini.library.model.LongStringKey;
import me.pridaria.smartcleaner.mini.library.model.PackageEntry;
import me.pridaria.smartcleaner.mini.library.model.TokenKey;

public final class SqliteLibrary extends LibraryBase {
    private Context context = null;
    /**
     * Name of the language table. open() rewrites it to LANG when the locale-specific table is
     * missing.
     */
    private String localeTable = null;
    private SQLiteDatabase database = null;

    public SqliteLibrary(final Context context, File dbFile, Locale locale) {
        super(dbFile);
        this.context = context;
        // getLanguage gives a lower-case code such as "zh", so a Chinese locale yields LANG_ZH.
        this.localeTable = "LANG_" + locale.getLanguage().toUpperCase();
    }

    /**
     * Writes column, link and ? num times, joined by connector. For example, ("BASE_LIB.pkg", " OR
     * ", '=', 2) gives BASE_LIB.pkg=? OR BASE_LIB.pkg=?. The first term is always written and the
     * pre-decrement loop adds num-1 more, so the result holds exactly num placeholders for num of
     * at least 1.
     */
    private String joinColumnsAnd(String column, String connector, char link,
                                  int num) {
        StringBuilder builder = new StringBuilder(column).append(link)
                .append('?');
        while (--num > 0) {
            builder.append(connector).append(column).append(link).append('?');
        }
        return builder.toString();
    }

    /**
     * Same as the char overload, for operators longer than one character such as <>.
     */
    private String joinColumnsAnd(String column, String connector, String link,
                                  int num) {
        StringBuilder builder = new StringBuilder(column).append(link)
                .append('?');
        while (--num > 0) {
            builder.append(connector).append(column).append(link).append('?');
        }
        return builder.toString();
    }

    /**
     * Probes by preparing a SELECT as a query, which a table with rows passes too. Any
     * SQLException, not only a missing table, counts as absent.
     */
    private boolean tableExists(SQLiteDatabase db, String tableName) {
        // rawQuery only prepares the statement, and closing the cursor right away avoids reading
        // any rows.
        boolean exists = true;
        try {
            db.rawQuery(" SELECT * FROM " + tableName, null).close();
        } catch (SQLException e) {
            exists = false;
        }
        return exists;
    }



    /**
     * Returns the rules for the listed packages whose cleantype is 2 or 3, keyed by trimmed
     * package name.
     */
    @Override
    public Map<String, List<CacheRule>> queryBaseLibs(
            String[] packages) {
        // joinColumnsAnd always writes at least one placeholder, so an empty array would leave a ?
        // with no bound value.
        if (packages == null || packages.length == 0) {
            throw new IllegalArgumentException("packages name is null");
        }

        Map<String, List<CacheRule>> result = new HashMap<String, List<CacheRule>>();

        // The LEFT JOIN on id adds daybefore and regex from BASE_LIB_EXTENDS and keeps base rows
        // that have no extension row.
        StringBuilder query = new StringBuilder(" SELECT ").append(
                ColumnRef.qualify("BASE_LIB", '*')).append(',')
                .append(ColumnRef.qualify("BASE_LIB_EXTENDS", "daybefore"))
                .append(',').append(ColumnRef.qualify("BASE_LIB_EXTENDS", "regex"))
                .append(" FROM ").append("BASE_LIB").append(" LEFT JOIN ")
                .append("BASE_LIB_EXTENDS").append(" ON ")
                .append(ColumnRef.qualify("BASE_LIB", "id")).append('=')
                .append(ColumnRef.qualify("BASE_LIB_EXTENDS", "id")).append(" WHERE ")
                .append('(').append(ColumnRef.qualify("BASE_LIB", "cleantype"))
                .append('=').append(2).append(" OR ")
                .append(ColumnRef.qualify("BASE_LIB", "cleantype")).append('=')
                .append(3).append(')');
        // One pkg=? term per requested package, joined by OR. rawQuery binds the packages array to
        // these placeholders in the same order.
        String join = joinColumnsAnd(ColumnRef.qualify("BASE_LIB", "pkg"),
                " OR ", '=', packages.length);
        query.append(" AND ").append('(').append(join).append(')')
                .append(" ORDER BY ").append(ColumnRef.qualify("BASE_LIB", "pkg"));
        Cursor cursor = database.rawQuery(query.toString(), packages);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // pkg is read by its bare name, which is unambiguous because only BASE_LIB
                // contributes a pkg column to the select list.
                String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                if (!TextUtils.isEmpty(pkg)) {
                    int cleanType = cursor.getInt(cursor.getColumnIndex("cleantype"));
                    // Repeats the SQL filter as a bit test: 2&2=2 and 3&2=2, so both allowed types
                    // pass.
                    if ((cleanType & 2) == 2) {
                        pkg = pkg.trim();
                        CacheRule item = CursorMapper.readPackageRule(pkg, cleanType, cursor);
                        if (item != null) {
                            // Rows arrive ordered by pkg, so each package's list keeps the
                            // database order of its rules.
                            if (result.containsKey(pkg)) {
                                result.get(pkg).add(item);
                            } else {
                                List<CacheRule> list = new ArrayList<CacheRule>();
                                list.add(item);
                                result.put(pkg, list);
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public void open() {
        // OPEN_READONLY matches use here, since no method of this class writes.
        database = SQLiteDatabase.openDatabase(this.file.getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READONLY);

        // The probe needs the open handle, so it runs after openDatabase.
        if (!tableExists(database, localeTable)) {
            localeTable = "LANG";
        }
    }

    /**
     * Inverse of queryBaseLibs: returns rules for every package not in the list whose cleantype is
     * 1 or 3.
     */
    @Override
    public Map<String, List<PackageEntry>> queryAppLibs(String[] packages) {
        // The same placeholder rule as in queryBaseLibs applies: at least one package is needed.
        if (packages == null || packages.length == 0) {
            throw new IllegalArgumentException("packages name is null");
        }

        Map<String, List<PackageEntry>> result = new HashMap<String, List<PackageEntry>>();

        StringBuilder query = new StringBuilder(" SELECT ").append(
                ColumnRef.qualify("BASE_LIB", '*')).append(',').
                append(ColumnRef.qualify("BASE_LIB_EXTENDS", "daybefore")).
                append(',').append(ColumnRef.qualify("BASE_LIB_EXTENDS", "regex")).
                append(" FROM ").append("BASE_LIB").
                append(" LEFT JOIN ").append("BASE_LIB_EXTENDS").
                append(" ON ").append(ColumnRef.qualify("BASE_LIB", "id")).
                append('=').append(ColumnRef.qualify("BASE_LIB_EXTENDS", "id")).
                append(" WHERE ").append('(').
                append(ColumnRef.qualify("BASE_LIB", "cleantype")).
                append('=').append(1).
                append(" OR ").append(ColumnRef.qualify("BASE_LIB", "cleantype")).
                append('=').append(3).
                append(')');

        // The terms are joined by AND with <>, for example pkg<>? AND pkg<>? for two names, so a
        // row must differ from every listed package.
        String join = joinColumnsAnd(ColumnRef.qualify("BASE_LIB", "pkg"),
                " AND ", "<>", packages.length);
        query.append(" AND ").append('(').append(join).append(')')
                .append(" ORDER BY ").append(ColumnRef.qualify("BASE_LIB", "pkg"));

        Cursor cursor = database.rawQuery(query.toString(), packages);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String pkg = cursor.getString(cursor.getColumnIndex("pkg"));
                if (!TextUtils.isEmpty(pkg)) {
                    int cleanType = cursor.getInt(cursor.getColumnIndex("cleantype"));
                    // 1&1=1 and 3&1=1, matching the SQL filter.
                    if ((cleanType & 1) == 1) {
                        pkg = pkg.trim();
                        PackageEntry item = CursorMapper.readPackageEntry(pkg, cleanType, cursor);
                        if (item != null) {
                            // Groups by the name stored in the entry, which readPackageEntry took
                            // from the trimmed pkg.
                            String packageName = item.getPackageName();
                            if (result.containsKey(packageName)) {
                                result.get(packageName).add(item);
                            } else {
                                List<PackageEntry> list =
                                        new ArrayList<PackageEntry>();
                                list.add(item);
                                result.put(packageName, list);
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        return result;
    }

    @Override
    public void close() {
        // Guards against close() running before open(), while database is still null.
        if (database != null) {
            database.close();
        }
    }


    @Override
    public Map<Long, LongStringKey> getAdLibs() {
        Map<Long, LongStringKey> result = new HashMap<Long, LongStringKey>();
        // The rows are ordered by path, but the result is a HashMap keyed by id, so the returned
        // map does not keep that order.
        String query = new StringBuilder(" SELECT ").
                append(ColumnRef.qualify("AD_LIB", '*')).
                append(" FROM ").append("AD_LIB").
                append(" ORDER BY ").append(ColumnRef.qualify("AD_LIB", "path")).
                toString();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id serves both as the map key and as a field of the record, and a repeated
                // id keeps the last row read.
                long id = cursor.getInt(cursor.getColumnIndex("id"));
                LongStringKey item = CursorMapper.readAdLib(id, cursor);
                if (item != null) {
                    result.put(id, item);
                }
            }
            cursor.close();
        }
        return result;
    }


    @Override
    public Map<Long, TokenKey> getWhiteLibs() {
        Map<Long, TokenKey> result = new HashMap<Long, TokenKey>();
        String query = new StringBuilder(" SELECT * FROM ").
                append("WHITE_LIB").append(" ORDER BY ").
                append(ColumnRef.qualify("WHITE_LIB", "pkg")).
                toString();
        Cursor cursor = database.rawQuery(query, null);
        if (cursor != null) {
            // The keys are a running count starting at 1, not a column. Rows skipped for an empty
            // pkg use no number, so three valid rows get keys 1, 2 and 3 whatever rows lie between
            // them.
            long id = 1;
            while (cursor.moveToNext()) {
                TokenKey item = CursorMapper.readWhitePackage(cursor);
                if (item != null) {
                    result.put(id, item);
                    id++;
                }
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public ArchiveRecord getVersion() {
        ArchiveRecord result = null;

        Cursor cursor = database.rawQuery(" SELECT * FROM VERSION",
                null);
        if (cursor != null) {
            // Only the first row of VERSION is mapped.
            cursor.moveToFirst();
            result = CursorMapper.readDbVersion(cursor);
            cursor.close();
        }
        return result;
    }
}
