/*
 * Runs a fingerprint dialog. About 200 ms after the fragment resumes, a delayed task starts
 * authentication through the CriteriaFlow helper. The anonymous callback built in onCreateGuarded
 * turns success, failure, help and error events into status text, toasts and calls on the
 * BiometricCallback. When fingerprint support or the helper is missing, a permission request is
 * made, and authentication starts again once it is granted. The Cancel button and onPause both
 * cancel through the shared CancellationSignal. The m_canceledByUser flag lets the error callback
 * tell a user cancel apart from a system cancel, which is retried once after 500 ms.
 * onCreateGuarded must run before onResume, because onResume and startAuthentication rely on the
 * handler and callback it creates.
 */
package atws.shared.auth.token;

import app.ids.LayoutIds2;
import app.ids.StringIds2;
import app.ids.ViewIds;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.CancellationSignal;

import atws.shared.util.PermissionsManager;

import control.ActivityUtils;

import fingerprint.BiometricCallback;
import fingerprint.CriteriaFlow;
import fingerprint.FingerprintSupport;

import javax.crypto.Cipher;

import resources.ResourceStrings;

import utils.AppUtils;

 public class FingerprintAuthDialogFragment extends TstBaseFragment {
   /**
    * Created in onCreateGuarded. startAuthentication treats a null helper like missing support and
    * asks for permission instead of starting.
    */
   public CriteriaFlow fingerprintHelper;
   public CriteriaFlow.AuthCallback authCallback;
   /**
    * A new signal is made for every started attempt. It stays null until the first start succeeds,
    * and cancelAuthentication treats a null signal as a never-started authentication.
    */
   public CancellationSignal m_cancellationSignal;
   /**
    * Set by the Cancel button just before the signal is cancelled. The resulting
    * FINGERPRINT_ERROR_CANCELED is then reported as a failure instead of being retried. The error
    * callback clears the flag once it has reported.
    */
   public boolean m_canceledByUser = false;
   public Handler m_handler;
   public TextView m_statusView;
   public BiometricCallback m_resultCallback;

   @Override
   public void onCreateGuarded(Bundle savedInstanceState) {
      AppUtils.logDebug("FingerprintAuthDialogFragment.onCreateGuarded()");

      // Runs the delayed start from onResume and the delayed retry after a system cancel. If
      // onCreateGuarded has not run, onResume posts nothing.
      m_handler = new Handler();

      fingerprintHelper = CriteriaFlow.create(getContext());
      authCallback = new CriteriaFlow.AuthCallback() {

         // Permits a single automatic retry for the life of this callback. It is never reset, so
         // later system cancels are not retried.
         public int m_errorRetryCount = 0;
         // counts failed fingerprint attempts
         public int m_failureCount = 0;

         @Override
         public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Read once so that the status text, toast and dismiss below all see the same state.
            // The BiometricCallback is notified even when the fragment is no longer resumed.
            boolean resumed = isResumed();
            AppUtils.logInfo(String.format("FingerprintAuthDialogFragment.intCallback.onAuthenticationError: canceledByUser=%s; cancelSignalCanceled=%s; errMsgId=%s; errString=%s; resumed=%s", m_canceledByUser, m_cancellationSignal.isCanceled(), errMsgId, errString, resumed));
            if (resumed) {
               setStatusText(ResourceStrings.getString(StringIds2.fingerprintError));

            }
            if (FingerprintManager.FINGERPRINT_ERROR_CANCELED != errMsgId || m_canceledByUser) { // not a plain system cancel: report the failure
               m_canceledByUser = false;
               // a lockout without any failed attempt stops the login; otherwise login may continue (e.g. with PST)
               boolean mayContinue = (FingerprintManager.FINGERPRINT_ERROR_LOCKOUT != errMsgId || m_failureCount > 0);
               // A null error text is replaced by the generic fingerprint-failed string, and the
               // same text goes to the callback, the toast and the log.
               String failureMessage = errString != null ? errString.toString() : ResourceStrings.getString(StringIds2.fingerprintFailed);
               notifyAuthFailed(errMsgId, failureMessage, mayContinue);

               if (resumed) {
                  if (!mayContinue) {
                     Toast.makeText(getContext(), failureMessage, Toast.LENGTH_SHORT).show();
                  }
                  dismiss();
               }
               writeLog(String.format("onAuthenticationError msgId=%s , msg=%s, %s", errMsgId, failureMessage, mayContinue ? "Continue login(e.g. with PST)." : "Stop login."), true);
            }

            // A system cancel skips the report above. The first one schedules restartAfterDelay
            // after 500 ms, while a second is neither reported nor retried. A signal already
            // cancelled by this fragment (Cancel button or onPause) blocks the retry.
            if ((FingerprintManager.FINGERPRINT_ERROR_CANCELED == errMsgId) && !m_canceledByUser && m_cancellationSignal != null && !m_cancellationSignal.isCanceled()) {
               if (m_errorRetryCount == 0) {
                  m_errorRetryCount++;
                  log("FINGERPRINT_ERROR_CANCELED, wait a bit and retry...");
                  m_handler.postDelayed(this::restartAfterDelay, 500);
               }
            }
         }

         @Override
         public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            log("FingerprintAuthDialogFragment.intCallback.onAuthenticationHelp() helpString=" + helpString);
            if (isResumed()) {
               // A null help text clears the status view instead of showing "null".
               String s = helpString != null ? helpString.toString() : "";
               setStatusText(s);
               writeLog("Help: " + helpString, true);
            }
         }

         // Checks isResumed again because the fragment may have paused during the 500 ms wait, and
         // onPause cancels the running signal.
         public final void restartAfterDelay() {
            log("start authenticate() again after delay");
            if (isResumed()) {
               startAuthentication();
            }
         }

         @Override
         public void onAuthenticationFailed() {
            log("FingerprintAuthDialogFragment.intCallback.onAuthenticationFailed()");
            if (isResumed()) {
               // Counted only while resumed. The count decides whether a later lockout lets login
               // continue.
               m_failureCount++;
               Toast.makeText(getContext(), ResourceStrings.getString(StringIds2.fingerprintFailed), Toast.LENGTH_SHORT).show();
               writeLog("onAuthenticationFailed", true);
            }
         }

         @Override
         public void onAuthenticationSucceeded(CriteriaFlow.AuthResult result) {
            log("FingerprintAuthDialogFragment.intCallback.onAuthenticationSucceeded()");
            if (isResumed()) {
               // getResultCallback prefers the callback set through setResultCallback over the one
               // held in TstSettings. On success, fingerprint use is recorded and the uid from the
               // fragment arguments is passed on.
               BiometricCallback callback = getResultCallback();
               if (callback != null) {
                  ActivityUtils.instance().setFingerprintUsed(true);
                  callback.onAuthSucceeded(getUid());
               } else {
                  AppUtils.logError("FingerprintAuthDialogFragment.onAuthenticationSucceeded ignored since callback is missing");
               }
               writeLog("Succeed", true);
               dismiss();
            }
         }
      };
   }

   /**
    * Shows the given text in the status view.
    */
   public final void setStatusText(String statusText) {
      if (m_statusView != null) {
         // Does nothing before onCreateDialog has set the status view.
         m_statusView.setText(statusText);
      }
   }

   /**
    * Starts fingerprint authentication.
    */
   public final void startAuthentication() {
      log("FingerprintAuthDialogFragment.authenticate()");

      CriteriaFlow fingerprintMgrCompat;
      boolean nativeHardwareDetected;
      boolean hasNativeEnrolledFingerprint;

      Context context = getContext();
      fingerprintMgrCompat = fingerprintHelper;
      // With no support or no helper, a permission request is made. onRequestPermissionsResult
      // calls back into this method when the permission is granted, so every check here runs
      // again.
      boolean supported = FingerprintSupport.isSupported(context);
      if (!supported || fingerprintMgrCompat == null) {
         requestFingerprintPermission();
         return;
      }
      nativeHardwareDetected = FingerprintSupport.isNativeHardwareDetected(context, fingerprintMgrCompat);
      hasNativeEnrolledFingerprint = FingerprintSupport.hasNativeEnrolledFingerprint(context, fingerprintMgrCompat);
      // Without hardware or an enrolled fingerprint this dialog cannot proceed. The error goes out
      // with continueAuth true and the dialog closes.
      if (!nativeHardwareDetected || !hasNativeEnrolledFingerprint) {
         AppUtils.logError("unable to start authenticate() nativeHardwareDetected=" + nativeHardwareDetected + "; hasNativeEnrolledFingerprint=" + hasNativeEnrolledFingerprint);
         notifyAuthError("unable to start authenticate");
         dismiss();
         return;
      }

      try {
         CriteriaFlow.CryptoWrapper cryptoObject = new CriteriaFlow.CryptoWrapper((Cipher) null);
         // A fresh signal for each attempt, because a cancelled signal stays cancelled and could
         // not be reused.
         m_cancellationSignal = new CancellationSignal();
         // Start listening for fingerprint events
         fingerprintMgrCompat.authenticate(cryptoObject, 0, m_cancellationSignal, authCallback, null);
         writeLog("Started", true);
      } catch (Exception e) {
         getLogger().logError("Failed!", e);
         notifyAuthError(ResourceStrings.getString(StringIds2.authFailed));
      }
   }

   private void cancelAuthentication() {
      // With no signal, nothing was ever started. The error is then sent with continueAuth false,
      // which tells the callback to stop login.
      if (m_cancellationSignal != null) {
         m_cancellationSignal.cancel();
      } else {
         AppUtils.logError("FingerprintAuthDialogFragment.cancel() is called, but m_cancellationSignal is null. Authentication was not started. Logging out.");
         notifyAuthErrorWithFlag(ResourceStrings.getString(StringIds2.fingerprintNotStarted), false);
      }
   }

   /**
    * Request fingerprint permission
    */
   public final void requestFingerprintPermission() {
      // The rationale toast is shown before the system request. The request code is matched again
      // in onRequestPermissionsResult.
      boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.USE_FINGERPRINT);

      if (showRationale) {
         Toast.makeText(getContext(), ResourceStrings.getString(StringIds2.fingerprintPermissionRationale), Toast.LENGTH_LONG).show();
      }
      requestPermissions(new String[] {Manifest.permission.USE_FINGERPRINT}, PermissionsManager.secondRequestCode);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if (requestCode == PermissionsManager.secondRequestCode) {
         // An empty result array, which Android delivers when the request is interrupted, is
         // treated as a denial.
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startAuthentication();
         } else {
            notifyAuthError(ResourceStrings.getString(StringIds2.permissionRequestFailed));
         }
      } else {
         // Any other request code is also reported as a failed permission request.
         notifyAuthError(ResourceStrings.getString(StringIds2.permissionRequestFailed));
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      if (m_handler != null) {
         // Each resume schedules a new start. startIfResumed checks again, so a pause within 200
         // ms starts nothing.
         m_handler.postDelayed(this::startIfResumed, 200);
      }
   }

   public final void startIfResumed() {
      if (isResumed()) {
         startAuthentication();
      }
   }

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // The status view is kept for setStatusText, which the callback uses for help and error
      // text.
      View v = getActivity().getLayoutInflater().inflate(LayoutIds2.fingerprintDialog, null);
      m_statusView = (TextView) v.findViewById(ViewIds.fingerprintStatus);

      AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(StringIds2.fingerprintDialogTitle).setNegativeButton(
            StringIds2.cancel, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                  // user canceled, it's not error
                  m_canceledByUser = true;
                  cancelAuthentication();
               }
            }).setView(v).create();
      // Back presses and outside taps cannot close the dialog. A user close must therefore use the
      // Cancel button, which always goes through cancelAuthentication.
      setCancelable(false);
      return dialog;
   }

   @Override
   public BiometricCallback getResultCallback() {
      // The explicitly set callback wins, and the TstSettings callback is only a default.
      return m_resultCallback != null ? m_resultCallback : super.getResultCallback();
   }

   public void setResultCallback(BiometricCallback callback) {
      m_resultCallback = callback;
   }

   @Override
   public void onPause() {
      super.onPause();

      // Any exception thrown while cancelling is logged and swallowed, so the pause always
      // completes.
      try {
         cancelAuthentication();
      } catch (Exception ignored) {
         AppUtils.logError("FingerPrintAuthDialog hardware issue in cancel");
      }
   }

   @Override
   public String getLabel() {
      return "Fingerprint fragment";
   }
}
