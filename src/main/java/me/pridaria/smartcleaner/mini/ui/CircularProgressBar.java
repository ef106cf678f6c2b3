/*
 * Draws a square ring progress indicator: a background ring framed by two thin border ovals, a
 * gradient arc sweeping from the bottom by progress percent, and the whole-number percentage with
 * a smaller percent sign centred inside. onMeasure makes the view square and sets progressRect,
 * which every oval and the arc are based on, so measuring must come before drawing. Progress is
 * set directly through setProgress, or animated by an ObjectAnimator that drives that same setter
 * through the property name "progress". Several draw-time values are worked out on the first draw
 * and then kept: the border ovals, the text gradient, the two-digit text bounds and the typeface.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import me.pridaria.smartcleaner.mini.R;
import me.pridaria.smartcleaner.mini.utils.DensityUtils;
import me.pridaria.smartcleaner.mini.utils.FontManager;

public class CircularProgressBar extends View {
	private RectF outerRect;
	private RectF innerRect;
	private RectF progressRect;

    // 进度条画笔
	private Paint progressPaint;
    // 进度条背景画笔
	private Paint backgroundPaint;
    // 进度条周围的框
	private Paint borderPaint;
    // 百分比数字画笔
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    // 当前进度值
	private float progress = 0;
	/**
	 * Field initialisers run after the View constructor, so getResources is available here; XML
	 * attributes read in init can replace these defaults.
	 */
	private float progressBarWidth = getResources().getDimension(R.dimen.default_stroke_width);
	private float backgroundProgressBarWidth = getResources().getDimension(R.dimen.default_background_stroke_width);

	private int color = 0xFFFFFFFF;
	private int backgroundColor = 0x71FFFFFF;
	private int borderColor = 0x9EFFFFFF;
	private int textColor = 0xFFFFFFFF;

	/**
	 * Both text sizes start in dp and are converted to pixels once, in init.
	 */
	private float textSize = 55;
	private float percentTextSize = 20;

	private String progressText;
	/**
	 * Canvas arc angles count clockwise from three o'clock, so 90 starts the arc at the bottom of
	 * the ring.
	 */
	private int startAngle = 90;

    private Typeface typeface;
    private Shader textShader;

	/**
	 * SweepGradient needs colours and positions of equal length. The two arrays pair up entry by
	 * entry, and each position is a fraction of a full turn, as the comments give in degrees over
	 * 360.
	 */
	private int []gradientColors = {
		0xDEFFFFFF, 0xE5FFFFFF,
                0x71FFFFFF, 0x9EFFFFFF,
                0xBFFFFFFF, 0xDEFFFFFF, 0xE5FFFFFF
	};

	private float []gradientPositions = {
                0f,        /* 0% */
                0.23055555f,   /* 83 / 360 */
                0.25f,     /* 90 / 360 */
                0.5f,      /* 180 / 360 */
                0.75f,     /* 270 / 360 */
                1.0f,
                0.24722221f
    };

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
        progressRect = new RectF();

		// Load the styled attributes and set their properties
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0, 0);
        try {
            // Attributes are read by raw index into the generated CircularProgressBar styleable
            // array. Each read falls back to the current field value when the attribute is absent.
            progress = attributes.getFloat(0, progress);
            progressBarWidth = attributes.getDimension(3, progressBarWidth);
            backgroundProgressBarWidth = attributes.getDimension(4, backgroundProgressBarWidth);
            color = attributes.getInt(1, color);
            backgroundColor = attributes.getInt(2, backgroundColor);
        } finally {
            // The TypedArray is recycled in finally so it is returned even if a read throws.
            attributes.recycle();
        }

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.STROKE);
		backgroundPaint.setStrokeWidth(backgroundProgressBarWidth);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setColor(color);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressBarWidth);
        // Round caps give the progress arc rounded ends.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        textSize = DensityUtils.dpToPx(textSize);
        percentTextSize = DensityUtils.dpToPx(percentTextSize);
	}

	public void animateProgress(float progress, int duration) {
        // Given a single value, ObjectAnimator reads the start from getProgress and calls
        // setProgress on every frame; each call builds a new animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "progress", new float[] { progress });
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
	}

	public int getBackgroundColor() {
        return backgroundColor;
    }

	public float getBackgroundProgressBarWidth() {
		return backgroundProgressBarWidth;
	}

	public int getColor() {
		return color;
	}

	public float getProgress() {
        return progress;
    }

	public float getProgressBarWidth() {
		return progressBarWidth;
	}

    private int []textBoundsSize = {0, 0};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // The background ring is drawn as a stroked oval on progressRect.
        canvas.drawOval(progressRect, backgroundPaint);

        // The two border ovals sit half the background stroke width outside and inside
        // progressRect, tracing both edges of the background ring. They are built on the first
        // draw only and are not rebuilt if the size or stroke width changes later.
        if (outerRect == null) {
            float delta = backgroundProgressBarWidth / 2;
            outerRect = new RectF(progressRect.left - delta,
                    progressRect.top - delta, progressRect.right + delta, progressRect.bottom + delta);
        }
        canvas.drawOval(outerRect, borderPaint);

        if (innerRect == null) {
            float delta = backgroundProgressBarWidth / 2;
            innerRect = new RectF(progressRect.left + delta,
                progressRect.top + delta, progressRect.right - delta, progressRect.bottom - delta);
        }
        canvas.drawOval(innerRect, borderPaint);

		// Converts percent to sweep degrees: progress 25 gives 90 degrees, a quarter turn
		// clockwise from startAngle.
		float pos = 360.0f * progress / 100.0f;

        // The gradient is centred on the view so its colour bands turn around the ring's centre;
        // it is rebuilt on every draw.
        SweepGradient sg = new SweepGradient(getWidth() >> 1, getHeight() >> 1,
                gradientColors, gradientPositions);
        progressPaint.setShader(sg);
		canvas.drawArc(progressRect, startAngle, pos, false, progressPaint);

		// The code below halves these with >> 1 to centre the text.
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();

        // The cast truncates, so 57.8 shows as 57.
        progressText = String.valueOf((int) progress);

		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setStrokeWidth(28);

        // The font is loaded lazily on the first draw and kept once a default font is returned;
        // the bold variant is derived on every draw.
        if (typeface == null) {
            FontManager.initialize(getContext());
            typeface = FontManager.getDefaultFont();
        }
        textPaint.setTypeface(Typeface.create(typeface, Typeface.BOLD));

        // 精算最大数字的位置
        Rect maxRect = new Rect();
        // Bounds come from the widest string with the same digit count, not from the shown number,
        // so the number keeps one position while its digits change. Values below 10 use "9",
        // exactly 100 uses "100", and everything else uses "99".
        if (progress < 10) {
            textPaint.getTextBounds("9", 0, "9".length(), maxRect);
        } else if (progress == 100) {
            textPaint.getTextBounds("100", 0, "100".length(), maxRect);
        } else {
            textPaint.getTextBounds("99", 0, "99".length(), maxRect);
        }
        int textWidth = maxRect.width();
        int textHeight = maxRect.height();
        // Centres the box: on a 300px canvas with a box 60px wide and 40px high, x is 120 and the
        // baseline y is 170, half the box height below the centre.
        int textX = (canvasWidth - textWidth) >> 1;
        int textY = (canvasHeight + textHeight) >> 1;

        // A vertical gradient from the top to the bottom of the text box, built once from the
        // first draw's box and reused afterwards.
        if (textShader == null) {
            textShader = new LinearGradient(textX, (canvasHeight - textHeight) >> 1,
                    textX, (canvasHeight + textHeight) >> 1,
                    0xBFFFFFFF, /* 75% */
                    0xFFFFFFFF, /* 100% */
                    Shader.TileMode.CLAMP);
        }

        textPaint.setShader(textShader);
		canvas.drawText(progressText, textX, textY, textPaint);

		// The two-digit bounds at the main text size are cached once and place the percent sign
		// whatever number is shown.
		if (textBoundsSize[0] == 0) {
            textPaint.getTextBounds("99", 0, "99".length(), maxRect);
            textBoundsSize[0] = maxRect.width();
            textBoundsSize[1] = maxRect.height();
        }

        textPaint.setTextSize(percentTextSize);
        textPaint.getTextBounds(" %", 0, " %".length(), maxRect);

        // x is the right edge of a centred two-digit box, so the sign sits just after the number.
        // y adds the sign's own height to the number's top, so the tops of the sign and the number
        // line up.
        int x = (textBoundsSize[0] + canvasWidth) >> 1;
        int y = ((canvasHeight >> 1) - (textBoundsSize[1] >> 1)) + maxRect.height();
        canvas.drawText(" %", x, y, textPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// The view is made square using the smaller of the two default sizes.
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);

		float border = 0;

		// Insets progressRect by half the wider stroke so neither ring draws past the edges: a
		// 200px view with a 20px stroke gives a rect from 10 to 190.
		if (this.progressBarWidth > backgroundProgressBarWidth) {
			border = this.progressBarWidth;
		} else {
			border = backgroundProgressBarWidth;
		}

		progressRect.set(border / 2, border / 2, min - border / 2, min
				- border / 2);
	}

	@Override
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		backgroundPaint.setColor(backgroundColor);

		invalidate();
		requestLayout();
	}

	public void setBackgroundProgressBarWidth(float backgroundProgressBarWidth) {
		this.backgroundProgressBarWidth = backgroundProgressBarWidth;
		backgroundPaint.setStrokeWidth(backgroundProgressBarWidth);
		requestLayout();
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		progressPaint.setColor(color);

		invalidate();
		requestLayout();
	}

	public void setProgress(float progress) {
        // Only values above 100 are capped here; this is the setter the animator calls on each
        // frame.
        if (progress > 100) {
            progress = 100;
        }

		this.progress = progress;
		invalidate();
	}

	public void setProgressBarWidth(float progressBarWidth) {
		this.progressBarWidth = progressBarWidth;
		progressPaint.setStrokeWidth(progressBarWidth);
		requestLayout();
		invalidate();
	}

	public void setProgressWithAnimation(float progress) {
        // Clamps to 0..100, then animates over 200 ms from the current progress.
        if (progress > 100) {
            progress = 100;
        }

        if (progress < 0) {
            progress = 0;
        }

		this.animateProgress(progress, 200);
	}
}
