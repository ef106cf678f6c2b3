/*
 * Holds one private Paint created when the class loads.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.graphics.Paint;

public final class PaintHolder {
    private static Paint paint = new Paint();
}
