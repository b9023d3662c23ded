package atws.activity.lorvavia.depositcheck;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;

import ibkeyflow.LorvaViaCheckListener;

import resources.ResourceStrings;

/**
 * The check deposit flow's logic (LorvaViaCheckHostFragment): the service's disclaimer first;
 * once it is accepted the deposit goes on with the authenticator's PIN. Started with autoStart,
 * the flow skips the disclaimer that the user accepted before. What the service does not give
 * (LorvaViaCheckListener) ends the flow with its message.
 */
public class LorvaViaCheckController extends LorvaViaFragmentController implements LorvaViaCheckDisclaimerFragment.DisclaimerListener {

    private static final String AUTO_START = "LorvaViaCheckController.autoStart";
    private static final String DISCLAIMER_TAG = "disclaimer";
    private static final int DEPOSIT_PIN = 1;

    public static Bundle createArguments(boolean autoStart) {
        Bundle args = new Bundle();
        args.putBoolean(AUTO_START, autoStart);
        return args;
    }

    public LorvaViaCheckController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        super(savedInstanceState, hostFragment, transactionId, arguments);
    }

    @Override
    public String getTransactionPrefix() {
        return LorvaViaCheckListener.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new LorvaViaCheckListener(ResourceStrings.getString(R.string.NOT_AVAILABLE));
    }

    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaCheckDisclaimerFragment) {
            ((LorvaViaCheckDisclaimerFragment) current).setListener(this);
        } else if (current == null) {
            Bundle args = getStartArguments();
            if (args != null && args.getBoolean(AUTO_START)) {
                onAccept();
                return;
            }
            LorvaViaCheckListener model = (LorvaViaCheckListener) getModel2();
            String disclaimer = model.getDisclaimer();
            if (disclaimer == null) {
                handleError(model.getError());
            } else {
                LorvaViaCheckDisclaimerFragment page = LorvaViaCheckDisclaimerFragment.newInstance(disclaimer);
                page.setListener(this);
                showFragment(page, DISCLAIMER_TAG);
            }
        }
    }

    /** The disclaimer accepted: the deposit asks the PIN first. */
    @Override
    public void onAccept() {
        requestPin2(DEPOSIT_PIN, true, R.string.DEPOSIT_CHECK_DISCLAIMER_HEADER, R.string.DEPOSIT_CHECK_DISCLAIMER_HEADER, R.string.BTN_CONTINUE);
    }

    /** The deposit's accounts come from the service with the PIN. */
    @Override
    public void onPinResult(int requestId, int backstackId, String pin) {
        if (requestId == DEPOSIT_PIN) {
            handleError(((LorvaViaCheckListener) getModel2()).getError());
        } else {
            super.onPinResult(requestId, backstackId, pin);
        }
    }
}
