/*
 * A numeric price row that, when the holder's drop-down is in algo market mode, hides its text
 * input, shows a fixed market hint and treats every value as invalid. The mode is read again on
 * each call from the data holder, and updateAlgoVisibility reapplies the view states after enabled
 * or value changes. The default price comes from the bid and ask for the side when both are valid.
 * For crypto contracts, the row also shows the rules text carried by each rules response.
 */
package atws.shared.activity.orders;

import common.StringUtils;

import app.contract.SecurityType;

import resources.ResourceStrings;

import app.ids.AttrIds;
import app.ids.DimenIds;
import app.ids.StringIds2;
import app.ids.ViewIds;

import android.view.View;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import control.LastPriceInfo;

import java.util.ArrayList;

import orders.Order;
import orders.OrderAvailability;
import orders.OrderEntryMode;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;

import utils.Logger;


/**
 * Price field of the order entry; shows the IB Algo market text instead of a price when that mode is selected.
 */
public class MarketAwarePriceField extends OrderParamItemNumeric {
    /**
     * Static, fixed when the class is initialised; setHintText sets it as the row's hint.
     */
    public static final String HINT_TEXT = ResourceStrings.getString(StringIds2.price);

    public final AlgoHintHolder algoHint;
    public final TextView ruleText;

    /**
     * Passes no list and the price row's view ids to the full constructor.
     */
    public MarketAwarePriceField(OrderEntryHost host,
                                 OrderEntryFieldBase2.ValueChangeListener changeListener,
                                 OrderEntryDataHolder holder) {
        this(holder, host, null, host.findViewById(ViewIds.price_row),
             ViewIds.price_field, ViewIds.price_macro, changeListener, ViewIds.price_label, ViewIds.price_hint, ViewIds.price_hint_holder, ViewIds.price_error);
    }

    public MarketAwarePriceField(OrderEntryDataHolder entryHolder,
                                 OrderEntryHost host,
                                 ArrayList list,
                                 View parent,
                                 int id,
                                 int macroId,
                                 OrderEntryFieldBase2.ValueChangeListener listener,
                                 int labelId,
                                 int hintId,
                                 int hintHolderId,
                                 int errorId) {
        super(entryHolder, host, list, parent, id, macroId, listener, labelId, hintId, hintHolderId, errorId);

        getTextField().setHintTextColor(BaseUIUtil.getAttrColor(host.getActivity(), AttrIds.hint_text_color));
        setHintText();
        // The cast holds because createDelegate returns an AlgoHintHolder; an override of
        // createDelegate that returns another type would throw here.
        algoHint = (AlgoHintHolder) getDelegate();

        boolean isCrypto = SecurityType.isCrypto(SecurityType.fromCode(host.getContract().secType()));
        // Stays null unless this row is the price type and the contract is crypto; setOrderRules
        // checks for null before writing.
        ruleText = isPriceType() && isCrypto ? (TextView) host.findViewById(ViewIds.price_rule_text) : null;
    }

    @Override
    public boolean isIntegerOnly() {
        // In AMOUNT control mode the row accepts integers only and, through isEmptyAllowed, no
        // empty value.
        return getDataHolder().getControlType() == BaseOrderEntryDataHolder.ControlType.AMOUNT;
    }

    @Override
    public boolean isEmptyAllowed() {
        return getDataHolder().getControlType() != BaseOrderEntryDataHolder.ControlType.AMOUNT;
    }

    @Override
    public OrderFlags createDelegate(OrderEntryViewBuilder builder) {
        return new AlgoHintHolder(this, builder);
    }

    @Override
    public boolean isValueInvalid(Double newValue) {
        // In algo market mode every value is invalid, so isValidValue and getEditableRows always
        // report this row.
        return isAlgoMarket2() ? true: super.isValueInvalid(newValue);
    }

    /**
     * The value must be an Order, or the cast throws. A string price is parsed only to test
     * whether it is numeric; text that does not parse is shown as it stands.
     */
    @Override
    public void applyValue(Object value) {
        Object v = parseOrderValue((Order) value);
        setValueFromObject(v);
        if (v instanceof String ) {
            try {
                parseDoubleValue((String) v);
            } catch (NumberFormatException e) {
                setDisplayText((String) v);
            }
        }
    }

    public Object parseOrderValue(Order o) {
        return o.priceValue();
    }

    @Override
    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    /**
     * Only the price type changes visibility. With the placeholder shown and algo market mode on,
     * the text field and side views are hidden and the hint is shown; with algo off, the reverse.
     */
    public final void updateAlgoVisibility() {
        getHost();
        if (!isPriceType()) {
            return;
        }
        boolean isAlgo = isAlgoMarket2();
        boolean isVisible = shouldShowPlaceholder();
        BaseUIUtil.setVisible(getTextField(), isVisible && !isAlgo);
        setSideViewsVisible(isVisible && !isAlgo);
        algoHint.setHintVisible(isVisible && isAlgo);
    }

    @Override
    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.PRICE;
    }

    /**
     * False for any row whose field type is not PRICE, so subclasses with another type never enter
     * algo market behaviour.
     */
    public boolean isAlgoMarket2() {
        if (!isPriceType()) {
            return false;
        }
        return getDataHolder().getDropDownMode().isAlgoMarket();
    }

    public final boolean isPriceType() {
        return getFieldType() == BaseOrderEntryDataHolder.PRICE;
    }

    public void onPriceShown() {
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        updateAlgoVisibility();
    }

    @Override
    public void onValueSet(Object price) {
        onPriceSet((Double) price);
    }

    public void onPriceSet(Double price) {
        super.onValueSet(price);
        updateAlgoVisibility();
    }

    public void setHintText() {
        getDelegateCallback().setHint(HINT_TEXT);
    }

    public void applyPrimaryValue() {
        setValue(getCurrentValue());
    }

    public int getContainerId() {
        return ViewIds.price_container;
    }

    public void onPreviewClosed() {
        // this method is intentionally empty
    }

    @Override
    public void onTextChanged(String newText) {
        // to prevent from selecting and entering values when IB Algo is selected
        if (!isAlgoMarket2() || !Logger.equals(ResourceStrings.getString(StringIds2.ib_algo_market), newText)) {
            super.onTextChanged(newText);
        }
    }

    /**
     * Empty is allowed only for the price type with rules that include a market order type, and
     * only when the holder cannot transmit or its order is complete. A missing holder gives false.
     */
    @Override
    public boolean allowsEmpty() {
        BaseOrderEntryDataHolder h = getDataHolder();
        if (h == null) {
            return false;
        }
        OrderRulesResponse r = getOrderRules();
        return isPriceType() && r != null && (!h.isTransmittable() || h.isComplete()) && r.orderTypes(true).find(OrderTypeToken.MARKET) != null;
    }

    @Override
    public String formatValue(Object value) {
        // Goes through getFieldText, so in algo market mode the displayed text is the market label
        // rather than the number.
        return getFieldText((Double) value);
    }

    @Override
    public void refresh() {
        // Only the read-only state is refreshed here; the value and the algo views are left
        // unchanged.
        setReadOnly(getDataHolder().isReadOnly());
    }

    @Override
    public boolean isValidValue(Object value) {
        return !isValueInvalid((Double) value);
    }

    public boolean isMidpriceAvailable() {
        OrderEntryDataHolder holder = getDataHolder();
        // All four must hold: not preview only, midprice among the holder's order types, midprice
        // supported, and a complete order.
        return !holder.isPreviewOnly() && holder.getOrderTypes().contains(new OrderAvailability(OrderTypeToken.MIDPRICE.key())) && holder.isMidpriceSupported() && holder.isComplete();
    }

    @Override
    public void setOrderRules(OrderRulesResponse rules) {
        // rules must be non-null when ruleText exists, since its text is read. The view is hidden
        // when that text is empty.
        super.setOrderRules(rules);
        if (ruleText != null) {
            String rulesText = rules.rulesText();
            ruleText.setText(StringUtils.nullToEmpty(rulesText));
            BaseUIUtil.showView(StringUtils.isNotEmpty(rulesText), ruleText);
        }
    }

    public boolean isValueAllowed() {
        return true;
    }

    public String getFieldText(Double value) {
        return isAlgoMarket2() ? ResourceStrings.getString(StringIds2.ib_algo_market) : super.formatValue(value);
    }

    @Override
    public Double getDefaultValue() {
        OrderEntryDataHolder host = getDataHolder();
        Double bid = host.getBid();
        Double ask = host.getAsk();
        // Both quotes must be valid; then LastPriceInfo chooses between bid and ask for the side
        // code. Otherwise the superclass default is used.
        if (!Logger.isInvalid(bid) && !Logger.isInvalid(ask)) {
            return LastPriceInfo.priceForSide(host.getSideCode(), bid, ask);
        }
        return super.getDefaultValue();
    }

    public int getMinWidth() {
        return ResourceStrings.getDimension(DimenIds.price_min_width);
    }

    /**
     * Holds the algo hint view from the row's container. The view may be absent from the layout,
     * so each use checks for null.
     */
    public class AlgoHintHolder extends OrderEntryFieldBase.FieldPresenter {
        public final TextView hintView;

        public AlgoHintHolder(OrderEntryFieldBase base,
                       OrderEntryViewBuilder builder) {
            super(base, builder);
            hintView = (TextView) getContainerView().findViewById(ViewIds.algo_hint);
            if (hintView != null) {
                hintView.setText(ResourceStrings.getString(StringIds2.ib_algo_market));
            }
        }

        public void setHintVisible(boolean visible) {
            if (hintView != null) {
                BaseUIUtil.setVisible(hintView, visible);
            }
        }
    }
}
