/*
 * Read-mostly view of one order held as a FIX message. Nearly every getter pulls a field from the
 * wrapped message through FieldDefs, casting or parsing it, and the few setters write back with
 * updateField. The order id is parsed from the message at construction. mergeFrom keeps that id
 * unless the other entity brings one, and equals and hashCode key on it. Display helpers combine
 * fields, such as the shown price (limit, then aux, then client tag) and timestamps formatted from
 * the transaction time.
 */
package orders;

import atws.activity.orders.AttachedOrderType;

import control.EventContractData;
import control.Formatting;
import control.OrderSide;
import control.Record;
import control.ControlRegistry;

import app.contract.ConidExchange;
import app.contract.SecurityType;

import fields.FieldDefs;

import fix.message.FixMessage;

import resources.Resources2;

import utils.BaseEntity;
import utils.CodecUtils;
import utils.Logger;

import common.StringUtils;

public class OrderInfo extends BaseEntity implements OrderSubtitleSource {

    /**
     * Set from outside through setAttachedOrder; the message is not consulted for it.
     */
    public OrderChain attachedOrder = null;
    /**
     * Caller-supplied name, kept apart from the message's NAME field.
     */
    public String overrideName;
    /**
     * Built lazily by getDisplayName and reused afterwards; no code in this class clears it when
     * the message changes.
     */
    public String cachedDisplayName;
    public Long orderId;

    public OrderInfo(FixMessage message) {
        super(message);
        // ORDER_ID is read as text and converted by the inherited parseId. Without a message, the
        // id stays null.
        orderId = this.message != null ? parseId((String) (FieldDefs.ORDER_ID.getValue(this.message))) : null;
    }

    public String getClientRef() {
        return (String) FieldDefs.CLIENT_REF.getValue(message);
    }

    public String getDescription() {
        return (String) FieldDefs.DESCRIPTION.getValue(message);
    }

    public String getClientTag() {
        return (String) FieldDefs.CLIENT_TAG.getValue(message);
    }

    public void setClientTag(String tag) {
        message.updateField(FieldDefs.CLIENT_TAG.toField(tag));
    }

    public EventContractData.Side getSide() {
        return getEventSide();
    }

    public boolean isAllowPartial() {
        // Passes true as the default for an absent field.
        return Logger.booleanValue((Boolean) FieldDefs.ALLOW_PARTIAL.getValue(message), true);
    }

    public String getExchangeName() {
        // When Record's paxos mode is on, fixed text replaces the message's exchange name.
        return Record.paxosMode ? "PaXoS" : (String) FieldDefs.EXCHANGE_NAME.getValue(message);
    }

    public String getAlgoName() {
        return (String) FieldDefs.ALGO_NAME.getValue(message);
    }

    public String getTagAt(int tagNumber) {
        // Raw lookup by FIX tag number; null when there is no message.
        return message != null ? message.getFieldValue(tagNumber) : null;
    }

    public String getDisplayTitle() {
        ConidExchange contract = getContractDetails();
        // Passes a null symbol when the message has no contract JSON.
        return Formatting.formatTitle(contract != null ? contract.getSymbol() : null, getTifCode());
    }

    public boolean hasHiddenFlag() {
        Long flags = (Long) FieldDefs.ORDER_FLAGS.getValue(message);
        // Absent flags count as 0, so the bit reads as clear, and a value Logger.isUnset reports
        // is never treated as hidden. Flags 5 (binary 101) mean hidden; 4 does not.
        long lflags = flags != null ? flags.longValue() : 0;
        return !Logger.isUnset(lflags) && (lflags & 1L) != 0;  // test the lowest bit of the order flags
    }

    public String getOcaGroup() {
        return (String) FieldDefs.OCA_GROUP.getValue(message);
    }

    public String getBrokerTag() {
        return (String) FieldDefs.BROKER_TAG.getValue(message);
    }

    public boolean isTransmit() {
        return Logger.booleanValue((Boolean) FieldDefs.TRANSMIT.getValue(message), true);
    }

    @Override
    public Long readId(FixMessage mess) {
        // BaseEntity's id comes from ENTITY_ID, whereas getId in this class returns orderId, which
        // comes from ORDER_ID.
        return (Long) FieldDefs.ENTITY_ID.getValue(mess);
    }

    public boolean hasOrderId() {
        return orderId != null;
    }

    public boolean isTradable() {
        // Event contracts count as tradable whatever TRADABLE says. Other orders default to false
        // when the field is missing.
        if (SecurityType.isEventContract(SecurityType.fromCode(getSecType()))) {
            return true;
        } else {
            return Logger.booleanValue((Boolean) FieldDefs.TRADABLE.getValue(message), false);
        }
    }

    public boolean isOrderSideFlag() {
        // The side character comes from getRightChar, which is null when SIDE is absent.
        return OrderSide.fromChar(getRightChar()).isFlagged();
    }

    public String getNameOrDefault() {
        String name = (String) FieldDefs.NAME.getValue(message);
        // Only a hidden order with no name gets the placeholder label. A named order keeps its
        // name even when hidden.
        if (hasHiddenFlag() && StringUtils.isEmpty(name) ) {
            name = Resources2.getString(Resources2.HIDDEN_ORDER_NAME);
        }
        return name;
    }

    public String getTifCode() {
        return (String) FieldDefs.TIF.getValue(message);
    }

    public String getAccountAlias() {
        return (String) FieldDefs.ACCOUNT_ALIAS.getValue(message);
    }

    public String getTrailingAmount() {
        return (String) FieldDefs.TRAILING_AMOUNT.getValue(message);
    }

    public String getLimitPrice() {
        return (String) FieldDefs.LIMIT_PRICE.getValue(message);
    }

    public String getAuxPrice() {
        return (String) FieldDefs.AUX_PRICE.getValue(message);
    }

    /** The chain of attached orders the order stands in; null when it stands alone. */
    public OrderChain getAttachedOrder() {
        return attachedOrder;
    }

    public void setAttachedOrder(OrderChain attachedOrder) {
        this.attachedOrder = attachedOrder;
    }

    public String getFaGroup() {
        return (String)FieldDefs.FA_GROUP.getValue(message);
    }

    public String getRoute() {
        return (String)FieldDefs.ROUTE.getValue(message);
    }

    public String getOrderRef() {
        return (String) FieldDefs.ORDER_REF.getValue(message);
    }

    @Override
    public void mergeFrom(BaseEntity other) {
        // Takes the other's orderId only when it has one, so an update without ORDER_ID keeps the
        // known id. The message is then updated through updateMessage.
        Long orderId = ((OrderInfo)other).orderId;
        if (orderId != null) {
            this.orderId = orderId;
        }
        updateMessage(other.getMessage());
    }

    public String getClearingIntent() {
        return (String) FieldDefs.CLEARING_INTENT.getValue(message);
    }

    public void setClearingIntent(String clearingIntent) {
        message.updateField(FieldDefs.CLEARING_INTENT.toField(clearingIntent));
    }

    /** Where the order is to be routed (ROUTE). */
    public void setDesignatedLocation(String location) {
        message.updateField(FieldDefs.ROUTE.toField(location));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        OrderInfo orderInfo = (OrderInfo) o;

        // Equality and hashCode use getId(), the order id; an order without one equals only itself.
        return getId() != null && getId().equals(orderInfo.getId());
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getOrderTypeText() {
        return (String) FieldDefs.ORDER_TYPE_TEXT.getValue(message);
    }

    public int getNumericCode() {
        // An absent NUMERIC_CODE reads as 0 rather than null.
        return java.util.Objects.requireNonNullElse(FieldDefs.NUMERIC_CODE.get(message), 0);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(getId());
    }

    public String getCustomTag() {
        return (String) FieldDefs.CUSTOM_TAG.getValue(message);
    }

    public String getSymbol() {
        return (String) FieldDefs.SYMBOL.getValue(message);
    }

    public void setCustomTag(String tag) {
        message.updateField(FieldDefs.CUSTOM_TAG.toField(tag));
    }

    public String getExchange() {
        return (String) FieldDefs.EXCHANGE.getValue(message);
    }

    @Override
    public Long defaultId() {
        return StringUtils.defaultId();
    }

    public AttachedOrderType getAttachedType() {
        String attachedTypeId = (String) FieldDefs.ATTACHED_ORDER_TYPE.getValue(message);
        return attachedTypeId == null ? null : AttachedOrderType.getById(attachedTypeId);
    }

    public String getSecType() {
        return (String) FieldDefs.SEC_TYPE.getValue(message);
    }

    public String getTradingClass() {
        return (String) FieldDefs.TRADING_CLASS.getValue(message);
    }

    public String getAccountCategory() {
        return (String) FieldDefs.ACCOUNT_CATEGORY.getValue(message);
    }

    public String getExpiry() {
        return (String) FieldDefs.EXPIRY.getValue(message);
    }

    /** The order's side character ('B' buy, 'S' sell), which the order's status carries as SIDE. */
    public Character getRightChar() {
        String side = getSideCode();
        // Uses only the first character of SIDE; for example, "B" gives 'B'.
        return side == null ? null : side.charAt(0);
    }

    public void setRightChar(Character right) {
        message.updateField(FieldDefs.SIDE.toField(right));
    }

    public String getListingExchange() {
        return (String) FieldDefs.LISTING_EXCHANGE.getValue(message);
    }

    public Double getTrailingPercent() {
        Number n = (Number) FieldDefs.TRAILING_PERCENT.getValue(message);
        // Converted to Double whatever Number type the field holds.
        return n != null ? n.doubleValue() : null;
    }

    public Number getMinQuantity() {
        return (Number) FieldDefs.MIN_QUANTITY.getValue(message);
    }

    public String getComment() {
        return (String) FieldDefs.COMMENT.getValue(message);
    }

    public String getClientOrderRef() {
        return (String) FieldDefs.CLIENT_ORDER_REF.getValue(message);
    }

    public String getContractJson() {
        return (String) FieldDefs.CONID_EX.getValue(message);
    }

    public String getRejectReason() {
        return (String) FieldDefs.REJECT_REASON.getValue(message);
    }

    public ConidExchange getContractDetails() {
        String contractJson = (String) FieldDefs.CONID_EX.getValue(message);
        // Parses a new ConidExchange from the CONID_EX JSON on every call; empty or missing text
        // gives null.
        return StringUtils.isEmpty(contractJson) ? null : new ConidExchange(contractJson);
    }

    public String getStatusMessage() {
        return (String) FieldDefs.STATUS_MESSAGE.getValue(message);
    }

    public String getCryptoExchange() {
        // In Record's crypto paxos mode, fixed text replaces the field.
        return Record.cryptoPaxosMode ? "CRYPTO_PAXOS" : (String) FieldDefs.CRYPTO_EXCHANGE.getValue(message);
    }

    public int getDisplaySize() {
        Integer displaySize = (Integer) FieldDefs.DISPLAY_SIZE.getValue(message);
        // A missing display size reads as 0.
        return displaySize != null ? displaySize : 0;
    }

    public String getLongName() {
        return (String) FieldDefs.LONG_NAME.getValue(message);
    }

    public String getOverrideName() {
        return overrideName;
    }

    public String getUnderlyingSymbol() {
        return (String) FieldDefs.UNDERLYING_SYMBOL.getValue(message);
    }

    public void setOverrideName(String overrideName) {
        this.overrideName = overrideName;
    }

    public String getUnderlyingType() {
        return (String) FieldDefs.UNDERLYING_TYPE.getValue(message);
    }

    public String getDisplayName() {
        // Built only when the cache is empty and the session is not restricted. In a restricted
        // session it returns whatever was cached, possibly null.
        if (StringUtils.isEmpty(cachedDisplayName) && !ControlRegistry.getInstance().getSessionTracker().isRestricted()) {
            cachedDisplayName = CodecUtils.buildDisplayName(getSecType(), (String) FieldDefs.LONG_NAME.getValue(message));
        }
        return cachedDisplayName;
    }

    /** A placed order's ticket shows the order's own contract name under an option's or physical contract's title. */
    @Override
    public CharSequence getSubtitle() {
        return getDisplayName();
    }

    public String getIssuer() {
        return (String) FieldDefs.ISSUER.getValue(message);
    }

    public String getIssuerId() {
        return (String) FieldDefs.ISSUER_ID.getValue(message);
    }

    public Number getLotSize() {
        return (Number) FieldDefs.LOT_SIZE.getValue(message);
    }


    // ---- the order's state as the server reports it: side, size, type, status and fill

    private static Number number(String text) {
        // Parses text as a Double. Null, empty or non-numeric text gives null instead of throwing:
        // "100" gives 100.0 and "abc" gives null.
        try {
            return StringUtils.isEmpty(text) ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** 'B' buy or 'S' sell, as text. */
    public String getSideCode() {
        return FieldDefs.SIDE.get(message);
    }

    public Number getQuantity() {
        return number(FieldDefs.QUANTITY.get(message));
    }

    public Number getCashQuantity() {
        return number(FieldDefs.CASH_QTY.get(message));
    }

    /** The size filled so far (0 for none). */
    public Number getFilledQuantity() {
        Number n = number(FieldDefs.CUM_QTY.get(message));
        // An absent or unparsable cumulative quantity reads as 0.0, so callers get a number
        // without a null check.
        return n != null ? n : 0d;
    }

    /** What the size counts: shares for stocks, contracts for the others. */
    public String getQuantityUnit() {
        // Only the "STK" security type gets a unit word; every other type gets "".
        return "STK".equals(getSecType()) ? "shares" : "";
    }

    public String getOrderType() {
        return FieldDefs.ORDER_TYPE.get(message);
    }

    public String getOrderTypeKey() {
        return getOrderType();
    }

    /** The time in force shown after the order type (e.g. "GTC"), none for a day order. */
    public String getOrderTypeSuffix() {
        String tif = getTifCode();
        // For example, "GTC" gives "GTC", while "DAY" or an empty TIF gives null.
        return StringUtils.isEmpty(tif) || "DAY".equals(tif) ? null : tif;
    }

    public String getStatus() {
        return FieldDefs.ORDER_STATUS.get(message);
    }

    public String getStatusText() {
        return atws.shared.orders.OrderStatus.getById(getStatus()).getDisplayName();
    }

    public String getLocalizedStatus() {
        return getStatusText();
    }

    public String getAvgPrice() {
        return FieldDefs.AVG_PRICE.get(message);
    }

    /** The price an order shows: its limit price, else its stop price, else the price an attached order holds (its client tag, AttachOrderBuilder). */
    public String getPriceText() {
        // With limit "" and aux "12.5" the result is "12.5". When both are empty it falls back to
        // the client tag, which may also be null.
        String price = !StringUtils.isEmpty(getLimitPrice()) ? getLimitPrice() : getAuxPrice();
        return !StringUtils.isEmpty(price) ? price : getClientTag();
    }

    /** The price that matters most for the order: the fill price once filled, else its own. */
    public String getDominantPrice() {
        // A non-empty average price takes precedence over the order's own price.
        return !StringUtils.isEmpty(getAvgPrice()) ? getAvgPrice() : getPriceText();
    }

    /** The order's last change as the 12-character GMT stamp yyMMddHHmmss (what the order rows parse); null without one. */
    public String getOrderTime() {
        Long time = FieldDefs.TRANSACT_TIME.get(message);
        if (time == null) {
            return null;
        }
        // A new formatter is built on each call rather than shared. The stamp is six two-digit
        // parts: year, month, day, hour, minute, second.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyMMddHHmmss", java.util.Locale.US);
        // GMT is fixed, so the stamp does not depend on the device's zone. getTimeText, by
        // contrast, uses the default zone.
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        return format.format(new java.util.Date(time));
    }

    /** The order's last change as HH:mm:ss local time; null without one. */
    public String getTimeText() {
        Long time = FieldDefs.TRANSACT_TIME.get(message);
        return time == null ? null : new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US).format(new java.util.Date(time));
    }

    public String getAccount() {
        return FieldDefs.ACCOUNT.get(message);
    }

    public String getAccountCode() {
        return getAccount();
    }

    public String getParentOrderId() {
        // Gives the parent id as decimal text, or null when the field is absent.
        Long id = FieldDefs.PARENT_ORDER_ID.get(message);
        return id != null ? id.toString() : null;
    }

    /**
     * equals and hashCode rest on this value.
     */
    public Long getId() {
        return orderId;
    }

    public ConidExchange getConidEx() {
        return getContractDetails();
    }

    public ConidExchange getConidExchange() {
        return getContractDetails();
    }

    public String getSecTypeCode() {
        return getSecType();
    }

    public String getSubType() {
        return FieldDefs.SUB_TYPE.get(message);
    }

    public String getLocalSymbol() {
        return getSymbol();
    }

    /** Extra text shown beside the order (its status message). */
    public String getDetailsText() {
        return getStatusMessage();
    }

    public boolean isEventContract() {
        return SecurityType.isEventContract(SecurityType.fromCode(getSecType()));
    }

    public boolean isFutureDelivery() {
        // A future counts as a delivery only when it also has an expiry.
        return "FUT".equals(getSecType()) && FieldDefs.EXPIRY.get(message) != null;
    }

    /** The event contract side (YES/NO) an order on an event contract is for. */
    /** The event contract side the order is on: YES for a yes or buy code, NO otherwise; null without a side. */
    public EventContractData.Side getEventSide() {
        String side = getSideCode();
        // "Y" and "B" map to YES, and any other code, such as "S" or "N", maps to NO.
        return side == null ? null : "Y".equals(side) || "B".equals(side) ? EventContractData.Side.YES : EventContractData.Side.NO;
    }

    /** A swap order's target contract and its symbol. */
    public String getSwapContract() {
        // Read from the UNDERLYING field.
        return FieldDefs.UNDERLYING.get(message);
    }

    public String getSwapSymbol() {
        return getUnderlyingSymbol();
    }
}
