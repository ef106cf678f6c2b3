/*
 * Runs short view animations. Each public method returns at once on a null view, makes the view
 * visible, and then starts a fade, a vertical scale or a horizontal slide built by the private
 * factories. Slides are measured in multiples of the view's own width: a delta of 1 starts one
 * full width to the right and -1 one full width to the left, and both end at the view's normal
 * position. zoomIn also writes a timestamp table to standard output through
 * EventTracker.printTable.
 */
package me.pridaria.smartcleaner.mini.utils;

import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
    private static AlphaAnimation alphaAnimation(float from, float to, long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(from, to);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    private static ScaleAnimation scaleAnimation(long duration) {
        // Width stays at 1 while height grows from half to full. The pivot sits at the view's
        // right edge horizontally and at the middle of the parent vertically.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 0.5f, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_PARENT, 0.5f);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    private static TranslateAnimation translateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        return translateAnimationWithDuration(fromXDelta, toXDelta, fromYDelta, toYDelta, 500);
    }

    private static TranslateAnimation translateAnimationWithDuration(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta, long duration) {
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta, Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
        translateAnimation.setDuration(duration);
        return translateAnimation;
    }

    public static void zoomIn(View v, long duration) {

        if (v == null)
            return;

        v.setVisibility(View.VISIBLE);

        v.startAnimation(scaleAnimation(duration));

        EventTracker.printTable("anim log", SystemClock.elapsedRealtime());
    }

    public static void fadeOut(View v, long duration, Animation.AnimationListener animationListener) {

        if (v == null)
            return;

        // The view is made visible first so the fade from full opacity can be seen. Without
        // fillAfter it returns to opaque when the fade ends, unless the listener hides it.
        v.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = alphaAnimation(1, 0, duration);
        if (animationListener != null)
            alphaAnimation.setAnimationListener(animationListener);

        v.startAnimation(alphaAnimation);
    }

    public static void fadeIn(View v, long duration) {

        if (v == null)
            return;

        v.setVisibility(View.VISIBLE);
        v.setAnimation(alphaAnimation(0f, 1, duration));
    }

    public static void slideIn(View v, long duration, Animation.AnimationListener animationListener) {
        slideFrom(v, 1, duration, animationListener);
    }

    /**
     * The mirror of slideIn: the view comes in from the left.
     */
    public static void slideOut(View v, long duration, Animation.AnimationListener animationListener) {
        slideFrom(v, -1, duration, animationListener);
    }

    private static void slideFrom(View v, float fromXDelta, long duration, Animation.AnimationListener animationListener) {
        if (v == null)
            return;

        v.setVisibility(View.VISIBLE);

        // The 500 ms default from translateAnimation is replaced on the next line by the caller's
        // duration.
        TranslateAnimation animation = translateAnimation(fromXDelta, 0, 0, 0);
        animation.setDuration(duration);
        if (animationListener != null)
            animation.setAnimationListener(animationListener);

        v.startAnimation(animation);
    }
}
