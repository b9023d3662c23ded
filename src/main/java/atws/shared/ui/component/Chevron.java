package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A chevron (a "V") that points up, down, left or right; the sign of an expandable row.
 */
public class Chevron extends Drawable {

    public enum Direction {
        UP, DOWN, LEFT, RIGHT
    }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();
    private Direction m_direction = Direction.DOWN;
    private float m_lineWidth;

    public Chevron() {
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setStrokeCap(Paint.Cap.ROUND);
        m_paint.setStrokeJoin(Paint.Join.ROUND);
        m_paint.setColor(0xFF757575);
    }

    public void setDirection(Direction direction) {
        if (direction != null && direction != m_direction) {
            m_direction = direction;
            invalidateSelf();
        }
    }

    public Direction getDirection() {
        return m_direction;
    }

    /**
     * The stroke width in px; 0 scales it with the size.
     */
    public void setLineWidth(float width) {
        m_lineWidth = width;
        invalidateSelf();
    }

    public void setColor(int color) {
        m_paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        m_paint.setStrokeWidth(m_lineWidth > 0 ? m_lineWidth : Math.max(1f, size / 8f));
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float h = size / 4f;
        m_path.reset();
        switch (m_direction) {
            case UP:
                m_path.moveTo(cx - 2 * h, cy + h);
                m_path.lineTo(cx, cy - h);
                m_path.lineTo(cx + 2 * h, cy + h);
                break;
            case LEFT:
                m_path.moveTo(cx + h, cy - 2 * h);
                m_path.lineTo(cx - h, cy);
                m_path.lineTo(cx + h, cy + 2 * h);
                break;
            case RIGHT:
                m_path.moveTo(cx - h, cy - 2 * h);
                m_path.lineTo(cx + h, cy);
                m_path.lineTo(cx - h, cy + 2 * h);
                break;
            default:
                m_path.moveTo(cx - 2 * h, cy - h);
                m_path.lineTo(cx, cy + h);
                m_path.lineTo(cx + 2 * h, cy - h);
                break;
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
