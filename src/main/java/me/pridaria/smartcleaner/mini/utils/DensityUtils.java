/*
 * Converts dp to pixels with the system display density, read once at class load.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.res.Resources;

public final class DensityUtils {

    private static final float density;
    private static final float scaledDensity;

    static {
        density = Resources.getSystem().getDisplayMetrics().density;
        scaledDensity = Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    /**
     * convert dp to pixel.
     *
     * @param dp dp value
     * @return pixel
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
        // density 2.625 gives 26.25 + 0.5 = 26.75, so 26.
        return (int) (dp * density + 0.5F);
    }

    private DensityUtils() {
        // no instance
    }
}
