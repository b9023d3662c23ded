package atws.activity.lorvavia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import atws.app.R;
import atws.activity.lorvavia.enableuser.LorvaViaUuidRecoveryActivity;
import atws.lorvavia.LorvaViaError;
import atws.shared.persistent.PersistentSettings;

import profiling.ModelFunction;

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
    private Object model;
    private int alertId;

    private static final String PROGRESS_TAG = "LorvaViaFragmentController.progress";
    private static final String ALERT_TAG = "LorvaViaFragmentController.alert";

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
        host = hostFragment;
        this.transactionId = transactionId;
    }

    /**
     * The prefix of this flow's requests to the authenticator.
     */
    public abstract String getTransactionPrefix();

    public abstract Object createModel();

    public abstract void onHostPause();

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

    /**
     * The given model, or a new one when it is null, after function has been applied to it.
     */
    public Object ensureModel(Object current, ModelFunction function) {
        Object m = current != null ? current : createModel();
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
    public BackPressedResult handleBackPressed() {
        FragmentManager fm = getChildManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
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
     * Replaces the flow's page with fragment; on the back stack when addToBackStack. Answers the
     * back stack entry's id, or -1.
     */
    public int showFragmentOptionalBackstack(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction t = getChildManager().beginTransaction().replace(transactionId, fragment, tag);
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
