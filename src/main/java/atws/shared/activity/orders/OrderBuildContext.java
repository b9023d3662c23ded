package atws.shared.activity.orders;

/**
 * What an order entry view builds its order request from (OrderEntryView.buildOrder).
 */
public class OrderBuildContext {
}
