package atws.shared.activity.orders;

/**
 * What a ticket builds its order from, piece by piece (OrderEntryActivity.createOrder); a ticket
 * that keeps its last order whole ignores it.
 */
public interface OrderLegoBuilder {
}
