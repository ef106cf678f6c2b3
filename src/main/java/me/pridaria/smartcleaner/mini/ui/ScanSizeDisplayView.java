/*
 * Custom View that draws a size value and its unit on one baseline, optionally followed by a "/"
 * separator and a total value. getRealWidth measures the same pieces with the same paint settings
 * that onDraw uses, and onMeasure forces the view's width to that measured content. setData stores
 * the four strings, recomputes contentWidth, then requests layout and a redraw; onDraw centers its
 * text using contentWidth. The total is shown only when both totalSizeText and totalUnit are
 * non-empty, and totalUnit itself is never drawn.
 */
package me.pridaria.smartcleaner.mini.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import me.pridaria.smartcleaner.mini.utils.DensityUtils;
import me.pridaria.smartcleaner.mini.utils.FontManager;
import me.pridaria.smartcleaner.mini.utils.StringUtils;

public class ScanSizeDisplayView extends View {
    /**
     * Both defaults are in dp and are turned into pixels in initPaint; setTextSizes later stores
     * pixel values directly.
     */
    private float sizeTextSize = 24.0f;
    private float unitTextSize = 18.0f;
    private String sizeText;
    private String unit;
    private String totalSizeText;
    private Context context;

    private Paint paint;// 画笔
    private int textColor = 0xFFFFFFFF;// 默认字体颜色为白色

    private int separatorColor = 0x9EFFFFFF;// 分割符颜色
    /**
     * Pixel spacing added after each piece, not scaled by density.
     */
    private int gap = 6;// 文字的间隔
    private String totalUnit;// 总大小单位
    /**
     * Sum of piece widths plus gaps from the last getRealWidth call; onDraw reads it to center the
     * text horizontally.
     */
    private int contentWidth = 0;// 获取真实的内容宽度
    public ScanSizeDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    /**
     * 返回View的宽度，该宽度是根据当前内容来定的。 用于wrap_content父布局属性的动态宽度
     * 但这种情况只在设置的sizeText和总大小sizeStr合在进行wrap_content才适用
     */
    private int getRealWidth() {
        // Reset first so repeated calls from setData and onMeasure do not accumulate.
        this.contentWidth = 0;
        if (StringUtils.isNullOrEmpty(sizeText)) {
            return contentWidth;
        }

        // The typeface must match onDraw's choice, or the measured width would differ from the
        // drawn one.
        if (StringUtils.isNullOrEmpty(totalSizeText) || TextUtils.isEmpty(totalUnit)) {
            FontManager.initialize(context);
            this.paint.setTypeface(FontManager.getDefaultFont());
        } else {
            this.paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // --绘制主体文字 start
        {
            paint.setColor(textColor);
            paint.setTextSize(sizeTextSize);
            paint.setStrokeWidth(28);
            Rect textRect = new Rect();
            // 获取显示sizeText的最小长度矩阵.
            paint.getTextBounds(sizeText, 0, sizeText.length(), textRect);
            // Example: with sizeText bounds of 80 px and a gap of 6, this adds 86; a 30 px unit
            // then brings the total to 122.
            contentWidth += textRect.width() + gap;// 文字距离控件左边的距离
        }
        // -- 绘制主体文字 end

        // -- 绘制文件大小单位 start
        if (!TextUtils.isEmpty(unit)) {
            paint.setTextSize(unitTextSize);
            Rect unitRect = new Rect();
            paint.getTextBounds(unit, 0, unit.length(), unitRect);
            contentWidth += unitRect.width() + gap;
        }

        // -- 绘制文件大小单位 end

        // 绘制总大小 start
        if (!StringUtils.isNullOrEmpty(totalSizeText) && !TextUtils.isEmpty(totalUnit)) {
            // 绘制"/"符号
            paint.setTextSize(sizeTextSize);
            Rect unitRect = new Rect();
            paint.getTextBounds("/", 0, "/".length(), unitRect);
            contentWidth += unitRect.width() + gap;

            // 绘制总值文字
            paint.setTextSize(unitTextSize);
            Rect totalRect = new Rect();
            paint.getTextBounds(totalSizeText, 0, totalSizeText.length(), totalRect);
            contentWidth += totalRect.width() + gap;
            // The extra 30 dp reaches onMeasure only; the field keeps the unpadded sum.
            return contentWidth+DensityUtils.dpToPx(30);

        }
        // 绘制总大小 end

        return contentWidth;
    }

    private void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Values are used as pixels and trigger no relayout, so call this before setData, as
     * ViewBinder.bindSize does.
     */
    public void setTextSizes(int valueSize, int unitSize) {
        this.sizeTextSize = valueSize;
        this.unitTextSize = unitSize;
    }

    /**
     * Called once from the constructor to convert the default dp sizes to pixels and create the
     * shared paint.
     */
    public void initPaint(Context context, AttributeSet attrs) {
        sizeTextSize = DensityUtils.dpToPx(sizeTextSize);
        unitTextSize = DensityUtils.dpToPx(unitTextSize);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
    }

    /**
     * 设置主体文字内容
     *
     * @param text 文本内容
     */
    public void setData(String text, String totalSizeStr, String unitStr, String totalUnitStr) {
        this.sizeText = text;
        this.totalSizeText = totalSizeStr;
        setUnit(unitStr);
        setTotalUnit(totalUnitStr);

        // The return value is discarded; the call only refreshes contentWidth for onDraw.
        getRealWidth();// 获取真实的内容宽度

        requestLayout();// 重新测量宽度
        invalidate();// 该方法也可以重新回调onDraw方法
    }

    /**
     * No redraw happens here; the colors apply on the next draw, for example one triggered by
     * setData.
     */
    public void setColors(int textColor, int separatorColor) {
        this.textColor = textColor;
        this.separatorColor = separatorColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no main text nothing is drawn, which matches the zero width from getRealWidth.
        if (StringUtils.isNullOrEmpty(sizeText)) {
            return;
        }

        if (StringUtils.isNullOrEmpty(totalSizeText) || TextUtils.isEmpty(totalUnit)) {
            FontManager.initialize(context);
            this.paint.setTypeface(FontManager.getDefaultFont());
        } else {
            this.paint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // --绘制主体文字 start
        Rect totalRect = new Rect();
        {
            paint.setColor(textColor);
            paint.setTextSize(sizeTextSize);
            paint.setStrokeWidth(28);
            Rect textRect = new Rect();
            // 获取显示sizeText的最小长度矩阵.
            paint.getTextBounds(sizeText, 0, sizeText.length(), textRect);
            int textHeight = textRect.height();
            final int width = canvas.getWidth();
            final int height = canvas.getHeight();
            // x点和y点是显示文字左下角的点，所以不能让这个点位于控件中心点，否则就不是你想要的文字居中的效果了～
            // contentWidth is the width from the last getRealWidth, without the 30 dp padding.
            int x = (width - contentWidth) >> 1;// 使水平居中
            // Baseline y centers the text bounds vertically; with a height of 100 and a text
            // height of 40, y = 70.
            int y = (textHeight + height) >> 1;// 使竖直居中
            canvas.drawText(sizeText, x, y, paint);
            paint.getTextBounds(sizeText, 0, sizeText.length(), totalRect);// 重新对totalRect赋值
            x += totalRect.width() + gap;// 文字距离控件左边的距离
            // --绘制文件大小单位 start
            if (!TextUtils.isEmpty(unit)) {
                {
                    paint.setTextSize(unitTextSize);
                    // An extra gap/2 (3 px with a gap of 6) is added before the unit, which
                    // getRealWidth does not count.
                    x += gap / 2;
                    canvas.drawText(unit, x, y, paint);
                    paint.getTextBounds(unit, 0, unit.length(), totalRect);// 重新对totalRect赋值
                    x += totalRect.width() + gap;
                }
                // --end

                // 绘制总大小 start
                if (!StringUtils.isNullOrEmpty(totalSizeText) && !TextUtils.isEmpty(totalUnit)) {
                    {
                        paint.setTextSize(sizeTextSize);
                        // The separator color stays set on the paint for the total text too; the
                        // next draw resets it to textColor above.
                        paint.setColor(separatorColor);
                        canvas.drawText("/", x, y, paint);

                        paint.getTextBounds("/", 0, "/".length(), totalRect);
                        x += totalRect.width() + gap;// 文字距离控件左边的距离

                        paint.setTextSize(unitTextSize);
                        canvas.drawText(totalSizeText, x, y, paint);
                    }
                }
                // 绘制总大小 end
            }
        }
        // -- 绘制主体文字 end
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's width spec is ignored and replaced by the exact content width; getRealWidth
        // also resets the typeface and contentWidth here.
        int realwidthMeasureSpec = MeasureSpec.makeMeasureSpec(getRealWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(realwidthMeasureSpec, heightMeasureSpec);
    }

    public void setTotalUnit(String totalUnitStr) {
        this.totalUnit = totalUnitStr;
    }

}
