package orders;

/**
 * The order-info flags of an order list request (sent in its clearing-intentions mask): whether the
 * request starts or ends the order updates of its group.
 */
public final class OrderFlags {
    public static final int ORDER_INFO_SUBSCRIBE = 1;
    public static final int ORDER_INFO_UNSUBSCRIBE = 1 << 1;

    private OrderFlags() {
    }
}
