package editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryHost;
import atws.shared.ui.component.OrderSliderWidget;
import atws.shared.util.BaseUIUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import orders.OrderEntryMode;
import orders.OrderRulesResponse;

/**
 * A numeric field of the order ticket (the quantity): its row's views (the tap area that opens its
 * editor, its title, the value shown, the edit field), its value between 0 and its maximum, the
 * step its editor moves by, and the editor it opens (createEditor) in the ticket's parent view.
 * A value the user applies (applyValue) marks the field dirty and tells its listener; setValue
 * sets the value the field falls back to (getOriginalValue).
 */
public abstract class NumericEntryField {
    public static final String VALUE = "value";
    public static final String INCREMENT = "increment";
    public static final String DIGITS = "digits";
    public static final String MAXIMUM = "maximum";

    public final Activity activity;
    private final OrderEntryDataHolder m_holder;
    private final View m_parentView;
    private final View m_mainView;
    private final View m_tapArea;
    private final TextView m_titleView;
    private final TextView m_valueView;
    private final EditText m_editText;
    private final double m_maxValue;
    private final OrderEntryFieldBase2.ValueChangeListener m_listener;
    private final NumberFormat m_format = NumberFormat.getNumberInstance(Locale.US);
    private OrderSliderWidget m_slider = new OrderSliderWidget();
    private final TitleView m_title = new TitleView();
    private Object m_value;
    private Object m_originalValue;
    private OrderRulesResponse m_rules;
    private EditorView m_editorView;
    private double m_increment = 1;
    private boolean m_dirty;
    private boolean m_valid = true;

    public NumericEntryField(View parentView, OrderEntryDataHolder holder, Activity activity, ArrayList views, View mainView,
                             int maxValue, int tapAreaId, int titleId, int descrId, int fieldId, int leftResId,
                             OrderEntryFieldBase2.ValueChangeListener listener) {
        this.activity = activity;
        m_holder = holder;
        m_parentView = parentView;
        m_mainView = mainView;
        m_maxValue = maxValue;
        m_listener = listener;
        if (views != null) {
            views.add(this);
        }
        m_tapArea = mainView.findViewById(tapAreaId);
        m_titleView = (TextView) mainView.findViewById(titleId);
        m_valueView = (TextView) mainView.findViewById(descrId);
        m_editText = (EditText) mainView.findViewById(fieldId);
        if (m_tapArea != null) {
            m_tapArea.setOnClickListener(v -> openEditor());
        }
        if (m_editText != null) {
            updateInputType(m_editText);
            // The typed text becomes the value when the field loses focus.
            m_editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    setText(m_editText.getText().toString());
                }
            });
        }
    }

    public abstract void applyOrder(Object order);

    public abstract int getEditorId();

    public abstract OrderEntryMode getFieldType();

    public abstract int getLayoutResId();

    public abstract EditorView createEditor(Activity root, Intent initInfo, EditorHost.EditorListener editorListener, ViewGroup v, View selectorButton);

    public OrderEntryDataHolder getHolder() {
        return m_holder;
    }

    /** The rules the field was last given, else its ticket's. */
    public OrderRulesResponse getOrderRules() {
        OrderEntryHost host = m_holder != null ? m_holder.getEntryHost() : null;
        return m_rules != null ? m_rules : host != null ? host.getOrderRules() : null;
    }

    public void onOrderRules(OrderRulesResponse rules) {
        m_rules = rules;
        updateUi();
    }

    /** The rules' maximum size; none without rules. */
    public Double getMaxQuantity() {
        OrderRulesResponse rules = getOrderRules();
        Integer max = rules != null ? rules.getMaxSize() : null;
        return max != null ? max.doubleValue() : null;
    }

    public boolean isAllowedValue(Double value) {
        return value != null && !value.isNaN() && value >= 0 && value <= m_maxValue;
    }

    public Object getValue() {
        return m_value;
    }

    public Object getCurrentValue() {
        return getValue();
    }

    public Object getOriginalValue() {
        return m_originalValue;
    }

    public void setValue(Object value) {
        m_originalValue = value;
        setValueSilently((Double) value);
    }

    /** Shows the value without telling the listener. */
    public void setValueSilently(Double value) {
        m_value = value;
        updateUi();
    }

    /** The user's value: the field is dirty and its listener told. */
    public void applyValue(Object value) {
        setValueSilently((Double) value);
        markDirty(true);
        notifyUpdated();
    }

    /** The user's value, as applyValue. */
    public void setValueObject(Object value) {
        applyValue(value);
    }

    /** The typed text becomes the value; an invalid one (or an empty one where none is allowed) is dropped. */
    public void setText(String text) {
        Double value = parseValue(text);
        if ((value == null && allowsEmpty()) || isValidValue(value)) {
            applyValue(value);
        } else {
            updateUi();
        }
    }

    public boolean allowsEmpty() {
        return false;
    }

    public boolean clearValue() {
        setValue(null);
        return true;
    }

    public boolean isValid(Double value) {
        return isAllowedValue(value);
    }

    public boolean isValidValue(Object value) {
        return isValid((Double) value);
    }

    public boolean isEmptyObject(Object value) {
        return value == null;
    }

    public void markDirty(boolean dirty) {
        m_dirty = dirty;
    }

    public void notifyUpdated() {
        if (m_listener != null) {
            m_listener.onValueChanged(this, m_value);
        }
    }

    public void setIncrement(double increment) {
        m_increment = increment;
    }

    public Double getStep() {
        return m_increment;
    }

    public Integer getIncrementDigits() {
        return null;
    }

    public int getPrecision() {
        return 0;
    }

    public Double parseValue(String text) {
        String value = text != null ? text.replace(",", "").trim() : "";
        try {
            return value.isEmpty() ? null : Double.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public NumberFormat getNumberFormat() {
        return m_format;
    }

    public String formatQty(Double value) {
        m_format.setMaximumFractionDigits(Math.max(getPrecision(), m_format.getMinimumFractionDigits()));
        return formatNullable(value);
    }

    public String formatNullable(Double value) {
        return value == null ? "" : m_format.format(value);
    }

    public String getDisplayText() {
        return formatDisplay(getCurrentValue());
    }

    public String formatDisplay(Object value) {
        return formatQty((Double) value);
    }

    public String formatText(Object value) {
        return formatQty((Double) value);
    }

    public void onTextChanged() {
        updateUi();
    }

    /** Shows the value: its display text and, unless the user types in it, the edit field's text. */
    public void updateUi() {
        if (m_valueView != null) {
            m_valueView.setText(getDisplayText());
        }
        if (m_editText != null && !m_editText.hasFocus()) {
            setTextOrHint(formatText(m_value));
        }
    }

    public void setTextOrHint(String text) {
        m_editText.setText(text);
    }

    public void onDataRefresh() {
        updateUi();
    }

    public void onStart() {
        updateUi();
    }

    public void onReset() {
        setValue(m_originalValue);
    }

    public void onDetach() {
        m_editorView = null;
    }

    public void setValidState(boolean valid) {
        m_valid = valid;
        if (m_valueView != null) {
            m_valueView.setActivated(!valid);
        }
    }

    public void setEditable(boolean editable) {
        if (m_editText != null) {
            m_editText.setEnabled(editable);
        }
        if (m_tapArea != null) {
            m_tapArea.setEnabled(editable);
        }
    }

    /** True while the ticket modifies a placed order. */
    public boolean isEditing() {
        return m_holder != null && m_holder.isModifying();
    }

    /** The editor (tap area) takes input. */
    public void setControllerEnabled(boolean enabled) {
        if (m_tapArea != null) {
            m_tapArea.setEnabled(enabled);
        }
    }

    public void setActive(boolean active) {
        setEnabledState(active);
    }

    public void setEnabledState(boolean enabled) {
        m_mainView.setEnabled(enabled);
        setEditable(enabled);
    }

    /** A compact row shows no value line. */
    public void setCompact(boolean compact) {
        BaseUIUtil.setVisibleOrGone(m_valueView, !compact);
    }

    public void setVisible(boolean visible) {
        BaseUIUtil.setVisibleOrGone(m_mainView, visible);
    }

    public boolean isAutoMode() {
        return false;
    }

    public boolean supportsCash() {
        return false;
    }

    public boolean needsTaxWarning() {
        return false;
    }

    public void updateInputType(EditText editField) {
        editField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    public EditText getEditView() {
        return m_editText;
    }

    /** The edit field's text. */
    public String getEditText() {
        return m_editText != null ? m_editText.getText().toString() : null;
    }

    public TitleView getTitleView() {
        return m_title;
    }

    public OrderSliderWidget getSliderModel() {
        return m_slider;
    }

    /** The slider at the value: its position in steps, from one step to the maximum. */
    public OrderSliderWidget createSliderModel(Double value) {
        double step = getStep();
        return m_slider.withPosition(value != null ? Math.round(value / step) : 0).withStep(step).withMinimum(step);
    }

    public void setSliderMax(double max) {
        m_slider = m_slider.withMaximum(max);
    }

    public EditorView getEditorView() {
        return m_editorView;
    }

    /** What the editor starts from: the value, the step and the digits. */
    public Bundle createSliderInfo(Double value) {
        Bundle info = new Bundle();
        if (value != null) {
            info.putDouble(VALUE, value);
        }
        OrderSliderWidget slider = createSliderModel(value);
        info.putDouble(INCREMENT, slider.getStep());
        info.putDouble(MAXIMUM, slider.getMaximum());
        if (slider.getDigits() != null) {
            info.putInt(DIGITS, slider.getDigits());
        }
        return info;
    }

    /** The tap area opens the field's editor in the ticket's parent view. */
    public void openEditor() {
        if (m_parentView instanceof ViewGroup) {
            Intent info = new Intent();
            info.putExtra(WheelEditor.INIT_INFO, createSliderInfo((Double) m_value));
            m_editorView = createEditor(activity, info, editor -> m_editorView = null, (ViewGroup) m_parentView, m_tapArea);
        }
    }

    /** The editor blinks once (its view fades out and back). */
    public void onBlinkStart(Activity root, View editorView) {
        if (editorView != null) {
            Animation blink = new AlphaAnimation(1f, 0.2f);
            blink.setDuration(300);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(1);
            editorView.startAnimation(blink);
        }
    }

    /** The field's title line. */
    public class TitleView {
        public void setTitle(String title) {
            if (m_titleView != null) {
                m_titleView.setText(title);
            }
        }
    }
}
