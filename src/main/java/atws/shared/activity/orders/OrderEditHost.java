package atws.shared.activity.orders;

/**
 * The impact order ticket's activity as a host of its order screens: its subscription, the price
 * set on it from outside (PriceConsumer), its first selection and its log tag.
 */
public interface OrderEditHost extends PriceConsumer {
    OrderEntryBase getOrderSubscription();

    int getInitialSelection();

    String getTagName();
}
