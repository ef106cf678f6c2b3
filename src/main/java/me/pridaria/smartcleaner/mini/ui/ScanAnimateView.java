/*
 * A FrameLayout whose children come from the scan_animate_view layout, inflated at construction;
 * it adds no drawing or event handling of its own.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import me.pridaria.smartcleaner.mini.R;

public class ScanAnimateView extends FrameLayout {
    public ScanAnimateView(Context context) {
        this(context, null);
    }

    public ScanAnimateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanAnimateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.scan_animate_view, this);
    }
}
