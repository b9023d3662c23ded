/*
 * Base for order-entry fields whose value is picked from a drop-down list. The delegate built in
 * the super constructor creates the callbacks and the presenter. initView then copies the supplied
 * items into entries and builds the adapter. Values set from code pass through setValue and
 * onValueSet into the presenter's selection, while user picks come back through
 * DropDownController.onSelectionChanged. The inherited entries list holds every item, but the
 * adapter holds only those the filter accepts plus any pending item, so the validity and
 * single-item checks read the adapter. setEditingMode chooses between the drop-down and a fixed
 * entry text, and most changes recompute it.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import atws.shared.util.BaseUIUtil;

import app.ids.LayoutIds;
import app.ids.LayoutIds2;
import resources.ResourceStrings;
import common.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import orders.OrderRules;
import orders.OrderRulesResponse;

import utils.Logger;
import utils.ContractPredicate;
import utils.ListDiffUtils;

/**
 * Order entry field which allows to select an item from dropdown menu.
 */
public abstract class DropDownOrderField extends OrderEntryFieldBase2 {

    public static final int normalColor = ResourceStrings.getColor(LayoutIds.viewUV1);
    public static final int disabledColor = ResourceStrings.getColor(LayoutIds.viewLe0);
    /**
     * Offsets returned by DropDownCallbacks.getAnchorRect; popupPaddingOffset, returned by
     * getPopupBounds, differs only in a left edge of -60 instead of -20.
     */
    public static final Rect popupPadding = new Rect(-20, -20, 20, 20);
    public static final Rect popupPaddingOffset = new Rect(-60, -20, 20, 20);

    /**
     * Source list written by setAllItems and read by getSourceItems; it is separate from the
     * inherited entries list that replaceItems and the adapter use.
     */
    public final List items = new ArrayList<>();
    public ArrayAdapter adapter;
    public OrderTypeDropDownPresenter dropDownHolder;
    public final TextView hintView;
    /**
     * Last value applied by onValueSet or by an updateItems rebuild.
     */
    public Object selectedItem;
    /**
     * Extra item appended to the adapter after each rebuild by addPendingItem; it is set once
     * through setPendingItem and reset by clearPending.
     */
    public Object pendingItem;
    /**
     * When non-null, updateItems adds only the entries it accepts to the adapter, and it never
     * skips the rebuild.
     */
    public ContractPredicate filter;

    public DropDownOrderField(OrderParamHost host, List entries,
                                        View parentView,
                                        int valueId,
                                        int entryId,
                                        int hintId,
                                        ValueChangeListener valueListener) {
        super(new OrderEntryViewBuilder().activity(host.getActivity())
                .fields(entries)
                .parentView(parentView)
                .valueId(valueId)
                .entryId(entryId)
                .listener(valueListener)
                .host(host)
        );
        // A hintId of Integer.MAX_VALUE means no hint view; hintView then stays null and
        // setEditingMode skips it.
        hintView = hintId != Integer.MAX_VALUE ? (TextView) parentView.findViewById(hintId) : null;
        // dropDownHolder must already be set here by createEditor. It has no field initializer,
        // so a value assigned while the super constructor runs is not overwritten.
        dropDownHolder.attachToView();
    }

    @Override
    public OrderFlags createDelegate(final OrderEntryViewBuilder builder) {
        // Overrides createEditor so the presenter handed to OrderFlags is also stored in
        // dropDownHolder; the callbacks wrap this delegate.
        return new OrderFlags(this, builder) {
            @Override
            public OrderDialogController createEditor() {
                DropDownCallbacks callbacks = createCallbacks(this);
                dropDownHolder = createDropDownHolder(callbacks);
                return dropDownHolder;
            }
        };
    }

    /**
     * Factory hooks called while the super constructor is still running, so overrides cannot rely
     * on subclass fields being initialised yet.
     */
    public OrderTypeDropDownPresenter createDropDownHolder(DropDownCallbacks callbacks) {
        return new DropDownController(callbacks);
    }

    public DropDownCallbacks createCallbacks(OrderFlags delegate) {
        return new DropDownCallbacks(delegate);
    }

    /**
     * Builds the adapter over the given values with the shared drop-down item layout and the
     * presenter as holder.
     */
    public OrderTypeDropDownPresenter.DropDownAdapter createAdapter(Activity activity, List values, OrderTypeDropDownPresenter holder) {
        int layout = LayoutIds2.dropDownItem;
        return new OrderTypeDropDownPresenter.DropDownAdapter(activity, layout, values, holder);
    }

    /**
     * Maps a key to an item; the presenter reaches it through DropDownCallbacks.getDefaultItem.
     */
    public abstract Object resolveItem(String key);

    @Override
    public void initView(Activity activity, List allFields) {
        // Order matters here: entries are filled first, then the adapter is built from a fresh
        // copy of allFields. The adapter must exist before the selection is set, because
        // isValidValue and hasSingleItem read it. With no current value, the first item is
        // selected.
        super.initView(activity, allFields);
        replaceItems(allFields);
        adapter = createAdapter(activity, new ArrayList<>(allFields), dropDownHolder);
        Object value = getCurrentValue();
        if (value != null) {
            dropDownHolder.setSelectedValue(value);
        } else {
            dropDownHolder.selectItem(0);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Redraws the adapter's rows and bolds the hint view while the field is highlighted.
        adapter.notifyDataSetChanged();
        BaseUIUtil.setBoldStyle(hintView, isHighlighted());
    }

    public List getItems() {
        // Returns the inherited entries list, not the items field.
        return entries;
    }

    public List getSourceItems() {
        return items;
    }

    public void setAllItems(List allItems) {
        // The list is cleared first, so null or empty input leaves items empty.
        items.clear();
        if (!Logger.isNullOrEmpty(allItems)) {
            items.addAll(allItems);
        }
    }

    public ContractPredicate getFilter() {
        return filter;
    }

    public void setFilter(ContractPredicate filter) {
        this.filter = filter;
    }

    @Override
    public void applyState() {
        super.applyState();
        // Fixed-text mode is used when the field is read-only or disabled. It is also used when
        // the current value is in the adapter, the adapter holds at most one item and isEditable
        // is false, so a single valid choice shows as plain text.
        setEditingMode(isReadOnly() || !isEnabled() || (isValidValue(getCurrentValue()) && hasSingleItem() && !isEditable()));
    }

    public boolean isEditable() {
        // Subclasses return true to keep the drop-down usable even when only one valid item
        // exists.
        return false;
    }

    @Override
    public void refresh() {
        super.refresh();
        resetDropDown();
    }

    @Override
    public boolean isValidValue(Object value) {
        // Valid means present in the adapter, so an entry rejected by the filter is invalid while
        // the pending item is valid.
        return adapter.getPosition(value) >= 0;
    }

    public boolean isSelectable(Object value) {
        // True for a non-null value that entries lacks; setValue then appends it.
        return value != null && !containsItem(value);
    }

    @Override
    public void setValue(Object value) {
        // An unknown value is added to a copy of the entries and rebuilt through updateItems
        // before the base setValue runs. That way the adapter already contains it, unless the
        // filter rejects it.
        if (isSelectable(value)) {
            List all = new ArrayList<>(getItems());
            all.add(value);
            updateItems(all);
        }
        super.setValue(value);
        // Unlike applyState, this check ignores isEnabled and isEditable.
        setEditingMode(isReadOnly() || (isValidValue(value) && hasSingleItem()));
    }

    public void selectValue(Object value) {
        // Read before setValue changes it, so the listener receives the previous value as
        // oldValue.
        Object currentValue = getValue();
        setValue(value);
        // Notifies the listener with the previously stored raw value only when it differs from the
        // requested value.
        if (!StringUtils.areEqual(value, currentValue)) {
            onItemSelected(currentValue, value);
        }
    }

    @Override
    public void onValueSet(Object value) {
        // Compares the presenter's position with the adapter position of the new value, and null
        // maps to -1. The presenter re-selects only when the position changes and the new position
        // is real or an empty selection is allowed; otherwise only its stored value and text are
        // refreshed. Example: a value at index 2 while index 0 is shown selects 2, but a value
        // missing from the adapter with allowsNoSelection false only updates the label.
        int pos = dropDownHolder.getSelectedPosition();
        selectedItem = value;
        int newPos = adapter.getPosition(value);
        if (value == null) {
            newPos = -1;
        }
        if (newPos != pos && (newPos != -1 || allowsNoSelection())) {
            dropDownHolder.selectItem(newPos);
        } else {
            dropDownHolder.setSelectedValue(selectedItem);
            dropDownHolder.updateViewText();
        }
        applyState();
    }

    /** The user is about to pick: from now on the field's edits count. */
    public void onBeforeUserInput() {
        setLoaded(true);
    }

    /** The fixed text shown in place of the drop-down (the builder's entry view). */
    public TextView getEntryTextView() {
        return (TextView) getContentView().findViewById(getDelegate().builder.entryId);
    }

    public boolean allowsNoSelection() {
        // default implementation
        return true;
    }

    // updates dropdown to the current value
    public void syncSelection() {
        // Uses the same fallback as initView: index 0 when there is no current value.
        if (getCurrentValue() != null) {
            dropDownHolder.setSelectedValue(getCurrentValue());
        } else {
            dropDownHolder.selectItem(0);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // An inactive field always shows as fixed text.
        setEditingMode(isReadOnly() || !isEnabled() || !active || (isValidValue(getCurrentValue()) && hasSingleItem()));
    }

    @Override
    public void setFieldEnabled(boolean enabled) {
        super.setFieldEnabled(enabled);
        if (enabled) {
            // Re-applies the presenter's current position once the field is enabled again.
            resetDropDown();
        }
    }

    public final void removePending() {
        // The adapter stays null until initView runs.
        if (adapter != null) {
            adapter.remove(pendingItem);
        }
    }

    /**
     * Hook that updateItems calls when a rebuild moves the selection to the first item.
     */
    public void onSelectionChanged(Object oldValue, Object newValue) {
        //default implementation
    }

    public void updateItems(final List all) {
        // Skips the rebuild when no filter is set and the new list matches entries under
        // getComparator; with a filter set, the rebuild always runs.
        if (getFilter() == null && ListDiffUtils.isSame(all, getItems(), getComparator())) {
            return;
        }

        // update items immediately
        new Runnable() {
            @Override
            public void run() {
                replaceItems(all);

                // Read from the presenter before the adapter is cleared, so the old choice can be
                // matched among the new entries.
                Object savedValue = dropDownHolder.getSelectedValue();

                // Change notification stays off during the refill; the notifyDataSetChanged call
                // at the end fires it once and turns automatic notification back on.
                adapter.setNotifyOnChange(false);
                adapter.clear();
                boolean found = false;

                // If the list passed in was empty, replaceItems kept the old entries. An empty
                // entries list leaves the adapter holding only the pending item.
                if (entries != null && !entries.isEmpty()) {
                    for (Object item : entries) {
                        if (filter == null || filter.accept(item)) {
                            adapter.add(item);

                            // The first accepted entry equal to the saved value becomes the raw
                            // value; later equal entries are still added but not matched again.
                            if (!found && StringUtils.areEqual(savedValue, item)) {
                                found = true;
                                setRawValue(item);
                            }
                        }
                    }

                    // Example: with saved value B and entries A, B, C all accepted, B stays
                    // selected at position 1. If B is gone, A is selected and
                    // onSelectionChanged(old, A) fires. If the filter rejects everything,
                    // selectedItem becomes null.
                    if (allowsNoSelection()) {
                        if (found && savedValue != null) {
                            // dropdown has old value match - reselect it
                            selectedItem = savedValue;
                            setRawValue(selectedItem);
                            dropDownHolder.selectItem(adapter.getPosition(selectedItem));
                        } else if (adapter.getCount() > 0) {
                            // keep spinner in synch with selection
                            final Object oldItem = selectedItem;
                            selectedItem = adapter.getItem(0);
                            setRawValue(selectedItem);
                            dropDownHolder.selectItem(0);
                            onSelectionChanged(oldItem, selectedItem);
                        } else {
                            selectedItem = null;
                        }
                    }
                }
                // Added after the filtered entries, so the pending item bypasses the filter and
                // comes last.
                addPendingItem();
                applyState();
                adapter.notifyDataSetChanged();
            }
        }.run();
    }

    /**
     * Comparator for checking if items of list are different. It is needed to avoid unnecessary update in {@link #updateItems(List)}
     *
     * @return null if no comparator is defined
     */
    public Comparator getComparator() {
        return null;
    }

    public void replaceItems(List allItems) {
        // Null or empty input leaves entries unchanged.
        if (entries != null && !Logger.isNullOrEmpty(allItems)) {
            entries.clear();
            entries.addAll(allItems);
        }
    }

    /**
     * Intended for subclasses to apply state changes
     */
    public void onItemSelected(Object oldValue, Object newValue) {
        // Listeners implementing ExtendedValueChangeListener also receive the old value, while
        // others get only the new one. After that, a read-only field or a single valid choice
        // switches to fixed text showing toText(newValue).
        final ValueChangeListener listener = getListener();
        if (listener instanceof ExtendedValueChangeListener) {
            ((ExtendedValueChangeListener) listener).onValueChangedWithSource(this, newValue, oldValue);
        } else {
            listener.onValueChanged(this, newValue);
        }
        if (isReadOnly() || (hasSingleItem() && isValidValue(newValue))) {
            getEntryTextView().setText(toText(newValue));
            setEditingMode(true);
        }
    }

    public void setEditingMode(boolean isEdit) {
        // Passing true shows the entry text view, hides the drop-down text view, blocks clicks on
        // the presenter and hides the hint; false does the reverse.
        getTextView().setVisibility(isEdit ? View.GONE : View.VISIBLE);
        getEntryTextView().setVisibility(isEdit ? View.VISIBLE : View.GONE);
        if (dropDownHolder != null) {
          dropDownHolder.setClickBlocked(isEdit);
        }
        if (hintView != null) {
            BaseUIUtil.setVisibleOrGoneAll(!isEdit, hintView);
        }
    }

    public boolean containsItem(Object item) {
        return entries.contains(item);
    }

    public void setPendingItem(Object item) {
        // Only the first call takes effect until clearPending resets the item. addPendingItem
        // reads the adapter, so initView must have run.
        if (pendingItem == null) {
            pendingItem = item;
            addPendingItem();
        }
    }

    public void addPendingItem() {
        // The position check keeps the pending item from being added twice across rebuilds.
        if (pendingItem != null && adapter.getPosition(pendingItem) < 0) {
            adapter.add(pendingItem);
        }
    }

    public boolean hasSingleItem() {
        // Also true for an empty adapter, and the pending item counts toward the total.
        return adapter.getCount() <= 1;
    }

    // resets current selection in dropdown
    public void resetDropDown() {
        dropDownHolder.selectItem(dropDownHolder.getSelectedPosition());
    }

    public void clearPending() {
        // Removes the item from the adapter before forgetting it; in the reverse order,
        // removePending would try to remove null.
        removePending();
        pendingItem = null;
    }

    @Override
    public Object getCurrentValue() {
        // The presenter's selection wins. Only a read-only field falls back to the stored value
        // when nothing is selected, so an editable field with no selection returns null.
        Object value = dropDownHolder.getSelectedValue();
        Object currentValue = getValue();
        if (isReadOnly() && value == null) {
            value = currentValue;
        }
        return value;
    }

    public ArrayAdapter getAdapter() {
        return adapter;
    }

    public OrderTypeDropDownPresenter getDropDownHolder() {
        return dropDownHolder;
    }

    public void refreshDropDown() {
        OrderTypeDropDownPresenter holder = getDropDownHolder();
        // Tolerates a presenter that has not been created.
        if (holder != null) {
            holder.updateViewText();
        }
    }

    public String getPresetName() {
        // The default logs an error through unsupportedAction and returns an empty label; the open
        // methods and onDropDownModeChanged below only log.
        unsupportedAction("getOrderPresetName");
        return "";
    }

    public void openPresetEditor() {
        unsupportedAction("openPresetEditor");
    }

    public void openDecisionMakerEditor() {
        unsupportedAction("openDecisionMakerEditor");
    }

    public void openIBotActivity() {
        unsupportedAction("openIBotActivity");
    }

    @Override
    public String getHelpText() {
        // Help text from the order rules takes precedence; a null response, null rules or empty
        // text falls back to the base help text.
        OrderRulesResponse response = getOrderRules();
        OrderRules rules = response != null ? response.getRules() : null;
        String helpText = rules != null ? rules.getHelpText() : null;
        return StringUtils.isNotEmpty(helpText) ? helpText : super.getHelpText();
    }

    public void onDropDownModeChanged(BaseOrderEntryDataHolder.OrderTypeDropDownMode dropDownMode) {
        unsupportedAction("changeOrderTypeDropDownMode");
    }

    public final void unsupportedAction(String action) {
        // Logs, for example, "openPresetEditor isn't supported by" followed by the runtime class
        // name, and does nothing else.
        Logger.logError(String.format("%s isn't supported by %s", action, getClass().getName()));
    }

    /**
     * Bridge between the presenter and the outer field: each callback forwards to the field, so
     * the presenter reads items, text and popup geometry from it. getTextView returns the hint
     * view, while getTargetView returns the field's own text view.
     */
    public class DropDownCallbacks extends OrderFlags.FieldHolderBase implements OrderTypeDropDownPresenter.DropDownView {

        public DropDownCallbacks(OrderFlags entry) {
            super(entry);
        }

        @Override
        public void setOrderTypeMode(BaseOrderEntryDataHolder.OrderTypeDropDownMode dropDownMode) {
            DropDownOrderField.this.onDropDownModeChanged(dropDownMode);
        }

        @Override
        public float measureItem(TextPaint textPaint, Object item) {
            // Width of the item's display text for the given paint, as produced by toText.
            return textPaint.measureText(toText(item));
        }

        @Override
        public boolean isShowingDropDown() {
            return DropDownOrderField.this.isHighlighted();
        }

        @Override
        public ViewGroup getParentView() {
            return DropDownOrderField.this.getOwner().getParentView();
        }

        @Override
        public String getSelectedLabel() {
            return DropDownOrderField.this.getPresetName();
        }

        @Override
        public View getTargetView() {
            return DropDownOrderField.this.getTextView();
        }

        @Override
        public TextView getTextView() {
            return hintView;
        }

        @Override
        public Activity getActivity() {
            return DropDownOrderField.this.getOwner().getActivity();
        }

        @Override
        public ArrayAdapter getAdapter() {
            return adapter;
        }

        @Override
        public String formatItem(Object item) {
            return DropDownOrderField.this.toText(item);
        }

        @Override
        public Rect getAnchorRect() {
            return popupPadding;
        }

        @Override
        public Rect getPopupBounds() {
            return popupPaddingOffset;
        }

        @Override
        public Object getDefaultItem(String key) {
            return DropDownOrderField.this.resolveItem(key);
        }

        @Override
        public void onShow() {
            DropDownOrderField.this.openDecisionMakerEditor();
        }

        @Override
        public void onClosed() {
            DropDownOrderField.this.openPresetEditor();
        }

        @Override
        public void onDismiss2() {
            DropDownOrderField.this.openIBotActivity();
        }
    }

    /**
     * Presenter that marks the field loaded before its dialog opens and before it handles a
     * selection, so user choices count as edits.
     */
    public class DropDownController extends OrderTypeDropDownPresenter {
        public DropDownController(DropDownCallbacks callbacks) {
            super(callbacks);
        }

        @Override
        public void createDialog(Activity activity, final View parentView) {
            DropDownOrderField.this.onBeforeUserInput();
            super.createDialog(activity, parentView);
        }

        @Override
        public void onSelectionChanged(Object oldValue, Object newValue) {
            // The loaded flag is set first, then the listener gets the old and new values, then
            // the label is refreshed, and applyState runs last against the new selection.
            DropDownOrderField.this.onBeforeUserInput();
            DropDownOrderField.this.onItemSelected(oldValue, newValue);
            updateViewText();
            DropDownOrderField.this.applyState();
        }
    }
}
