/*
 * Keeps one FontManager and two Typefaces loaded from assets, created once by the first initialize
 * or getInstance call. The context from that first call is kept, and later contexts are ignored.
 * Until then the static getters return null, and the default font is the same object as the number
 * font.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontManager {
    public static FontManager instance;

    private static Typeface numberFont;

    private static Typeface symbolFont;

    private static Typeface defaultFont;

    private Context context;

    public FontManager(Context context) {
        this.context = context;
    }

    public static FontManager getInstance(Context context) {
        return FontManager.initialize(context);
    }

    public static synchronized FontManager initialize(Context context) {
        if (instance == null) {

            instance = new FontManager(context);

            numberFont = Typeface.createFromAsset(instance.context.getAssets(), "fonts/esu_nums.ttf");

            symbolFont = Typeface.createFromAsset(instance.context.getAssets(), "fonts/telavision.ttf");

            defaultFont = numberFont;
        }

        return instance;
    }

    public static Typeface getDefaultFont() {
        return defaultFont;
    }

    public static Typeface getSymbolFont() {
        return symbolFont;
    }
}
