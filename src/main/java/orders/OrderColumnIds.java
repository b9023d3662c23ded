package orders;

import columns.ColumnIds;

/**
 * The column ids of an order's status columns, which the live orders page adds after its own
 * columns: the order's mode and error (code and text), its time in force, quantity and contract.
 */
public final class OrderColumnIds {
    public static final int MODE = ColumnIds.ORDER_MODE;
    public static final int ERROR_CODE = ColumnIds.ORDER_ERROR_CODE;
    public static final int ERROR_MSG = ColumnIds.ORDER_ERROR_MESSAGE;
    public static final int TIF = ColumnIds.TIME_IN_FORCE;
    public static final int QTY = ColumnIds.QTY;
    public static final int CONID = ColumnIds.CONTRACT_ID;

    private OrderColumnIds() {
    }
}
