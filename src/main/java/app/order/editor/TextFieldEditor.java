/*
 * Text editor with an optional text view that mirrors every setText call. Its soft keyboard
 * follows the enabled and read-only states. Releasing Enter submits the data holder, while the
 * accessibility dialog's events push the editor's value into the holder through updateFromEditor.
 */
package app.order.editor;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import atws.shared.activity.orders.OrderFlags;
import atws.shared.activity.orders.OrderEntryViewBuilder;
import atws.shared.activity.orders.OrderDialogController;
import atws.shared.activity.orders.oe2.Oe2EditorType;
import atws.shared.ui.component.PrivacyDisplayMode;
import atws.shared.ui.component.PrivacyModeTextView;
import atws.shared.util.BaseUIUtil;

import common.StringUtils;

import orderbase.OrderDataHolder;
import orderbase.OrderEditorView;

public class TextFieldEditor extends OrderEditorView {
    public final TextView textView;

    public TextFieldEditor(Oe2EditorType type, OrderDataHolder holder, OrderEntryViewBuilder builder) {
        super(type, holder, builder);

        // An unset id leaves textView null, and later uses check for that.
        if (StringUtils.isUnset(builder.getTextViewId()))
            this.textView = null;
        else
            this.textView = getContentView().findViewById(builder.getTextViewId());

        // Privacy exemption only takes effect when the text view is a PrivacyModeTextView.
        if (builder.isPrivacyExempt()) {
            if (textView instanceof PrivacyModeTextView) {
                ((PrivacyModeTextView) textView).setDisplayMode(PrivacyDisplayMode.NORMAL);
            }
        }
    }

    // Enter key is passed on to the data holder
    private boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Reacts only to Enter on release and consumes it; other keys pass through.
        if (keyEvent.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            getDataHolder().submit();
            return true;
        }
        return false;
    }

    public final void setKeyboardVisible(boolean enabled) {
        if (enabled) {
            getKeyboard().show(getContentView());
        } else {
            getKeyboard().hide(getContentView());
        }
    }

    public static void refreshFromEditor(TextFieldEditor updater) {
        // This will force order param holder to get updated value from editor
        updater.submitValue();
    }

    public final void submitValue() {
        // Update data owner with the editor value
        getDataHolder().updateFromEditor(getEditorType());
    }

    // === Public flags ===

    @Override
    public void setEnabledState(boolean enable) {
        super.setEnabledState(enable);
        // The keyboard is shown when enabled and hidden otherwise, and the label's enabled state
        // follows.
        setKeyboardVisible(enable);
        BaseUIUtil.setViewEnabled(getLabelView(), enable);
    }

    @Override
    public void setReadOnly(boolean isReadOnly, boolean excludeAppearance) {
        super.setReadOnly(isReadOnly, excludeAppearance);
        if (textView != null) {
            BaseUIUtil.setViewEnabled(textView, !isReadOnly);
        }
        // Read-only hides the keyboard, even when excludeAppearance is set.
        setKeyboardVisible(!isReadOnly);
    }

    @Override
    public void setText(String text) {
        super.setText(text);
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public OrderDialogController createAccessibilityListener() {
        // Both dialog creation and any dialog button refresh the holder from the editor, so it
        // holds the typed value before and after the dialog.
        return new OrderDialogController(new OrderFlags.FieldHolderBase(this)) {
            @Override
            public void onDialogButton(int buttonId) {
                refreshFromEditor(TextFieldEditor.this);
            }

            @Override
            public void createDialog(Activity activity, View focusedView) {
                refreshFromEditor(TextFieldEditor.this);
            }
        };
    }

    // === View lifecycle ===

    @Override
    public void attachListeners() {
        super.attachListeners();
        // Shown on every attach, whatever the enabled or read-only state.
        getKeyboard().show(getContentView()); // Ensure keyboard is visible

        final View control = getInputView();
        if (control != null) {
            control.setOnKeyListener((v, keyCode, keyEvent) -> onKey(v, keyCode, keyEvent));
        }
    }
}
