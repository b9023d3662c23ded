package atws.shared.ui.component;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled triangle in its bounds, pointing up (NORTH: a rise) or down (SOUTH: a fall).
 */
public class TriangleDrawable extends Drawable {
    public enum Direction { NORTH, SOUTH }

    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();
    private Direction m_direction = Direction.NORTH;

    public TriangleDrawable() {
        this(0xFF000000);
    }

    public TriangleDrawable(int color) {
        m_paint.setStyle(Paint.Style.FILL);
        m_paint.setColor(color);
    }

    public void setColor(int color) {
        m_paint.setColor(color);
    }

    public void setDirection(Direction direction) {
        m_direction = direction;
    }

    public Direction getDirection() {
        return m_direction;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        m_path.reset();
        if (m_direction == Direction.NORTH) {
            m_path.moveTo(b.exactCenterX(), b.top);
            m_path.lineTo(b.right, b.bottom);
            m_path.lineTo(b.left, b.bottom);
        } else {
            m_path.moveTo(b.left, b.top);
            m_path.lineTo(b.right, b.top);
            m_path.lineTo(b.exactCenterX(), b.bottom);
        }
        m_path.close();
        canvas.drawPath(m_path, m_paint);
    }

    @Override
    public void setAlpha(int alpha) {
        m_paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        m_paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
