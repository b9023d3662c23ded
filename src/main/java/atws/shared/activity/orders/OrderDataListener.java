/*
 * Single-method listener that is told when order data has changed.
 */
package atws.shared.activity.orders;

public interface OrderDataListener {
    void onDataChanged();
}
