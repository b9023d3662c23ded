package atws.shared.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import chart.ChartPaintSettings;

import chartdata.ScreenerCriteriaViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a chart: the series of its model (BarGraphPainter), the order lines of the chart trader
 * over it, and, while there is nothing to draw, a status text ("loading", an error). Touching it
 * shows the price and time under the finger to its listener; a tap is a click; touching an order
 * line goes to the event listener.
 */
public class ChartView extends View {
    /** Where the chart is shown; the screens differ in what the chart offers (trader lines, price selection ...). */
    public enum Mode {
        chartTrader, tradingView, priceSelect, contractDetails4, postTradeExperience, lorreVik, lorreVikNoParabola, impactApp, converter;

        /** Order lines are drawn and can be dragged on the full chart screens. */
        public boolean showsTraderLines() {
            return this == chartTrader || this == priceSelect || this == lorreVik || this == lorreVikNoParabola;
        }
    }

    /** Hears what the finger points at. */
    public interface ChartListener {
        void onVisibilityChanged(boolean visible);

        void setHoverValues(BarGraphPainter.HoverValues hoverValues);
    }

    /** Counts the draws of all charts and the time they took. */
    public static final class DrawStats {
        private long m_count;
        private long m_nanos;

        synchronized void add(long nanos) {
            m_count++;
            m_nanos += nanos;
        }

        public synchronized String summary() {
            return m_count + " draws, " + (m_count == 0 ? 0 : m_nanos / m_count / 1000) + " us each";
        }

        synchronized void reset() {
            m_count = 0;
            m_nanos = 0;
        }
    }

    public static final DrawStats drawProfiler = new DrawStats();

    private Mode m_mode;
    private final BarGraphPainter m_painter = new BarGraphPainter(null, true, null);
    private final Paint m_statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ChartTraderLine> m_traderLines = new ArrayList<>();
    private ChartListener m_chartListener;
    private ChartEventListener m_eventListener;
    private String m_statusText;
    private boolean m_hovering;
    private float m_downX;
    private float m_downY;
    private final float m_textSize;

    public ChartView(Context context, Mode mode) {
        super(context);
        m_mode = mode != null ? mode : Mode.chartTrader;
        m_textSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
        m_statusPaint.setTextSize(m_textSize);
        m_statusPaint.setColor(BarGraphPainter.DEFAULT_TEXT_COLOR);
        m_statusPaint.setTextAlign(Paint.Align.CENTER);
        m_linePaint.setStrokeWidth(2);
        setClickable(true);
    }

    public static void resetDrawStats() {
        drawProfiler.reset();
    }

    public Mode getMode() {
        return m_mode;
    }

    /** Shows the chart in another mode (the exit strategy copies its screen's mode). */
    public void setMode(Mode mode) {
        m_mode = mode;
        invalidate();
    }

    public BarGraphPainter getPainter() {
        return m_painter;
    }

    public ScreenerCriteriaViewModel getModel() {
        return m_painter.getModel();
    }

    public void setModel(ScreenerCriteriaViewModel model) {
        m_painter.setModel(model);
        invalidate();
    }

    /** The text shown while there is no series (null: none). */
    public void setStatusText(String text) {
        m_statusText = text;
        invalidate();
    }

    public String getStatusText() {
        return m_statusText;
    }

    public void setChartListener(ChartListener listener) {
        m_chartListener = listener;
    }

    public void setEventListener(ChartEventListener listener) {
        m_eventListener = listener;
    }

    public List<ChartTraderLine> getTraderLines() {
        return m_traderLines;
    }

    public void setTraderLines(List<ChartTraderLine> lines) {
        m_traderLines.clear();
        if (lines != null && m_mode.showsTraderLines()) {
            m_traderLines.addAll(lines);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        long start = System.nanoTime();
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        ChartPaintSettings settings = ChartPaintSettings.forSize(w, h, m_textSize);
        m_painter.paint(canvas, settings);
        ScreenerCriteriaViewModel model = m_painter.getModel();
        if (model == null || model.isEmpty()) {
            String status = m_statusText != null ? m_statusText : model == null ? "" : "no data";
            canvas.drawText(status, w / 2f, h / 2f, m_statusPaint);
        } else {
            for (ChartTraderLine line : m_traderLines) {
                int y = m_painter.rowOf(line.getPrice());
                if (y >= 0) {
                    m_linePaint.setColor(line.isBuy() ? BarGraphPainter.DEFAULT_UP_COLOR : BarGraphPainter.DEFAULT_DOWN_COLOR);
                    canvas.drawLine(settings.dataLeft, y, settings.dataRight(), y, m_linePaint);
                    canvas.drawText(line.getLabel(), settings.dataLeft + m_textSize, y - m_textSize / 3, m_statusPaint);
                }
            }
        }
        drawProfiler.add(System.nanoTime() - start);
    }

    /** The trader line within a finger's reach of a row, or null. */
    public ChartTraderLine findTraderLine(float y) {
        float reach = m_textSize * 1.5f;
        for (ChartTraderLine line : m_traderLines) {
            int row = m_painter.rowOf(line.getPrice());
            if (row >= 0 && Math.abs(row - y) <= reach) {
                return line;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_downX = event.getX();
                m_downY = event.getY();
                ChartTraderLine line = findTraderLine(event.getY());
                if (line != null && m_eventListener != null) {
                    m_eventListener.onTraderLineTouched(line, event);
                    return true;
                }
                hover(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                hover(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                endHover();
                float slop = m_textSize;
                if (Math.abs(event.getX() - m_downX) < slop && Math.abs(event.getY() - m_downY) < slop) {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                endHover();
                return true;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void hover(float x) {
        BarGraphPainter.HoverValues values = m_painter.hoverAt(x);
        ChartListener l = m_chartListener;
        if (values == null || l == null) {
            return;
        }
        if (!m_hovering) {
            m_hovering = true;
            l.onVisibilityChanged(true);
        }
        l.setHoverValues(values);
    }

    private void endHover() {
        if (m_hovering) {
            m_hovering = false;
            ChartListener l = m_chartListener;
            if (l != null) {
                l.onVisibilityChanged(false);
            }
        }
    }
}
