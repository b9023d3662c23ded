package atws.shared.activity.orders;

import common.StringUtils;

import resources.ResourceStrings;

import app.ids.LayoutIds;

import android.app.Activity;
import android.app.Dialog;
import atws.shared.util.BaseUIUtil;
import android.view.View;
import android.widget.TextView;

import control.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import orders.OrderEntryMode;
import orders.OrderRules;
import orders.OrderRulesResponse;
import orders.OrderRulesType;

import utils.TaggedLogger;

/**
 * Base class for order entry fields.
 */
public abstract class OrderEntryFieldBase2 {
    /**
     * Inherited state is shared by subclasses. Most view work is forwarded to viewDelegate, which
     * stays null if createDelegate returns null.
     */
    public final List entries = new ArrayList();
    public OrderParamHost owner;
    public final Record record;
    public String label;
    public boolean required;
    public Object value;
    public ValueChangeListener listener;
    public boolean readOnly;
    public boolean enabled;
    public boolean forceRefresh;
    public OrderFlags viewDelegate;
    public boolean highlighted;
    public Object tag;
    public OrderRulesResponse orderRules;
    public final TaggedLogger logger;
    public boolean dirty;
    public boolean active = true;
    public final Activity activity;
    public boolean loaded;
    public boolean modifyMode;
    public boolean checked;

    /**
     * createDelegate, onInit, initView and getFieldType are overridable and run from this
     * constructor. Subclass field initializers have not run yet, so overrides must not depend on
     * them.
     */
    public OrderEntryFieldBase2(OrderEntryViewBuilder builder) {
        this(builder.getActivity(), builder.getListener(), builder.getOwner());
        OrderFlags delegate = createDelegate(builder);
        // A null delegate leaves the field without a view. Methods that forward to viewDelegate
        // must then not be called.
        if (delegate != null) {
            attach(delegate, builder.getEntries());
        }
    }

    public OrderFlags createDelegate(OrderEntryViewBuilder builder) {
        return new OrderFlags(this, builder);
    }

    public OrderFlags getDelegate() {
        return viewDelegate;
    }

    public OrderEntryFieldBase2(Activity activity, ValueChangeListener listener, OrderParamHost owner) {
        this.activity = activity;
        this.owner = owner;
        // Owners that are not an OrderEntryHost get Record.EMPTY_RECORD.
        this.record = owner instanceof OrderEntryHost ? ((OrderEntryHost) owner).getRecord() : Record.EMPTY_RECORD;
        this.listener = listener;
        logger = new TaggedLogger(getFieldType().getName());
    }

    /**
     * Order matters. The delegate is initialised and wired before onInit, and the view is built
     * last.
     */
    public final void attach(OrderFlags delegate, List path) {
        viewDelegate = delegate;
        viewDelegate.init();
        viewDelegate.initListeners();
        onInit();
        initView(activity, path);
    }

    public View getContentView() {
        return viewDelegate.getContentView();
    }

    public View getFieldView() {
        return viewDelegate.getFieldView();
    }

    public View getContainerView() {
        return viewDelegate.getContainerView();
    }

    public void onInit() {

    }

    public void clearFocus() {
        View view = getFieldView();
        if (view != null) {
            view.clearFocus();
        }
    }

    public void setDisplayText(String text) {
        viewDelegate.setText(text);
    }

    public void updateText(Object value) {
        // A null value is shown as empty text without calling toText.
        setDisplayText(value != null ? toText(value) : "");
    }

    /**
     * Returns text presentation of an field's value.
     * Returns null if there is no value.
     */
    public String getTextValue() {
        Object value = getCurrentValue();
        return value != null ? toText(value) : null;
    }

    /**
     * Returns true if value in the field is valid.
     */
    public boolean hasValidValue() {
        return isValidValue(getCurrentValue());
    }

    /**
     * Returns field's value if any, otherwise returns null.
     */
    public abstract Object getCurrentValue();

    public abstract String toText(Object value);

    public abstract void applyValue(Object value);

    /** After a value is set: a field whose other controls follow its value overrides this. */
    public void updateControls(Object value) {
    }

    public int getTitleRes() {
        return ResourceStrings.getInt(LayoutIds.n1);
    }

    public void onValueSet(Object value) {
        displayValue(value);
        updateControls(value);
    }

    /** Shows a value just set: its text; a field that shows it elsewhere too overrides this. */
    public void displayValue(Object value) {
        updateText(value);
    }

    /**
     * Returns true if flag 'enabled' is set on the field.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable or disable field.
     *
     * @param mEnabled
     */
    public void setFieldEnabled(boolean mEnabled) {
        // Takes effect immediately, with the current forceRefresh flag.
        this.enabled = mEnabled;
        applyState();
        onEnabledChanged(mEnabled);
    }

    /** The field was enabled or disabled. */
    public void onEnabledChanged(boolean enabled) {
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void initView(Activity activity, List entries) {
        viewDelegate.initView(activity, entries);
    }

    /**
     * Refresh view to reflect the field's current state.
     */
    public void refresh() {
    }

    public ValueChangeListener getListener() {
        return listener;
    }

    public void setListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public boolean isValidValue(Object value) {
        return true;
    }

    /**
     * Return resource id of the label for field.
     */
    public int getLabelRes() {
        return ResourceStrings.getInt(LayoutIds.l1);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String labelText) {
        this.label = labelText;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Stores the value without updating text or controls. setValue does both.
     */
    public void setRawValue(Object value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
        onValueSet(value);
    }

    public String getHint() {
        return null;
    }

    public boolean shouldBeReadOnly() {
        return isReadOnly();
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void reset() {
        viewDelegate.reset();
    }

    /**
     * Text that StringUtils.isNotEmpty rejects becomes "". A lone space is kept as is; anything
     * else is trimmed, so "  5 " gives "5".
     */
    public static String normalizeText(String text) {
        String txt = "";
        if (StringUtils.isNotEmpty(text)) {
            txt = StringUtils.stringsEqual(" ", text) ? text : text.trim();
        }
        return txt;
    }

    public void revalidate() {
        setValidState(isValidValue(getCurrentValue()));
    }

    public void setValidState(boolean valid) {
        viewDelegate.setValid(valid);
    }

    public OrderDialogController getDialogController() {
        return viewDelegate.getDialogController();
    }

    public int getMaxHeight() {
        return Integer.MAX_VALUE;
    }

    public int getMaxWidth() {
        return Integer.MAX_VALUE;
    }

    public Record getRecord() {
        return record;
    }

    public boolean isAllowedType(OrderRulesType orType) {
        return false;
    }

    public void resetDelegate() {
        viewDelegate.clear();
    }

    public OrderFlags.FieldDelegateCallback getDelegateCallback() {
        return viewDelegate.getCallback();
    }

    public OrderEntryMode getFieldType() {
        return BaseOrderEntryDataHolder.EMPTY_TYPE;
    }

    /** The order value (FieldDefs id) the field edits; none by default. */
    public int getKeyId() {
        return View.NO_ID;
    }

    /** The layout of the field's row; none by default. */
    public int getLayoutId() {
        return View.NO_ID;
    }

    /**
     * Find value presented with some string.
     *
     * @param saved
     * @return
     */
    public abstract Object findValue(String saved);

    public void setActive(boolean active) {
        this.active = active;
        viewDelegate.setActive(active);
    }

    public void applyState() {
        viewDelegate.updateEnabledState(enabled, forceRefresh);
    }

    public void setRequiredFlag(boolean required) {
        this.required = required;
    }

    public boolean isRequired() {
        return required;
    }

    public void setDirty(boolean pDirty) {
        dirty = pDirty;
    }

    /** Modify mode: the row edits a placed order. */
    public void setModifyMode(boolean modifyMode) {
        this.modifyMode = modifyMode;
    }

    /** Shows the enabled state again, after a change (such as modify mode) that bears on it. */
    public void updateEnabled() {
        applyState();
    }

    /** The row's value has been checked against the rules. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Shows or hides the row (its container view). */
    public void setVisible(boolean visible) {
        BaseUIUtil.setVisibleOrGone(getContainerView(), visible);
    }

    /** True while the row's view is on screen. */
    public boolean isShown() {
        View view = getContainerView();
        return view != null && view.isShown();
    }

    /** Tells the listener the row's current value, as a change would. */
    public void notifyChanged() {
        if (listener != null) {
            listener.onValueChanged(this, getCurrentValue());
        }
    }

    /**
     * True only for an invalid current value whose field type the rules list.
     */
    public boolean checkAllowed() {
        return isAllowedForRules(isValidValue(getCurrentValue()));
    }

    /**
     * Returns true if the value is not valid and the order rules list the type of this field.
     */
    public boolean isAllowedForRules(boolean valid) {
        // A valid value always gives false. Missing rules, rule data or a type set also give
        // false.
        if (valid) {
            return false;
        }
        OrderRulesResponse rules = getOrderRules();
        OrderRules orderRules = rules != null ? rules.getRules() : null;
        Set types = orderRules != null ? orderRules.getFieldTypeIds() : null;
        return types != null && types.contains(Integer.valueOf(getFieldType().getId()));
    }

    /**
     * Shows the given dialog for this field.
     *
     * @param dialog
     */
    public void showDialog(Dialog dialog) {
        getDialogController().showDialog(dialog);
    }

    public Dialog getDialog() {
        return getDialogController().getDialog();
    }

    public void setReadOnly(boolean value) {
        this.readOnly = value;
        viewDelegate.setReadOnly(this.readOnly);
    }

    /** An editable field takes the user's input; a field that isn't is read-only. */
    public void setEditable(boolean editable) {
        setReadOnly(!editable);
    }

    public boolean isDirty() {
        return dirty;
    }

    public OrderParamHost getOwner() {
        return owner;
    }

    public boolean allowsEdit() {
        return true;
    }

    public void onDetach() {
        // do nothing
    }

    public boolean isActive() {
        return active;
    }

    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    public void setOrderRules(OrderRulesResponse rules) {
        this.orderRules = rules;
    }

    public TextView getTextView() {
        return viewDelegate.getTextView();
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Returns the help text for the field.
     * Default method always returns null.
     */
    public String getHelpText() {
        return null;
    }

    /**
     * Edits count as pending only after the field has been loaded.
     */
    public boolean hasPendingChanges() {
        return isLoaded() && isDirty();
    }

    /** The mode a ticket panel's fields are made in (the converter's manual order panel takes DEFAULT). */
    public enum Mode {
        DEFAULT
    }

    public interface ValueChangeListener {
        /**
         * Listener for callers that need a non-null instance but ignore changes.
         */
        ValueChangeListener NO_OP = new ValueChangeListener() {
            @Override
            public void onValueChanged(Object currentField, Object value) {
            }
        };

        void onValueChanged(Object currentField, Object value);
    }

    public interface ExtendedValueChangeListener extends OrderEntryFieldBase2.ValueChangeListener {
        void onValueChangedWithSource(Object sourceField, Object currentField, Object value);
    }

    /**
     * Holds only the flag. Subclasses must check isEnabled in onValueChanged themselves.
     */
    public static abstract class FlaggedValueListener implements ValueChangeListener {
        public boolean enabled = true;

        public boolean isEnabled() {
            return enabled;
        }

        public void enable() {
            enabled = true;
        }

        public void disable() {
            enabled = false;
        }
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The rules type is ignored by default. Only the loaded flag decides.
     */
    public boolean isTypeEnabled(OrderRulesType orType) {
        return loaded;
    }

}
