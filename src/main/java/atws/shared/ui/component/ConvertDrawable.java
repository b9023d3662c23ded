package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The converter's Convert button icon: two opposite arrows (convert), or, after a failed conversion, a
 * circular arrow in the error colour (the button then retries).
 */
public class ConvertDrawable extends Drawable {
    private static final int COLOR = 0xFFFFFFFF;
    private static final int ERROR_COLOR = 0xFFFFD54F;

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();
    private boolean m_error;

    public ConvertDrawable() {
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setError(boolean error) {
        if (m_error != error) {
            m_error = error;
            invalidateSelf();
        }
    }

    public boolean isError() {
        return m_error;
    }

    @Override
    public int getIntrinsicWidth() {
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width();
        float h = b.height();
        m_paint.setStrokeWidth(Math.max(2f, w / 12));
        m_paint.setColor(m_error ? ERROR_COLOR : COLOR);
        m_path.reset();
        if (m_error) {
            // a circle left open at the top right, with the arrow head of a retry
            float r = Math.min(w, h) / 3;
            canvas.drawArc(b.exactCenterX() - r, b.exactCenterY() - r, b.exactCenterX() + r, b.exactCenterY() + r, -60, 300, false, m_paint);
            float x = b.exactCenterX() + r * 0.5f;
            float y = b.exactCenterY() - r * 0.87f;
            m_path.moveTo(x - r / 2, y - r / 3);
            m_path.lineTo(x, y);
            m_path.lineTo(x - r / 3, y + r / 2);
        } else {
            // an arrow to the right above one to the left
            float left = b.left + w / 4;
            float right = b.right - w / 4;
            float top = b.top + h * 0.38f;
            float bottom = b.top + h * 0.62f;
            float head = w / 8;
            m_path.moveTo(left, top);
            m_path.lineTo(right, top);
            m_path.lineTo(right - head, top - head);
            m_path.moveTo(right, bottom);
            m_path.lineTo(left, bottom);
            m_path.lineTo(left + head, bottom + head);
        }
        canvas.drawPath(m_path, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
