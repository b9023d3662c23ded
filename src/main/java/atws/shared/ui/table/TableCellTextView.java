package atws.shared.ui.table;

import android.content.Context;
import android.util.AttributeSet;

import atws.shared.ui.component.PerfLogger;
import profiling.CallTimer;

/**
 * The text view of a table cell. It measures again only when its text or the measure specs have
 * changed since the last measure; otherwise it keeps its measured size and counts the skipped
 * measure (PerfLogger dumps the counters).
 */
public class TableCellTextView extends androidx.appcompat.widget.AppCompatTextView {

    public static CallTimer measureProfiler = new CallTimer();
    public static int measureSkippedCount = 0;

    private int m_lastWidthSpec;
    private int m_lastHeightSpec;
    private boolean m_measured;

    public TableCellTextView(Context context) {
        super(context);
    }

    public TableCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void resetMeasureStats() {
        measureProfiler.reset();
        measureSkippedCount = 0;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        m_measured = false;
        super.setText(text, type);
    }

    @Override
    public void requestLayout() {
        m_measured = false;
        super.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_measured && widthMeasureSpec == m_lastWidthSpec && heightMeasureSpec == m_lastHeightSpec) {
            // Same text and specs: the last measured size still holds.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
            if (PerfLogger.enabled) {
                measureSkippedCount++;
            }
            return;
        }
        if (PerfLogger.enabled) {
            measureProfiler.start();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (PerfLogger.enabled) {
            measureProfiler.stop();
        }
        m_lastWidthSpec = widthMeasureSpec;
        m_lastHeightSpec = heightMeasureSpec;
        m_measured = true;
    }
}
