package fields;

import app.order.editor.OrderStatusItem;

import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import orderbase.OrderDataHolder;
import orderbase.OrderEntryDataHost;

import orders.Order;

/**
 * The order's status on the ticket of a working order (its editor, OrderStatusItem, opens the
 * status description); hidden while the order has no status.
 */
public class StatusParamItem extends OrderDataHolder {

    public StatusParamItem(OrderEntryDataHost dataHost, OrderEntryViewBuilder builder) {
        super(dataHost, builder);
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return builder.getView() != null ? new OrderStatusItem(this, builder) : null;
    }

    @Override
    public void applyOrderParam(Order order) {
        final String status = order.getStatus();
        final OrderStatusItem editor = (OrderStatusItem) getEditor();
        if (editor != null && editor.getTitleView() != null) {
            editor.getTitleView().setText(status);
        }
        BaseUIUtil.setVisibleOrGone(getContainerView(), StringUtils.isNotEmpty(status));
    }
}
