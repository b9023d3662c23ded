/*
 * Drop-down editor for an order's time in force, with two optional toggle rows and a crypto info
 * row. applyValue first reads the primary and secondary flags from the order, then finds the
 * time-in-force value among the field's items, then among the contract rules, and finally as a
 * custom item when subclasses allow it. limitItem and marketItem are extra list entries that the
 * adapter draws as toggle rows; refreshLimitItem and refreshMarketItem add or remove them
 * according to shouldShowLimitItem and shouldShowSecondaryItem. TimeInForcePresenter keeps the
 * field text, the toggle rows and the crypto info row in step with the selection and flags. Toggle
 * changes mark the field dirty and notify the value listener. Subclasses supply the flags, locks
 * and visibility rules by overriding the hook methods that return false or null here.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import atws.shared.activity.base.ActionHelper;
import atws.shared.app.ActiveSession;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.LinksUtils;
import atws.shared.util.UserSettings;

import common.StringUtils;

import links.DepositDestination;

import app.ids.AttrIds;
import app.ids.DrawableIds;
import app.ids.LayoutIds;
import app.ids.StringIds;
import app.ids.ViewIds;

import app.navigation.ServiceLocator;

import resources.ResourceStrings;

import utils.Logger;

import java.util.ArrayList;
import java.util.List;

import orders.Order;
import orders.OrderDestination;
import orders.OrderRulesResponse;
import orders.TimeInForce;

/**
 * Time-in-force drop-down field with optional toggle rows at the top of the
 * selection list.
 */
public abstract class TimeInForceEditor extends DropDownOrderField {

    /**
     * Extra entry with the ORTH code; it is in the adapter only while shouldShowLimitItem returns
     * true, and the adapter draws it as the primary toggle row.
     */
    public OrderDestination limitItem = new OrderDestination(TimeInForce.ORTH.getCode(), 98);
    /**
     * Extra entry with the USE_ALGO code; it is kept in the adapter while shouldShowSecondaryItem
     * returns true and is drawn as the secondary toggle row.
     */
    public OrderDestination marketItem = new OrderDestination(TimeInForce.USE_ALGO.getCode(), 99);
    public final String tifLabel;
    /**
     * Null when the order gives no primary value, which hides the primary row; otherwise it drives
     * the primary switch and row visibility.
     */
    public Boolean primaryFlag;
    /**
     * Works the same as primaryFlag for the secondary toggle and row.
     */
    public Boolean secondaryFlag;
    public View primaryRowView;
    public View secondaryRowView;
    public View cryptoInfoView;

    public TimeInForceEditor(OrderParamHost host, ArrayList<OrderDestination> items, View view, OrderEntryFieldBase2.ValueChangeListener lst, String tifLabel) {
        // Uses the default primary, secondary and main text view ids.
        this(host, items, view, ViewIds.tif_prim_text, ViewIds.tif_sec_text, ViewIds.tif_main_text, lst, tifLabel);
    }

    public TimeInForceEditor(OrderParamHost host, ArrayList<OrderDestination> items, View view, int primDropDownTextId, int secDropDownTextId, int mainDropDownTextId,
            OrderEntryFieldBase2.ValueChangeListener lst, String tifLabel) {
        super(host, items, view, primDropDownTextId, secDropDownTextId, mainDropDownTextId, lst);
        this.tifLabel = tifLabel;
    }

    @Override
    public void onInit() {
        // Each of these may be null if the container lacks the view; the presenter skips a missing
        // row, and setInteractive does nothing unless all three exist.
        primaryRowView = getContainerView().findViewById(ViewIds.tif_limit_advanced_cell);
        secondaryRowView = getContainerView().findViewById(ViewIds.tif_prim_cell);
        cryptoInfoView = getContainerView().findViewById(ViewIds.tip_crypt_info_cell);
    }

    @Override
    public TimeInForceViewState createCallbacks(OrderFlags flags) {
        return new TimeInForceViewState(flags);
    }

    @Override
    public OrderTypeDropDownPresenter.DropDownAdapter createAdapter(Activity act, List items, OrderTypeDropDownPresenter controller) {
        return new TimeInForceAdapter(act, LayoutIds.dropdown_list_item, items, controller);
    }

    @Override
    public void applyValue(Object values) {
        Order order = (Order) values;

        // Flags are applied before the value is looked up; each setter refreshes the drop-down.
        applyPrimaryValue(order);
        applySecondaryValue(order);

        final Object paramVal = extractOrderValue(order);
        final String valStr = paramVal != null ? paramVal.toString() : "";

        List<OrderDestination> items = getItems();

        OrderDestination val;
        // A single space means no selection, so the value becomes the empty item and
        // onItemSelected is not called.
        if (StringUtils.areEqual(" ", valStr)) {
            val = null;
        } else {
            val = (OrderDestination) OrderUtils.findByKey(items, valStr).item();

            // A key missing from the field's own items is looked up in the contract rules'
            // time-in-force list; when there are no rules, findByKey gets a null list.
            if (OrderDestination.isEmpty(val)) {
                OrderRulesResponse contractRules = getOrderRules();
                val = (OrderDestination) OrderUtils.findByKey(contractRules != null ? contractRules.getTimeInForces() : null, valStr).item();
            }
        }

        boolean customValueAllowed = isCustomValueAllowed();

        // If the key is still unresolved, it becomes a custom item when subclasses allow one; for
        // example "XYZ" becomes an OrderDestination built from "XYZ" with -1 and true.
        if ((val == null || OrderDestination.isEmpty(val)) && customValueAllowed && StringUtils.isNotEmpty(valStr)) {
            val = new OrderDestination(valStr, -1, true);
        }
        // The field never holds null; an unresolved value becomes OrderDestination.empty().
        setValue(val != null ? val : OrderDestination.empty());
        if (val != null) {
            onItemSelected(val, customValueAllowed);
        } else if (values instanceof Order.ActiveOrder && items != null && items.size() > 0 && StringUtils.isNotEmpty(valStr)) {
            Logger.warn(String.format("Failed to update '%s' Time-In-Force item since '%s' wasn't recognized. Available range:%s", tifLabel, valStr, items));
        }

        if (customValueAllowed) {
            updateItems(null);
        }
    }

    /**
     * Determines if the custom value is allowed.
     *
     * @return <code>True</code> if the custom value is allowed or <code>false</code>
     * otherwise.
     */
    public boolean isCustomValueAllowed() {
        return false;
    }

    /**
     * Hook called after a resolved value is set; it does nothing here.
     */
    public void onItemSelected(OrderDestination val, boolean customValueAllowed) {

    }

    /**
     * Hook for subclasses, after the selected item's text is shown; does nothing here.
     */
    public void onTextUpdated() {
    }

    @Override
    public OrderDestination findValue(String key) {
        // Linear search by destination code; returns null when no item matches, including for a
        // null key unless some code is also null.
        for (OrderDestination orderDestination : (List<OrderDestination>) TimeInForceEditor.this.getItems()) {
            if (Logger.safeEquals(orderDestination.getDestination().getCode(), key)) {
                return orderDestination;
            }
        }

        return null;
    }

    @Override
    public String toText(Object val) {
        // The text form is the item's destination code, or "" for null.
        return getItemKey((OrderDestination) val);
    }

    /**
     * Returns the value that will be used as a key for the primary flag.
     *
     * @param order is an instance of the order definition, cannot be <code>null</code>.
     * @return the data.
     */
    public Object extractPrimaryValue(Order order) {
        return null;
    }

    /**
     * Indicates if the primary flag is enabled.
     *
     * @return <code>true</code> if the primary flag is enabled or <code>false</code>
     * otherwise.
     */
    public boolean isPrimaryChecked() {
        // A null flag falls back to the false default passed to Logger.toBoolean.
        return Logger.toBoolean(primaryFlag, false);
    }

    /**
     * Returns a value that is an identifier for an item in the available range of
     * items. Needed when looking for the current item being selected.
     *
     * @param item is an item to extract a key from.
     * @return the value.
     */
    public String getItemKey(OrderDestination item) {
        return item != null ? item.getDestination().getCode() : "";
    }

    /**
     * Returns the list token that is associated with the leading order parameter.
     *
     * @param order is an instance of the order definition, cannot be <code>null</code>.
     * @return the data.
     */
    public Object extractOrderValue(Order order) {
        return order.timeInForce();
    }

    /**
     * Determines if the limit item is going to be added to the available range.
     *
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean shouldShowLimitItem() {
        return false;
    }

    @Override
    public int getMaxHeight() {
        return ViewIds.tif_dropdown_list;
    }

    /**
     * Returns the value that will be used as a key for the secondary flag.
     *
     * @param order is an instance of the order definition, cannot be <code>null</code>.
     * @return the data.
     */
    public Object extractSecondaryValue(Order order) {
        return null;
    }

    /**
     * Indicates if the secondary flag is enabled.
     *
     * @return <code>true</code> if the secondary flag is enabled or <code>false</code>
     * otherwise.
     */
    public boolean isSecondaryChecked() {
        return Logger.toBoolean(secondaryFlag, false);
    }

    /**
     * Indicates if the primary view is locked.
     *
     * @return <code>true</code> if the primary view is disabled or <code>false</code>
     * otherwise.
     */
    public boolean isPrimaryLocked() {
        return false;
    }

    /**
     * Indicates if the secondary view is locked.
     *
     * @return <code>true</code> if the secondary view is disabled or <code>false</code>
     * otherwise.
     */
    public boolean isSecondaryLocked() {
        return false;
    }

    /**
     * Determines if the secondary item is going to be added to the available range.
     *
     * @return <code>true</code> or <code>false</code>.
     */
    public boolean shouldShowSecondaryItem() {
        return false;
    }

    /**
     * Some items may be marked explicitly as non-selectable.
     *
     * @param item is the item to check.
     * @return <code>true</code> or <code>false</code>
     */
    public boolean isItemSelectable(OrderDestination item) {
        // Items whose destination is TimeInForce.NONE are never selectable, nor is null, even when
        // the base class would accept them.
        return super.isSelectable(item) && item != null && !StringUtils.objectsEqual(item.getDestination(), TimeInForce.NONE);
    }

    /**
     * Updates the current set of items.
     */
    @Override
    public void refresh() {
        // Reconciles both extra entries with the current show rules.
        refreshLimitItem();
        refreshMarketItem();
    }

    /**
     * Updates the primary flag state.
     *
     * @param b is the flag's value.
     */
    public void setPrimaryFlag(Boolean b) {
        primaryFlag = b;
        // Each flag change refreshes the drop-down, so the toggle rows show the new state.
        refreshDropDown();
    }

    /**
     * Updates the secondary flag state.
     *
     * @param flag is a secondary flag value.
     */
    public void setSecondaryFlag(Boolean flag) {
        secondaryFlag = flag;
        refreshDropDown();
    }

    /**
     * Reads the primary flag from the order.
     */
    public final void applyPrimaryValue(Order order) {
        Object value = extractPrimaryValue(order);
        // Boolean values are used directly, and strings go through Boolean.parseBoolean, so "TRUE"
        // gives true and any other text gives false. Any other type, or null, clears the flag to
        // null.
        if (value instanceof Boolean) {
            setPrimaryFlag((Boolean) value);
        } else if (value instanceof String) {
            setPrimaryFlag(Boolean.parseBoolean((String) value));
        } else {
            setPrimaryFlag(null);
        }
    }

    /**
     * Reads the secondary flag from the order.
     */
    public final void applySecondaryValue(Order order) {
        Object value = extractSecondaryValue(order);
        if (value instanceof Boolean) {
            setSecondaryFlag((Boolean) value);
        } else if (value instanceof String) {
            setSecondaryFlag(Boolean.parseBoolean((String) value));
        } else {
            setSecondaryFlag(null);
        }
    }

    /**
     * Inserts or removes the limit item if necessary.
     */
    public final void refreshLimitItem() {
        // True when the adapter already holds the limit entry, found by its position.
        boolean isTImeInForceItemAvailable = getDropDownAdapter().getPosition(limitItem) > -1;
        boolean itemRequired = shouldShowLimitItem();

        updateItemPresence(limitItem, itemRequired, isTImeInForceItemAvailable);
    }

    /**
     * Inserts or removes the secondary item if necessary.
     */
    public final void refreshMarketItem() {
        // Despite its name, this holds whether the market entry is already in the adapter, and is
        // passed as the present argument.
        boolean shouldBeRemoved = getDropDownAdapter().getPosition(marketItem) > -1;
        boolean shouldBePresent = shouldShowSecondaryItem();

        updateItemPresence(marketItem, shouldBePresent, shouldBeRemoved);
    }

    public final void updateItemPresence(OrderDestination item, boolean required, boolean present) {
        // Four cases: an entry that is needed but missing is added and the list is re-sorted by
        // OrderDestination.byPriority; an entry that is present but not needed is removed; both of
        // these reapply state. When the entry already matches the need, only the drop-down is
        // refreshed.
        if (required && !present) {
            getDropDownAdapter().add(item);
            getDropDownAdapter().sort(OrderDestination.byPriority);
            applyState();
        } else if (!required && present) {
            getDropDownAdapter().remove(item);
            applyState();
        }
        refreshDropDown();
    }

    /**
     * Exposes the editor's lock and checked states to the adapter, which reads them through the
     * presenter's host.
     */
    public class TimeInForceViewState extends DropDownCallbacks {
        public TimeInForceViewState(OrderFlags flags) {
            super(flags);
        }

        public boolean isPrimaryLocked() {
            return TimeInForceEditor.this.isPrimaryLocked();
        }

        public boolean isSecondaryLocked() {
            return TimeInForceEditor.this.isSecondaryLocked();
        }

        public boolean isPrimaryChecked() {
            return TimeInForceEditor.this.isPrimaryChecked();
        }

        public boolean isSecondaryChecked() {
            return TimeInForceEditor.this.isSecondaryChecked();
        }
    }

    public class TimeInForcePresenter extends DropDownController {
        public TimeInForcePresenter(DropDownCallbacks view) {
            super(view);
        }

        @Override
        public void attachToView() {
            super.attachToView();
            // The toggle and crypto rows become clickable as soon as the presenter attaches.
            setInteractive(true);
        }

        @Override
        public void updateViewText() {
            // Nothing is updated, not even the rows or the onTextUpdated hook, when the host has
            // no text view.
            TextView text = getHost().getTextView();
            if (text != null) {
                OrderDestination orderDestination = (OrderDestination) getSelectedValue();
                String itemText = getHost().formatItem(orderDestination);
                text.setText(itemText);
                // The same formatted text goes to the host's text view and to the editor's own
                // text view.
                TimeInForceEditor.this.getTextView().setText(itemText);

                updatePrimaryRow();
                updateSecondaryRow();
                updateCryptoInfoRow();
                TimeInForceEditor.this.onTextUpdated();
            }
        }

        public final void updateCryptoInfoRow() {
            if (cryptoInfoView != null) {
                OrderDestination tif = (OrderDestination) TimeInForceEditor.this.getCurrentValue();
                // The crypto info row is shown only for the PAX time in force, and a debounced
                // click is bound at the same time; for any other value it is hidden, and its
                // listener is left as it was.
                if (tif != null && TimeInForce.PAX.equals(tif.getDestination())) {
                    cryptoInfoView.setVisibility(View.VISIBLE);
                    UserSettings.setDebouncedClick(cryptoInfoView, UserSettings.CLICK_INTERVAL, TimeInForceEditor::onCryptoInfoClick);
                } else {
                    cryptoInfoView.setVisibility(View.GONE);
                }
            }
        }

        public final void updateSecondaryRow() {
            if (secondaryRowView != null) {
                // The secondary row shows only when all of these hold: the editor is shown, the
                // secondary entry is wanted, the flag is non-null, and the flag is true. Otherwise
                // it is hidden.
                if (TimeInForceEditor.this.isShown() && TimeInForceEditor.this.shouldShowSecondaryItem() && (secondaryFlag != null)) {
                    BaseUIUtil.setVisibleOrGone(secondaryRowView, TimeInForceEditor.this.isSecondaryChecked());
                } else {
                    secondaryRowView.setVisibility(View.GONE);
                }
            }
        }

        public final void updatePrimaryRow() {
            if (primaryRowView != null) {
                // Same rule as the secondary row, using the limit entry and primary flag.
                if (TimeInForceEditor.this.isShown() && TimeInForceEditor.this.shouldShowLimitItem() && (primaryFlag != null)) {
                    BaseUIUtil.setVisibleOrGone(primaryRowView, TimeInForceEditor.this.isPrimaryChecked());
                } else {
                    primaryRowView.setVisibility(View.GONE);
                }
            }
        }

        public final void notifyOrderChanged() {
            OrderEntryFieldBase2.ValueChangeListener lst = TimeInForceEditor.this.getListener();

            OrderDestination currentValue = (OrderDestination) TimeInForceEditor.this.getCurrentValue();
            // An extended listener gets the current value as both of its value arguments. Any
            // other listener gets onValueChanged, so a listener has to be set.
            if (lst instanceof OrderEntryFieldBase2.ExtendedValueChangeListener) {
                ((OrderEntryFieldBase2.ExtendedValueChangeListener) lst).onValueChangedWithSource(TimeInForceEditor.this, currentValue, currentValue);
            } else {
                lst.onValueChanged(TimeInForceEditor.this, currentValue);
            }
            // Refreshing the text also refreshes the toggle and crypto rows after the change.
            updateViewText();
        }

        public void applyItem(OrderDestination item) {
            super.setSelectedValue(item);

            // After each selection the presence of both extra entries is checked again against the
            // show rules.
            refreshLimitItemOf(TimeInForceEditor.this);
            refreshMarketItemOf(TimeInForceEditor.this);
        }

        @Override
        public void setClickBlocked(boolean blocked) {
            super.setClickBlocked(blocked);
            // Blocking clicks also removes the row listeners, and unblocking restores them.
            setInteractive(!blocked);
        }

        public final void setInteractive(boolean val) {
            // Does nothing unless all three row views were found in onInit.
            if ((primaryRowView != null) && (secondaryRowView != null) && (cryptoInfoView != null)) {
                if (val) {
                    setClickListener(primaryRowView);
                    setClickListener(secondaryRowView);
                    // The crypto info click is bound only if the current value is PAX.
                    bindCryptoInfoItem(TimeInForceEditor.this, (OrderDestination) TimeInForceEditor.this.getCurrentValue());
                } else {
                    primaryRowView.setOnClickListener(null);
                    secondaryRowView.setOnClickListener(null);
                    cryptoInfoView.setOnClickListener(null);
                }
            }
        }

        public void onPrimaryChecked(boolean val) {
            // A toggle marks the field dirty, updates the flag (which refreshes the drop-down),
            // then notifies the listener and refreshes the text and rows.
            TimeInForceEditor.this.setDirty(true);
            TimeInForceEditor.this.setPrimaryFlag(val);
            notifyOrderChanged();
        }

        public void onSecondaryChecked(boolean val) {
            TimeInForceEditor.this.setDirty(true);
            TimeInForceEditor.this.setSecondaryFlag(val);
            notifyOrderChanged();
        }

        @Override
        public void setSelectedValue(Object value) {
            // Every selection goes through applyItem, so the extra entries are reconciled on every
            // selection.
            OrderDestination orderDestination = (OrderDestination) value;
            applyItem(orderDestination);
        }
    }

    /**
     * Factory method to create controller.
     */
    @Override
    public OrderTypeDropDownPresenter createDropDownHolder(DropDownCallbacks view) {
        return new TimeInForcePresenter(view);
    }

    public TimeInForceAdapter getDropDownAdapter() {
        // Cast assumes the adapter came from createAdapter, which always builds a
        // TimeInForceAdapter.
        return (TimeInForceAdapter) super.getAdapter();
    }

    @Override
    public boolean isSelectable(Object resId) {
        return isItemSelectable((OrderDestination) resId);
    }

    /**
     * Returns the value that will be associated with a specific item.
     *
     * @param order is the item key.
     * @return the value.
     */
    @Override
    public OrderDestination resolveItem(String order) {
        // Any key resolves to the empty item here.
        return OrderDestination.empty();
    }

    public final void bindCryptoInfoClick(OrderDestination item) {
        // Same PAX rule as updateCryptoInfoRow; cryptoInfoView has to be non-null, and
        // setInteractive checks that before calling this.
        if (item != null && TimeInForce.PAX.equals(item.getDestination())) {
            UserSettings.setDebouncedClick(cryptoInfoView, UserSettings.CLICK_INTERVAL, TimeInForceEditor::onCryptoInfoClick);
        } else {
            cryptoInfoView.setOnClickListener(null);
        }
    }

    public static class TimeInForceAdapter extends OrderTypeDropDownPresenter.DropDownAdapter {
        public TimeInForceAdapter(Activity context, int consumerResId, List<OrderDestination> items, OrderTypeDropDownPresenter controller) {
            super(context, consumerResId, items, controller);
        }

        /**
         * Returns true for every touch on a toggle row, so the row view consumes its own touch
         * events.
         */
        public static final View.OnTouchListener touchConsumer = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        };

        @Override
        public float measureRow(TextPaint r, int rowId) {
            int rowType = getItemViewType(rowId);

            if (rowType == DropDownRowType.TIF_ORTH.id() || rowType == DropDownRowType.TIF_USE_ALGO.id()) {
                // Toggle rows get a fixed width of 200 dp, rounded to the nearest pixel: at
                // density 2.0 that is 200 × 2.0 + 0.5 = 400.5, cast to 400.
                return (int) (getContext().getResources().getDisplayMetrics().density * 200.0F + 0.5F);
            } else {
                return super.measureRow(r, rowId);
            }
        }

        @Override
        public View getView(int rowId, View recycled, ViewGroup parent) {
            final int rowType = getItemViewType(rowId);
            if (rowType == DropDownRowType.TIF_ORTH.id()) {
                View view = recycled;
                // A recycled view is reused as is, and a new toggle row is inflated only when none
                // is passed in.
                if (view == null) {
                    view = getInflater().inflate(LayoutIds.tif_toggle_row, null);
                }

                ImageView imageView = view.findViewById(ViewIds.tif_icon);
                imageView.setImageDrawable(ResourceStrings.getDrawable(DrawableIds.ic_tif_orth));

                View infoView = view.findViewById(ViewIds.tif_info_btn);
                infoView.setVisibility(View.GONE);

                TextView title = view.findViewById(ViewIds.tif_title);
                title.setText(StringIds.tif_orth_title);

                SwitchCompat choice = view.findViewById(ViewIds.tif_toggle);
                final TimeInForcePresenter presenter = (TimeInForcePresenter) getPresenter();
                TimeInForceViewState viewState = (TimeInForceViewState) presenter.getHost();
                // The old listener is removed before setChecked, so restoring the state on a
                // recycled row does not fire onPrimaryChecked.
                choice.setOnCheckedChangeListener(null);
                choice.setChecked(viewState.isPrimaryChecked());
                choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        presenter.onPrimaryChecked(isChecked);
                    }
                });
                // A locked primary state disables the switch but still shows its checked state.
                choice.setEnabled(!viewState.isPrimaryLocked());
                view.setOnTouchListener(touchConsumer);

                return view;
            } else if (rowType == DropDownRowType.TIF_USE_ALGO.id()) {
                View view = recycled;
                if (view == null) {
                    view = getInflater().inflate(LayoutIds.tif_toggle_row, null);
                }

                ImageView imageView = view.findViewById(ViewIds.tif_icon);
                imageView.setImageDrawable(ResourceStrings.getDrawable(DrawableIds.ic_tif_algo));
                // The algo icon is tinted from the theme attribute; the limit row's icon is left
                // untinted.
                imageView.setImageTintList(ColorStateList.valueOf(BaseUIUtil.getViewThemeColor(imageView, AttrIds.tif_icon_tint)));

                View infoView = view.findViewById(ViewIds.tif_info_btn);
                infoView.setVisibility(View.VISIBLE);
                // Only the algo row shows an info button; it requests the algo info link.
                infoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLinksButtonClick(TimeInForceAdapter.this);
                    }
                });

                TextView title = view.findViewById(ViewIds.tif_title);
                title.setText(StringIds.tif_use_algo_title);

                SwitchCompat choice = view.findViewById(ViewIds.tif_toggle);
                final TimeInForcePresenter presenter = (TimeInForcePresenter) getPresenter();
                TimeInForceViewState viewState = (TimeInForceViewState) presenter.getHost();
                // Same clear, set, then listen order as the primary row, here for the secondary
                // flag.
                choice.setOnCheckedChangeListener(null);
                choice.setChecked(viewState.isSecondaryChecked());
                choice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        presenter.onSecondaryChecked(isChecked);
                    }
                });
                choice.setEnabled(!viewState.isSecondaryLocked());
                view.setOnTouchListener(touchConsumer);

                return view;
            } else {
                OrderDestination itm = (OrderDestination) getItem(rowId);
                // Ordinary rows use the host's formatting, the same as the field text.
                String val = super.getPresenter().getHost().formatItem(itm);

                View view = recycled;
                if (view == null) {
                    view = getInflater().inflate(LayoutIds.tif_dropdown_row, null);
                }

                TextView label = view.findViewById(ViewIds.dropdown_text);
                label.setText(val);

                // The info button appears only on the PAX row; for other rows it is hidden and its
                // listener cleared, because recycled views may carry an old one.
                boolean isCryptoItem = itm != null && TimeInForce.PAX.equals(itm.getDestination());
                View infoView = view.findViewById(ViewIds.dropdown_info_btn);
                if (isCryptoItem) {
                    infoView.setVisibility(View.VISIBLE);
                    UserSettings.setDebouncedClick(infoView, UserSettings.CLICK_INTERVAL, x -> onCryptoInfoClick(x));
                } else {
                    infoView.setVisibility(View.GONE);
                    infoView.setOnClickListener(null);
                }

                // The final true argument is passed to highlightRow for every ordinary row.
                highlightRow(rowId, view, true);

                return view;
            }
        }


        private static void onCryptoInfoClick(View view) {
            // Delegates to the editor's static info display.
            openCryptoBuyLimitInfo();
        }

        public static void onLinksButtonClick(TimeInForceAdapter timeInForceAdapter) {
            timeInForceAdapter.showLinks();
        }

        public final void showLinks() {
            ActiveSession s = ServiceLocator.getAppState().getAppConfig();
            // Link requests need the app config to be an ActionHelper; if it is not, nothing
            // happens.
            if (s instanceof ActionHelper) {
                final ActionHelper actionHelper = (ActionHelper) s;
                actionHelper.requestLink(DepositDestination.ALGO_INFO, LinksUtils.getLinkParams(), new LinksUtils.LinkCallback() {
                    @Override
                    public void onResult(Object url) {
                        // The callback result is cast to String and opened as a URL.
                        handleUrl((String) url);
                    }

                    public void handleUrl(String url) {
                        actionHelper.openUrl(url, true, null);
                    }
                });
            }
        }
    }

    public static void bindCryptoInfoItem(TimeInForceEditor editor, OrderDestination item) {
        // Static delegates let the inner presenter and adapter classes call the editor's instance
        // methods.
        editor.bindCryptoInfoClick(item);
    }

    public static void refreshMarketItemOf(TimeInForceEditor editor) {
        editor.refreshMarketItem();
    }

    public static void refreshLimitItemOf(TimeInForceEditor editor) {
        editor.refreshLimitItem();
    }

    public static void onCryptoInfoClick(View view) {
        showCryptoBuyLimitInfo();
    }


    public static void openCryptoBuyLimitInfo() {
        showCryptoBuyLimitInfo();
    }

    public static void showCryptoBuyLimitInfo() {
        // Calls UserSettings.showInfoOnce with this key and 0 as the resource argument.
        UserSettings.showInfoOnce("crypto_buy_limit_info", 0);
    }

    public static Boolean getPrimaryFlag(TimeInForceEditor editor) {
        // Static getters return the editor's current flag and row view fields directly.
        return editor.primaryFlag;
    }

    public static View getPrimaryRowView(TimeInForceEditor editor) {
        return editor.primaryRowView;
    }

    public static Boolean getSecondaryFlag(TimeInForceEditor editor) {
        return editor.secondaryFlag;
    }

    public static View getSecondaryRowView(TimeInForceEditor editor) {
        return editor.secondaryRowView;
    }

    public static View getCryptoInfoView(TimeInForceEditor editor) {
        return editor.cryptoInfoView;
    }

}
