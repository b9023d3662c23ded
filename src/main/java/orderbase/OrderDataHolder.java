package orderbase;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import atws.app.R;
import atws.shared.activity.orders.OrderEntryFieldBase2;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderParamValueHolder;
import atws.shared.activity.orders.TouchCallback;
import atws.shared.activity.orders.oe2.Oe2EditorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import orders.Order;
import orders.OrderEntryMode;
import orders.OrderRulesResponse;

/**
 * One field of the order ticket (account, order type, a price ...): its value holder, the values it
 * offers (its data), the rules it follows and its editor (OrderEditorView) on the ticket
 * (OrderEntryDataHost). A field makes its editor in createEditor and shows its value there. It is a
 * row of the ticket (the ticket's data holder is the list of its fields): its editor is the row's
 * delegate, or, for a field without one, its views as OrderFlags finds them.
 */
public abstract class OrderDataHolder extends OrderEntryFieldBase2 {
    private final OrderEntryDataHost m_dataHost;
    private final OrderEntryViewBuilder m_builder;
    private final OrderFlags m_editor;
    private Object m_holder;
    private Object m_previous;
    private List m_data = new ArrayList();
    private boolean m_locked;

    public OrderDataHolder(OrderEntryDataHost dataHost, OrderEntryViewBuilder builder) {
        super(builder.getActivity(), builder.getListener(), builder.getOwner());
        m_dataHost = dataHost;
        m_builder = builder;
        m_editor = createEditor(builder);
        if (m_editor instanceof OrderEditorView) {
            ((OrderEditorView) m_editor).attachListeners();
        }
        viewDelegate = m_editor != null ? m_editor : new OrderFlags(this, builder);
        if (m_editor == null) {
            viewDelegate.init();
        }
    }

    /** The field's editor on the ticket; none by default. */
    public OrderFlags createEditor(OrderEntryViewBuilder builder) {
        return null;
    }

    public OrderEditorView getEditor() {
        return m_editor instanceof OrderEditorView ? (OrderEditorView) m_editor : null;
    }

    @Override
    public OrderEditorView getDelegate() {
        return getEditor();
    }

    public OrderEntryDataHost getDataHost() {
        return m_dataHost;
    }

    /** The field is not shown. */
    public boolean isHidden() {
        View container = getContainerView();
        return container == null || container.getVisibility() != View.VISIBLE;
    }

    public boolean isVisible() {
        return !isHidden();
    }

    public boolean isReadOnly() {
        OrderEditorView editor = getEditor();
        return editor != null && editor.isReadOnly();
    }

    public View getContainerView() {
        return m_editor != null ? m_editor.getContainerView() : m_builder != null ? m_builder.getView() : null;
    }

    // the value

    public Object getHolder() {
        return m_holder;
    }

    public void setHolder(Object holder) {
        m_previous = m_holder;
        m_holder = holder;
    }

    public Object getCurrentValue() {
        return m_holder;
    }

    /** The value before the last one set. */
    public Object getPreviousValue() {
        return m_previous;
    }

    public boolean hasValidValue() {
        return m_holder != null && isValid(m_holder);
    }

    /** The value as the field shows it. */
    public String getDisplayValue() {
        return formatValue(m_holder);
    }

    /** The order's value of the field becomes its value. */
    public void applyValue(Order order) {
        applyOrderParam(order);
    }

    @Override
    public void applyValue(Object order) {
        applyOrderParam((Order) order);
    }

    /** Empties the field's editor. */
    public void clearAllEditors() {
        OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.setText("");
        }
    }

    public void setValue(Object value) {
        setHolder(value);
    }

    /** The value for a text (typed, or stored); the text itself by default. */
    public OrderParamValueHolder findByString(String value) {
        return new OrderParamValueHolder(value);
    }

    public String formatValue(Object value) {
        return value != null ? value.toString() : "";
    }

    @Override
    public String toText(Object value) {
        return formatValue(value);
    }

    @Override
    public Object findValue(String saved) {
        return findByString(saved);
    }

    /** The ticket's state changed (notifyRows): the row shows itself as that state wants it. */
    @Override
    public void notifyChanged() {
        updateVisibility();
    }

    /** The editor's text becomes the field's value (the Enter key, a dialog button); the ticket's change callback hears it. */
    public void updateFromEditor(Oe2EditorType type) {
        OrderEditorView editor = getEditor();
        if (editor != null && editor.getTextView() != null) {
            setValue(findByString(editor.getTextView().getText().toString()));
            super.notifyChanged();
        }
    }

    /** The Enter key on the editor: its text is taken. */
    public void submit() {
        OrderEditorView editor = getEditor();
        updateFromEditor(editor != null ? editor.getEditorType() : null);
    }

    /** A price stepper was pressed (up or down); fields with steps override it. */
    public void onEditingChanged(boolean ascending) {
    }

    /** The value of the order to show (a working order being modified). */
    public void applyOrderParam(Order order) {
    }

    public boolean isValid(Object input) {
        return true;
    }

    @Override
    public boolean isValidValue(Object value) {
        return isValid(value);
    }

    /** The message of an invalid value; null when the value is valid. */
    public String getErrorText() {
        return null;
    }

    // the values offered

    public List getData() {
        return m_data;
    }

    public void setData(List data) {
        m_data = data != null ? data : new ArrayList();
    }

    public List getValues() {
        return Collections.emptyList();
    }

    // the rules and the state

    /** The ticket's rules (its applyRules) reach the field here. */
    @Override
    public void setOrderRules(OrderRulesResponse orderRules) {
        onRulesLoaded(orderRules);
    }

    public void onRulesLoaded(OrderRulesResponse orderRules) {
        super.setOrderRules(orderRules);
        refreshState();
    }

    /** Shows the field as the ticket's state wants it (visible, enabled); nothing by default. */
    public void refreshState() {
    }

    public void setEnabled(boolean enabled) {
        OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.updateState(enabled && !m_locked, !m_locked);
        }
    }

    /** Told when the user touches the field's input. */
    public void setTouchListener(TouchCallback callback) {
        OrderEditorView editor = getEditor();
        View input = editor != null ? editor.getControlView() : null;
        if (input != null) {
            input.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    callback.onKeyboardTouched();
                }
                return false;
            });
        }
    }

    public void setFieldEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    /** A locked field keeps its value: its editor is read-only. */
    public void setLocked(boolean locked) {
        m_locked = locked;
        OrderEditorView editor = getEditor();
        if (editor != null) {
            editor.setReadOnly(locked, false);
        }
    }

    public int getLayoutId() {
        return View.NO_ID;
    }

    /** The help topic of the field (its field's id); none by default. */
    public int getHelpId() {
        return 0;
    }

    /** The field's id (FieldDefs), as an order's locked fields name it. */
    public int getFieldId() {
        return getHelpId();
    }

    public OrderEntryMode getDataType() {
        return null;
    }

    // a field shown as a row of the builder's container (no editor of its own)

    /** The row of the field: the builder's container. */
    public View rowView() {
        return m_builder != null ? m_builder.getView() : null;
    }

    public TextView paramLabel() {
        return (TextView) findInRow(m_builder != null ? m_builder.labelId : View.NO_ID);
    }

    /** The row's value view: the builder's text view, else the row's R.id.value (the impact rows give only a view and a label). */
    public TextView valueText() {
        return (TextView) findInRow(m_builder == null ? View.NO_ID : m_builder.textViewId != View.NO_ID ? m_builder.textViewId : R.id.value);
    }

    private View findInRow(int id) {
        View row = rowView();
        return row != null && id != View.NO_ID ? row.findViewById(id) : null;
    }

    /** The order the ticket shows changed; a row field that shows the order's value follows it. */
    public void onOrderChanged(Order order) {
    }

    /** Shows or hides the field's row as the ticket's state wants it; nothing by default. */
    public void updateVisibility() {
    }

    /** The field leaves the ticket. */
    public void onDetach() {
    }
}
