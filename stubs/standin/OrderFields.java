/*
 * Stand-in for the broker's server (not the real one): reads the orders of an order message (the
 * fields of orders.OrderRequest, each order's group starting at its SIDE) and checks the account
 * they name against the session's user.
 */
package standin;

import fields.FieldDefs;

import fix.message.ServerMessage;

import java.util.ArrayList;
import java.util.List;

public final class OrderFields {
    public String side;
    public String conidEx;
    public String account;
    public Double quantity;
    public Double cashQuantity;
    public String orderType;
    public Double limitPrice;
    public Double auxPrice;
    public String tif;
    public Long orderId;
    public String localId;
    public String parentLocalId;
    public String orderRef;
    public String ocaGroup;
    public String conditions;

    /** The order groups of a message, in order: the main order first, then its companions. */
    public static List<OrderFields> read(ServerMessage message) {
        List<OrderFields> out = new ArrayList<>();
        OrderFields current = null;
        for (String field : message.body.split("\u0001")) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            int tag;
            try {
                tag = Integer.parseInt(field.substring(0, eq));
            } catch (NumberFormatException e) {
                continue;
            }
            String value = field.substring(eq + 1);
            if (tag == FieldDefs.SIDE.tag) {
                current = new OrderFields();
                out.add(current);
            }
            if (current != null) {
                current.set(tag, value);
            }
        }
        return out;
    }

    private void set(int tag, String v) {
        if (tag == FieldDefs.SIDE.tag) {
            side = v;
        } else if (tag == FieldDefs.CONID_EX.tag) {
            conidEx = v;
        } else if (tag == FieldDefs.ACCOUNT.tag) {
            account = v;
        } else if (tag == FieldDefs.QUANTITY.tag) {
            quantity = number(v);
        } else if (tag == FieldDefs.CASH_QTY.tag) {
            cashQuantity = number(v);
        } else if (tag == FieldDefs.ORDER_TYPE.tag) {
            orderType = v;
        } else if (tag == FieldDefs.LIMIT_PRICE.tag) {
            limitPrice = number(v);
        } else if (tag == FieldDefs.AUX_PRICE.tag) {
            auxPrice = number(v);
        } else if (tag == FieldDefs.TIF.tag) {
            tif = v;
        } else if (tag == FieldDefs.ORDER_ID.tag) {
            Double id = number(v);
            orderId = id != null ? id.longValue() : null;
        } else if (tag == FieldDefs.LOCAL_ORDER_ID.tag) {
            localId = v;
        } else if (tag == FieldDefs.PARENT_LOCAL_ID.tag) {
            parentLocalId = v;
        } else if (tag == FieldDefs.ORDER_REF.tag) {
            orderRef = v;
        } else if (tag == FieldDefs.OCA_GROUP.tag) {
            ocaGroup = v;
        } else if (tag == FieldDefs.CONDITIONS.tag) {
            conditions = v;
        }
    }

    static Double number(String v) {
        try {
            return v == null || v.isEmpty() ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The size in shares: the quantity, or for a size given in cash the number of whole shares it
     * buys at the price.
     */
    public double shares(double price, double multiplier) {
        if (quantity != null) {
            return quantity;
        }
        return cashQuantity != null && price > 0 ? Math.floor(cashQuantity / (price * multiplier)) : 0;
    }

    /** The account the session may trade: the one named, when it is the user's, else null. */
    public static String account(ClientSession session, String named) {
        if (named == null || named.isEmpty()) {
            return session.account;
        }
        for (UserData.Account a : session.user.accounts(session.paper)) {
            if (a.code.equals(named)) {
                return named;
            }
        }
        return null;
    }
}
