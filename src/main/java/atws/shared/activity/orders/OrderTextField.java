/*
 * Shows one free-text value of an order in a labelled text view, preferring the OCA over the
 * account comment. It makes the field read-only when data is required and the held order carries
 * either text.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import app.ids.StringIds2;
import app.ids.ViewIds;

import android.app.Activity;
import android.view.View;

import orders.Order;

public class OrderTextField extends BaseOrderFieldPresenter {

    public final OrderEntryDataHolder dataHolder;

    public OrderTextField(Activity activity, OrderEntryDataHolder acTimer, View parentView) {
        super(activity, parentView, ViewIds.order_text_field);
        dataHolder = acTimer;
    }

    @Override
    public void updateFromOrder(Object object) {
        Order order = (Order) object;

        String oca = order.getOca();
        if (StringUtils.isNotEmpty(oca)) {
            getDelegateCallback().setLabelText(StringIds2.oca_label);
            getTextView().setText(oca);
            // Returning here means an order with both texts shows only the OCA.
            return;
        }

        String accountComment = order.getAccountComment();
        // With neither text present, the label and text view keep whatever they showed before.
        if (StringUtils.isNotEmpty(accountComment)) {
            getDelegateCallback().setLabelText(StringIds2.account_comment_label);
            getTextView().setText(accountComment);
        }
    }

    @Override
    public void refreshEnabled() {
        // A missing holder or order leaves the field editable.
        Order order = (dataHolder != null) ? dataHolder.getOrder() : null;
        boolean readOnly = isDataRequired() && order != null && StringUtils.isAnyNotEmpty(order.getOca(), order.getAccountComment());
        setReadOnly(readOnly);
    }
}
