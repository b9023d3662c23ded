package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The views of an order entry field (OrderEntryFieldBase2): the field's layout in its container
 * (the builder's layout, or the container itself), the view of its value, its label and its error
 * mark. It shows the field's text and its valid, active, enabled and read-only states, and holds
 * the field's editor: the dialog or keyboard controller that createEditor makes.
 */
public class OrderFlags {
    public final OrderEntryFieldBase2 field;
    public final OrderEntryViewBuilder builder;
    private View m_containerView;
    private View m_contentView;
    private View m_fieldView;
    private TextView m_textView;
    private TextView m_labelView;
    private View m_errorView;
    private OrderDialogController m_controller;

    public OrderFlags(OrderEntryFieldBase2 field, OrderEntryViewBuilder builder) {
        this.field = field;
        this.builder = builder;
    }

    /** Finds the field's views; a field with a layout of its own has it inflated into the container. */
    public void init() {
        m_containerView = builder.getView();
        Activity activity = builder.getActivity();
        if (builder.layoutId != View.NO_ID && m_containerView != null && "id".equals(m_containerView.getResources().getResourceTypeName(builder.layoutId))) {
            // the impact ticket names its field's layout view in the container (a view id)
            m_contentView = m_containerView.findViewById(builder.layoutId);
        } else if (builder.layoutId != View.NO_ID && m_containerView instanceof ViewGroup && activity != null) {
            m_contentView = LayoutInflater.from(activity).inflate(builder.layoutId, (ViewGroup) m_containerView, false);
            ((ViewGroup) m_containerView).addView(m_contentView);
        } else {
            m_contentView = m_containerView;
        }
        View input = find(builder.inputId);
        m_fieldView = input != null ? input : m_contentView;
        View text = find(builder.textViewId);
        m_textView = text instanceof TextView ? (TextView) text : m_fieldView instanceof TextView ? (TextView) m_fieldView : null;
        View label = find(builder.labelId);
        m_labelView = label instanceof TextView ? (TextView) label : null;
        m_errorView = find(builder.errorId);
    }

    private View find(int id) {
        return id != View.NO_ID && m_contentView != null ? m_contentView.findViewById(id) : null;
    }

    /** Makes the field's editor, which takes the taps on the field's value. */
    public void initListeners() {
        m_controller = createEditor();
    }

    /** The field's editor; none by default (the value is edited in place). */
    public OrderDialogController createEditor() {
        return null;
    }

    /** The editor's dialog was closed. */
    public void onDismiss() {
    }

    public OrderDialogController getDialogController() {
        return m_controller;
    }

    public OrderDialogController getFieldListener() {
        return m_controller;
    }

    /** The side of the field that its editor talks to, when the editor has one. */
    public FieldDelegateCallback getCallback() {
        return m_controller != null && m_controller.host instanceof FieldDelegateCallback ? (FieldDelegateCallback) m_controller.host : null;
    }

    /** Shows the field's label. */
    public void initView(Activity activity, List entries) {
        String label = field.getLabel();
        if (m_labelView != null && label != null) {
            m_labelView.setText(label);
        }
    }

    public View getContainerView() {
        return m_containerView;
    }

    public View getContentView() {
        return m_contentView;
    }

    public View getFieldView() {
        return m_fieldView;
    }

    public TextView getTextView() {
        return m_textView;
    }

    public TextView getLabelView() {
        return m_labelView;
    }

    public void setText(String text) {
        if (m_textView != null) {
            m_textView.setText(text);
        }
    }

    public void clearFocus() {
        if (m_fieldView != null) {
            m_fieldView.clearFocus();
        }
    }

    /** Empties the shown value and drops the error mark. */
    public void reset() {
        setText("");
        setValid(true);
    }

    /** Closes the editor's dialog. */
    public void clear() {
        if (m_controller != null) {
            m_controller.dismissDialog();
        }
    }

    /** An invalid value shows the field's error mark. */
    public void setValid(boolean valid) {
        if (m_errorView != null) {
            m_errorView.setVisibility(valid ? View.GONE : View.VISIBLE);
        }
    }

    /** An inactive field is not shown. */
    public void setActive(boolean active) {
        if (m_contentView != null) {
            m_contentView.setVisibility(active ? View.VISIBLE : View.GONE);
        }
    }

    /** Enables the value and its label; force sets the state even when the value view has it already. */
    public void updateEnabledState(boolean enabled, boolean force) {
        if (m_fieldView != null && (force || m_fieldView.isEnabled() != enabled)) {
            m_fieldView.setEnabled(enabled);
        }
        if (m_labelView != null) {
            m_labelView.setEnabled(enabled);
        }
    }

    /** A read-only field's value takes no taps. */
    public void setReadOnly(boolean readOnly) {
        if (m_controller != null) {
            m_controller.setClickBlocked(readOnly);
        }
        if (m_fieldView != null) {
            m_fieldView.setFocusable(!readOnly);
        }
    }

    /** What the ticket reads of a field through its editor's side (the invalid fields' summary). */
    public interface FieldDelegateCallback {
        String getLabel();

        /** Shows the text in the field. */
        void setText(String text);

        /** The hint the field shows while it is empty. */
        void setHint(String hint);

        /** Shows the string resource as the field's label. */
        void setLabelText(int labelResId);
    }

    /**
     * The side of a field that its editor (OrderDialogController) talks to: the field's views and
     * activity; subclasses give what their editor needs beyond that.
     */
    public static class FieldHolderBase implements OrderDialogController.DialogHost, FieldDelegateCallback {
        public final OrderFlags delegate;

        public FieldHolderBase(OrderFlags delegate) {
            this.delegate = delegate;
        }

        @Override
        public View getTargetView() {
            return delegate.getFieldView();
        }

        @Override
        public ViewGroup getParentView() {
            View container = delegate.getContainerView();
            return container instanceof ViewGroup ? (ViewGroup) container : null;
        }

        @Override
        public Rect getAnchorRect() {
            return null;
        }

        @Override
        public boolean isVisible() {
            View view = getTargetView();
            return view != null && view.isShown();
        }

        @Override
        public void onDialogClicked() {
        }

        @Override
        public Activity getActivity() {
            return delegate.builder.getActivity();
        }

        @Override
        public View getDialogAnchor() {
            return getTargetView();
        }

        @Override
        public void onDialogShown(Dialog dialog) {
        }

        @Override
        public void onDialogDismissed() {
            delegate.onDismiss();
        }

        @Override
        public String getLabel() {
            TextView label = delegate.getLabelView();
            return label != null ? String.valueOf(label.getText()) : delegate.field.getLabel();
        }

        @Override
        public void setText(String text) {
            delegate.setText(text);
        }

        @Override
        public void setHint(String hint) {
            TextView textView = delegate.getTextView();
            if (textView != null) {
                textView.setHint(hint);
            }
        }

        @Override
        public void setLabelText(int labelResId) {
            TextView label = delegate.getLabelView();
            if (label != null) {
                label.setText(labelResId);
            }
        }
    }
}
