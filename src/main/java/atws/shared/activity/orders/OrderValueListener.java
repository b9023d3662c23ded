/*
 * Receives order changes with a freeze flag and supplies the side code.
 */
package atws.shared.activity.orders;

import orders.OrderAvailability;

public interface OrderValueListener {

    void onOrderChanged(OrderAvailability order, boolean freeze);

    char getSideCode();
}
