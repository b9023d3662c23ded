/*
 * Form for the PIN change: it collects the username, the old PIN and the PIN fields, checks live
 * that the confirm field matches the pin field, and hands the values to a PinChangeListener on
 * submit. The pinsMatch flag, updated by updatePinMatch from the confirm field's watcher and focus
 * listener, gates submission. A collapsible guidelines panel keeps its open state across
 * recreation through the saved bundle.
 */
package atws.activity.lorvavia.changepin;

import atws.app.R;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.lorvavia.LorvaViaPinStatus;
import atws.shared.ui.LorvaViaPinEnterController;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.BaseUIUtil;

import com.google.android.material.textfield.TextInputLayout;

import validation.PinValidationResult;
import resources.ResourceStrings;
import resources.Resources2;

import java.util.Arrays;

public class LorvaViaChangePinFragment extends LorvaViaBaseFragment {

  public TextInputLayout usernameLayout;
  public TextInputLayout oldPinLayout;
  public TextInputLayout newPinLayout;
  public TextInputLayout pinLayout;
  public TextInputLayout confirmPinLayout;
  public Button submitButton;
  public TextView guidelinesToggle;
  public TextView guidelinesText;
  public View rootView;
  /**
   * Kept by updatePinMatch; submitPinChange only passes values on when it is true.
   */
  public boolean pinsMatch = true;
  public boolean guidelinesOpen = false;
  /**
   * Set by the controller's ensureFragment; submitPinChange calls it without a null check, so it
   * must be set first.
   */
  public PinChangeListener listener;

  @Override
  public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.lorvavia_change_pin_layout, container, false);

    // Initialize PIN enter controller
    initPinEnterController(rootView, Arrays.asList(
        new LorvaViaPinEnterController.PinFieldSpec(R.id.new_pin, LorvaViaBaseFragment.getPinType(), true),
        new LorvaViaPinEnterController.PinFieldSpec(R.id.pin, LorvaViaPinEnterController.PinType.NUMERIC, false),
        new LorvaViaPinEnterController.PinFieldSpec(R.id.confirm_pin, LorvaViaPinEnterController.PinType.NUMERIC, false)
    ));

    // Find views
    usernameLayout = (TextInputLayout) rootView.findViewById(R.id.username);
    oldPinLayout = (TextInputLayout) rootView.findViewById(R.id.old_pin);
    newPinLayout = (TextInputLayout) rootView.findViewById(R.id.new_pin);
    pinLayout = (TextInputLayout) rootView.findViewById(R.id.pin);
    confirmPinLayout = (TextInputLayout) rootView.findViewById(R.id.confirm_pin);
    submitButton = (Button) rootView.findViewById(R.id.submit_change_pin);
    guidelinesToggle = (TextView) rootView.findViewById(R.id.guidelines_toggle);
    guidelinesText = (TextView) rootView.findViewById(R.id.guidelines_text);

    // Setup guidelines text
    setHtmlText(guidelinesText, Resources2.fromHtml(ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_GUIDELINES_TEXT)));
    guidelinesText.setMovementMethod(LinkMovementMethod.getInstance()); // Make links clickable

    // Restore open/closed state
    if (savedInstanceState != null)
      guidelinesOpen = savedInstanceState.getBoolean("guidelines_open", false);
    // Rebuilds the panel from the restored flag; the minus-sign prefix marks it open and "+" marks
    // it closed, matching the click handler below.
    if (guidelinesOpen) {
      guidelinesToggle.setText("\u2212 " + ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_GUIDELINES));
      guidelinesText.setVisibility(View.VISIBLE);
    } else {
      guidelinesToggle.setText("+ " + ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_GUIDELINES));
      guidelinesText.setVisibility(View.GONE);
    }

    // Toggle guidelines on tap
    guidelinesToggle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (guidelinesOpen) {
          guidelinesToggle.setText("+ " + ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_GUIDELINES));
          guidelinesText.setVisibility(View.GONE);
          guidelinesOpen = false;
        } else {
          guidelinesToggle.setText("\u2212 " + ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_GUIDELINES));
          guidelinesText.setVisibility(View.VISIBLE);
          guidelinesOpen = true;
          // Only opening hides the soft keyboard; closing leaves it as it is.
          BaseUIUtil.hideSoftKeyboardForView(guidelinesToggle);
        }
      }
    });

    usernameLayout.getEditText().setFilters(createPasswordInputFilters());
    oldPinLayout.getEditText().setFilters(createDefaultInputFilters());
    newPinLayout.getEditText().setFilters(createPinInputFilters());
    pinLayout.getEditText().setFilters(createPinInputFilters());
    confirmPinLayout.getEditText().setFilters(createPinInputFilters());

    confirmPinLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // Focus leaving the confirm field passes showError as true, so a partial entry now shows
        // as a mismatch instead of a valid prefix.
        updatePinMatch(pinLayout.getEditText().getText().toString(), confirmPinLayout.getEditText().getText().toString(), !hasFocus);
      }
    });

    BaseUIUtil.setEnterKeyRunnable(getContext(), confirmPinLayout.getEditText(), new Runnable() {
      @Override
      public void run() {
        // Enter on the confirm field submits only while the button is enabled, so it cannot bypass
        // a disabled button.
        if (submitButton.isEnabled())
          submitPinChange();
      }
    });

    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitPinChange();
      }
    });

    return rootView;
  }

  @Override
  public void onCreateGuarded2(Bundle savedInstanceState) {
  }

  public void showUsernameStatus(PinValidationResult usernameStatus) {
    showInputError(usernameLayout, usernameStatus);
  }

  public void showOldPinStatus(PinValidationResult oldPinStatus) {
    showInputError(oldPinLayout, oldPinStatus);
  }

  public void showNewPinStatus(PinValidationResult newPinStatus) {
    showInputError(newPinLayout, newPinStatus);
  }

  public void showPinStatus(PinValidationResult pinStatus) {
    showInputError(pinLayout, pinStatus);
  }

  public void setListener(PinChangeListener listener) {
    this.listener = listener;
  }

  public final void submitPinChange() {
    // Values are sent only when the last updatePinMatch found equal fields; otherwise the
    // comparison is redone with errors shown.
    if (pinsMatch) {
      if (rootView != null)
        BaseUIUtil.hideKeyboard(getActivity(), rootView.getWindowToken());

      String username = usernameLayout.getEditText().getText().toString();
      String oldPin = oldPinLayout.getEditText().getText().toString();
      String newPin = newPinLayout.getEditText().getText().toString();
      // The pin field's text is sent as confirmPin; the confirm_pin field itself is used only for
      // the match check.
      String confirmPin = pinLayout.getEditText().getText().toString();

      listener.submitPinChange(username, oldPin, newPin, confirmPin);
    } else {
      updatePinMatch(pinLayout.getEditText().getText().toString(), confirmPinLayout.getEditText().getText().toString(), true);
    }
  }

  /**
   * Shows the confirmation status; while typing, a prefix of the PIN counts as valid.
   */
  public final void updatePinMatch(String pinText, String confirmText, boolean showError) {
    // pinsMatch always needs an exact match, even while typing. Example: with pin "1234" and
    // confirm "12" while typing, the field shows VALID because "12" is a prefix, yet pinsMatch is
    // false; with showError it shows MISMATCH. An empty confirm is a prefix of any pin.
    pinsMatch = pinText.equals(confirmText);
    showInputError(confirmPinLayout, showError
        ? (pinsMatch ? LorvaViaPinStatus.VALID : LorvaViaPinStatus.MISMATCH)
        : (pinText.startsWith(confirmText) ? LorvaViaPinStatus.VALID : LorvaViaPinStatus.MISMATCH));
  }

  @Override
  public void onSaveState(Bundle outBundle) {
    super.onSaveState(outBundle);
    // The key must match the one read in onCreateViewGuarded.
    outBundle.putBoolean("guidelines_open", guidelinesOpen);
  }

  @Override
  public void onViewCreated(Bundle savedInstanceState) {
    addErrorClearing(usernameLayout);
    addErrorClearing(oldPinLayout);
    // The pin and confirm fields get their own watchers below instead of plain error clearing.
    addErrorClearing(newPinLayout);

    pinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any change to the pin clears the confirm field, which fires the confirm watcher; with
        // pin "12", pinsMatch becomes false until the confirm field is retyped.
        confirmPinLayout.getEditText().setText("");
        validateLayout(pinLayout);
      }
    });

    confirmPinLayout.getEditText().addTextChangedListener(new SimpleTextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses the text just typed from the event and the current pin text, with errors hidden
        // while typing.
        updatePinMatch(pinLayout.getEditText().getText().toString(), s.toString(), false);
      }
    });
  }

  /**
   * Implemented by the change PIN controller; arguments arrive as username, old PIN, new PIN, then
   * the pin field's text as confirmPin.
   */
  public interface PinChangeListener {
    void submitPinChange(String username, String oldPin, String newPin, String confirmPin);
  }

}
