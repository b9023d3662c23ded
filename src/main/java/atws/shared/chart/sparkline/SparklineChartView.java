package atws.shared.chart.sparkline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small line chart of a contract's recent prices (a watchlist or portfolio cell): the line from
 * the lowest to the highest point of the view, the baseline (previous close) dashed across it; green
 * when the last price is above the baseline, red below, grey when flat, frozen or without baseline,
 * orange when the contract is halted.
 */
public class SparklineChartView extends View {

    static final int UP_COLOR = Color.rgb(46, 125, 50);
    static final int DOWN_COLOR = Color.rgb(198, 40, 40);
    static final int NEUTRAL_COLOR = Color.rgb(117, 117, 117);
    static final int HALTED_COLOR = Color.rgb(239, 108, 0);

    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_path = new Path();
    private SparklineChartData m_data = SparklineChartData.empty();
    private boolean m_frozen;
    private boolean m_halted;

    public SparklineChartView(Context context) {
        this(context, null);
    }

    public SparklineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_linePaint.setStrokeWidth(1.5f * density);
        m_baselinePaint.setStyle(Paint.Style.STROKE);
        m_baselinePaint.setStrokeWidth(density);
        m_baselinePaint.setColor(NEUTRAL_COLOR);
        m_baselinePaint.setPathEffect(new DashPathEffect(new float[]{2 * density, 2 * density}, 0));
    }

    public void setChartData(SparklineChartData data) {
        m_data = data != null ? data : SparklineChartData.empty();
        invalidate();
    }

    public SparklineChartData getChartData() {
        return m_data;
    }

    public void clearChart() {
        setChartData(null);
    }

    public void clear() {
        clearChart();
    }

    public void setFrozen(boolean frozen) {
        if (m_frozen != frozen) {
            m_frozen = frozen;
            invalidate();
        }
    }

    public void setHalted(boolean halted) {
        if (m_halted != halted) {
            m_halted = halted;
            invalidate();
        }
    }

    /** The colour of the line for the data and state shown. */
    public int lineColor() {
        if (m_halted) {
            return HALTED_COLOR;
        }
        if (m_frozen) {
            return NEUTRAL_COLOR;
        }
        int direction = m_data.direction();
        return direction > 0 ? UP_COLOR : direction < 0 ? DOWN_COLOR : NEUTRAL_COLOR;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SparklineChartData data = m_data;
        if (!data.hasData()) {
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
            float y = top + y(data.value(i), min, range, height);
            if (i == 0) {
                m_path.moveTo(x, y);
            } else {
                m_path.lineTo(x, y);
            }
        }
        if (data.hasBaseline()) {
            float y = top + y(data.baseline(), min, range, height);
            canvas.drawLine(left, y, left + width, y, m_baselinePaint);
        }
        m_linePaint.setColor(lineColor());
        canvas.drawPath(m_path, m_linePaint);
    }

    /** The distance from the top of a value: the highest at 0, the lowest at height; the middle when all are equal. */
    private static float y(double value, double min, double range, float height) {
        return range > 0 ? (float) (height - (value - min) / range * height) : height / 2;
    }
}
