package atws.shared.activity.base;

import app.orders.table.OrdersModel;

/**
 * What shows a record's screen content for its subscription (the contract's chart): it keeps the
 * records it shows, gets the contract's live orders, and is told when the subscription stops.
 */
public interface RecordActivityView extends RecordHolder {
    void onUnsubscribe();

    void setLiveOrdersModel(OrdersModel ordersModel);
}
