package atws.shared.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import chart.ChartPaintSettings;
import chart.ChartPainter;

import chartdata.CellContext;
import chartdata.ChartTick;
import chartdata.ChartType;
import chartdata.PriceScale;
import chartdata.ScreenerCriteriaViewModel;
import chartdata.SeriesStyle;
import chartdata.TickSeries;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Paints a chart's series: a bar (high-low stick with open and close ticks) per tick of a bar
 * chart, a line through the closes of a line chart, the value labels at the side, the time labels
 * below, and a marker line at the latest close. A painter over another (parent) uses the parent's
 * price scale. Subclasses change a step: the colours, the points of the line, the marker, the
 * labels.
 */
public class BarGraphPainter implements ChartPainter {
    public static final int DEFAULT_LINE_COLOR = Color.rgb(0x1e, 0x88, 0xe5);
    public static final int DEFAULT_UP_COLOR = Color.rgb(0x2e, 0x7d, 0x32);
    public static final int DEFAULT_DOWN_COLOR = Color.rgb(0xc6, 0x28, 0x28);
    public static final int DEFAULT_MARKER_COLOR = Color.rgb(0x90, 0x90, 0x90);
    public static final int DEFAULT_TEXT_COLOR = Color.rgb(0x60, 0x60, 0x60);
    public static final int DEFAULT_BACKGROUND = Color.WHITE;

    /** The price and time under the finger, as the chart's header shows them. */
    public static class HoverValues {
        private final String m_price;
        private final String m_time;

        public HoverValues(String price, String time) {
            m_price = price;
            m_time = time;
        }

        public String getPrice() {
            return m_price;
        }

        public String getTime() {
            return m_time;
        }
    }

    private ScreenerCriteriaViewModel m_model;
    private final boolean m_drawBackground;
    private final ChartPainter m_parent;
    private final Paint m_barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint m_textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path m_closePath = new Path();
    private boolean m_firstClose;
    private SeriesStyle m_seriesColors = new SeriesStyle(DEFAULT_LINE_COLOR, DEFAULT_UP_COLOR, DEFAULT_DOWN_COLOR, DEFAULT_MARKER_COLOR);
    private float m_lineWidth = 2;
    private Canvas m_canvas;
    private PriceScale m_priceScale;
    private ChartPaintSettings m_settings;
    private int m_decimals;

    public BarGraphPainter(ScreenerCriteriaViewModel model, boolean drawBackground, ChartPainter parent) {
        m_model = model;
        m_drawBackground = drawBackground;
        m_parent = parent;
        m_linePaint.setStyle(Paint.Style.STROKE);
        m_textPaint.setColor(DEFAULT_TEXT_COLOR);
    }

    public ScreenerCriteriaViewModel getModel() {
        return m_model;
    }

    public void setModel(ScreenerCriteriaViewModel model) {
        m_model = model;
    }

    public Canvas getCanvas() {
        return m_canvas;
    }

    public SeriesStyle getSeriesColors() {
        return m_seriesColors;
    }

    public void setSeriesColors(SeriesStyle colors) {
        m_seriesColors = colors;
    }

    public float getLineWidth() {
        return m_lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        m_lineWidth = lineWidth;
    }

    @Override
    public PriceScale getPriceScale() {
        return m_priceScale;
    }

    // ---- painting

    @Override
    public void paint(Canvas canvas, ChartPaintSettings settings) {
        m_canvas = canvas;
        m_settings = settings;
        m_textPaint.setTextSize(settings.textSize);
        if (m_drawBackground) {
            m_barPaint.setStyle(Paint.Style.FILL);
            m_barPaint.setColor(DEFAULT_BACKGROUND);
            canvas.drawRect(settings.left, settings.top, settings.left + settings.width, settings.top + settings.height, m_barPaint);
        }
        ScreenerCriteriaViewModel model = m_model;
        if (model == null || model.isEmpty()) {
            m_priceScale = null;
            return;
        }
        TickSeries series = model.getSeries();
        CellContext range = series.getRange();
        int dataRight = settings.dataRight();
        updateMarkerRange(range, settings.dataLeft, dataRight);
        PriceScale parentScale = m_parent != null ? m_parent.getPriceScale() : null;
        int pad = (int) settings.textSize / 2;
        m_priceScale = parentScale != null ? parentScale : new PriceScale(range, settings.top + pad, settings.dataHeight - 2 * pad);

        drawAxisLabels(settings.left, settings.dataHeight, settings.width, settings.dataLeft, settings.showLeftAxisLabels,
                settings.showRightAxisLabels);

        boolean bars = model.getChartType() == ChartType.BAR;
        startSeries(bars ? 1 : 0, model.getDecimals(), 0, 0, 1f);
        int n = series.size();
        float step = (float) settings.dataWidth / n;
        for (int i = 0; i < n; i++) {
            ChartTick tick = series.getTick(i);
            float x = settings.dataLeft + step * (i + 0.5f);
            int y = m_priceScale.toY(tick.getClose());
            addPoint(x, i, y);
            if (bars && tick.hasBarData()) {
                drawBar(tick, x, step);
            }
        }
        ChartTick last = series.getLastTick();
        boolean markerOutOfRange = last != null && !range.contains(last.getClose());
        paintSeries(settings, m_seriesColors, markerOutOfRange);
        drawMarker(settings.dataLeft, dataRight, m_priceScale);
    }

    /** Starts the points of a series: the close line begins anew. */
    public void startSeries(int markerStyle, int decimals, int label, int showArrows, float expansionAmount) {
        m_decimals = decimals;
        m_closePath.reset();
        m_firstClose = true;
    }

    /** A point of the close line: x, the tick's index, the close's row. */
    public void addPoint(float x, int index, int y) {
        if (m_firstClose) {
            m_closePath.moveTo(x, y);
            m_firstClose = false;
        } else {
            m_closePath.lineTo(x, y);
        }
    }

    /** Draws the close line of a line chart (a bar chart's bars are drawn as they come). */
    public void paintSeries(ChartPaintSettings settings, SeriesStyle style, boolean markerOutOfRange) {
        if (m_model != null && m_model.getChartType() == ChartType.LINE && !m_closePath.isEmpty()) {
            m_linePaint.setStyle(Paint.Style.STROKE);
            m_linePaint.setStrokeWidth(m_lineWidth);
            m_linePaint.setColor(style.getLineColor());
            m_canvas.drawPath(m_closePath, m_linePaint);
        }
    }

    private void drawBar(ChartTick tick, float x, float step) {
        m_barPaint.setStyle(Paint.Style.STROKE);
        m_barPaint.setStrokeWidth(Math.max(1f, Math.min(m_lineWidth, step / 3)));
        m_barPaint.setColor(getBarColor(tick, tick.isUp()));
        float half = Math.max(1f, step / 3);
        m_canvas.drawLine(x, m_priceScale.toY(tick.getHigh()), x, m_priceScale.toY(tick.getLow()), m_barPaint);
        m_canvas.drawLine(x - half, m_priceScale.toY(tick.getOpen()), x, m_priceScale.toY(tick.getOpen()), m_barPaint);
        m_canvas.drawLine(x, m_priceScale.toY(tick.getClose()), x + half, m_priceScale.toY(tick.getClose()), m_barPaint);
    }

    public int getBarColor(ChartTick tick, boolean up) {
        return up ? m_seriesColors.getUpColor() : m_seriesColors.getDownColor();
    }

    /** Widens the value range for what the marker needs; the plain marker sits inside it. */
    public void updateMarkerRange(CellContext range, int left, int right) {
    }

    /** A line across the data area (left to right) at the latest close, with its value at the side. */
    public void drawMarker(int left, int right, PriceScale priceScale) {
        ChartTick last = m_model != null && m_model.getSeries() != null ? m_model.getSeries().getLastTick() : null;
        if (last == null) {
            return;
        }
        int y = priceScale.toY(last.getClose());
        m_linePaint.setStrokeWidth(1);
        m_linePaint.setColor(m_seriesColors.getMarkerColor());
        m_canvas.drawLine(left, y, right, y, m_linePaint);
    }

    /** Value labels at the top, middle and bottom of the data area; time labels at its start, middle and end. */
    public void drawAxisLabels(int left, int dataHeight, int width, int dataLeft, boolean showLeftAxisLabels, boolean showRightAxisLabels) {
        PriceScale scale = m_priceScale;
        ScreenerCriteriaViewModel model = m_model;
        if (scale == null || model == null || model.isEmpty()) {
            return;
        }
        float textSize = m_textPaint.getTextSize();
        int dataRight = m_settings != null ? m_settings.dataRight() : width;
        for (int i = 0; i <= 2; i++) {
            int y = scale.getTop() + scale.getHeight() * i / 2;
            CharSequence label = formatValueLabel(model.formatPrice(scale.toValue(y)));
            if (showRightAxisLabels) {
                m_canvas.drawText(label.toString(), dataRight + textSize / 2, y + textSize / 3, m_textPaint);
            }
            if (showLeftAxisLabels) {
                m_canvas.drawText(label.toString(), left + textSize / 4, y + textSize / 3, m_textPaint);
            }
        }
        TickSeries series = model.getSeries();
        int n = series.size();
        int dataWidth = dataRight - dataLeft;
        int[] indexes = {0, n / 2, n - 1};
        float baseline = dataHeight + textSize * 1.3f;
        for (int i = 0; i < indexes.length; i++) {
            String text = formatTime(series.getTick(indexes[i]).getTime());
            float textWidth = m_textPaint.measureText(text);
            float x = dataLeft + (float) dataWidth * i / 2 - textWidth * i / 2;
            m_canvas.drawText(text, Math.max(left, x), baseline, m_textPaint);
        }
    }

    public CharSequence formatValueLabel(CharSequence formattedValue) {
        return formattedValue;
    }

    /** Times of a chart of days or longer as dates, of shorter ones as times of day. */
    public String formatTime(long time) {
        TickSeries series = m_model != null ? m_model.getSeries() : null;
        boolean intraday = series != null && series.size() > 1
                && series.getTick(series.size() - 1).getTime() - series.getTick(0).getTime() <= 24L * 3600 * 1000;
        return new SimpleDateFormat(intraday ? "HH:mm" : "yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /** The price and time of the tick under x, or null when x is outside the data or there is none. */
    public HoverValues hoverAt(float x) {
        ScreenerCriteriaViewModel model = m_model;
        ChartPaintSettings s = m_settings;
        if (model == null || model.isEmpty() || s == null || x < s.dataLeft || x > s.dataRight()) {
            return null;
        }
        TickSeries series = model.getSeries();
        int i = Math.min(series.size() - 1, (int) ((x - s.dataLeft) * series.size() / s.dataWidth));
        ChartTick tick = series.getTick(i);
        return new HoverValues(formatValueLabel(model.formatPrice(tick.getClose())).toString(), formatTime(tick.getTime()));
    }

    /** The price at a row of the data area, or null before the first paint. */
    public Double priceAt(int y) {
        PriceScale scale = m_priceScale;
        return scale == null || m_model == null ? null : (double) scale.toValue(y) / m_model.getScale();
    }

    /** The row of a price, or -1 before the first paint. */
    public int rowOf(double price) {
        PriceScale scale = m_priceScale;
        return scale == null || m_model == null ? -1 : scale.toY(Math.round(price * m_model.getScale()));
    }
}
