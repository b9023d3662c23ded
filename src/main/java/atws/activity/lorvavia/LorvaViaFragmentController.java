package atws.activity.lorvavia;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import profiling.ModelFunction;

import utils.TaggedLogger;

/**
 * The logic of one IB Key flow, owned by its LorvaViaHostFragment: it keeps the flow's model,
 * puts the flow's fragments in the host's container and hears the host's lifecycle.
 */
public abstract class LorvaViaFragmentController {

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
}
