package app.order.editor;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import atws.shared.activity.orders.OrderUtils;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.ui.component.PriceMath;

import control.LastPriceInfo;
import control.PriceRule;
import control.Record;

import orderbase.OrderEntryDataHost;
import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;

import resources.ResourceStrings;

import orders.OrderRulesResponse;

import utils.Logger;

/**
 * Business logic shared between price fields.
 */
public abstract class AbstractPriceField extends OrderDataHolder {
    /**
     * When set, the price text is shown without currency symbol even if the editor has no focus.
     */
    public boolean userEdited = false;

    public AbstractPriceField(OrderEntryDataHost dataHolder, OrderEntryViewBuilder orderEntryViewBuilder) {
        super(dataHolder, orderEntryViewBuilder);
    }

    /**
     * Price of the holder, or the price for the given side when it is missing, zero or a sentinel.
     */
    public static Double getPriceOrDefault(OrderParamValueHolder holder, Record record, char side,
                                           OrderRulesResponse orderRules) {
        Double price = null;
        final LastPriceInfo info = holder != null ? (LastPriceInfo) holder.getValue() : null;
        if (info != null) {
            price = info.getPrice();
        }
        // A missing holder, a zero price or a min/max sentinel falls back to the side price. For
        // example, 0.0 yields the side price, while 12.5 stays 12.5.
        return Logger.valueOrDefault(price, 0.0) == 0.0 || PriceRule.isMinSentinel(price) || PriceRule.isMaxSentinel(price)
                ? OrderUtils.getPriceBySide(record, side, orderRules)
                : price;
    }

    // === Public configuration flags ===

    /**
     * Whether this price field is required and must be a positive number.
     *
     * @return {@code true} if the price is required.
     */
    public abstract boolean isPriceRequired();

    /**
     * Whether this price field is shown.
     *
     * @return {@code true} if the price field is available to the user.
     */
    public abstract boolean isPriceOptional();


    /**
     * Retrieves the lower price limit for the order parameter.
     *
     * @return The lower price limit, or {@code null} if none has been set.
     */
    public Double getLowerLimit() {
        // No lower limit by default; subclasses override this to clamp stepping.
        return null;
    }

    /**
     * Retrieves the upper price limit for the order parameter.
     *
     * @return The upper price limit, or {@code null} if none has been set.
     */
    public Double getUpperLimit() {
        return null;
    }

    // === Base overrides ===

    /**
     * Stores the holder and shows its price text in the editor.
     *
     * @param holder holder to be set in order to apply
     */
    public void setPriceHolder(OrderParamValueHolder holder) {
        // Set internal holder.
        super.setHolder(holder);

        // The holder is always stored, but the text is pushed only when both the editor and its
        // control view exist.
        final OrderEditorView orderEditorView = getEditor();
        final View orderControlView = orderEditorView != null ? orderEditorView.getControlView() : null;
        if (orderControlView != null) {
            // While focused or user-edited, the text omits the currency symbol so it can be edited
            // as a plain number.
            orderEditorView.setText(formatPriceText(holder, userEdited || orderControlView.hasFocus()));
        }
    }

    public void setUserEdited(boolean userEdited) {
        this.userEdited = userEdited;
    }

    @Override
    public void onEditingChanged(boolean b) {
        // b gives the step direction: true steps up and false steps down. The stepped price is
        // shown right away.
        setPriceHolder(new OrderParamValueHolder(computeHolder((OrderParamValueHolder) getHolder(), getDataHost(), getOrderRules(), b)));

        OrderEditorView.Host orderEditorHost = getEditor().getHost();
        // Without a host, the announcement uses a fallback string in place of the order type name.
        CharSequence orderTypeName = orderEditorHost != null ? orderEditorHost.getOrderTypeName() : ResourceStrings.getString(2132085434);

        //Announce order type name and price change for the talkback.
        final CharSequence announceText = ResourceStrings.format(2132082716, orderTypeName, getHolder());
        // The editor and its control view must exist here.
        getEditor().getControlView().announceForAccessibility(announceText);
    }

    @Override
    public String getErrorText() {
        return validatePrice((OrderParamValueHolder) getHolder(), true);
    }

    @Override
    public String formatValue(Object value) {
        final OrderParamValueHolder holder = (OrderParamValueHolder) value;
        return getPriceString(holder);
    }

    /**
     * Basically, it's a {@link OrderParamValueHolder} extension, whose underlying and presentation values are different.
     * Value without currency symbol while editing.
     *
     * @param holder        price record
     * @param excludeSymbol whether to leave out the currency symbol
     * @return price user readable string interpretation; empty string for unavailable prices
     */
    public final String formatPriceText(OrderParamValueHolder holder, boolean excludeSymbol) {
        // holder must be non-null. A null value or an unbounded price gives empty text.
        final LastPriceInfo info = (LastPriceInfo) holder.getValue();
        final Double rawPrice = info != null ? info.getPrice() : null;
        final String currencyCode = getOrderRules().getCurrency();
        final String currency = excludeSymbol ? null :
                OrderUtils.getCurrencySymbol(currencyCode);

        return OrderUtils.isBoundedValue(rawPrice)
                ? OrderUtils.formatPrice(rawPrice, getOrderRules().getPriceRule(), currency)
                : "";
    }

    /**
     * @param holder price record containing price
     * @return price value
     */
    public final double getPriceValue(OrderParamValueHolder holder) {
        LastPriceInfo info = holder != null ? (LastPriceInfo) holder.getValue() : null;
        // Double.MAX_VALUE marks a missing price, and validatePrice treats it as absent.
        return info != null ? info.getPrice() : Double.MAX_VALUE;
    }

    /*
     * @param holder price record
     * @return price user readable string interpretation
     */
    public String getPriceString(OrderParamValueHolder holder) {
        final LastPriceInfo info = (LastPriceInfo) holder.getValue();
        final Double price = info != null ? info.getPrice() : null;
        return OrderUtils.isBoundedValue(price)
                ? OrderUtils.formatPrice(price, getOrderRules().getPriceRule())
                : "";
    }

    /**
     * Computes the next price when stepping up or down, clamped to the upper and lower limits.
     *
     * @param holder Price to be used as basis for computation.
     * @return Holder containing resulting price.
     */
    public final LastPriceInfo computeHolder(final OrderParamValueHolder holder,
                                             final OrderEntryDataHost dataHolder,
                                             final OrderRulesResponse orderRulesResponse,
                                             boolean ascending) {
        final LastPriceInfo info = holder != null ? (LastPriceInfo) holder.getValue() : null;
        // Stepping starts from the base price; without a holder or value it starts from 0.
        Double price = info != null ? info.getBasePrice() : 0D;

        final PriceRule priceRule = orderRulesResponse.getPriceRule();
        // Sentinel prices are replaced by the side price before stepping, so the limit clamps are
        // skipped.
        if (!PriceRule.isMaxSentinel(price) && !PriceRule.isMinSentinel(price)) {
            // do not go beyond upper and lower limits
            if (price.equals(getUpperLimit()) && ascending || isAboveUpper(price)) {
                return priceRule.createPriceOrNull(getUpperLimit());
            }
            // With a lower limit of 1, stepping down from 1, or any step from 0.5, returns 1.
            if (price.equals(getLowerLimit()) && !ascending || isBelowLower(price)) {
                return priceRule.createPriceOrNull(getLowerLimit());
            }
        } else {
            price = OrderUtils.getPriceBySide(dataHolder.getRecord(), dataHolder.getSide(), orderRulesResponse);
        }

        double errDiff = OrderUtils.getRoundedPrice(price, orderRulesResponse);

        // Only the lower limit is passed to PriceMath; the upper limit is handled only by the
        // clamp above.
        return ascending
                ? PriceMath.addPrice(price.doubleValue(), priceRule, errDiff, getLowerLimit())
                : PriceMath.subtractPrice(price.doubleValue(), priceRule, errDiff, getLowerLimit());
    }

    /**
     * Validate entered price.
     *
     * @param holder price record
     * @param forUi  whether to return a localized message
     * @return non-empty string if price is not valid, null otherwise
     */
    public final String validatePrice(OrderParamValueHolder holder, boolean forUi) {
        final double value = getPriceValue(holder);
        boolean mandatory = isPriceRequired();
        boolean isRounded = getOrderRules().getPriceRule().getRounded();

        // A missing price fails only when it is required; an optional field passes.
        if (value == Double.MAX_VALUE && mandatory) {
            return forUi ? ResourceStrings.getString(2132083761) : "Price is required";
        } else if (value == Double.MAX_VALUE) {
            /* Optional value let it pass */
            return null;
        }

        // Sign checks apply only to non-rounded rules; rounded rules get signed input in
        // onRulesLoaded.
        if (!isRounded) {
            // A required price fails at zero or below, while an optional one fails only below
            // zero. For example, 0 fails only when required, and -1 always fails.
            if (Logger.isNotPositive(value) && mandatory) {
                return forUi
                        ? ResourceStrings.getString(2132083759)
                        : "Price must be positive";
            } else if (value < 0) {
                return forUi
                        ? ResourceStrings.getString(2132083759)
                        : "Negative prices are not allowed";
            }
        }
        return null;
    }

    /*
     * @param price limit price
     * @return true if provided price is higher than limit price
     */
    public final boolean isAboveUpper(Double price) {
        // A null limit never clamps.
        return price != null && getUpperLimit() != null && price > getUpperLimit();
    }

    /*
     * @param price limit price
     * @return true if provided price is lower than limit price
     */
    public final boolean isBelowLower(Double price) {
        return price != null && getLowerLimit() != null && price < getLowerLimit();
    }

    /**
     * @param holder price holder
     * @return <tt>true</tt> when the price passes validation
     */
    public boolean isHolderEmpty(OrderParamValueHolder holder) {
        return validatePrice(holder, false) == null;
    }

    @Override
    public boolean isValid(Object input) {
        OrderParamValueHolder orderParamValueHolder = (OrderParamValueHolder) input;
        return isHolderEmpty(orderParamValueHolder);
    }

    @Override
    public void refreshState() {
        final boolean isOptional = isPriceOptional();
        // The host and the editor both receive the same visibility, so they stay consistent.
        getDataHost().setFieldVisible(isOptional, getEditor().getEditorType());
        getEditor().setVisible(isOptional);
    }

    @Override
    public void onRulesLoaded(OrderRulesResponse orderRules) {
        super.onRulesLoaded(orderRules);
        final PriceRule priceRule = orderRules.getPriceRule();
        // For rounded rules, the signed flag is added to the existing input type rather than
        // replacing it.
        if (priceRule.getRounded()) {
            final OrderEditorView orderEditorView = getEditor();
            if (orderEditorView != null) {
                final EditText priceTextControl = (EditText) orderEditorView.getControlView();
                if (priceTextControl != null) {
                    priceTextControl.setInputType(priceTextControl.getInputType() | InputType.TYPE_NUMBER_FLAG_SIGNED);
                }
            }
        }
    }

    @Override
    public void setHolder(Object holder) {
        OrderParamValueHolder orderParamValueHolder = (OrderParamValueHolder) holder;
        setPriceHolder(orderParamValueHolder);
    }
}
