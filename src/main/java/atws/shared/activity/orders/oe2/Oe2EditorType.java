package atws.shared.activity.orders.oe2;

/** The order ticket's fields that open in the editor sheet. */
public enum Oe2EditorType {
    ACCOUNT,
    ORDER_TYPE,
    QUANTITY,
    AMOUNT,
    LIMIT_PRICE,
    STOP_PRICE,
    TIF,
    MARKET_HOURS,
    ORDER_STATUS_DETAILS
}
