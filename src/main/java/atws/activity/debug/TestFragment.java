/*
 * Debug screen for trying three sign-in routes. At view creation it asks BiometricManager whether
 * strong biometrics or a device credential can be used, and builds a BiometricPrompt only when
 * they can. Two more buttons start fingerprint and PIN flows through AuthController, which reports
 * back through the BiometricCallback methods. authType records the running AuthController flow (1
 * fingerprint, 2 PIN, 0 none) and is saved with instance state, so a recreated fragment restarts
 * that flow; each result callback resets it to 0.
 */
package atws.activity.debug;

import atws.app.R;
import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.RequestCodes;

import fingerprint.BiometricCallback;

import java.util.concurrent.Executor;

import auth.AuthController;

import utils.Logger;

public class TestFragment extends BaseFragment implements BiometricCallback {

    public int authType;
    public BiometricPrompt biometricPrompt;
    public BiometricPrompt.PromptInfo promptInfo;
    public Executor executor;
    public AuthController authController;

    @Override public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override public View createViewGuarded(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.test_page, container, false);
        // AuthController gets this fragment as its callback and is created anew each time the view
        // is built.
        authController = new AuthController(getActivity().getSupportFragmentManager(), this);
        BiometricManager b = BiometricManager.from(v.getContext());
        // The check uses the same authenticator set that the prompt is later built with.
        int check = b.canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
        switch (check) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                // Only this case builds the prompt; in every other case biometricPrompt stays null
                // and the biometric button does nothing.
                initBiometric();
                Logger.warning("App can authenticate using biometrics.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Logger.warning("No biometric features available on this device.");
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Logger.warning("Biometric features are currently unavailable.");
                break;
            // Sends the user to system enrolment for the same authenticator set; status values not
            // listed in this switch are ignored.
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                // Prompts the user to create credentials that your app accepts.
                final Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
                enrollIntent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
                startActivityForResult(enrollIntent, RequestCodes.BIOMETRIC_ENROLL);
                break;
        }

        v.findViewById(R.id.finger_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authController.startFingerprint();
                authType = 1;
            }
        });

        v.findViewById(R.id.pin_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authController.startPin();
                authType = 2;
            }
        });

        v.findViewById(R.id.biometric_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the prompt exists only when the capability check passed.
                if (biometricPrompt != null) biometricPrompt.authenticate(promptInfo);
            }
        });

        // On recreation, restarts the flow that was running; a missing key reads as 0, which
        // restarts nothing. The local shadows the field until it is copied back.
        if (savedInstanceState != null) {
            int authType = savedInstanceState.getInt("auth_type");
            if (authType == 1) authController.startFingerprint();
            else if (authType == 2) authController.startPin();
            this.authType = authType;
        }
        return v;
    }

    @Override public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saved so createViewGuarded can restart a flow that had not reported a result.
        outState.putInt("auth_type", authType);
    }

    public final void initBiometric() {
        // Main-thread executor, so the prompt callbacks below can show Toasts directly.
        executor = ContextCompat.getMainExecutor(this.getContext());
        biometricPrompt = new BiometricPrompt(TestFragment.this, executor,
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        super.onAuthenticationError(errorCode, errString);
                        Toast.makeText(getContext(), "Authentication error: " + errString, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        super.onAuthenticationSucceeded(result);
                        Toast.makeText(getContext(), "Authentication succeeded!", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // Called for a rejected attempt while the prompt stays open; cancellation
                        // and other errors arrive in onAuthenticationError instead.
                        super.onAuthenticationFailed();
                        Toast.makeText(getContext(), "Authentication failed", Toast.LENGTH_SHORT).show();
                    }
                });
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setAllowedAuthenticators(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)
                .build();
    }

    @Override public void onAuthError(String keyName, long num, boolean ok) {
        Toast.makeText(getActivity(), keyName, Toast.LENGTH_LONG).show();
        // keyName is shown as the message text. Resetting authType stops a later recreation from
        // restarting a finished flow.
        authType = 0;
    }

    @Override public void onPinAuthSucceeded(long num) {
        Toast.makeText(getActivity(), "Pin auth succeed", Toast.LENGTH_LONG).show();
        authType = 0;
    }

    @Override public void onFingerprintAuthSucceeded(long num) {
        Toast.makeText(getActivity(), "Fingerprint auth succeed", Toast.LENGTH_LONG).show();
        authType = 0;
    }

    @Override public long getRequestId() {
        return 0;
    }

    @Override public String toString() {
        return "Authentication";
    }

    @Override public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        // The screen shows no live data, so the shared empty subscription is used.
        return BaseSubscription.EMPTY_SUBSCRIPTION;
    }
}
