/*
 * Prints values to standard output as text tables and separated lines. printTable draws a dashed
 * header holding the first value, one starred row per later non-null value and a closing line of
 * equals signs, all padded to one width; a single value is handed to printLine instead. printLine
 * draws an 80-character separator and then the values joined by " -- ". The private helpers each
 * print a run of one character.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.widget.Toast;

public class EventTracker {

    public static Toast toast = null;

    private static void printNewLine() {

        System.out.println();
    }

    private static void printSeparator(char separator) {

        for (int i = 0; i < 20; i++)
            System.out.print("-");
        for (int i = 0; i < 40; i++)
            System.out.print(separator);
        for (int i = 0; i < 20; i++)
            System.out.print("-");

        System.out.println();
    }

    private static void printDashes(int count) {

        if (count > 0)
            for (int i = 0; i < count; i++)
                printValue("-");
    }

    private static void printValue(Object value) {

        if (value != null)
            System.out.print(value);
    }

    public static void printTable(Object... values) {

        if (values == null || values.length == 0)
            return;

        if (values.length == 1) {
            printLine(values);
            return;
        }

        final String line = "1";

        // Locking on an interned string literal makes concurrent printTable calls print whole
        // tables one at a time.
        synchronized (line) {

            int maxLength = 0;
            // The first value must be non-null, since toString is called on it directly.
            String firstValue = values[0].toString();

            int firstLen = firstValue.length();

            for (Object value : values) {

                if (value != null)
                    maxLength = Math.max(maxLength, value.toString().length());
            }
            // Width is the longest value plus 6, but at least the first value's length plus 40.
            // For ("anim log", 123456789L) that is max(9 + 6, 8 + 40) = 48: the header gets 20
            // dashes, the name and 20 more dashes, and the row is "*", two spaces, the value and
            // 36 spaces.
            maxLength = maxLength + 3;

            maxLength = maxLength + 3;

            maxLength = Math.max(maxLength, firstLen + 40);

            printDashes(20);

            printValue(firstValue);
            printDashes(maxLength - firstLen - 20);
            printNewLine();

            int valuesLen = values.length;

            for (int i = 1; i < valuesLen; i++) {

                if (values[i] == null)
                    continue;

                printStars(1);
                printSpaces(2);
                printValue(values[i]);
                printSpaces(maxLength - 3 - values[i].toString().length());
                printNewLine();
            }

            printEquals(maxLength);
            System.out.println();
        }
    }

    private static void printStars(int count) {

        if (count > 0)
            for (int i = 0; i < count; i++)
                printValue("*");
    }

    public static void printLine(Object... values) {

        if (values == null)
            return;

        // if param is char, then print a separator
        // with the given char
        if (values.length >= 1 &&
                values[0] instanceof Character) {

            printSeparator(
                    ((Character) values[0]).charValue());

        } else { // print
            printSeparator('#');
        }

        int len = values.length;
        // A leading Character is used only for the separator and is not printed with the values.
        int first = len > 0 && values[0] instanceof Character ?
                1 : 0;

        int last = len - 1;

        for (int i = first; i < len; i++) {

            if (values[i] == null)
                continue;

            System.out.print(values[i].toString());
            // print '--' with spaces among the values
            if (i != last)
                System.out.print(" -- ");
        }
        // print a new line
        System.out.println();
    }

    private static void printEquals(int maxLength) {

        if (maxLength > 0) {
            for (int i = 0; i < maxLength; i++)
                printValue("=");
        }
    }

    private static void printSpaces(int count) {

        if (count > 0)
            for (int i = 0; i < count; i++)
                printValue(" ");
    }
}
