package app.orders.table;

import android.content.res.Resources;

/** Sizes of the orders table's cells. */
public final class OrderTableUtils {
    /** The width of one size level's step of the size bar, in dp. */
    public static final int SIZE_LEVEL_STEP_DP = 6;

    private OrderTableUtils() {
    }

    /** The width in pixels of the size bar of a row of the given size level (0: none). */
    public static int widthFor(int sizeLevel) {
        return Math.round(Math.max(0, sizeLevel) * SIZE_LEVEL_STEP_DP * Resources.getSystem().getDisplayMetrics().density);
    }
}
