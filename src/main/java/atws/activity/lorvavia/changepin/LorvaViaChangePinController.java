/*
 * Drives the PIN change form: it attaches the form fragment tagged "changePin" with itself as
 * listener, validates the four submitted values and marks failing fields. Valid input shows
 * progress and calls changePin on the model, whose callback is set on resume and on submit and
 * cleared on pause. onAccountInfo dismisses the progress and reports the outcome.
 */
package atws.activity.lorvavia.changepin;

import atws.app.R;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.lorvavia.LorvaViaPinStatus;

import validation.PinValidationResult;
import ibkeymodel.AccountInfo;
import ibkeymodel.LorvaViaChangePinModel;
import resources.ResourceStrings;
import callbacks.IbKeyCallbacks;
import profiling.ModelFunction;

import java.util.List;

public class LorvaViaChangePinController extends LorvaViaFragmentController implements LorvaViaChangePinFragment.PinChangeListener, IbKeyCallbacks {

  public LorvaViaChangePinFragment fragment;
  /**
   * Results of the last validateInputs call; submitPinChange reads them to mark each field when
   * validation fails.
   */
  public PinValidationResult usernameStatus;
  public PinValidationResult oldPinStatus;
  public PinValidationResult newPinStatus;
  public PinValidationResult confirmPinStatus;

  public LorvaViaChangePinController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId) {
    super(savedInstanceState, hostFragment, transactionId);
    // Runs in the constructor so the form fragment exists and points back to this controller
    // before any input arrives.
    attachFragment(savedInstanceState, transactionId);
  }

  @Override
  public void onResumeHost() {
    ((LorvaViaChangePinModel) getModel2()).setCallback(this);
  }

  @Override
  public void submitPinChange(String username, String oldPin, String newPin, String confirmPin) {
    if (validateInputs(username, oldPin, newPin, confirmPin)) {
      if (showProgress()) {

        // Creates the model if absent, and the function attaches this controller as its callback;
        // setModel must run before the getModel2 call below so changePin goes to that model.
        setModel((LorvaViaChangePinModel) ensureModel((LorvaViaChangePinModel) getModel2(), new ModelFunction() {
          @Override
          public Object apply(Object o) {
            return applyModel((LorvaViaChangePinModel) o);
          }

          public Boolean applyModel(LorvaViaChangePinModel m) {
            m.setCallback(LorvaViaChangePinController.this);
            return Boolean.TRUE;
          }
        }));

        ((LorvaViaChangePinModel) getModel2()).changePin(username, oldPin, newPin, confirmPin);
      } else {
        // When showProgress returns false the submission is dropped with only this warning, so no
        // second changePin request is sent.
        log.warning("LorvaViaChangePinController.submitPinChange() ignored - progressFragment exist. fast clicks?");
      }
    } else {
      fragment.showUsernameStatus(usernameStatus);
      fragment.showOldPinStatus(oldPinStatus);
      fragment.showNewPinStatus(newPinStatus);
      // The fourth status goes to the field the fragment reads as confirmPin, which is its pin
      // field rather than confirm_pin.
      fragment.showPinStatus(confirmPinStatus);
    }
  }

  @Override
  public void onAccountInfo(AccountInfo.Result res) {
    // A null result returns early and leaves the progress indicator showing.
    if (res == null) {
      return;
    }

    dismissProgressDialog();

    if (res.hasError()) {
      handleError(res.getError());
    } else {
      showErrorAlert();
    }
  }

  @Override
  public void onPositiveClick(int dialogTag) {
    // Runs for every dialog tag, so confirming the failure alert closes the whole activity.
    getHost().requireActivity().finish();
  }

  @Override
  public String getTransactionPrefix() {
    return LorvaViaChangePinModel.TRANSACTION_PREFIX;
  }

  /**
   * Pairs with onResumeHost, so the model holds no callback to this controller while the host is
   * paused.
   */
  @Override
  public void onHostPause() {
    ((LorvaViaChangePinModel) getModel2()).setCallback(null);
  }

  /**
   * Runs all four validations before returning, so every status field is set even when an earlier
   * one fails.
   */
  public final boolean validateInputs(String username, String oldPin, String newPin, String confirmPin) {
    LorvaViaFragmentController.logPinSubmitted(confirmPin);

    this.usernameStatus = ((LorvaViaChangePinModel) getModel2()).getValidator().validateUsername(username);
    this.oldPinStatus = ((LorvaViaChangePinModel) getModel2()).getValidator().validateOldPin(oldPin);
    PinValidationResult result = ((LorvaViaChangePinModel) getModel2()).getValidator().validatePin(newPin);
    this.newPinStatus = result;
    // Equal newPin and confirmPin give DUPLICATE without validating confirmPin; for example, both
    // "1234" yields DUPLICATE and the method returns false. A null newPin falls through to
    // validatePin(confirmPin).
    if (newPin != null && newPin.equals(confirmPin))
      result = LorvaViaPinStatus.DUPLICATE;
    else
      result = ((LorvaViaChangePinModel) getModel2()).getValidator().validatePin(confirmPin);
    this.confirmPinStatus = result;
    return usernameStatus == LorvaViaPinStatus.VALID && oldPinStatus == LorvaViaPinStatus.VALID && newPinStatus == LorvaViaPinStatus.VALID && result == LorvaViaPinStatus.VALID;
  }

  @Override
  public LorvaViaChangePinModel createModel() {
    return getResourceUtil().createChangePinModel(getTransactionId());
  }

  /**
   * Ensures that the fragment (UI) has been created.
   */
  public final void ensureFragment() {
    if (fragment == null)
      fragment = new LorvaViaChangePinFragment();

    // The listener is set even on an existing fragment, because a fragment recreated by the system
    // starts with no listener.
    fragment.setListener(this);
  }

  /**
   * Attaches the fragment (UI) to the activity. If the activity has just been created, we
   * simply add it. Otherwise reuse the fragment found by its tag.
   */
  public final void attachFragment(Bundle savedInstanceState, int transactionId) {
    if (savedInstanceState == null) {
      ensureFragment();
      getChildManager().beginTransaction()
          .add(transactionId, fragment, "changePin")
          .commit();
    } else {
      // After recreation the child manager already holds the restored fragment, so it is looked up
      // by tag and rewired instead of added again.
      List<Fragment> fragments = getChildManager().getFragments();
      if (fragments != null) {
        for (Fragment f : fragments) {
          if (f != null && "changePin".equals(f.getTag())) {
            fragment = (LorvaViaChangePinFragment) f;
            ensureFragment();
          }
        }
      } else {
        ensureFragment();
        getChildManager().beginTransaction()
            .add(transactionId, fragment, "changePin")
            .commit();
      }
    }
  }

  /**
   * Shows the change-failed text with an OK button; its positive click reaches onPositiveClick,
   * which finishes the activity.
   */
  public final void showErrorAlert() {
    showAlertExtended(0,
        false,
        0,
        false,
        ResourceStrings.getString(R.string.IB_KEY_CHANGE_PIN_FAILED),
        null,
        null,
        LorvaViaAlertFragment.getAppIconRes(),
        LorvaViaAlertFragment.getBackgroundRes(),
        R.string.OK,
        0);
  }

}
