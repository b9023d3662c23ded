package orders;

/** The extras of a placed order: its record as the server sent it. */
public class OrderExtras {
    public final OrderInfo info;

    public OrderExtras(OrderInfo info) {
        this.info = info;
    }
}
