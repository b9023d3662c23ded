package orders;

import account.Account;
import account.AllocationDataHolder;
import account.AllocationMethods;

import atws.shared.orders.OrderStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import utils.NumberUtils;

/**
 * The order an order ticket shows: the value of each of its fields (account, side, size, order
 * type, prices, time in force, texts ...) by key. A NewOrder takes them from the rules' defaults
 * and the ticket's start; an ActiveOrder from an order the server holds (its status record), so it
 * also has a status, ids and what may be done with it.
 */
public abstract class Order {
    public static final String ACCOUNT = "account";
    public static final String SIDE = "side";
    public static final String QUANTITY = "quantity";
    public static final String AMOUNT = "amount";
    public static final String ORDER_TYPE = "orderType";
    public static final String LIMIT_PRICE = "limitPrice";
    public static final String STOP_PRICE = "stopPrice";
    public static final String OFFSET = "offset";
    public static final String SECONDARY_OFFSET = "secondaryOffset";
    public static final String PCT_CHANGE = "pctChange";
    public static final String TRAILING_AMOUNT = "trailingAmount";
    public static final String TRAILING_UNIT = "trailingUnit";
    public static final String TIF = "tif";
    public static final String SECONDARY_TIF = "secondaryTif";
    public static final String OUTSIDE_RTH = "outsideRth";
    public static final String ALLOCATION = "allocation";
    public static final String DECISION_MAKER = "decisionMaker";
    public static final String ACCOUNT_COMMENT = "accountComment";
    public static final String OCA = "oca";
    public static final String CONDITIONS = "conditions";
    public static final String ORDER_VALUE = "orderValue";

    public final Map<String, Object> values = new HashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    private String text(String key) {
        Object v = values.get(key);
        return v != null ? v.toString() : null;
    }

    public boolean hasValues() {
        return !values.isEmpty();
    }

    public Account getAccount() {
        Object a = values.get(ACCOUNT);
        return a instanceof Account ? (Account) a : a != null ? AllocationDataHolder.findAccount(a.toString()) : null;
    }

    public String getAccountId() {
        Account a = getAccount();
        return a != null ? a.getAccountId() : null;
    }

    public String getAccountComment() {
        return text(ACCOUNT_COMMENT);
    }

    public String getOca() {
        return text(OCA);
    }

    public Object getAllocation() {
        return values.get(ALLOCATION);
    }

    public Object getDecisionMaker() {
        return values.get(DECISION_MAKER);
    }

    public String getSide() {
        return text(SIDE);
    }

    public boolean hasSide() {
        return values.containsKey(SIDE);
    }

    public char side() {
        String s = getSide();
        return s != null && !s.isEmpty() ? s.charAt(0) : 'B';
    }

    public Object getQuantity() {
        return values.get(QUANTITY);
    }

    public Number quantity() {
        Object q = getQuantity();
        return q instanceof Number ? (Number) q : null;
    }

    /** The size to keep on the ticket for a new size: unchanged for an order not placed yet. */
    public Double adjustQuantity(Double quantity) {
        return quantity;
    }

    public String getAmount() {
        return text(AMOUNT);
    }

    public String getValue() {
        return getAmount();
    }

    public Object getOrderValue() {
        return values.get(ORDER_VALUE);
    }

    /** The order type as the ticket's field holds it (an OrderAvailability). */
    public Object getOrderType() {
        return values.get(ORDER_TYPE);
    }

    public Object getOrderTypeData() {
        return getOrderType();
    }

    public Object getOrderTypeValue() {
        Object t = getOrderType();
        return t instanceof OrderAvailability ? ((OrderAvailability) t).getToken() : t;
    }

    public String orderType() {
        Object t = getOrderType();
        return t instanceof OrderAvailability ? ((OrderAvailability) t).getKey() : t != null ? t.toString() : null;
    }

    public Object getLimitPrice() {
        return values.get(LIMIT_PRICE);
    }

    public Object getRawValue() {
        return getLimitPrice();
    }

    public Object priceValue() {
        return getLimitPrice();
    }

    public Object stopPrice() {
        return values.get(STOP_PRICE);
    }

    public Object getOffsetValue() {
        return values.get(OFFSET);
    }

    public Object getSecondaryOffsetValue() {
        return values.get(SECONDARY_OFFSET);
    }

    public Object getPctChange() {
        return values.get(PCT_CHANGE);
    }

    public Object getTrailingAmount() {
        return values.get(TRAILING_AMOUNT);
    }

    public Object getTrailingUnit() {
        return values.get(TRAILING_UNIT);
    }

    public Object getTifValue() {
        return values.get(TIF);
    }

    public Object timeInForce() {
        return getTifValue();
    }

    public Object getSecondaryTifValue() {
        return values.get(SECONDARY_TIF);
    }

    public String getConditions() {
        return text(CONDITIONS);
    }

    public Object getLockedFields() {
        return null;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean hasItems() {
        return false;
    }

    public List items() {
        return new ArrayList();
    }

    // ---- a placed order (ActiveOrder) answers these from the server's record

    public String getId() {
        return null;
    }

    public String orderId() {
        return getId();
    }

    public String getOrderId() {
        return getId();
    }

    public String getParentOrderId() {
        return null;
    }

    public String getPermId() {
        return null;
    }

    public String getOrderRef() {
        return null;
    }

    public String orderRef() {
        return getOrderRef();
    }

    public String getOcaGroup() {
        return null;
    }

    public String getStatus() {
        return null;
    }

    public String status() {
        return getStatus();
    }

    public String getStatusCode() {
        return getStatus();
    }

    public boolean hasStatus() {
        return getStatus() != null;
    }

    public String getStatusMessage() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getAltPrice() {
        return null;
    }

    public String getTime() {
        return null;
    }

    public String getSecType() {
        return null;
    }

    public Boolean getClosingPosition() {
        return null;
    }

    public Boolean getNonGuaranteed() {
        return null;
    }

    /** Placed: the server holds the order (it has an id). */
    public boolean isPlaced() {
        return false;
    }

    public boolean isSubmitted() {
        return isPlaced();
    }

    public boolean isValid() {
        return hasValues();
    }

    public boolean isActive() {
        return false;
    }

    public boolean isTradable() {
        return true;
    }

    public boolean isCancellable() {
        return isPlaced() && OrderStatus.cancellationAllowed((String) getStatus());
    }

    public boolean isModifiable() {
        return isCancellable();
    }

    public boolean isPendingCancel() {
        return OrderStatus.getById((String) getStatus()) == OrderStatus.PENDING_CANCEL;
    }

    public boolean isPartiallyFilled() {
        return false;
    }

    /** The server's record of the order is here. */
    public boolean isLoaded() {
        return isPlaced();
    }

    public boolean canModify() {
        return isModifiable();
    }

    public String getDescription() {
        return null;
    }

    public String getDisplayName() {
        return null;
    }

    /** The filled and the whole size, as "filled/size". */
    public String getSizeAndFills() {
        return null;
    }

    /**
     * A new order: the rules' defaults for the contract (order type, time in force, size, prices)
     * with the ticket's side, account and text.
     */
    public static class NewOrder extends Order {
        public final OrderRulesResponse rules;
        public final boolean oca;
        public final boolean ignoreAllocation;
        public AllocationMethods allocationMethod;
        public Double allocationAmount;

        public NewOrder(OrderRulesResponse rules, Object context, char side, boolean oca, Account account,
                        String orderKey, String orderText, boolean ignoreAllocation) {
            this.rules = rules;
            this.oca = oca;
            this.ignoreAllocation = ignoreAllocation;
            set(SIDE, String.valueOf(side));
            set(ACCOUNT, account);
            set(ACCOUNT_COMMENT, orderText);
            JSONObject d = rules != null ? rules.defaultValues() : new JSONObject();
            String type = d.optString("orderType", null);
            if (type != null) {
                set(ORDER_TYPE, new OrderAvailability(type));
            }
            if (d.has("quantity")) {
                set(QUANTITY, d.optDouble("quantity"));
            }
            if (d.has("limitPrice")) {
                set(LIMIT_PRICE, d.optDouble("limitPrice"));
            }
            if (d.has("stopPrice")) {
                set(STOP_PRICE, d.optDouble("stopPrice"));
            }
            String tif = d.optString("tif", null);
            if (tif != null) {
                set(TIF, new OrderDestination(tif, 0, true));
            }
        }

        public void setAllocationMethod(AllocationMethods method) {
            allocationMethod = method;
            set(ALLOCATION, method);
        }

        public void setAllocationAmount(Double amount) {
            allocationAmount = amount;
        }
    }

    /**
     * An order the server holds, from its status record: its values as placed, its ids and status,
     * the fill so far.
     */
    public static class ActiveOrder extends Order {
        public final OrderInfo info;
        public OrderRulesResponse rules;

        public ActiveOrder(OrderInfo info, OrderRulesResponse rules) {
            this.info = info;
            this.rules = rules;
            set(SIDE, info.getSideCode());
            set(QUANTITY, info.getQuantity());
            set(ORDER_TYPE, info.getOrderTypeKey() != null ? new OrderAvailability(info.getOrderTypeKey()) : null);
            set(LIMIT_PRICE, parse(info.getLimitPrice()));
            set(STOP_PRICE, parse(info.getAuxPrice()));
            set(TRAILING_AMOUNT, info.getTrailingAmount());
            set(TIF, info.getTifCode() != null ? new OrderDestination(info.getTifCode(), 0, true) : null);
            set(ACCOUNT, info.getAccount());
            set(OCA, info.getOcaGroup());
        }

        private static Double parse(String price) {
            try {
                return price != null && !price.isEmpty() ? Double.valueOf(price) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        /** The placed order's extras (its server record). */
        public OrderExtras getExtras() {
            return new OrderExtras(info);
        }

        /** The order's status as the server reported it. */
        public OrderStatusRecord getStatusRecord() {
            return new OrderStatusRecord(info);
        }

        /** New rules leave the placed values; they only change what may be chosen. */
        public void applyRules(OrderRulesResponse rules) {
            this.rules = rules;
        }

        @Override
        public String getId() {
            return info.getOrderId() != null ? info.getOrderId().toString() : null;
        }

        @Override
        public String getParentOrderId() {
            return info.getParentOrderId();
        }

        @Override
        public String getPermId() {
            return getId();
        }

        @Override
        public String getOrderRef() {
            return info.getOrderRef();
        }

        @Override
        public String getOcaGroup() {
            return info.getOcaGroup();
        }

        @Override
        public String getStatus() {
            return info.getStatus();
        }

        @Override
        public String getStatusMessage() {
            return info.getStatusMessage();
        }

        @Override
        public String getPrice() {
            return info.getAvgPrice();
        }

        @Override
        public String getAltPrice() {
            return info.getLimitPrice();
        }

        @Override
        public String getTime() {
            return info.getTimeText();
        }

        @Override
        public String getSecType() {
            return info.getSecType();
        }

        @Override
        public boolean isPlaced() {
            return info.getOrderId() != null;
        }

        @Override
        public boolean isActive() {
            return isPlaced() && !OrderStatus.orderDone((String) getStatus());
        }

        @Override
        public boolean isTradable() {
            return info.isTradable();
        }

        @Override
        public boolean isPartiallyFilled() {
            double filled = info.getFilledQuantity().doubleValue();
            Object q = getQuantity();
            return filled > 0 && q instanceof Number && filled < ((Number) q).doubleValue();
        }

        @Override
        public String getDescription() {
            return info.getDescription();
        }

        @Override
        public String getDisplayName() {
            return info.getNameOrDefault();
        }

        @Override
        public String getSizeAndFills() {
            Number size = info.getQuantity();
            return size != null ? NumberUtils.formatNumber(info.getFilledQuantity().doubleValue()) + "/" + NumberUtils.formatNumber(size.doubleValue()) : null;
        }

        /** A placed order keeps at least what is filled. */
        @Override
        public Double adjustQuantity(Double quantity) {
            double filled = info.getFilledQuantity().doubleValue();
            return quantity != null && quantity < filled ? filled : quantity;
        }
    }
}
