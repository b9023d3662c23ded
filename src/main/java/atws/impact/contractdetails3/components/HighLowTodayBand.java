package atws.impact.contractdetails3.components;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import atws.app.R;

/**
 * A price range band: a track from the range's low to its high, the move from the reference value
 * (e.g. the previous close) to the current value filled in the gain or loss colour, a dot at the
 * current value and up to two labelled marks (e.g. the day's high and low).
 * Double.MAX_VALUE (or NaN) stands for "no value" in every position.
 */
public class HighLowTodayBand extends View {
    private static final float SCALE = Resources.getSystem().getDisplayMetrics().density;
    public static final float HORIZONTAL_INSET = 8f * SCALE;
    public static final float BOTTOM_INSET = 4f * SCALE;
    private static final float TRACK_HEIGHT = 4f * SCALE;
    private static final float DOT_RADIUS = 5f * SCALE;
    private static final float MARK_HEIGHT = 10f * SCALE;
    private static final float TEXT_SIZE = 12f * SCALE;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int m_textColor;
    private double m_from = Double.MAX_VALUE;
    private double m_to = Double.MAX_VALUE;
    private double m_value = Double.MAX_VALUE;
    private double m_reference = Double.MAX_VALUE;
    private double m_upperMark = Double.MAX_VALUE;
    private CharSequence m_upperMarkLabel;
    private double m_lowerMark = Double.MAX_VALUE;
    private CharSequence m_lowerMarkLabel;
    private boolean m_neutral;
    private String m_customLabel;

    public HighLowTodayBand(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        m_textColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        m_textPaint.setTextSize(TEXT_SIZE);
    }

    /**
     * @param from      one end of the range (low or high: the band orders them)
     * @param to        the other end of the range
     * @param value     the current value (the dot)
     * @param reference the value the move is counted from (the fill runs from it to the current value)
     * @param neutral   the fill takes the text colour instead of the gain/loss colour (not a price move)
     * @param label     the band's caption
     */
    public void setValues(double from, double to, double value, double reference,
                          double upperMark, CharSequence upperMarkLabel,
                          double lowerMark, CharSequence lowerMarkLabel,
                          boolean neutral, String label) {
        m_from = from;
        m_to = to;
        m_value = value;
        m_reference = reference;
        m_upperMark = upperMark;
        m_upperMarkLabel = upperMarkLabel;
        m_lowerMark = lowerMark;
        m_lowerMarkLabel = lowerMarkLabel;
        m_neutral = neutral;
        m_customLabel = label;
        requestLayout();
        invalidate();
    }

    private static boolean isSet(double v) {
        return v != Double.MAX_VALUE && !Double.isNaN(v) && !Double.isInfinite(v);
    }

    private float textLineHeight() {
        return m_textPaint.descent() - m_textPaint.ascent();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float height = MARK_HEIGHT + 2 * DOT_RADIUS;
        height += textLineHeight(); // caption or mark labels above the track
        if (usesBottomLabels()) {
            height += textLineHeight() + BOTTOM_INSET;
        }
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) Math.ceil(height) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /** Subclasses that draw their own labels along the bottom edge leave room for them. */
    public boolean usesBottomLabels() {
        return false;
    }

    /** The marks' own labels are shown when labels are on and no caption replaces them. */
    public boolean showDefaultLabel() {
        return isLabelEnabled() && !hasCustomLabel();
    }

    /** Labels are on when the band has the room of a text line above its track. */
    public boolean isLabelEnabled() {
        return getHeight() == 0 || getHeight() >= textLineHeight() + MARK_HEIGHT;
    }

    public boolean hasCustomLabel() {
        return m_customLabel != null;
    }

    public String getCustomLabel() {
        return m_customLabel;
    }

    /** The band keeps its own room at both ends for the dot when the layout gave it no padding. */
    public boolean hasInsets() {
        return getPaddingLeft() == 0 && getPaddingRight() == 0;
    }

    public int getTextColor() {
        return m_textColor;
    }

    public StaticLayout.Builder createTextLayout(CharSequence text, int width, TextPaint paint) {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                .setMaxLines(1)
                .setEllipsize(TextUtils.TruncateAt.END)
                .setIncludePad(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isSet(m_from) || !isSet(m_to)) {
            return;
        }
        double low = Math.min(m_from, m_to);
        double high = Math.max(m_from, m_to);
        float inset = hasInsets() ? HORIZONTAL_INSET : 0f;
        float left = getPaddingLeft() + inset;
        float right = getWidth() - getPaddingRight() - inset;
        float textTop = getPaddingTop();
        float trackY = textTop + textLineHeight() + MARK_HEIGHT / 2 + DOT_RADIUS;

        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(Color.LTGRAY);
        canvas.drawRect(left, trackY - TRACK_HEIGHT / 2, right, trackY + TRACK_HEIGHT / 2, m_paint);

        int moveColor = m_neutral ? m_textColor
                : getContext().getColor(isSet(m_value) && isSet(m_reference) && m_value < m_reference
                        ? R.color.top_panel_negative_text : R.color.top_panel_positive_text);
        if (isSet(m_value) && isSet(m_reference)) {
            float x1 = position(m_reference, low, high, left, right);
            float x2 = position(m_value, low, high, left, right);
            m_paint.setColor(moveColor);
            canvas.drawRect(Math.min(x1, x2), trackY - TRACK_HEIGHT / 2, Math.max(x1, x2), trackY + TRACK_HEIGHT / 2, m_paint);
        }

        m_textPaint.setColor(m_textColor);
        m_paint.setColor(m_textColor);
        boolean markLabels = showDefaultLabel();
        drawMark(canvas, m_upperMark, markLabels ? m_upperMarkLabel : null, low, high, left, right, trackY, textTop);
        drawMark(canvas, m_lowerMark, markLabels ? m_lowerMarkLabel : null, low, high, left, right, trackY, textTop);
        if (!markLabels && !TextUtils.isEmpty(m_customLabel) && isLabelEnabled()) {
            canvas.drawText(m_customLabel, left, textTop - m_textPaint.ascent(), m_textPaint);
        }

        if (isSet(m_value)) {
            m_paint.setColor(moveColor);
            canvas.drawCircle(position(m_value, low, high, left, right), trackY, DOT_RADIUS, m_paint);
        }
    }

    private void drawMark(Canvas canvas, double mark, CharSequence label, double low, double high,
                          float left, float right, float trackY, float textTop) {
        if (!isSet(mark)) {
            return;
        }
        float x = position(mark, low, high, left, right);
        canvas.drawRect(x - 1, trackY - MARK_HEIGHT / 2, x + 1, trackY + MARK_HEIGHT / 2, m_paint);
        if (!TextUtils.isEmpty(label)) {
            float width = m_textPaint.measureText(label, 0, label.length());
            float textX = Math.max(left, Math.min(x - width / 2, right - width));
            canvas.drawText(label, 0, label.length(), textX, textTop - m_textPaint.ascent(), m_textPaint);
        }
    }

    /** The x of a value on the track; values outside the range stay at its ends. */
    private float position(double v, double low, double high, float left, float right) {
        if (high <= low) {
            return (left + right) / 2;
        }
        double share = Math.max(0d, Math.min(1d, (v - low) / (high - low)));
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            share = 1d - share;
        }
        return (float) (left + share * (right - left));
    }
}
