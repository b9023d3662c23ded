/*
 * Draws the high/low band with two extra captions along its bottom edge: leftText from the last
 * price sign and rightText from the day high sign. setTexts stores the captions and passes the
 * prices to the base band; onDraw paints the captions first, shrinking their font when both do not
 * fit the width, then lets the base class draw the band.
 */
package atws.activity.contractdetails4;

import common.StringUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import atws.impact.contractdetails3.components.HighLowTodayBand;
import atws.shared.util.BaseUIUtil;

public class HighLowTodayBand4 extends HighLowTodayBand {
    public TextPaint textPaint = new TextPaint();
    public CharSequence leftText;
    public CharSequence rightText;
    /**
     * Sizes come from the display scale when the class loads; e.g. a scale of 3 gives a 45 px
     * label and 30 px edge padding.
     */
    public final static float labelTextSize = 15f * BaseUIUtil.getScale();
    public final static float edgePadding = 10f * BaseUIUtil.getScale();

    public HighLowTodayBand4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int viewMeasuredHeight) {
        // Only delegates; measuring is left entirely to the base band.
        super.onMeasure(widthMeasureSpec, viewMeasuredHeight);
    }

    @Override
    public boolean usesBottomLabels() {
        return true;
    }

    public void setTexts(double lastPrice,
                         CharSequence lastPriceSign,
                         double dayHigh,
                         CharSequence dayHighSign,
                         double dayLow,
                         double buy,
                         double sell,
                         CharSequence buySign,
                         double volume,
                         CharSequence volumeSign,
                         boolean delayed,
                         String volumeDimensions) {
        leftText = lastPriceSign;
        rightText = dayHighSign;
        // dayLow has no caption of its own; only the last price and day high signs are drawn.
        setValues(lastPrice, dayHigh, dayLow, buy, sell, buySign, volume, volumeSign, delayed, volumeDimensions);
    }

    @Override
    public boolean showDefaultLabel() {
        // The default label shows when labels are enabled and either no custom label is set or it
        // is empty.
        return isLabelEnabled() && (!hasCustomLabel() || StringUtils.isEmpty(getCustomLabel()));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Captions are drawn only when both texts are non-empty; otherwise only the base band is
        // drawn.
        if (!StringUtils.isEmpty(leftText) && !StringUtils.isEmpty(rightText)) {
            float width = getWidth();
            float height = getHeight();
            float leftPadding = hasInsets() ? HORIZONTAL_INSET : 0;
            float rightPadding = hasInsets() ? HORIZONTAL_INSET : 0;

            textPaint.setAntiAlias(true);
            textPaint.setColor(getTextColor());
            textPaint.setTextSize(labelTextSize);
            textPaint.setStyle(Paint.Style.FILL);
            float leftTextWidth = textPaint.measureText(leftText, 0, leftText.length());
            float rightTextWidth = textPaint.measureText(rightText, 0, rightText.length());

            // shrink the text so that both labels fit into the available width
            if (leftTextWidth + rightTextWidth + leftPadding + rightPadding + edgePadding > width) {
                // k scales the font so the two widths fill what is left after padding. Example:
                // width 300, no insets, edgePadding 30, widths 200 and 130 give 360 > 300, so k =
                // 270 / 330 ≈ 0.82 and the size drops from 45 to about 37.
                float k = (width - leftPadding - rightPadding - edgePadding) / (leftTextWidth + rightTextWidth);
                textPaint.setTextSize(labelTextSize * k);
                // Widths are measured again at the new size, because the layouts and the
                // right-edge placement below use them.
                leftTextWidth = textPaint.measureText(leftText, 0, leftText.length());
                rightTextWidth = textPaint.measureText(rightText, 0, rightText.length());
            }
            // Puts the caption line one line height (descent minus ascent) above the bottom, or
            // above BOTTOM_INSET when insets are on.
            float offsetY = height
                    - (textPaint.descent() + -1f * textPaint.ascent())
                    - (hasInsets() ? BOTTOM_INSET : 0f);

            StaticLayout.Builder leftTextLayoutBuilderL = createTextLayout(leftText, (int) leftTextWidth, textPaint);
            StaticLayout.Builder rightTextLayoutBuilderL = createTextLayout(rightText, (int) rightTextWidth, textPaint);
            // In right-to-left layouts the captions swap sides: rightText starts at the left
            // padding and leftText ends at the right edge.
            if (BaseUIUtil.isRtl()) {
                canvas.translate(leftPadding, offsetY);
                rightTextLayoutBuilderL.build().draw(canvas);
                canvas.translate(-1f * leftPadding, -1f * offsetY);

                canvas.translate(width - leftPadding - leftTextWidth, offsetY);
                leftTextLayoutBuilderL.build().draw(canvas);
                canvas.translate(-1f * (width - rightPadding - leftTextWidth), -1f * offsetY);
            } else {
                // Each translate is undone right after its draw, so the canvas is back at its
                // origin when super.onDraw runs.
                canvas.translate(leftPadding, offsetY);
                leftTextLayoutBuilderL.build().draw(canvas);
                canvas.translate(-1f * leftPadding, -1f * offsetY);

                canvas.translate(width - rightPadding - rightTextWidth, offsetY);
                rightTextLayoutBuilderL.build().draw(canvas);
                canvas.translate(-1f * (width - rightPadding - rightTextWidth), -1f * offsetY);
            }
        }
        // Runs after the captions, so the band is painted over them where they overlap.
        super.onDraw(canvas);
    }

}
