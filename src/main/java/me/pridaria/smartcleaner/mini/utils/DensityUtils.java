package me.pridaria.smartcleaner.mini.utils;

import android.content.res.Resources;

public final class DensityUtils {

    private static final float density;
    private static final float scaledDensity;

    private static DensityUtils instance = null;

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
        return (int) (dp * density + 0.5F);
    }

    private DensityUtils() {
        // no instance
    }

    public static DensityUtils getInstance() {
        if (instance == null) {
            synchronized (PaintHolder.class) {
                if (instance == null) {
                    instance = new DensityUtils();
                }
            }
        }
        return instance;
    }
}
