/*
 * Draws a series as a line path, plus a dashed horizontal marker at the record's latest value
 * scaled to the model's integer units. getScaledQuantity supplies that value only for the "1d"
 * period; drawMarker draws it, and updateMarkerRange widens the value range to include a non-zero
 * value. When the marker is out of range, paintSeries adds a two-layer dot at the last point, and
 * unless AppType.hsbc() is true it also draws a drop shadow under the path. Value labels carry the
 * record's currency, and time labels use a date or a time format chosen by the period.
 */
package atws.shared.chart;

import app.ids.LayoutIds;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

import atws.shared.util.BaseUIUtil;

import chart.ChartPaintSettings;

import chartdata.CellContext;
import chartdata.PriceScale;
import chartdata.ScreenerCriteriaViewModel;
import chartdata.SeriesStyle;

import control.AppType;
import control.PriceRule;
import control.Record;

import java.util.Date;

import resources.ResourceStrings;

import common.StringUtils;

import utils.DateUtils2;

public class DashedSeriesPainter extends PathGraphPainter {

    public final Paint linePaint;
    public final String period;
    public final Record record;
    public final boolean useShadow;

    /**
     * Dash pattern of 5 units on and 5 off, starting at phase 0, shared by every instance.
     */
    public static final DashPathEffect dashEffect = new DashPathEffect(new float[]{5, 5}, 0);

    public DashedSeriesPainter(ScreenerCriteriaViewModel m, Record rec, String period) {
        super(m, false, null);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        record = rec;
        this.period = period;
        setLineWidth(ResourceStrings.getDimension(LayoutIds.chartLineWidth));
        linePaint.setPathEffect(dashEffect);
        // The marker's stroke width is fixed at 3, independent of the line width resource set
        // above.
        linePaint.setStrokeWidth(3);
        linePaint.setStyle(Paint.Style.STROKE);
        // Decided once at construction.
        useShadow = !AppType.hsbc();
    }

    @Override
    public void drawAxisLabels(int left, int dataHeight, int width, int dataLeft, boolean showLeftAxisLabels, boolean showRightAxisLabels) {
    }

    @Override
    public void drawMarker(int x, int y, PriceScale priceScale) {
        Long quantity = getScaledQuantity();
        if (quantity != null) { // always draw the dashed-line, even when the value is zero
            int markerY = priceScale.toY(quantity);
            linePaint.setColor(getSeriesColors().getMarkerColor());
            // Both endpoints use markerY, so the line is horizontal; the second parameter is
            // passed as the end x coordinate.
            getCanvas().drawLine(x, markerY, y, markerY, linePaint);
        }
    }

    @Override
    public void updateMarkerRange(CellContext range, int x, int y) {
        super.updateMarkerRange(range, x, y);
        Long quantity = getScaledQuantity();
        if (quantity != null) {
            // A zero value is still drawn but leaves the range as it is.
            if (quantity != 0) {
                range.extend(quantity, quantity);
            }
        }
    }

    /**
     * Returns a value only for the "1d" period, with a price rule and a parseable latest value.
     * Example: "12.34" at scale 100 gives 1234. The product is rounded to the nearest integer.
     */
    public final Long getScaledQuantity() {
        if (StringUtils.areEqual(period, "1d")) {
            ScreenerCriteriaViewModel m = getModel();
            PriceRule priceRule = m.getPriceRule();
            if (priceRule != null) {
                String value = record.getLatestValue();
                if (StringUtils.isNotEmpty(value)) {
                    Double valueDbl = priceRule.parsePriceValue(value);
                    if (valueDbl != null) {
                        long scale = m.getScale();
                        // The product is a double and Math.round returns a long; for example 0.125
                        // at scale 100 gives 12.5, which rounds to 13, while -12.5 rounds to -12.
                        return Math.round(valueDbl.doubleValue() * scale);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void paintSeries(ChartPaintSettings settings, SeriesStyle style, boolean markerOutOfRange) {
        int lineColor = getSeriesColors().getLineColor();
        // The dot needs a path, and it is centred on the last point recorded by addPoint.
        if (markerOutOfRange && !linePath.isEmpty()) {
            Canvas canvas = getCanvas();
            // The radii scale with the line width; at width 2 the inner dot has radius 3.2 and the
            // halo 5.6.
            float ringRadius = getLineWidth() * 1.6F;
            float outerRadius = getLineWidth() * 2.8F;

            strokePaint.setStyle(Paint.Style.FILL);

            // The halo is drawn first at alpha 90, then the opaque inner dot on top of it.
            strokePaint.setColor(BaseUIUtil.withAlpha(lineColor, 90));
            canvas.drawOval(lastX - outerRadius, lastY - outerRadius, lastX + outerRadius, lastY + outerRadius, strokePaint);

            strokePaint.setColor(lineColor);
            canvas.drawOval(lastX - ringRadius, lastY - ringRadius, lastX + ringRadius, lastY + ringRadius, strokePaint);

            // Restores the stroke style because the superclass strokes linePath with this same
            // paint.
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        if (useShadow) {
            strokePaint.setShadowLayer(15.0f, 2.0f, 10.0f, BaseUIUtil.withAlpha(lineColor, 90));
            super.paintSeries(settings, style, markerOutOfRange);
            // Clears the shadow after drawing so later uses of strokePaint are not shadowed.
            strokePaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        } else {
            super.paintSeries(settings, style, markerOutOfRange);
        }
    }

    @Override
    public CharSequence formatValueLabel(CharSequence formattedValue) {
        String currency = record.getCurrency();
        // USD gets a leading dollar sign, for example $12.34; any other currency is appended after
        // a space, for example 12.34 EUR.
        if (StringUtils.areEqual(currency, "USD")) {
            return BaseUIUtil.wrapLtr("$" + formattedValue);
        } else {
            return BaseUIUtil.wrapLtr(formattedValue + " " + currency);
        }
    }

    @Override
    public String formatTime(long time) {
        // Periods ending in d or w, and "1m", show dates; any other period shows times.
        if (period.endsWith("d") || period.endsWith("w") || period.equals("1m")) {
            return DateUtils2.dateFormat.format(new Date(time));
        } else {
            return DateUtils2.timeFormat.format(new Date(time));
        }
    }
}
