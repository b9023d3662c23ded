package bookview;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.order.ui.PreviewOrderEntry;

import orders.OrderRulesResponse;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;

/**
 * Modifies an order of the book: the order (its id and side) and its contract's order rules come
 * with the screen's intent; the action sends the order again through the order subscription.
 */
public class ModifyOrderPresenter {
    public static final String EXTRA_ORDER_ID = "atws.act.order.orderId";
    public static final String EXTRA_SIDE = "atws.act.contractdetails.orderSide";
    public static final String EXTRA_ORDER_RULES = "atws.act.order.rules";

    private final ModifyOrderView m_view;
    private final Long m_orderId;
    private final char m_side;
    private final OrderRulesResponse m_orderRules;
    private PreviewOrderEntry m_subscription;

    public ModifyOrderPresenter(ModifyOrderView view, View root, Intent intent) {
        m_view = view;
        m_orderId = intent.hasExtra(EXTRA_ORDER_ID) ? intent.getLongExtra(EXTRA_ORDER_ID, 0) : null;
        m_side = intent.getCharExtra(EXTRA_SIDE, 'B');
        m_orderRules = parseRules(intent.getStringExtra(EXTRA_ORDER_RULES));
    }

    /** The order rules of the order's contract; null when the intent has none. */
    public OrderRulesResponse getOrderData() {
        return m_orderRules;
    }

    public char getSide() {
        return m_side;
    }

    public void setSubscription(PreviewOrderEntry subscription) {
        m_subscription = subscription;
    }

    /** Keeps what the intent gave, for the screen that is recreated. */
    public void saveState(Bundle outState) {
        if (m_orderId != null) {
            outState.putLong(EXTRA_ORDER_ID, m_orderId);
        }
        outState.putChar(EXTRA_SIDE, m_side);
        if (m_orderRules != null && m_orderRules.json != null) {
            outState.putString(EXTRA_ORDER_RULES, m_orderRules.json.toString());
        }
    }

    /** Sends the modified order. */
    public void onAction() {
        if (m_subscription == null || m_orderId == null) {
            Logger.warning("ModifyOrderPresenter.onAction: no " + (m_subscription == null ? "subscription" : "order"));
            return;
        }
        m_subscription.submitOrder(m_orderId, null, false);
    }

    /** The presenter shows no dialog of its own: the screen's base handles each id. */
    public Dialog createDialog(int id) {
        return null;
    }

    private static OrderRulesResponse parseRules(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new OrderRulesResponse(new JSONObject(json));
        } catch (JSONException e) {
            Logger.warning("ModifyOrderPresenter: bad order rules: " + e.getMessage());
            return null;
        }
    }
}
