/*
 * Inflates the guide layout into itself and reports touches on the view through a Callback
 * supplied by the caller.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import me.pridaria.smartcleaner.mini.R;
import me.pridaria.smartcleaner.mini.ui.callback.Callback;

public class GuideView extends FrameLayout {
    private TextView guideText;

    public GuideView(Context context) {
        this(context, null);
    }

    public GuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.guide_view, this);
        guideText = findViewById(R.id.tv_guide_user);
    }

    /**
     * A null callback is rejected at once. The listener calls onDone for each touch event it
     * receives, not once per gesture, and returns false so the listener does not consume the
     * event.
     */
    public void setCallback(final Callback callback) {
        if (callback == null) {
            throw new NullPointerException("call back cannot be null");
        }

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                callback.onDone();
                return false;
            }
        });
    }
}
