/*
 * Order type field limited to the three impact tokens. When rules load, its data becomes holders
 * for the allowed types among the rules' order types. Most stored values then pass through
 * normalizeHolder, which matches them against that data. A miss falls back to an empty-token
 * default, unless the order is being modified, in which case the original value is kept.
 * applyOrderParam accepts an availability, a token or a string. A value is valid only if its token
 * is one of the allowed types, and editing is enabled unless the host is read-only.
 */
package app.order.editor;

import atws.shared.activity.orders.BaseOrderEntryDataHolder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import common.StringUtils;

import orderbase.OrderEntryDataHost;
import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderEntryMode;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import utils.Logger;

/**
 * Adapter between {@link OrderDataHolder} operations and concrete Order Type field for
 * IMPACT order entry screen.
 */
public class ImpactOrderTypeField extends OrderDataHolder {
    /**
     * Default Impact Order Type
     */
    public static final OrderAvailability DEFAULT_VALUE = new OrderAvailability(OrderTypeToken.EMPTY.getCode());

    /**
     * Order types offered by this field.
     */
    public static final List ALLOWED_TYPES = Arrays.asList(new OrderTypeToken[]{
            OrderTypeToken.IMPACT_PRIMARY,
            OrderTypeToken.IMPACT_SECONDARY,
            OrderTypeToken.IMPACT_TERTIARY});

    /**
     * Allowed types predicate.
     */
    public static final Predicate ALLOWED_FILTER = o -> ImpactOrderTypeField.isAllowedType((OrderAvailability) o);

    public ImpactOrderTypeField(OrderEntryDataHost dataHolder, OrderEntryViewBuilder orderEntryViewBuilder) {
        super(dataHolder, orderEntryViewBuilder);
    }

    public static boolean isAllowedType(OrderAvailability type) {
        // A null type is rejected; membership is checked on the token, not on the availability
        // object.
        final boolean isOk = type != null && ALLOWED_TYPES.contains(type.getToken());
        return isOk;
    }

    /**
     * Looks the current value up in the range. When it is not found, a working order keeps its original value,
     * otherwise the empty default is used.
     *
     * @param value       current value
     * @param range       order type range
     * @param isModifying Order is editing
     */
    public static OrderParamValueHolder syncWithRange(OrderParamValueHolder value,
                                                      List/*<OrderParamValueHolder>*/ range,
                                                      final boolean isModifying) {
        // Starts from a holder of the empty-token default; the lookup by indexOf relies on holder
        // equality.
        OrderParamValueHolder v = new OrderParamValueHolder(DEFAULT_VALUE);
        // A null value or an empty range gives -1, so the default stays.
        final int index = value != null && !Logger.isEmpty(range) ? range.indexOf(value) : -1;
        if (index >= 0) {
            v = (OrderParamValueHolder) range.get(index);
        }

        // Reached for the default or for a range entry whose token is empty. Example: a value that
        // is not in the range while modifying returns the value itself, which may be null;
        // otherwise the empty default is returned after a warning.
        if (v.getValue() != null && StringUtils.areEqual(((OrderAvailability) v.getValue()).getToken(), OrderTypeToken.EMPTY)) {
            if (isModifying) {
                Logger.warning(String.format("ImpactOrderType.syncWithRange: %s is out of range %s but keep orig since working order.", value, range));
                return value;
            } else {
                Logger.warning(String.format("ImpactOrderType.syncWithRange: %s is out of range %s keep NULL", value, range));
            }
        }
        return v;
    }

    @Override
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return new TextFieldEditor(Oe2EditorType.ORDER_TYPE, this, builder);
    }

    @Override
    public List/*<OrderParamValueHolder> */ getValues() {
        // Filters the rules' order types through ALLOWED_FILTER, which casts each element to
        // OrderAvailability; getHolders relies on the same element type.
        return (List) getOrderRules().orderTypes(true)
                .stream()
                .filter(ALLOWED_FILTER)
                .collect(Collectors.toList());
    }

    @Override
    public OrderEntryMode getDataType() {
        return BaseOrderEntryDataHolder.ORDER_TYPE_K;
    }

    @Override
    public String formatValue(Object value) {
        return getDisplayText((OrderParamValueHolder) value);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
        Logger.debug("ImpactOrderType.setData:" + data);
    }

    @Override
    public int getLayoutId() {
        return 2131429486;
    }

    @Override
    public void applyOrderParam(Order order) {
        // Fill with allowed values when empty
        if (Logger.isEmpty(getData())) {
            // Data must be filled before normalizeHolder runs below, because normalization matches
            // against getData.
            setData(getHolders());
        }

        final Object value = order.getOrderType();
        if (value instanceof OrderAvailability) {
            setValue(normalizeHolder(new OrderParamValueHolder((OrderAvailability) value)));
        } else if (value instanceof OrderTypeToken) {
            final OrderTypeToken ot = (OrderTypeToken) value;
            // An empty token becomes a holder of null, which normalizeHolder then resolves like
            // any value that is not in the range.
            final OrderAvailability availability = OrderTypeToken.isEmpty(ot)
                    ? null  /*SHOW NULL*/
                    : new OrderAvailability(ot.getCode());
            setValue(normalizeHolder(new OrderParamValueHolder(availability)));

        } else {
            // A null or blank value is stored as a holder of null without normalization.
            if (value == null || StringUtils.isEmpty(value.toString())) {
                OrderParamValueHolder holder = new OrderParamValueHolder(null/*EMPTY*/);
                setValue(holder);
            } else {
                // Any other string is matched by token code or display name against the current
                // data.
                setValue(findByString(value.toString()));
            }
        }
    }

    /**
     * Maps available values to holder instances
     *
     * @return All possible values wrapped into {@link atws.shared.activity.orders.OrderParamValueHolder} instances.
     */
    public final List getHolders() {
        final List holders = new ArrayList();
        for (final OrderAvailability v : (List<OrderAvailability>) getValues()) {
            holders.add(new OrderParamValueHolder(v));
        }
        return holders;
    }

    @Override
    public OrderParamValueHolder findByString(final String value) {
        for (final OrderParamValueHolder holder : (List<OrderParamValueHolder>) getData()) {

            final OrderAvailability ot = (OrderAvailability) holder.getValue();
            final OrderTypeToken token = ot.getToken();
            // For each holder in order, the code is tried before the display name; the first match
            // wins.
            if (StringUtils.textEquals(token.getCode(), value)) {
                return holder;
            } else if (StringUtils.textEquals(token.getDisplayName(), value)) {
                return holder;
            }
        }
        // Keep desired default value
        return new OrderParamValueHolder(new OrderAvailability(OrderTypeToken.EMPTY.getCode()));
    }

    public String getDisplayText(OrderParamValueHolder holder) {
        final OrderAvailability orderType = (OrderAvailability) holder.getValue();
        return orderType != null ? orderType.getToken().getDisplayName() : "";
    }

    public boolean isAllowedHolder(OrderParamValueHolder paramValueHolder) {
        final Object value = paramValueHolder != null ? paramValueHolder.getValue() : null;
        // Same rule as isAllowedType applied to a holder; a null holder or null value is invalid.
        return value != null && ALLOWED_TYPES.contains(((OrderAvailability) value).getToken());
    }

    public void applyHolder(OrderParamValueHolder holder) {
        // Normalizing first means the stored holder, the editor text and onValueSet all see the
        // range-matched value.
        final OrderParamValueHolder value = normalizeHolder(holder);
        super.setHolder(value);

        final OrderAvailability v = value != null ? (OrderAvailability) value.getValue() : null;
        final OrderEditorView orderEditorView = getEditor();
        if (orderEditorView != null) {
            orderEditorView.setText(v != null ? v.getToken().getDisplayName() : "");
        }
        // The hook runs last, after the holder and the editor text are updated.
        onValueSet(value);
    }

    /** The value was set (a subclass shows it). */
    public void onValueSet(Object value) {
    }

    public OrderParamValueHolder normalizeHolder(OrderParamValueHolder value) {
        // Uses the current data as the range, so the result depends on onRulesLoaded or
        // applyOrderParam having filled it.
        return syncWithRange(value, getData(), getDataHost().isModifying());
    }

    @Override
    public void refreshState() {
        final boolean editable = !getDataHost().isReadOnly();
        setEnabled(editable);
    }

    @Override
    public boolean isValid(Object input) {
        return isAllowedHolder((OrderParamValueHolder) input);
    }

    @Override
    public void onRulesLoaded(OrderRulesResponse orderRules) {
        super.onRulesLoaded(orderRules);
        // Inject valid values only
        setData(getHolders());
    }

    @Override
    public void setHolder(Object holder) {
        OrderParamValueHolder orderParamValueHolder = (OrderParamValueHolder) holder;
        applyHolder(orderParamValueHolder);
    }
}
