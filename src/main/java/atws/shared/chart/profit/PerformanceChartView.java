package atws.shared.chart.profit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import chartdata.PerformanceChartData;

/**
 * A performance chart: the line of its values from the lowest to the highest point of the view, green when the
 * period ends above its start, red below; or, while there is no chart, its label (progress or error text) in the
 * middle.
 */
public class PerformanceChartView extends View {
    static final int UP_COLOR = Color.rgb(46, 125, 50);
    static final int DOWN_COLOR = Color.rgb(198, 40, 40);
    static final int LABEL_COLOR = Color.rgb(117, 117, 117);

    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();
    private PerformanceChartData m_data;
    private String m_label;

    public PerformanceChartView(Context context) {
        this(context, null);
    }

    public PerformanceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setStrokeWidth(2 * density);
        m_labelPaint.setColor(LABEL_COLOR);
        m_labelPaint.setTextAlign(Paint.Align.CENTER);
        m_labelPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** Shows the label instead of the chart. */
    public void setLabel(String label) {
        m_label = label;
        m_data = null;
        invalidate();
    }

    /** Shows the chart (its label goes). */
    public void setChartData(PerformanceChartData data) {
        m_data = data;
        m_label = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PerformanceChartData data = m_data;
        if (data == null || !data.hasData()) {
            if (m_label != null) {
                canvas.drawText(m_label, getWidth() / 2f, getHeight() / 2f, m_labelPaint);
            }
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop() + m_linePaint.getStrokeWidth();
        float width = getWidth() - getPaddingRight() - left;
        float height = getHeight() - getPaddingBottom() - m_linePaint.getStrokeWidth() - top;
        double min = data.min();
        double range = data.max() - min;
        float step = width / (data.size() - 1);
        m_path.reset();
        for (int i = 0; i < data.size(); i++) {
            float x = left + i * step;
            float y = top + (range == 0 ? height / 2 : (float) ((data.max() - data.value(i)) / range * height));
            if (i == 0) {
                m_path.moveTo(x, y);
            } else {
                m_path.lineTo(x, y);
            }
        }
        m_linePaint.setColor(data.value(data.size() - 1) >= data.value(0) ? UP_COLOR : DOWN_COLOR);
        canvas.drawPath(m_path, m_linePaint);
    }
}
