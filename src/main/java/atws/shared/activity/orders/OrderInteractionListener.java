package atws.shared.activity.orders;

/** A screen or subscription that takes part in entering an order (it builds the ticket's OrderEntryBuilder). */
public interface OrderInteractionListener {
}
