package atws.shared.activity.orders;

/**
 * Where an order ticket's view takes the values of the order request it builds
 * (OrderEntryView.createOrderRequest); each view reads its own provider.
 */
public interface OrderDataProvider {
}
