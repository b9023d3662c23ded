package chart;

import android.graphics.Canvas;

import chartdata.PriceScale;

/** Paints one series of a chart into its area; a painter drawn over another shares its price scale. */
public interface ChartPainter {
    void paint(Canvas canvas, ChartPaintSettings settings);

    /** The scale of the last paint, or null before the first. */
    PriceScale getPriceScale();
}
