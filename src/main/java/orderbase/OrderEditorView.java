package orderbase;

import android.view.KeyEvent;
import android.view.View;

import atws.shared.activity.orders.OrderDialogController;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.oe2.Oe2EditorType;
import atws.shared.util.BaseUIUtil;

import editor.EditorValueSource;

/**
 * The views of one order field (OrderDataHolder) on the ticket, by its editor type: the field's
 * views as OrderFlags finds them (its control is the value input), its visible, enabled and
 * read-only states, the soft keyboard of its input and the ticket (Host) it shows in.
 */
public class OrderEditorView extends OrderFlags implements EditorValueSource {

    /** The ticket an editor shows in: the name of the order's type and the hints it shows. */
    public interface Host {
        CharSequence getOrderTypeName();

        void showHint(String hint);
    }

    /** Shows and hides the soft keyboard of a view. */
    public static class Keyboard {
        public void show(View view) {
            BaseUIUtil.showSoftKeyboard(view);
        }

        public void hide(View view) {
            BaseUIUtil.hideSoftKeyboardForView(view);
        }
    }

    private static final Keyboard KEYBOARD = new Keyboard();

    private final Oe2EditorType m_editorType;
    private final OrderDataHolder m_dataHolder;
    private boolean m_readOnly;

    public OrderEditorView(Oe2EditorType type, OrderDataHolder holder, OrderEntryViewBuilder builder) {
        super(holder, builder);
        m_editorType = type;
        m_dataHolder = holder;
        init();
    }

    public Oe2EditorType getEditorType() {
        return m_editorType;
    }

    public OrderDataHolder getDataHolder() {
        return m_dataHolder;
    }

    /** The ticket, when the field's host is one. */
    public Host getHost() {
        OrderEntryDataHost host = m_dataHolder != null ? m_dataHolder.getDataHost() : null;
        return host instanceof Host ? (Host) host : null;
    }

    /** The field's side that the ticket reads (its summary of the invalid fields): the editor's views. */
    @Override
    public FieldDelegateCallback getCallback() {
        return new FieldHolderBase(this);
    }

    /** The view that takes the value (the input). */
    public View getControlView() {
        return getFieldView();
    }

    public View getInputView() {
        return getFieldView();
    }

    /** The view that takes the focus: the input. */
    public View getFocusView() {
        return getControlView();
    }

    public View getEditText() {
        return getControlView();
    }

    /** What the editor sheet types into: this editor. */
    public EditorValueSource getValueSource() {
        return this;
    }

    /** The editor is the one the sheet edits now (it shows activated). */
    public void setActiveState(boolean active) {
        if (getControlView() != null) {
            getControlView().setActivated(active);
        }
    }

    /** Before the order's values are applied: no editor is active. */
    public void clearState() {
        setActiveState(false);
    }

    /** After the order's values are applied: the field shows its state for them. */
    public void applyState() {
        m_dataHolder.refreshState();
    }

    public Keyboard getKeyboard() {
        return KEYBOARD;
    }

    public boolean hasView() {
        return getContentView() != null;
    }

    public void setVisible(boolean visible) {
        if (getContentView() != null) {
            getContentView().setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setEnabledState(boolean enable) {
        updateEnabledState(enable, true);
    }

    /** The field's enabled and editable (not read-only) state. */
    public void updateState(boolean enabled, boolean editable) {
        setEnabledState(enabled);
        setReadOnly(!editable, !enabled);
    }

    public boolean isReadOnly() {
        return m_readOnly;
    }

    /** Read-only takes the taps off the value; excludeAppearance keeps its enabled look. */
    public void setReadOnly(boolean isReadOnly, boolean excludeAppearance) {
        m_readOnly = isReadOnly;
        setReadOnly(isReadOnly);
        if (!excludeAppearance) {
            updateEnabledState(!isReadOnly, false);
        }
    }

    public boolean isFocusable() {
        return getControlView() != null && getControlView().isFocusable();
    }

    public void requestFocusOnEditor() {
        if (getControlView() != null) {
            getControlView().requestFocus();
        }
    }

    /** What the accessibility action of the field opens; none by default. */
    public OrderDialogController createAccessibilityListener() {
        return null;
    }

    /** Hooks the field's views up (its editor; the Enter key on its input hands the text to the field, as submit takes it); the field calls it once its editor is made. */
    public void attachListeners() {
        initListeners();
        if (getControlView() != null) {
            getControlView().setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER && submit());
        }
    }

    private boolean submit() {
        m_dataHolder.submit();
        return true;
    }
}
