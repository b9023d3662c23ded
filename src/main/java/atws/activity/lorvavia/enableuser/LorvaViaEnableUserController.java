package atws.activity.lorvavia.enableuser;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;
import atws.lorvavia.LorvaViaError;

import ibkeymodel.AccountInfo;

import resources.ResourceStrings;

/**
 * The activation flow's controller. The streamlined start shows the intro page
 * (LorvaViaEnableUserStreamlineFragment) first. The activation itself (the phone choice, the SMS
 * code, registering the key) is the authenticator engine's work, which this program does not
 * hold: this stand-in answers it as not available, so the flow ends on that message.
 */
public class LorvaViaEnableUserController extends LorvaViaFragmentController implements LorvaViaEnableUserStreamlineFragment.NextStepListener {

    private static final String STREAMLINE = "atws.activity.lorvavia.enableuser.streamline";
    private static final String CCA = "atws.activity.lorvavia.enableuser.cca";
    private static final String STREAMLINE_TAG = "LorvaViaEnableUserStreamlineFragment";

    private final boolean m_streamline;
    private final boolean m_cca;

    public static Bundle createArguments(boolean streamline, boolean isCca) {
        Bundle args = new Bundle();
        args.putBoolean(STREAMLINE, streamline);
        args.putBoolean(CCA, isCca);
        return args;
    }

    public LorvaViaEnableUserController(Bundle savedInstanceState, LorvaViaHostFragment hostFragment, int transactionId, Bundle arguments) {
        super(savedInstanceState, hostFragment, transactionId);
        m_streamline = arguments != null && arguments.getBoolean(STREAMLINE);
        m_cca = arguments != null && arguments.getBoolean(CCA);
    }

    @Override
    public String getTransactionPrefix() {
        return AccountInfo.makePrefix(m_cca ? "ENABLE_USER_CCA" : "ENABLE_USER");
    }

    @Override
    public Object createModel() {
        return null;
    }


    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaEnableUserStreamlineFragment) {
            // A recreated intro page gets its listener back.
            ((LorvaViaEnableUserStreamlineFragment) current).setListener(this);
        } else if (current != null) {
            return;
        } else if (m_streamline) {
            LorvaViaEnableUserStreamlineFragment intro = new LorvaViaEnableUserStreamlineFragment();
            intro.setListener(this);
            showFragment(intro, STREAMLINE_TAG);
        } else {
            onContinue();
        }
    }

    @Override
    public void onContinue() {
        log.info(".onContinue: the activation needs the authenticator engine, which is not in this program");
        handleError(new LorvaViaError(0, ResourceStrings.getString(R.string.NOT_AVAILABLE)));
    }
}
