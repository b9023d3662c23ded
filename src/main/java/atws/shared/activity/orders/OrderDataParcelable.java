package atws.shared.activity.orders;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import orders.AbstractOrderData;
import orders.Order;
import orders.OrderAvailability;
import orders.OrderDestination;
import orders.OrderTypeToken;
import orders.TimeInForce;

/**
 * An order's fields as text, to keep a ticket's state, to pass an order between screens or to
 * build the order to send: account, side, size (quantity, amount or total), order type, prices,
 * time in force, ids and references, status, notes. The setters return this, so the fields can be
 * chained; an empty value removes the field.
 */
public class OrderDataParcelable extends AbstractOrderData implements Parcelable {
    /** Why the data is built: to keep the ticket's state, or to send the order. */
    public enum ParcelableContext {
        SAVE_STATE, TRANSMIT
    }

    public static final Creator<OrderDataParcelable> CREATOR = new Creator<OrderDataParcelable>() {
        @Override
        public OrderDataParcelable createFromParcel(Parcel in) {
            return new OrderDataParcelable(in);
        }

        @Override
        public OrderDataParcelable[] newArray(int size) {
            return new OrderDataParcelable[size];
        }
    };

    public final Map<String, String> fields = new LinkedHashMap<>();

    public OrderDataParcelable() {
    }

    public OrderDataParcelable(Parcel in) {
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            fields.put(in.readString(), in.readString());
        }
    }

    public static int toInt(boolean b) {
        return b ? 1 : 0;
    }

    public static boolean readBoolean(Parcel in) {
        return in.readInt() != 0;
    }

    public static OrderDataParcelable copyOf(OrderDataParcelable data) {
        OrderDataParcelable copy = new OrderDataParcelable();
        if (data != null) {
            copy.fields.putAll(data.fields);
        }
        return copy;
    }

    /** The fields of an order on a ticket (a placed one with its ids and status). */
    public static OrderDataParcelable fromOrder(Order order) {
        OrderDataParcelable d = new OrderDataParcelable();
        if (order == null) {
            return d;
        }
        d.setAccount(order.getAccountId());
        d.setSide(order.getSide());
        d.setQuantity(order.getQuantity());
        d.setOrderType(order.orderType());
        d.setLimitPrice(order.getLimitPrice());
        d.setStopPrice(order.stopPrice());
        Object tif = order.getTifValue();
        d.setTif(tif instanceof OrderDestination ? ((OrderDestination) tif).getDestination().getCode() : tif);
        d.setOrderId(order.getOrderId());
        d.setParentOrderId(order.getParentOrderId());
        d.setPermId(order.getPermId());
        d.setOrderRef(order.getOrderRef());
        d.setOcaGroup(order.getOcaGroup());
        d.setStatus(order.getStatus());
        d.setConditions(order.getConditions());
        d.setActive(order.isActive());
        d.setPendingCancel(order.isPendingCancel());
        return d;
    }

    /** A ticket's data from an order's data: a new order's start values, a working order's status, or a copy. */
    public static OrderDataParcelable fromOrderData(AbstractOrderData data) {
        if (data instanceof AbstractOrderData.StatusRecordOrderData) {
            return fromOrder(((AbstractOrderData.StatusRecordOrderData) data).order());
        }
        if (!(data instanceof AbstractOrderData.OrderInit)) {
            return copyOf((OrderDataParcelable) data);
        }
        AbstractOrderData.OrderInit init = (AbstractOrderData.OrderInit) data;
        return new OrderDataParcelable().setConidEx(init.conidEx()).setSide(init.side())
                .setAccount(init.account() != null ? init.account().accountId() : null)
                .setAmountMode(init.amountMode()).setOrderId(init.orderId());
    }

    /** The saved values as an order for the ticket's form (fromOrder's fields read back). */
    public Order toOrder() {
        Order order = new Order() { };
        order.set(Order.ACCOUNT, accountId());
        order.set(Order.SIDE, getSide());
        order.set(Order.QUANTITY, number(quantity()));
        String type = orderTypeKey();
        order.set(Order.ORDER_TYPE, type != null ? new OrderAvailability(type) : null);
        order.set(Order.LIMIT_PRICE, number(limitPrice()));
        order.set(Order.STOP_PRICE, number(stopPrice()));
        String tif = get("tif");
        order.set(Order.TIF, tif != null ? new OrderDestination(tif, 0, true) : null);
        return order;
    }

    /** The data of an order of a one-cancels-another group. */
    public static OrderDataParcelable fromChildOrder(OrderDataParcelable data) {
        return copyOf(data);
    }

    private OrderDataParcelable put(String key, Object value) {
        String text = value != null ? value.toString() : null;
        if (text == null || text.isEmpty()) {
            fields.remove(key);
        } else {
            fields.put(key, text);
        }
        return this;
    }

    public String get(String key) {
        return fields.get(key);
    }

    private boolean flag(String key) {
        return Boolean.parseBoolean(fields.get(key));
    }

    private static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- setters

    public OrderDataParcelable setAccount(Object v) {
        return put("account", v);
    }

    public OrderDataParcelable setAccountId(Object v) {
        return setAccount(v);
    }

    public OrderDataParcelable setSide(Object v) {
        return put("side", v);
    }

    public OrderDataParcelable setSecType(Object v) {
        return put("secType", v);
    }

    public OrderDataParcelable setConidEx(Object v) {
        return put("conidEx", v);
    }

    public OrderDataParcelable setQuantity(Object v) {
        return put("quantity", v);
    }

    public OrderDataParcelable setTotalQuantity(Object v) {
        return setQuantity(v);
    }

    public OrderDataParcelable setAmount(Object v) {
        return put("amount", v);
    }

    public OrderDataParcelable setOrderValue(Object v) {
        return put("orderValue", v);
    }

    public OrderDataParcelable setAmountMode(Object v) {
        return put("amountMode", v);
    }

    /** By key ("LMT"), by token, or by the token's id. */
    public OrderDataParcelable setOrderType(Object v) {
        if (v instanceof Integer) {
            for (OrderTypeToken t : OrderTypeToken.values()) {
                if (t.getId() == (Integer) v) {
                    return put("orderType", t.getKey());
                }
            }
            return put("orderType", null);
        }
        if (v instanceof OrderAvailability) {
            return put("orderType", ((OrderAvailability) v).getKey());
        }
        return put("orderType", v);
    }

    public OrderDataParcelable setPrice(Object v) {
        return put("price", v);
    }

    public OrderDataParcelable setHasPrice(boolean v) {
        return put("hasPrice", v);
    }

    public OrderDataParcelable setLimitPrice(Object v) {
        return put("limitPrice", v);
    }

    public OrderDataParcelable setStopPrice(Object v) {
        return put("stopPrice", v);
    }

    public OrderDataParcelable setTif(Object v) {
        return put("tif", v);
    }

    public OrderDataParcelable setOutsideRth(Object v) {
        return put("outsideRth", v);
    }

    public OrderDataParcelable setExtendedFlag(Object v) {
        return put("extended", v);
    }

    public OrderDataParcelable setOrderId(Object v) {
        return put("orderId", v);
    }

    public OrderDataParcelable setParentOrderId(Object v) {
        return put("parentOrderId", v);
    }

    public OrderDataParcelable setPermId(Object v) {
        return put("permId", v);
    }

    public OrderDataParcelable setOrderRef(Object v) {
        return put("orderRef", v);
    }

    public OrderDataParcelable setOrderReference(Object v) {
        return setOrderRef(v);
    }

    public OrderDataParcelable setOcaGroup(Object v) {
        return put("ocaGroup", v);
    }

    public OrderDataParcelable setStatus(Object v) {
        return put("status", v);
    }

    public OrderDataParcelable setConditions(Object v) {
        return put("conditions", v);
    }

    public OrderDataParcelable setActive(boolean v) {
        return put("active", v);
    }

    public OrderDataParcelable setPendingCancel(boolean v) {
        return put("pendingCancel", v);
    }

    public OrderDataParcelable setOrderDescription(Object v) {
        return put("description", v);
    }

    public OrderDataParcelable setNote(Object v) {
        return put("note", v);
    }

    public OrderDataParcelable setOptionValue(Object v) {
        return put("option", v);
    }

    public OrderDataParcelable setAttachStatus(Object v) {
        return put("attachStatus", v);
    }

    public OrderDataParcelable setAttachedStatus(Object v) {
        return put("attachedStatus", v);
    }

    // ---- getters

    public String accountId() {
        return get("account");
    }

    public String getSide() {
        return get("side");
    }

    public String side() {
        return getSide();
    }

    public String conidEx() {
        return get("conidEx");
    }

    public String quantity() {
        return get("quantity");
    }

    /** The size as a number, or the default when there is none. */
    public double getSize(double defaultValue) {
        Double q = number(quantity());
        return q != null ? q : defaultValue;
    }

    public Boolean amountMode() {
        return fields.containsKey("amountMode") ? flag("amountMode") : null;
    }

    public boolean usesCashQuantity() {
        return Boolean.TRUE.equals(amountMode()) || fields.containsKey("amount");
    }

    public boolean isInCash() {
        return usesCashQuantity();
    }

    public String cashQuantity() {
        return get("amount");
    }

    /** A cash amount as a size at the limit price (whole units); null without a price. */
    public Double convertQuantity(Double cash) {
        Double price = number(limitPrice());
        return cash == null || price == null || price <= 0 ? null : Math.floor(cash / price);
    }

    public String orderTypeKey() {
        return get("orderType");
    }

    public String limitPrice() {
        return get("limitPrice");
    }

    public String stopPrice() {
        return get("stopPrice");
    }

    public String auxPrice() {
        return stopPrice();
    }

    /** The currency of the order's account data (a group order's, which its children share). */
    public String getCurrency() {
        return get("currency");
    }

    /** The exchange the order is routed to, as the ticket kept it. */
    public String getExchange() {
        return get("exchange");
    }

    /** The order type of the attached profit taker, as the ticket kept it. */
    public String profitTakerType() {
        return get("profitTakerType");
    }

    /** The order type of the attached stop loss, as the ticket kept it. */
    public String stopLossType() {
        return get("stopLossType");
    }

    public String adaptive() {
        return get("adaptive");
    }

    public String tif() {
        return get("tif");
    }

    public String timeInForceKey() {
        return tif();
    }

    public TimeInForce timeInForce() {
        return tif() != null ? TimeInForce.parse(tif(), true) : null;
    }

    public String outsideRth() {
        return get("outsideRth");
    }

    public String orderRef() {
        return get("orderRef");
    }

    public String getAttachStatusCode() {
        return get("attachStatus");
    }

    public String getAttachedStatusCode() {
        return get("attachedStatus");
    }

    public String getTaxOptimizerId() {
        return get("taxOptimizerId");
    }

    /** An order that is done can't be changed. */
    public boolean isLocked() {
        return fields.containsKey("status") && !flag("active");
    }

    /** Enough to place the order again: a side and a size. */
    public boolean isValid() {
        return getSide() != null && (quantity() != null || cashQuantity() != null);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fields.size());
        for (Map.Entry<String, String> e : fields.entrySet()) {
            dest.writeString(e.getKey());
            dest.writeString(e.getValue());
        }
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
