package atws.activity.lorvavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import atws.app.R;
import atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import atws.lorvavia.LorvaViaError;
import atws.shared.auth.biometric.IbBiometricManager;
import atws.shared.persistent.PersistentSettings;

import atws.activity.lorvavia.debitcard.LorvaViaBasePinFragment;
import atws.activity.lorvavia.debitcard.LorvaViaSimplePinFragment;

import ddmodel.LorvaViaDdModel;

import fingerprint.BiometricCallback;

import ibkeymodel.LorvaViaChangePinModel;

import profiling.Transform;

import resources.ResourceStrings;

import utils.TaggedLogger;

/**
 * The logic of one IB Key flow, owned by its LorvaViaHostFragment: it keeps the flow's model,
 * puts the flow's fragments in the host's container and hears the host's lifecycle.
 */
public abstract class LorvaViaFragmentController implements LorvaViaAlertFragment.OnAlertActionListener {

    public static final TaggedLogger log = LorvaViaHostFragment.log;

    /**
     * What a Back press came to: whether the controller took it and whether the screen still goes back.
     */
    public static final class BackPressedResult {
        public static final BackPressedResult NOT_HANDLED = new BackPressedResult(false, true);
        public static final BackPressedResult HANDLED_AND_BACK = new BackPressedResult(true, true);
        public static final BackPressedResult HANDLED_AND_NOTBACK = new BackPressedResult(true, false);

        public final boolean m_handled;
        public final boolean m_backNeeded;

        private BackPressedResult(boolean handled, boolean backNeeded) {
            m_handled = handled;
            m_backNeeded = backNeeded;
        }
    }

    private final LorvaViaHostFragment host;
    private final int transactionId;
    private final Bundle arguments;
    private Object model;
    private int alertId;

    private static final String PROGRESS_TAG = "LorvaViaFragmentController.progress";
    private static final String ALERT_TAG = "LorvaViaFragmentController.alert";
    private static final String PIN_TAG = "LorvaViaFragmentController.pin.";
    private static final String TRANSACTION_PREFIX_ARG = "LorvaViaFragmentController.transactionPrefix";
    private static final SparseArray<LorvaViaDdModel> s_ddModels = new SparseArray<>();

    /**
     * The spinner shown over the flow while a request is on its way.
     */
    public static class ProgressFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new ProgressBar(inflater.getContext());
        }
    }

    public LorvaViaFragmentController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId) {
        this(savedInstanceState, hostFragment, transactionId, null);
    }

    /**
     * @param arguments what the flow was started with (the host fragment's arguments)
     */
    public LorvaViaFragmentController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        host = hostFragment;
        this.transactionId = transactionId;
        this.arguments = arguments;
    }

    /** The flow's start arguments as the controller was given them. */
    public Bundle getStartArguments() {
        return arguments;
    }

    /**
     * The prefix of this flow's requests to the authenticator.
     */
    public abstract String getTransactionPrefix();

    public abstract Object createModel();

    /** The host pauses; flows that hear their model only while shown let go of it here. */
    public void onHostPause() {
    }

    public abstract void onResumeHost();

    /**
     * At login: when the device id changed since IB Key was set up on it (PersistentSettings.isUuidChanged) and the
     * user has not declined the recovery, the UUID recovery starts instead of the regular login.
     * @return whether the recovery started
     */
    public static boolean startRecoveryIfNeeded(Activity activity) {
        PersistentSettings settings = PersistentSettings.instance;
        if (settings == null || !settings.isUuidChanged() || settings.isLorvaViaUuidRecoveryDeclined()) {
            return false;
        }
        log.info(".startRecoveryIfNeeded: the device id changed, starting the UUID recovery");
        activity.startActivity(LorvaViaUuidRecoveryActivity.createIntent(activity, false));
        return true;
    }

    public static void logPinSubmitted(String pin) {
        log.info("PIN submitted, length " + (pin != null ? pin.length() : 0));
    }

    public LorvaViaHostFragment getHost() {
        return host;
    }

    /**
     * The container id that the flow's fragments go in.
     */
    public int getTransactionId() {
        return transactionId;
    }

    public FragmentManager getChildManager() {
        return host.getChildFragmentManager();
    }

    public Bundle getArguments2() {
        return host.getArguments();
    }

    public Object getModel2() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    /** Makes model the flow's model and lets the controller hear it (registerModelCallbacks). */
    public void assignAndRegisterModel(Object model) {
        setModel(model);
        registerModelCallbacks();
    }

    /** The controller starts hearing its model (the host's onPostCreate). */
    public void registerModelCallbacks() {
    }

    /** The host is back (restored or resumed): flows that load their data load it here. */
    public void onResumeLoad() {
    }

    /** The arguments common to the flows of one transaction prefix. */
    public static Bundle newTransactionArgs(String transactionPrefix) {
        Bundle args = new Bundle();
        args.putString(TRANSACTION_PREFIX_ARG, transactionPrefix);
        return args;
    }

    /**
     * The given model, or a new one when it is null, after function has been applied to it.
     */
    @SuppressWarnings("unchecked")
    public <M> M ensureModel(M current, Transform<? super M, ?> function) {
        M m = current != null ? current : (M) createModel();
        if (m != null && function != null) {
            function.apply(m);
        }
        return m;
    }

    public void onResume2() {
        onResumeHost();
    }

    public void onPause3() {
        onHostPause();
    }

    public void onStart2() {
    }

    public void onStop2() {
    }

    public void saveState(Bundle outState) {
        onSaveInstanceStateHook(outState);
    }

    public void onSaveInstanceStateHook(Bundle outState) {
    }

    public void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    /**
     * @param finishing true when the activity closes for good, false on a recreation.
     */
    public void onHostDestroy(boolean finishing) {
        if (finishing) {
            model = null;
        }
    }

    /**
     * A child fragment put on the back stack takes Back first.
     */
    /** Makes the flows' models and takes the progress down (getResourceUtil). */
    public class ResourceUtil {
        public LorvaViaChangePinModel createChangePinModel(int transactionId) {
            return new LorvaViaChangePinModel(ResourceStrings.getString(R.string.NOT_AVAILABLE));
        }

        /** The transaction's direct debit model, which the list and a request it opens in another activity share. */
        public LorvaViaDdModel createDdModel(int transactionId) {
            LorvaViaDdModel model = s_ddModels.get(transactionId);
            if (model == null) {
                model = new LorvaViaDdModel(ResourceStrings.getString(R.string.NOT_AVAILABLE));
                s_ddModels.put(transactionId, model);
            }
            return model;
        }

        public void dismissProgress() {
            dismissProgressDialog();
        }
    }

    public ResourceUtil getResourceUtil() {
        return new ResourceUtil();
    }

    // ---- the authenticator's PIN, which each request of a flow needs ----

    /**
     * The biometric unlock that may stand for the PIN on fragment's screen, reporting to
     * biometricCallback: a biometric or the device's own credential; flows narrow it.
     */
    public IbBiometricManager createBiometricManager(Fragment fragment, BiometricCallback biometricCallback) {
        return new IbBiometricManager(fragment.requireActivity(), biometricCallback, IbBiometricManager.AUTHENITATORS_TO_USE.BIOMETRY_OR_DEVICE_CREDENTIAL);
    }

    /**
     * The page that asks the PIN for request requestId: its window title, title, button text and
     * button tint. Flows with a PIN page of their own override it.
     */
    public LorvaViaBasePinFragment createPinFragment(int requestId, int baseTitleRes, int title, int actionText, int actionTint) {
        return LorvaViaSimplePinFragment.newInstance(baseTitleRes, title, actionText, actionTint);
    }

    /**
     * Shows the PIN page for request requestId (on the back stack when addToBackStack); the PIN
     * entered goes to onPinResult with the page's back stack entry id. allowBiometric: whether the
     * device's biometric unlock may stand for the PIN (createBiometricManager); extras: more of the
     * page's arguments. Answers the back stack entry's id, or -1.
     */
    public int requestPinInternal(final int requestId, boolean addToBackStack, int baseTitleRes, int title, int actionText, int actionTint,
                                  boolean allowBiometric, Bundle extras) {
        dismissProgressDialog();
        LorvaViaBasePinFragment page = createPinFragment(requestId, baseTitleRes, title, actionText, actionTint);
        if (extras != null) {
            Bundle args = page.getArguments() != null ? page.getArguments() : new Bundle();
            args.putAll(extras);
            page.setArguments(args);
        }
        final int[] entry = {-1};
        page.setPinListener(pin -> {
            logPinSubmitted(pin);
            onPinResult(requestId, entry[0], pin);
        });
        entry[0] = showFragmentOptionalBackstack(page, PIN_TAG + requestId, addToBackStack);
        log.info(".requestPin: request " + requestId + (allowBiometric ? ", biometric unlock allowed" : ""));
        return entry[0];
    }

    public int requestPinDefault(int requestId, boolean addToBackStack, int baseTitleRes, int title, int actionText, boolean allowBiometric, Bundle extras) {
        return requestPinInternal(requestId, addToBackStack, baseTitleRes, title, actionText, 0, allowBiometric, extras);
    }

    /** The PIN page of an action (no window title of its own). */
    public int requestPinForAction(int requestId, boolean addToBackStack, int title, int actionText, boolean allowBiometric, Bundle extras) {
        return requestPinDefault(requestId, addToBackStack, 0, title, actionText, allowBiometric, extras);
    }

    public int requestPin2(int requestId, boolean addToBackStack, int baseTitleRes, int title, int actionText) {
        return requestPinDefault(requestId, addToBackStack, baseTitleRes, title, actionText, true, null);
    }

    /**
     * The PIN entered for request requestId; backstackId is its page's back stack entry. Flows
     * override it to send their request with the PIN.
     */
    public void onPinResult(int requestId, int backstackId, String pin) {
        log.warning("PIN for request " + requestId + " arrived, but the flow does not ask any.");
    }

    /**
     * Back on the PIN page of request requestCode: true when the flow takes it (the page stays).
     */
    public boolean consumesBackPress(int requestCode) {
        return false;
    }

    /**
     * Back pops the flow's last page put on the back stack under its tag (showFragmentOptionalBackstack), a PIN page
     * unless the flow takes Back there (consumesBackPress); on an alert (its alert id tells what back comes to) or a
     * page the flow named itself (replaceFragment2) the flow decides.
     */
    public BackPressedResult handleBackPressed() {
        FragmentManager fm = getChildManager();
        int count = fm.getBackStackEntryCount();
        String name = count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : null;
        if (name != null && !ALERT_TAG.equals(name) && fm.findFragmentByTag(name) != null) {
            if (!name.startsWith(PIN_TAG) || !consumesBackPress(Integer.parseInt(name.substring(PIN_TAG.length())))) {
                fm.popBackStack();
            }
            return BackPressedResult.HANDLED_AND_NOTBACK;
        }
        return BackPressedResult.NOT_HANDLED;
    }

    /**
     * Shows the progress over the flow; false when it is up already (a request is on its way).
     */
    public boolean showProgress() {
        FragmentManager fm = getChildManager();
        if (fm.findFragmentByTag(PROGRESS_TAG) != null) {
            return false;
        }
        fm.beginTransaction().add(transactionId, new ProgressFragment(), PROGRESS_TAG).commitNow();
        return true;
    }

    public void dismissProgressDialog() {
        FragmentManager fm = getChildManager();
        Fragment progress = fm.findFragmentByTag(PROGRESS_TAG);
        if (progress != null) {
            fm.beginTransaction().remove(progress).commitNow();
        }
    }

    /**
     * Replaces the flow's page with fragment; on the back stack when addToBackStack, shown over the flow's page, which
     * keeps its view (what it shows) hidden and paused until Back is back on it. Answers the back stack entry's id, or -1.
     */
    public int showFragmentOptionalBackstack(Fragment fragment, String tag, boolean addToBackStack) {
        Fragment current = getChildManager().findFragmentById(transactionId);
        FragmentTransaction t = getChildManager().beginTransaction();
        if (addToBackStack && current != null) {
            t.hide(current).setMaxLifecycle(current, Lifecycle.State.STARTED).add(transactionId, fragment, tag);
        } else {
            t.replace(transactionId, fragment, tag);
        }
        if (addToBackStack) {
            t.addToBackStack(tag);
        }
        return t.commit();
    }

    public int showFragment(Fragment fragment, String tag) {
        return showFragmentOptionalBackstack(fragment, tag, false);
    }

    public int replaceFragment2(Fragment fragment, String tag, boolean addToBackStack, String backStackName) {
        FragmentTransaction t = getChildManager().beginTransaction().replace(transactionId, fragment, tag);
        if (addToBackStack) {
            t.addToBackStack(backStackName);
        }
        return t.commit();
    }

    /**
     * The id of the alert shown last.
     */
    public int getAlertId() {
        return alertId;
    }

    /**
     * Shows an alert page (LorvaViaAlertFragment.createArguments's fields) whose buttons come back
     * to onPositiveClick / onNegativeClick with id. Answers its back stack entry's id, or -1.
     */
    public int showAlertExtended(int id, boolean addToBackStack, int title, boolean noNavIcon, String customTitle, String content, String note,
                                 int imgRes, int imgResTintAttr, int positiveButton, int negativeButton) {
        dismissProgressDialog();
        alertId = id;
        LorvaViaSimpleAlertFragment alert = new LorvaViaSimpleAlertFragment();
        alert.setArguments(LorvaViaAlertFragment.createArguments(id, title, customTitle, noNavIcon, content, note, imgRes, imgResTintAttr, positiveButton, negativeButton));
        alert.setListener(this);
        return showFragmentOptionalBackstack(alert, ALERT_TAG, addToBackStack);
    }

    /** An alert page with its own title and text (no note), an image and its buttons. */
    public int showSimpleAlert(int id, boolean addToBackStack, String customTitle, String content, int imgRes, int positiveButton, int negativeButton) {
        return showAlertExtended(id, addToBackStack, 0, false, customTitle, content, null, imgRes, 0, positiveButton, negativeButton);
    }

    public int showAlertWithBackstack(int id, boolean addToBackStack, int title, String customTitle, String content, String note,
                                      int imgRes, int imgResTintAttr, int positiveButton, int negativeButton) {
        return showAlertExtended(id, addToBackStack, title, false, customTitle, content, note, imgRes, imgResTintAttr, positiveButton, negativeButton);
    }

    /**
     * Shows the error a request ended with as an alert with id; answers its back stack entry's id.
     */
    public int handleErrorInternal(LorvaViaError error, int id, boolean addToBackStack) {
        return showAlertExtended(id, addToBackStack, R.string.ERROR, false, null, error != null ? error.getMessage() : null, null,
                LorvaViaAlertFragment.getErrorIconRes(), LorvaViaAlertFragment.getBackgroundRes(), R.string.OK, 0);
    }

    /** The error as an alert with id whose button says buttonText; answers its back stack entry's id. */
    public int handleErrorWithText(LorvaViaError error, int id, boolean addToBackStack, int buttonText) {
        return showAlertExtended(id, addToBackStack, R.string.ERROR, false, null, error != null ? error.getMessage() : null, null,
                LorvaViaAlertFragment.getErrorIconRes(), LorvaViaAlertFragment.getBackgroundRes(), buttonText, 0);
    }

    public void handleError(LorvaViaError error) {
        handleErrorInternal(error, 0, false);
    }

    /**
     * An alert closes the flow unless the controller knows better.
     */
    @Override
    public void onPositiveClick(int id) {
        host.requireActivity().finish();
    }

    @Override
    public void onNegativeClick(int id) {
        FragmentManager fm = getChildManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            host.requireActivity().finish();
        }
    }
}
