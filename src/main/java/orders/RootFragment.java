package orders;

import atws.shared.activity.orders.OrderParamAccessor;

import common.StringUtils;

import fields.FieldDefs;

/**
 * The parent order of the exit strategy screen: the placed order its exits attach to, as the
 * server reported it, read both as the order (status, fill, prices, flags the exit orders copy)
 * and as the order parameters the exit rows work from (side, account, type, price, size, TIF).
 */
public class RootFragment extends OrderInfo implements OrderParamAccessor {

    public RootFragment(OrderInfo order) {
        super(order.getMessage());
        orderId = order.getOrderId();
    }

    public String getOrderStatus() {
        return getStatus();
    }

    public Number getCumFill() {
        return getFilledQuantity();
    }

    /** The size the exits close: the whole order. */
    public Number getActiveSize() {
        return getQuantity();
    }

    public String getCurrency() {
        return FieldDefs.CURRENCIES.get(message);
    }

    public String getUser() {
        return FieldDefs.USERNAME.get(message);
    }

    public String getStopPrice() {
        return getAuxPrice();
    }

    public String getLimitOffset() {
        return FieldDefs.OFFSET_VALUE.get(message);
    }

    public Boolean getOutsideRth() {
        return FieldDefs.OUTSIDE_RTH.get(message);
    }

    public boolean isOutsideRthEnabled() {
        return Boolean.TRUE.equals(getOutsideRth());
    }

    public Boolean getAllOrNone() {
        return FieldDefs.ALL_OR_NONE.get(message);
    }

    /** The order's messages carry no trigger method, discretionary amount or secondary exchange. */
    public String getTriggerMethod() {
        return null;
    }

    public String getDiscretionaryAmount() {
        return null;
    }

    public String getSecondaryExchange() {
        return null;
    }

    /** A trailing order (one with a trailing amount); null for the others. */
    public Boolean getTrailEnabled() {
        return StringUtils.isNotEmpty(getTrailingAmount()) ? Boolean.TRUE : null;
    }

    /** The trailing amount when it is a whole number of ticks, else null. */
    public Long getTrailOffset() {
        return parseId(getTrailingAmount());
    }

    public String getOrderAttributes() {
        return FieldDefs.ORDER_ATTRIBUTES.get(message);
    }

    public Integer getOrderFlags() {
        return FieldDefs.ORDER_FLAGS.get(message);
    }

    public String getOrderOrigin() {
        return FieldDefs.ORDER_ORIGIN.get(message);
    }

    public String getOrderReference() {
        return getOrderRef();
    }

    public String getConditions() {
        return FieldDefs.CONDITIONS.get(message);
    }

    // the order parameters

    @Override
    public String getHint() {
        return super.getDescription();
    }

    @Override
    public Character getShortcut() {
        String side = getSideCode();
        return StringUtils.isEmpty(side) ? null : side.charAt(0);
    }

    /** The account the order was placed in (the exits go to the same one). */
    @Override
    public String getDescription() {
        return getAccount();
    }

    @Override
    public Long getRowId() {
        return getOrderId();
    }

    @Override
    public String getUnit() {
        return getOrderType();
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public String getCurrentText() {
        return getPriceText();
    }

    @Override
    public void setCurrentText(String value) {
        message.updateField(FieldDefs.LIMIT_PRICE.toField(value));
    }

    @Override
    public String getPlaceholder() {
        return getTifCode();
    }

    @Override
    public Number getNumericValue() {
        return getQuantity();
    }
}
