package atws.shared.activity.partitions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import portfoliorows.PieData;
import portfoliorows.PieSlice;

/**
 * Draws a pie of the slices of its data, each as its part of the whole, clockwise from the top,
 * in the slice's colour.
 */
public class PieView extends View {
    private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF m_bounds = new RectF();
    private PieData m_data;

    public PieView(Context context) {
        super(context);
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        m_data = data;
    }

    public PieData getData() {
        return m_data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = m_data == null ? 0 : m_data.getTotal();
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        m_bounds.set(left, top, left + size, top + size);
        float start = -90f;
        for (PieSlice slice : m_data.getSlices()) {
            float sweep = (float) (360.0 * Math.max(0, slice.getValue()) / total);
            m_paint.setColor(slice.getColor());
            canvas.drawArc(m_bounds, start, sweep, true, m_paint);
            start += sweep;
        }
    }
}
