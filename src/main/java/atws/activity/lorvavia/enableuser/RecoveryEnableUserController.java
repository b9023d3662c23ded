package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;

import ibkeymodel.RecoveryController;

/**
 * The recovery flows' controller: it tries to recover the authenticator of an earlier installation
 * and, when that fails, shows why with Try again and Quit (LorvaViaStartRecoveryFragment). The
 * recovery itself is the authenticator engine's work, which this program does not hold: this
 * stand-in answers every attempt as not available.
 */
public class RecoveryEnableUserController extends LorvaViaFragmentController implements LorvaViaStartRecoveryFragment.RecoveryActionListener {

    private static final String FALLBACK_MODE = "atws.activity.lorvavia.enableuser.android14FallbackMode";
    private static final String START_RECOVERY_TAG = "LorvaViaStartRecoveryFragment";

    private final boolean m_android14FallbackMode;

    /**
     * The arguments of a recovery screen: whether it runs in the fallback mode (the recovery was
     * started again from the login or the settings rather than by the first start).
     */
    public static Bundle createFallbackArguments(boolean isAndroid14FallbackMode) {
        Bundle args = new Bundle();
        args.putBoolean(FALLBACK_MODE, isAndroid14FallbackMode);
        return args;
    }

    public RecoveryEnableUserController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        super(savedInstanceState, hostFragment, transactionId);
        m_android14FallbackMode = arguments != null && arguments.getBoolean(FALLBACK_MODE);
    }

    public boolean isAndroid14FallbackMode() {
        return m_android14FallbackMode;
    }

    @Override
    public String getTransactionPrefix() {
        return RecoveryController.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new RecoveryController();
    }


    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaStartRecoveryFragment) {
            // A recreated page gets its listener back.
            ((LorvaViaStartRecoveryFragment) current).setListener(this);
        } else if (current == null) {
            startRecovery();
        }
    }

    /**
     * One recovery attempt; it ends on the page that says why it failed.
     */
    public void startRecovery() {
        getModel2();
        log.info(".startRecovery: the recovery needs the authenticator engine, which is not in this program (fallback mode " + m_android14FallbackMode + ")");
        LorvaViaStartRecoveryFragment failed = LorvaViaStartRecoveryFragment.newInstance(R.string.NOT_AVAILABLE);
        failed.setListener(this);
        showFragment(failed, START_RECOVERY_TAG);
    }

    @Override
    public void onRetry() {
        startRecovery();
    }

    @Override
    public void onDismiss() {
        getHost().requireActivity().finish();
    }
}
