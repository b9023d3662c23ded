package atws.shared.activity.orders;

/**
 * Single hook that implementations use to react when an order changes.
 */
public interface OrderViewCallback {
    void onOrderChanged();
}
