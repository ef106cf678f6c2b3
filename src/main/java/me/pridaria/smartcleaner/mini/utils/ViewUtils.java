/*
 * Sets background colour or visibility on any number of views, skipping null entries; the varargs
 * array itself must not be null. hide uses GONE, which also frees layout space, while
 * makeInvisible keeps that space.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.view.View;

public class ViewUtils {

    public static void setBackgroundColorAll(int color, View... views) {

        for (View view : views)
            if (view != null)
                view.setBackgroundColor(color);
    }

    public static void showThenHide(View shown, View hidden) {

        show(shown);
        hide(hidden);
    }

    public static void hide(View... views) {

        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    public static void hideThenShow(View hidden, View shown) {

        // Delegates with swapped arguments, so showing still happens before hiding. If both are
        // the same view, it ends up gone.
        showThenHide(shown, hidden);
    }

    public static void makeInvisible(View... views) {

        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    public static void show(View... views) {

        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
