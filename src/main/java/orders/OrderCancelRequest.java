package orders;

import columns.ActionBarConfig;

import org.json.JSONObject;

/**
 * A request for the order rules of a contract and side (sent as an OrderTypeMessage): the
 * contract, the side ('B'/'S'), the order the ticket would place (JSON, with the "FG" flags of
 * what is asked), the market-data columns the ticket shows, whether it closes a position, and for
 * a placed order its id and order type. The name is the callers'; the request also serves a ticket
 * that modifies or cancels an order.
 */
public class OrderCancelRequest {
    public final String conidEx;
    public final char side;
    public final JSONObject order;
    public final ActionBarConfig config;
    public final boolean closePosition;
    public final Long orderId;
    public final String orderType;
    public final String account;

    public OrderCancelRequest(String conidEx, char side, JSONObject order, ActionBarConfig config, boolean closePosition,
                              Long orderId, String orderType, String account) {
        this.conidEx = conidEx;
        this.side = side;
        this.order = order;
        this.config = config;
        this.closePosition = closePosition;
        this.orderId = orderId;
        this.orderType = orderType;
        this.account = account;
    }

    public OrderCancelRequest(String conidEx, char side, JSONObject order, ActionBarConfig config) {
        this(conidEx, side, order, config, false, null, null, null);
    }

    public OrderCancelRequest(String conidEx, char side) {
        this(conidEx, side, null, null);
    }
}
