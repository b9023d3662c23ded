/*
 * Listener with one callback, run by its owner when the conditions change.
 */
package atws.activity.orders.orderconditions;

public interface ConditionsChangeListener {
    void onConditionsChanged();
}
