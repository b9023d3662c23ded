package atws.shared.activity.orders;

/**
 * The data an order entry view edits (OrderEntryView.getEntryData/getActiveData/createEntryData).
 */
public class OrderEntryData {
}
