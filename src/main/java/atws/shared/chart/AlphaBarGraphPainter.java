/*
 * Paints bars as its parent BarGraphPainter does, but translucent and with no axis labels. The
 * constructor passes the negation of drawBackground to the superclass and takes its line width
 * from the chart line width resource.
 */
package atws.shared.chart;

import app.ids.LayoutIds;
import app.ids.ResourceIdsB;

import androidx.core.graphics.ColorUtils;

import chartdata.ChartTick;

import control.AppType;

import history.TimeSeriesStyle;

import resources.ResourceStrings;

public class AlphaBarGraphPainter extends BarGraphPainter {

    public AlphaBarGraphPainter(TimeSeriesStyle tsStyle, boolean drawBackground, BarGraphPainter parent) {
        super(tsStyle.getModel(), !drawBackground, parent);

        setLineWidth(ResourceStrings.getDimension(LayoutIds.chartLineWidth));
    }

    @Override
    public void drawAxisLabels(int left, int dataHeight, int width, int dataLeft, boolean showLeftAxisLabels, boolean showRightAxisLabels) {
        // no axis labels
    }

    @Override
    public int getBarColor(ChartTick v, boolean up) {
        int baseColor = super.getBarColor(v, up);
        // Only the alpha channel of the parent's colour is replaced; which integer resource
        // supplies it depends on AppType.hsbc().
        int alpha = ResourceStrings.getInteger(AppType.hsbc() ? ResourceIdsB.barAlphaAlternate : ResourceIdsB.barAlphaDefault);
        return ColorUtils.setAlphaComponent(baseColor, alpha);
    }
}
