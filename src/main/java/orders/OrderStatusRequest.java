package orders;

/** Asks for the current status of one placed order (see OrderMessage.forStatus). */
public class OrderStatusRequest {
    public final Long orderId;

    public OrderStatusRequest(Long orderId) {
        this.orderId = orderId;
    }

    public Long getOrderId() {
        return orderId;
    }
}
