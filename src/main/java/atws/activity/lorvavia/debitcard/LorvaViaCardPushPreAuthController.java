package atws.activity.lorvavia.debitcard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.lorvavia.merchant.Card;
import app.lorvavia.merchant.PaymentInfo;

import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;

/**
 * A pre-authorization that a merchant pushed (its message, the request's reference number, the
 * account and the authorization): the confirmation page with the payment instead of the card and
 * amount pages, then the PIN and the pre-authorization as LorvaViaCardPreAuthController has them
 * (PreauthorizeModel, which asks the server).
 */
public class LorvaViaCardPushPreAuthController extends LorvaViaCardPreAuthController implements LorvaViaCardPushPreAuthFragment.PreAuthActionListener {
    private static final String MSG_TEXT = "LorvaViaCardPushPreAuthController.msgText";
    private static final String PRN = "LorvaViaCardPushPreAuthController.prn";
    private static final String ACCOUNT = "LorvaViaCardPushPreAuthController.accountId";
    private static final String AUTH = "LorvaViaCardPushPreAuthController.auth";
    private static final String PAGE_TAG = "LorvaViaCardPushPreAuthFragment";
    /** The alert with the pushed message. */
    private static final int MESSAGE_ALERT = 13;

    private final String m_msgText;
    private final String m_prn;

    public static Bundle createArguments(String msgText, String prn, String accountId, String auth) {
        Bundle args = new Bundle();
        args.putString(MSG_TEXT, msgText);
        args.putString(PRN, prn);
        args.putString(ACCOUNT, accountId);
        args.putString(AUTH, auth);
        return args;
    }

    public LorvaViaCardPushPreAuthController(Bundle savedInstanceState, LorvaViaHostFragment host, int containerId, Bundle args) {
        super(savedInstanceState, host, containerId, args);
        m_msgText = args != null ? args.getString(MSG_TEXT) : null;
        m_prn = args != null ? args.getString(PRN) : null;
        if (getPayment() == null && args != null) {
            // The pushed request pays the merchant of the message from the account; the authorization is its card's.
            setPayment(new PaymentInfo(m_msgText, args.getString(ACCOUNT), 0, null));
            setCard(new Card(args.getString(AUTH), m_msgText, null));
        }
    }

    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaCardPushPreAuthFragment) {
            ((LorvaViaCardPushPreAuthFragment) current).setListener(this);
        } else if (current == null) {
            LorvaViaCardPushPreAuthFragment page = LorvaViaCardPushPreAuthFragment.newInstance(m_prn, getPayment());
            page.setListener(this);
            showFragment(page, PAGE_TAG);
        }
    }

    /** The user confirms the pushed pre-authorization: the PIN signs it. */
    @Override
    public void onConfirm() {
        // 1: PIN requested for pre-authorization
        requestPinForAction(1, true, R.string.IB_KEY_HOW_MUCH_PREAUTH_TITLE, R.string.CONTINUE_BTN, true, null);
    }

    @Override
    public void onCancel() {
        getHost().requireActivity().finish();
    }

    /** The link shows the merchant's pushed message. */
    @Override
    public void onLinkClicked() {
        showSimpleAlert(MESSAGE_ALERT, true, null, m_msgText, LorvaViaAlertFragment.getAppIconRes(), R.string.OK, 0);
    }

    @Override
    public void onPositiveClick(int id) {
        if (id == MESSAGE_ALERT) {
            // Back to the confirmation page.
            onNegativeClick(id);
        } else {
            super.onPositiveClick(id);
        }
    }
}
