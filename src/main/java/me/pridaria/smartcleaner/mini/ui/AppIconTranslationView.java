/*
 * Draws up to five app icons in a centred row that slide down into a band, hold while a scan line
 * sweeps over them, then slide down out of it, driven by JunkStatusEvent posts. The event handler
 * stores the icon list and status and starts one of two animators. Each animator tick writes a
 * progress field and invalidates, and dispatchDraw reads the status plus that progress to place
 * the icons and the line. Nothing is drawn, child views included, until a first event has supplied
 * icons. The view registers with ComplexObjectManager when built but with EventBus only in
 * onCreate, which destroy undoes.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

import me.pridaria.smartcleaner.mini.R;
import me.pridaria.smartcleaner.mini.ui.event.JunkStatusEvent;
import me.pridaria.smartcleaner.mini.utils.DensityUtils;
import me.pridaria.smartcleaner.mini.utils.DisplayUtils;
import me.pridaria.smartcleaner.mini.utils.MathUtils;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObject;
import me.pridaria.smartcleaner.mini.utils.complex.ComplexObjectManager;

public class AppIconTranslationView extends FrameLayout implements ComplexObject {
    List<Drawable> drawables;
    /**
     * Caps how many list entries drawIcons reads; xPositions is sized from this value when an
     * instance is created, and the constructor fills slots 0 to 4.
     */
    public static int maxIcons = 5;
    private int baseHeight;
    private int iconGap;
    private int iconSize;
    private int scanLineHeight;
    /**
     * Three icon rows: index 0 just above the top edge, 1 vertically centred in baseHeight, 2 just
     * below baseHeight.
     */
    private int []yPositions;
    private int xPositions[] = new int[maxIcons];
    private int screenWidth = 0;

    {
        // Instance initialisers run after super() and before the constructor body, so these pixel
        // sizes are ready when the constructor derives positions from them.
        baseHeight = DensityUtils.dpToPx(81f);
        iconGap = DensityUtils.dpToPx(17f);
        iconSize = DensityUtils.dpToPx(55f);
        scanLineHeight = DensityUtils.dpToPx(15f);
    }

    private Drawable scanLineDrawable;

    private float slideProgress;
    private float scanProgress;
    private ValueAnimator scanAnimator;
    private ValueAnimator slideAnimator;

    private JunkStatusEvent.Status status;

    public AppIconTranslationView(Context context) {
        this(context, null);
    }

    public AppIconTranslationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppIconTranslationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        screenWidth = DisplayUtils.getScreenWidth(context);
        yPositions = new int[3];
        yPositions[0] = -iconSize;
        // In dp, (81 - 55) / 2 = 13, so a 55dp icon has 13dp above and below it inside the 81dp
        // band.
        yPositions[1] = (baseHeight - iconSize) / 2;
        yPositions[2] = baseHeight;

        // Centres the row: five 55dp icons and four 17dp gaps take 343dp, and half of the leftover
        // screen width becomes the left margin. A screen narrower than the row gets 0, and the row
        // starts at the left edge.
        int offset = Math.max(0, (screenWidth - iconSize * maxIcons - iconGap * (maxIcons - 1)) / 2);
        int step = iconGap + iconSize;

        // Each slot starts one icon plus one gap (72dp) after the previous one.
        xPositions[0] = offset;
        xPositions[1] = xPositions[0] + step;
        xPositions[2] = xPositions[1] + step;
        xPositions[3] = xPositions[2] + step;
        xPositions[4] = xPositions[3] + step;


        scanLineDrawable = ContextCompat.getDrawable(getContext(),
                R.drawable.shortcut_scan_line);

        // Slide progress runs from 0 to 1 over 400 ms, decelerating. The same animator drives both
        // the slide in and the slide out, and the status decides which rows it moves between.
        slideAnimator = ValueAnimator.ofFloat(0, 1);
        slideAnimator.setDuration(400);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // Scan progress runs from 0 to 1 linearly over 800 ms and moves only the scan line.
        scanAnimator = ValueAnimator.ofFloat(0, 1);
        scanAnimator.setDuration(800);
        scanAnimator.setInterpolator(new LinearInterpolator());
        scanAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scanProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });

        ComplexObjectManager.getInstance().register(this);
    }

    private void drawIcons(Canvas canvas) {
        if  (drawables != null) {
            int len = drawables.size();

            // Icon x positions are offset by the clip's left edge so the row follows the canvas's
            // current clip.
            Rect rect = canvas.getClipBounds();

            // Draws at most maxIcons icons and stops early on shorter lists; a null entry leaves
            // its slot empty rather than shifting later icons left.
            for (int i = 0; i < maxIcons && len > i; i++) {
                Drawable drawable = drawables.get(i);
                int y = 0;
                if (drawable != null) {
                    // Status picks the rows. STATUS_1 gives mapRange slideProgress with the row
                    // above the view and the centre row, and STATUS_3 gives it the centre row and
                    // the row below. STATUS_2 and any other status hold the centre row.
                    switch (status) {
                        case TRANSLATION_STATUS_1:
                            y = (int) MathUtils.mapRange(slideProgress, 0, 1, yPositions[0], yPositions[1]);
                            break;
                        case TRANSLATION_STATUS_2:
                            y = yPositions[1];
                            break;
                        case TRANSLATION_STATUS_3:
                            y = (int) MathUtils.mapRange(slideProgress, 0, 1, yPositions[1], yPositions[2]);
                            break;
                        default:
                            y = yPositions[1];
                    }
                    int x = rect.left + xPositions[i];
                    drawable.setBounds(x, y, x + iconSize, y + iconSize);
                    drawable.draw(canvas);
                }
            }
        }
    }

    private void drawScanLine(Canvas canvas) {
        if (scanLineDrawable != null && status == JunkStatusEvent.Status.TRANSLATION_STATUS_2) {
            Rect rect = canvas.getClipBounds();
            // scanProgress 0 stands for one line height above the top, so the line starts out of
            // sight, and 1 stands for baseHeight.
            int y = (int) MathUtils.mapRange(scanProgress, 0, 1, -scanLineHeight, baseHeight);
            // The line spans the full clip width.
            scanLineDrawable.setBounds(rect.left, y, rect.right, y + scanLineHeight);
            scanLineDrawable.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Icons and scan line are painted before super.dispatchDraw, so child views appear on top
        // of them.
        if (drawables != null) {
            drawIcons(canvas);
            drawScanLine(canvas);

            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean onCreate(Context context) {
        EventBus.getDefault().register(this);
        return true;
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(JunkStatusEvent event) {
        // Each event replaces the icon list and the status together.
        drawables = event.drawables;
        status = event.status;
        if (status == JunkStatusEvent.Status.TRANSLATION_STATUS_2) {
            // A running animator is not restarted, so a repeat event mid-animation keeps the
            // current progress and only changes which rows that progress applies to.
            if (scanAnimator != null && !scanAnimator.isRunning()) {
                scanAnimator.start();
            }
        } else {
            if (slideAnimator != null && !slideAnimator.isRunning()) {
                slideAnimator.start();
            }
        }
    }
}
