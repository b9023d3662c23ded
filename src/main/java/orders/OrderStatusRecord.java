package orders;

/**
 * A placed order's status as the order screens read it (the post-trade summary, an attached
 * order's rules, an event contract's title): its type, size, prices and comment, from the order
 * the server reported.
 */
public class OrderStatusRecord {
    public final OrderInfo info;

    public OrderStatusRecord(OrderInfo info) {
        this.info = info;
    }

    /** A status of an order the server gave an id. */
    public boolean isValid() {
        return info != null && info.hasOrderId();
    }

    public String orderType() {
        return info.getOrderTypeKey();
    }

    /** The size in money while the order is sized in cash. */
    public boolean isCashQuantity() {
        return info.getCashQuantity() != null;
    }

    public Number quantity() {
        return isCashQuantity() ? info.getCashQuantity() : info.getQuantity();
    }

    public String limitPrice() {
        return info.getLimitPrice();
    }

    public String price() {
        return info.getPriceText();
    }

    /** The stop price: the order's aux price. */
    public String stopPrice() {
        return info.getAuxPrice();
    }

    public Double auxPrice() {
        return parse(info.getAuxPrice());
    }

    /** The second aux price, a trailing order's trailing amount. */
    public Double extraAuxPrice() {
        return parse(info.getTrailingAmount());
    }

    /** The price the order was filled at, on average; null before a fill. */
    public Double entryPrice() {
        return parse(info.getAvgPrice());
    }

    public String comments() {
        return info.getComment();
    }

    private static Double parse(String price) {
        try {
            return price != null && !price.isEmpty() ? Double.valueOf(price) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "OrderStatusRecord[" + (info != null ? info.getOrderId() + " " + orderType() + " " + quantity() : "none") + "]";
    }
}
