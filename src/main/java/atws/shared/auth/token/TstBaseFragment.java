/*
 * Base class for the token confirmation dialogs. It tags a logger with the subclass label and
 * guards view creation and activity results, turning a RuntimeException into an authentication
 * error. Failures are routed to the BiometricCallback together with the uid stored under
 * "atws.uid" in the fragment arguments. Subclasses supply getLabel and override the Guarded
 * methods.
 */
package atws.shared.auth.token;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.activity.launcher.BaseDialogFragment;
import atws.shared.app.BaseClient;

import fingerprint.BiometricCallback;

import settings.TstSettings;

import utils.AppUtils;
import utils.TaggedLogger;

public abstract class TstBaseFragment extends BaseDialogFragment {
   /**
    * getLabel is called while this field is initialised, before any subclass constructor body
    * runs. Subclasses must therefore return a label that needs no instance state.
    */
   public TaggedLogger logger = new TaggedLogger("TST: " + " " + getLabel() + ": ");

   public static TstSettings getTstSettings() {
      return BaseClient.getInstance().getPlatformStatus();
   }

   public void writeLog(String logMsg, boolean log) {
      logger.write(logMsg, log);
   }

   @Override
   public void dismiss() {
      log("dismiss on " + this);
      super.dismiss();
   }

   public void log(String message) {
      writeLog(message, true);
   }

   @Override
   public void onResume() {
      log("onResume on " + this);
      super.onResume();
   }

   @Override
   public abstract String getLabel();

   /** The confirmation's view: a failure is reported as an authentication error and closes it. */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      try {
         return onCreateViewGuarded(inflater, container, savedInstanceState);
      } catch (RuntimeException e) {
         logger.err(".onCreateView failed", e);
         notifyAuthError(String.valueOf(e.getMessage()));
         // dismissAllowingStateLoss does not throw when state has already been saved, so the
         // dialog still closes after a failure.
         dismissAllowingStateLoss();
         return null;
      }
   }

   public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      try {
         onActivityResultGuarded(requestCode, resultCode, data);
      } catch (RuntimeException e) {
         logger.err(".onActivityResult failed", e);
         // Unlike a failure during view creation, a failure here reports the error but leaves the
         // dialog open.
         notifyAuthError(String.valueOf(e.getMessage()));
      }
   }

   /**
    * Does nothing by default. Subclasses handle their request codes here.
    */
   public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
   }

   public void notifyAuthFailed(int reasonId, String msg, boolean continueAuth) {
      long uid = getUid();
      BiometricCallback callback = getResultCallback();
      if (callback != null) {
         // continueAuth tells the callback whether login may go on after this failure.
         callback.onAuthFailed(reasonId, msg, uid, continueAuth);
      } else {
         AppUtils.logError("TstBaseFragment.authFailed ignored since callback is missing");
      }
   }

   public void notifyAuthError(String errMsg) {
      notifyAuthErrorWithFlag(errMsg, true);
   }

   public void notifyAuthErrorWithFlag(String errMsg, boolean continueAuth) {
      // Integer.MAX_VALUE marks errors that come without a fingerprint message id.
      notifyAuthFailed(Integer.MAX_VALUE, errMsg, continueAuth);
   }

   public long getUid() {
      // Throws NullPointerException when the fragment has no arguments. A missing key yields 0.
      return getArguments().getLong("atws.uid");
   }

   public BiometricCallback getResultCallback() {
      // Looked up on every call, so whichever callback TstSettings currently holds is the one
      // used.
      return getTstSettings().getBiometricCallback();
   }

   public TaggedLogger getLogger() {
      return logger;
   }
}
