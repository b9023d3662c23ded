package atws.shared.activity.orders;

/** What a price picker fills: the view takes the picked price as its order price. */
public interface PriceConsumer {
    void setPrice(double price);
}
