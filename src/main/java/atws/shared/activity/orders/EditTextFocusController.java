/*
 * Wires an EditTextHost's text field and two touch targets: the primary view and the action view.
 * Each target has a LongPressRepeater, false for the primary view and true for the action view.
 * Every press saves the current text and then calls applyEditState with that flag. Focus gain
 * selects all and sends the current text to setSelectedValue. Focus loss stores the text, calls
 * onDone and may hide the keyboard. attachListeners must run once the host's views exist, and
 * dismissDialog stops both repeaters.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;

import atws.shared.ui.component.EnhancedEditText;
import atws.shared.util.BaseUIUtil;

public abstract class EditTextFocusController extends OrderDialogController implements LongPressRepeater.Callback {

    public interface EditTextHost extends OrderDialogController.DialogHost {
        void setSelectedValue(String value);

        View getPrimaryView();

        void saveText(String text);

        void onDone();

        View getHelperView();

        void applyEditState(boolean saveState);

        EditText getTextField();

        String getCurrentText();

        View getActionView();

        void storeText(String text);
    }

    public final EditTextHost editTextHost;
    /**
     * The false and true flags reach onPress as isEndPress, which tells the two targets apart.
     */
    public final LongPressRepeater startTouchListener = new LongPressRepeater(false, this);
    public final LongPressRepeater endTouchListener = new LongPressRepeater(true, this);
    public final FocusChangeHandler focusChangeHandler = new FocusChangeHandler();
    public boolean autoSelectEnabled = true;

    public EditTextFocusController(EditTextHost host) {
        super(host);
        this.editTextHost = host;
    }

    /**
     * The text is saved before applyEditState, so the state change works on what the user has
     * typed so far.
     */
    @Override
    public void onPress(boolean isEndPress) {
        EditText activeEditText = this.editTextHost.getTextField();
        if (activeEditText != null) {
            this.focusChangeHandler.pushText(activeEditText);
        }
        this.editTextHost.applyEditState(isEndPress);
    }

    @Override
    public void dismissDialog() {
        super.dismissDialog();
        // Stops the repeaters so that a held press does not keep firing after the dialog is gone.
        this.startTouchListener.stopRepeat();
        this.endTouchListener.stopRepeat();
    }

    /**
     * Dialog buttons are ignored; this controller acts only on presses and focus.
     */
    @Override
    public void onDialogButton(int button) {
    }

    /**
     * Saves the current text, then binds views only on the first call while no dialog exists.
     */
    @Override
    public void createDialog(Activity activity, View anchor) {
        EditText etEndValue = this.editTextHost.getTextField();
        if (etEndValue != null) {
            this.focusChangeHandler.pushText(etEndValue);
        }
        if (getDialog() == null) {
            bindView(activity, anchor);
        }
    }

    /**
     * Affects only the next focus loss, which then skips the keyboard check; onFocusChange sets
     * the flag back to true.
     */
    public void disableAutoSelect() {
        this.autoSelectEnabled = false;
    }

    public void attachListeners() {
        View startTouchView = this.editTextHost.getPrimaryView();
        if (startTouchView != null) {
            startTouchView.setOnTouchListener(this.startTouchListener);
            // An accessibility click on the primary view acts as a non-end press, the same as a
            // touch.
            ViewCompat.replaceAccessibilityAction(startTouchView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, null, new AccessibilityViewCommand() {
                @Override
                public boolean perform(View v, CommandArguments arguments) {
                    return EditTextFocusController.this.onClickReject(v, arguments);
                }
            });
        }
        View endTouchView = this.editTextHost.getActionView();
        if (endTouchView != null) {
            endTouchView.setOnTouchListener(this.endTouchListener);
            // An accessibility click on the action view acts as an end press.
            ViewCompat.replaceAccessibilityAction(endTouchView, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK, null, new AccessibilityViewCommand() {
                @Override
                public boolean perform(View v, CommandArguments arguments) {
                    return EditTextFocusController.this.onClickAccept(v, arguments);
                }
            });
        }
        EditText activeEditText = this.editTextHost.getTextField();
        if (activeEditText != null) {
            activeEditText.setSelectAllOnFocus(true);
            // The enter key is routed to the focus handler, whose onEnterPressed stores the
            // field's text.
            BaseUIUtil.setupEnterKey(activeEditText, this.focusChangeHandler, activeEditText.getId(), this.editTextHost.getHelperView());
            activeEditText.setOnFocusChangeListener(this.focusChangeHandler);
        }
    }

    public final boolean onClickReject(View v, AccessibilityViewCommand.CommandArguments arguments) {
        onPress(false);
        return true;
    }

    public final boolean onClickAccept(View v, AccessibilityViewCommand.CommandArguments arguments) {
        onPress(true);
        return true;
    }

    public abstract void bindView(Activity activity, View view);

    public class FocusChangeHandler implements BaseUIUtil.EnterKeyListener, View.OnFocusChangeListener {
        /**
         * A Handler made without a Looper argument posts to the thread that created this handler.
         */
        public final Handler startFocusText = new Handler();

        public FocusChangeHandler() {
        }

        public final void pushText(EditText text) {
            EditTextFocusController.this.editTextHost.saveText(text.getText().toString());
        }

        @Override
        public void onFocusChange(final View v, boolean hasFocus) {
            final EditText er = (EditText) v;
            if (hasFocus) {
                EditTextFocusController.this.editTextHost.setSelectedValue(EditTextFocusController.this.editTextHost.getCurrentText());
                er.selectAll();
                return;
            }
            if (autoSelectEnabled) {
                // Posted so the check runs after focus has moved on. The keyboard is hidden only
                // when the newly focused view is not an EnhancedEditText, so moving between such
                // fields keeps it open.
                this.startFocusText.post(new Runnable() {
                    @Override
                    public void run() {
                        Activity act = EditTextFocusController.this.editTextHost.getActivity();
                        if (act != null && !(act.getCurrentFocus() instanceof EnhancedEditText)) {
                            BaseUIUtil.hideKeyboard(EditTextFocusController.this.editTextHost.getDialogAnchor().getContext(), er.getWindowToken());
                        }
                    }
                });
            }
            EditTextFocusController.this.autoSelectEnabled = true;
            // Leaving the field commits the text through storeText before the host's onDone runs.
            onEnterPressed(er);
            EditTextFocusController.this.editTextHost.onDone();
        }

        @Override
        public void onEnterPressed(EditText editText) {
            EditTextFocusController.this.editTextHost.storeText(editText.getText().toString());
        }
    }
}
