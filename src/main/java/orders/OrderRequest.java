package orders;

import fields.FieldDefs;

import fix.message.FixMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import preview.OrderPreviewResult;

/**
 * An order as the ticket sends it (OrderMessage "D", or a preview): the contract and account, the
 * side ('B'/'S'), the size in shares or in cash, the order type and its prices, the time in force,
 * the trading-hours flags, and for a placed order its id. Orders attached to it (a profit taker, a
 * stop loss) are its companions: they follow it in the same message and refer to it by its id, or
 * by its local id while it has none. A local id, unique per ticket submit, lets the answer be
 * matched to the order.
 */
public class OrderRequest {
    public String description;
    public String account;
    public String conidEx;
    public char side;
    public Number quantity;
    public Number cashQuantity;
    public Number displaySize;
    public String orderType;
    public Double limitPrice;
    public Double stopPrice;
    public String trailingAmount;
    public String trailingPercent;
    public String limitOffset;
    public String tif;
    public Long orderId;
    public Boolean outsideRth;
    public String triggerMethod;
    public String user;
    public String discretionaryAmount;
    public String secondaryExchange;
    public String exchange;
    public Boolean allOrNone;
    public boolean outsideRthEnabled;
    public String localId;
    public String parentLocalId;
    public Boolean trailEnabled;
    public Long trailOffset;
    public String orderAttributes;
    public Integer orderFlags;
    public String orderOrigin;
    public String orderReference;
    public boolean ocaLinked;
    public String conditions;
    public Integer costReportStats;
    public JSONObject costReportJson;
    public boolean whatIf;
    public String targetConidEx;
    public Boolean optionValue;
    public final List<OrderRequest> companions = new ArrayList<>();

    /**
     * An order built on the ticket: description and contract, side, size (shares and cash), order
     * type and prices, trailing and offset amounts, time in force, the id of the order it modifies
     * (null for a new one), trading-hours flag, trigger method, user, routing and all-or-none.
     */
    public OrderRequest(String description, String conidEx, Character side, Number quantity, Number cashQuantity,
                        String orderType, Double limitPrice, Double stopPrice, String trailingAmount,
                        String trailingPercent, String limitOffset, String tif, String account, Number displaySize,
                        Long orderId, Boolean outsideRth, String triggerMethod, String user, String orderReference,
                        Boolean whatIf, String discretionaryAmount, String secondaryExchange, String exchange,
                        Boolean allOrNone, boolean outsideRthEnabled) {
        this.description = description;
        this.conidEx = conidEx;
        this.side = side != null ? side : 'B';
        this.quantity = quantity;
        this.cashQuantity = cashQuantity;
        this.orderType = orderType;
        this.limitPrice = limitPrice;
        this.stopPrice = stopPrice;
        this.trailingAmount = trailingAmount;
        this.trailingPercent = trailingPercent;
        this.limitOffset = limitOffset;
        this.tif = tif;
        this.account = account;
        this.displaySize = displaySize;
        this.orderId = orderId;
        this.outsideRth = outsideRth;
        this.triggerMethod = triggerMethod;
        this.user = user;
        this.orderReference = orderReference;
        this.whatIf = whatIf != null && whatIf;
        this.discretionaryAmount = discretionaryAmount;
        this.secondaryExchange = secondaryExchange;
        this.exchange = exchange;
        this.allOrNone = allOrNone;
        this.outsideRthEnabled = outsideRthEnabled;
    }

    /**
     * A plain order: account and contract, size, order type, side, prices (Double.MAX_VALUE for
     * none; a price its order type does not take, as an exit's 0, is not sent), local id and the
     * local id of the order it is attached to, time in force, the trading-hours flags, routing and
     * all-or-none.
     */
    public static OrderRequest create(String account, String conidEx, Number quantity, Number cashQuantity,
                                      Number displaySize, String description, OrderTypeToken orderType, char side,
                                      double limitPrice, double stopPrice, String localId, String parentLocalId,
                                      String tif, Boolean outsideRth, Boolean overnight, String exchange,
                                      Boolean allOrNone, boolean outsideRthEnabled) {
        OrderRequest request = new OrderRequest(description, conidEx, side, quantity, cashQuantity,
                orderType != null ? orderType.getKey() : null, orderType == null || orderType.hasLimitPrice() ? priceOrNull(limitPrice) : null,
                orderType == null || orderType.hasAuxPrice() ? priceOrNull(stopPrice) : null, null, null,
                null, tif, account, displaySize, null, outsideRth, null, null, null, false, null, null, exchange,
                allOrNone, outsideRthEnabled || (overnight != null && overnight));
        request.localId = localId;
        request.parentLocalId = parentLocalId;
        return request;
    }

    private static Double priceOrNull(double price) {
        return price == Double.MAX_VALUE || price == Double.MIN_VALUE || Double.isNaN(price) ? null : price;
    }

    public void addCompanionOrder(OrderRequest companion) {
        companions.add(companion);
    }

    /** Whether attached orders do not follow this one (sent on their own, e.g. for a position). */
    public boolean isUnlinked() {
        return ocaLinked;
    }

    /**
     * The order's fields, its companions after it (each group starts at its SIDE). A linked
     * (ocaLinked) order sends its companions alone, as one OCA group named by the first one's local id.
     */
    public void writeTo(FixMessage message) {
        if (ocaLinked && !companions.isEmpty()) {
            for (OrderRequest companion : companions) {
                companion.writeTo(message);
                message.addField(FieldDefs.OCA_GROUP.create(companions.get(0).localId));
            }
            return;
        }
        message.addField(FieldDefs.SIDE.create(String.valueOf(side)));
        message.addField(FieldDefs.CONID_EX.create(conidEx));
        put(message, FieldDefs.ACCOUNT, account);
        put(message, FieldDefs.QUANTITY, quantity);
        put(message, FieldDefs.CASH_QTY, cashQuantity);
        put(message, FieldDefs.DISPLAY_SIZE, displaySize);
        put(message, FieldDefs.ORDER_TYPE, orderType);
        put(message, FieldDefs.LIMIT_PRICE, limitPrice);
        put(message, FieldDefs.AUX_PRICE, stopPrice);
        put(message, FieldDefs.TRAILING_AMOUNT, trailingAmount);
        put(message, FieldDefs.TRAILING_PERCENT, trailingPercent);
        put(message, FieldDefs.OFFSET_VALUE, limitOffset);
        put(message, FieldDefs.TIF, tif);
        // a ticket of a new order holds id 0 (OrderIntentData: a missing id), which names no order
        put(message, FieldDefs.ORDER_ID, orderId != null && utils.Logger.isValidId(orderId) ? orderId : null);
        put(message, FieldDefs.OUTSIDE_RTH, outsideRth != null ? outsideRth : outsideRthEnabled ? Boolean.TRUE : null);
        put(message, FieldDefs.ALL_OR_NONE, allOrNone);
        put(message, FieldDefs.EXCHANGE, exchange);
        put(message, FieldDefs.LOCAL_ORDER_ID, localId);
        put(message, FieldDefs.PARENT_LOCAL_ID, parentLocalId);
        put(message, FieldDefs.ORDER_ORIGIN, orderOrigin);
        put(message, FieldDefs.ORDER_REF, orderReference);
        put(message, FieldDefs.ORDER_ATTRIBUTES, orderAttributes);
        put(message, FieldDefs.ORDER_FLAGS, orderFlags);
        put(message, FieldDefs.CONDITIONS, conditions);
        put(message, FieldDefs.COMMENT, description);
        put(message, FieldDefs.UNDERLYING, targetConidEx);
        if (costReportJson != null) {
            message.addField(FieldDefs.JSON_PAYLOAD.create(costReportJson.toString()));
        }
        for (OrderRequest companion : companions) {
            companion.writeTo(message);
        }
    }

    private static void put(FixMessage message, FieldDefs.ColumnKey key, Object value) {
        if (value != null) {
            message.addField(key.create(value));
        }
    }

    /** The order as a what-if (preview) request carries it. */
    public void fillPreview(OrderPreviewResult preview) {
        writeTo(preview);
    }

    public void fillPreviewRequest(OrderPreviewResult preview) {
        fillPreview(preview);
    }

    public String getAccount() {
        return account;
    }

    public String getConidEx() {
        return conidEx;
    }

    public char getSide() {
        return side;
    }

    public Number getQuantity() {
        return quantity;
    }

    public Number getCashQuantity() {
        return cashQuantity;
    }

    public Number getDisplaySize() {
        return displaySize;
    }

    public String getExchange() {
        return exchange;
    }

    public Boolean getAllOrNone() {
        return allOrNone;
    }

    public boolean isOutsideRthEnabled() {
        return outsideRthEnabled;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getLocalId() {
        return localId;
    }

    public Boolean getTrailEnabled() {
        return trailEnabled;
    }

    public void setTrailEnabled(Boolean trailEnabled) {
        this.trailEnabled = trailEnabled;
    }

    public Long getTrailOffset() {
        return trailOffset;
    }

    public void setTrailOffset(Long trailOffset) {
        this.trailOffset = trailOffset;
    }

    public void setOrderAttributes(String orderAttributes) {
        this.orderAttributes = orderAttributes;
    }

    public void setOrderFlags(Integer orderFlags) {
        this.orderFlags = orderFlags;
    }

    public void setOrderOrigin(String orderOrigin) {
        this.orderOrigin = orderOrigin;
    }

    public void setOrderReference(String orderReference) {
        this.orderReference = orderReference;
    }

    public void setOrderRef(String orderRef) {
        this.orderReference = orderRef;
    }

    public void setOcaLinked(boolean ocaLinked) {
        this.ocaLinked = ocaLinked;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public void setCostReportStats(int stats) {
        this.costReportStats = stats;
    }

    public void setCostReportJson(JSONObject json) {
        this.costReportJson = json;
    }

    /** Marks the order as a what-if: the server checks it and reports its impact, it does not place it. */
    public void setFlag(boolean whatIf) {
        this.whatIf = whatIf;
    }

    public void setTargetConidEx(String targetConidEx) {
        this.targetConidEx = targetConidEx;
    }

    /** The flag of the option the ticket's user picked (its KeyValueOption's boolean value; null without one). */
    public void setOptionValue(Boolean optionValue) {
        this.optionValue = optionValue;
    }

    @Override
    public String toString() {
        return "OrderRequest[" + side + " " + quantity + " " + conidEx + " " + orderType + " lmt=" + limitPrice
                + " aux=" + stopPrice + " tif=" + tif + " id=" + orderId + " local=" + localId + "]";
    }
}
