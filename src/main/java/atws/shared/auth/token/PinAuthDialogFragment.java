/*
 * Confirms the user with the keyguard's confirm-credential activity instead of a fingerprint. The
 * activity is launched on first creation, and its result arrives in onActivityResultGuarded.
 * Success goes to the TstSettings callback's onPinSucceeded, while anything else is reported as an
 * error, and the fragment closes either way.
 */
package atws.shared.auth.token;

import resources.ResourceStrings;

import app.ids.StringIds2;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.util.RequestCodes;

import fingerprint.BiometricCallback;

import utils.AppUtils;

public class PinAuthDialogFragment extends TstBaseFragment {
   /**
    * Confirms the user with the device's lock screen credential (PIN, pattern or password).
    */

   @Override
   public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Launches only on first creation, so a recreated fragment does not start a second
      // confirmation. The fragment returns no view of its own.
      if (savedInstanceState == null) {
         launchDeviceCredential();
      }
      setCancelable(false);
      return null;
   }

   /**
    * Starts the device credential confirmation if the keyguard is secure.
    */
   private void launchDeviceCredential() {
      KeyguardManager keyguardManager = (KeyguardManager)getActivity().getSystemService(Context.KEYGUARD_SERVICE);
      // Without a secure keyguard there is no credential to confirm. The error is sent with
      // continueAuth true and the fragment closes.
      if (keyguardManager.isKeyguardSecure()) {
         Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(ResourceStrings.getString(StringIds2.confirmCredentialTitle), ResourceStrings.format(StringIds2.confirmCredentialDescription, "${mobileTws}"));
         startActivityForResult(intent, RequestCodes.DEVICE_CREDENTIAL);
         log("Started");
      } else {
         notifyAuthError(ResourceStrings.getString(StringIds2.keyguardNotSecure));
         log("Failed: Keyguard is not secure");
         dismiss();
      }
   }

   @Override
   public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
      // A cancelled confirmation or an unexpected request code counts as a failure. The dismiss
      // below runs in every case.
      if (requestCode == RequestCodes.DEVICE_CREDENTIAL && resultCode == Activity.RESULT_OK) {
         log("Succeed");
         authSucceedWithPin();
      } else {
         log("Failed");
         notifyAuthError(ResourceStrings.getString(StringIds2.authFailed));
      }
      dismiss();
   }

   public final void authSucceedWithPin() {
      // Always uses the TstSettings callback, not getResultCallback, while errors still go through
      // notifyAuthError and getResultCallback.
      BiometricCallback callback = TstBaseFragment.getTstSettings().getBiometricCallback();
      if (callback != null) {
         callback.onPinSucceeded(getUid());
      } else {
         AppUtils.logError("PinAuthDialogFragment.authSucceedWithPin ignored since callback is missing");
      }
   }

   @Override
   public String getLabel() {
      return "Pin fragment";
   }
}
