/*
 * Builds one Path per series from the points it receives and strokes it before the base painting.
 * startSeries clears the path and sets the stroke colour and width. addPoint moves to the first
 * point, draws lines to later ones and remembers the last point. paintSeries draws the path only
 * when it has points.
 */
package atws.shared.chart;

import android.graphics.Paint;
import android.graphics.Path;

import chart.ChartPaintSettings;
import chart.ChartPainter;

import chartdata.ScreenerCriteriaViewModel;
import chartdata.SeriesStyle;

public abstract class PathGraphPainter extends BarGraphPainter {

    public final Paint strokePaint;
    public final Path linePath;
    public boolean firstPoint;
    public float lastX;
    public int lastY;

    public PathGraphPainter(ScreenerCriteriaViewModel m, boolean bool, ChartPainter showScale) {
        super(m, bool, showScale);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePath = new Path();
        firstPoint = true;

        strokePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void paintSeries(ChartPaintSettings settings, SeriesStyle style, boolean markerOutOfRange) {
        if (!linePath.isEmpty()) {
            getCanvas().drawPath(linePath, strokePaint);
        }
        super.paintSeries(settings, style, markerOutOfRange);
    }

    @Override
    public void startSeries(int markerStyle, int show3Decimals, int label, int showArrows, float expansionAmount) {
        super.startSeries(markerStyle, show3Decimals, label, showArrows, expansionAmount);
        linePath.reset();
        // Resetting the flag makes the next addPoint start a new subpath instead of joining the
        // previous series.
        firstPoint = true;

        strokePaint.setColor(getSeriesColors().getLineColor());
        float strokeWidth = getLineWidth();
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void addPoint(float x, int price, int time) {
        if (firstPoint) {
            // The vertical coordinate comes from the time argument, and lastY keeps that same
            // value for the dot that subclasses draw.
            linePath.moveTo(x, time);
            this.firstPoint = false;
        } else {
            linePath.lineTo(x, time);
        }
        lastX = x;
        lastY = time;
    }
}
