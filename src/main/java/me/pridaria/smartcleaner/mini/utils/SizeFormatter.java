/*
 * Turns byte counts into short readable sizes by dividing by 1024 until the value drops below
 * 1024, with one step per unit from B to P.
 */
package me.pridaria.smartcleaner.mini.utils;

import java.text.DecimalFormat;

public class SizeFormatter {


    static DecimalFormat decimalFormat = new DecimalFormat("#.#");

    public static String getUnit(double fileSize) {

        String[] unit = {"B", "K", "M", "G", "T", "P"};
        int n = 0;

        // Each division moves one unit up: 1536 becomes 1.5 after one step, so n is 1 and the unit
        // is "K".
        while (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            n++;
        }

        return unit[n];
    }

    /**
     * precision indexes formats, so only 0 to 6 are valid; format(1536, 1) gives "1.5K", with the
     * decimal separator taken from the default locale.
     */
    public static String format(double fileSize, int precision) {

        String[] units = {"B", "K", "M", "G", "T", "P"};
        String[] formats = {"%.0f", "%.1f", "%.2f", "%.3f", "%.4f", "%.5f", "%.6f"};

        int n = 0;

        while (fileSize >= 1024) {
            fileSize = fileSize / 1024;
            n++;
        }

        return String.format(formats[precision], fileSize) + units[n];
    }

    /**
     * Same scaling as format but without the unit suffix.
     */
    public static String formatWithPrecision(double fileSize, int precision) {
        String[] formats = {"%.0f", "%.1f", "%.2f", "%.3f", "%.4f", "%.5f", "%.6f"};

        while (fileSize >= 1024) {
            fileSize = fileSize / 1024;
        }

        return String.format(formats[precision], fileSize);
    }
}
