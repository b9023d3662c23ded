package orders;

/** A reference to a placed order by its id. */
public class OrderRef {
    public final Long orderId;

    public OrderRef(Long orderId) {
        this.orderId = orderId;
    }

    public Long getOrderId() {
        return orderId;
    }

    @Override
    public String toString() {
        return "OrderRef[" + orderId + "]";
    }
}
