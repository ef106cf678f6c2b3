/*
 * Builds table-qualified column names such as BASE_LIB.id or BASE_LIB.* by joining table, a dot
 * and column, for SqliteLibrary to assemble SQL text.
 */
package me.pridaria.smartcleaner.mini.library;

final class ColumnRef {

    public static String qualify(String table, char col) {
        StringBuilder builder = new StringBuilder("");
        builder.append(table).append('.').append(col);
        return builder.toString();
    }

    public static String qualify(String table, String col) {
        StringBuilder builder = new StringBuilder("");
        builder.append(table).append('.').append(col);
        return builder.toString();
    }
}
