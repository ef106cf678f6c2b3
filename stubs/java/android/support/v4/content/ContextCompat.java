// Stand-in for the support library's ContextCompat (not served here): the one call the app makes.
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        // Needs API 21 here, unlike the support library's version.
        return context.getDrawable(id);
    }
}
