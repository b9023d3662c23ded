/*
 * Collects the orders parsed from one or more server responses. hasRef records whether the first
 * response carried an ID, which for subscriptions tells the full snapshot apart from single-order
 * updates.
 */
package orders;

import java.util.ArrayList;
import fix.message.FixMessage;

import java.util.List;

import fields.FieldDefs;

import fix.message.ServerResponse;

/**
 * Orders received in one server response
 */
public class OrdersSnapshot {
    public final boolean hasRef;
    public final List<FixMessage> orders = new ArrayList<>();

    public OrdersSnapshot(ServerResponse message) {
        hasRef = (FieldDefs.ID.get(message.getMessage()) != null);
        addOrders(message);
    }

    public boolean hasRef() {
        return hasRef;
    }

    public List<FixMessage> getOrders() {
        return orders;
    }

    public void addOrders(ServerResponse message) {
        orders.addAll(OrderParser.parse(message));
    }
}
