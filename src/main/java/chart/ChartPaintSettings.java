package chart;

/**
 * Where a chart paints: its whole area, the part the data takes (the rest holds the axis labels)
 * and on which sides the value labels go.
 */
public class ChartPaintSettings {
    public final int left;
    public final int top;
    public final int width;
    public final int height;
    public final int dataLeft;
    public final int dataWidth;
    public final int dataHeight;
    public final float textSize;
    public final boolean showLeftAxisLabels;
    public final boolean showRightAxisLabels;

    public ChartPaintSettings(int left, int top, int width, int height, int dataLeft, int dataWidth, int dataHeight, float textSize,
                              boolean showLeftAxisLabels, boolean showRightAxisLabels) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.dataLeft = dataLeft;
        this.dataWidth = dataWidth;
        this.dataHeight = dataHeight;
        this.textSize = textSize;
        this.showLeftAxisLabels = showLeftAxisLabels;
        this.showRightAxisLabels = showRightAxisLabels;
    }

    /** Settings for an area of the given size: the values on the right take a fifth of the width, the times the bottom text row. */
    public static ChartPaintSettings forSize(int width, int height, float textSize) {
        int labels = Math.max((int) (textSize * 4), width / 5);
        int timeRow = (int) (textSize * 1.8f);
        return new ChartPaintSettings(0, 0, width, height, 0, Math.max(1, width - labels), Math.max(1, height - timeRow), textSize,
                false, true);
    }

    public int dataRight() {
        return dataLeft + dataWidth;
    }
}
