package atws.shared.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Text on a rounded coloured background (a badge inside a line of text).
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private final int m_backgroundColor;
    private final int m_textColor;
    private final float m_radius;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, float radius) {
        m_backgroundColor = backgroundColor;
        m_textColor = textColor;
        m_radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end) + 2 * m_radius);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end) + 2 * m_radius;
        int color = paint.getColor();
        paint.setColor(m_backgroundColor);
        canvas.drawRoundRect(new RectF(x, top, x + width, bottom), m_radius, m_radius, paint);
        paint.setColor(m_textColor);
        canvas.drawText(text, start, end, x + m_radius, y, paint);
        paint.setColor(color);
    }
}
