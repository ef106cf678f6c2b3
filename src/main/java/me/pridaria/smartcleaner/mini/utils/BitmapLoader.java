/*
 * Decodes a drawable resource into a Bitmap; BitmapFactory returns null if the resource cannot be
 * decoded.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
    public static Bitmap loadBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
