package atws.activity.lorvavia.debitcard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.lorvavia.merchant.MerchantInfo;
import app.lorvavia.merchant.PaymentInfo;

import atws.activity.lorvavia.LorvaViaHostFragment;
import atws.app.R;
import atws.lorvavia.LorvaViaError;

import control.ControlRegistry;

import merchant.PreauthorizeModel;

import resources.ResourceStrings;

/**
 * The debit card pre-authorization: the card page (how much may be spent, stop spending), the
 * merchant and amount page, the PIN, then the pre-authorization itself (LorvaViaBaseCardController).
 * The card page's switch stops or allows spending, after the PIN, as the server answers.
 * The card is the one of the server's cards (PreauthorizeModel.cards) that the drawer's card entry
 * names (its id comes as the transition name), the merchants are the server's; without a card the
 * flow shows that the service is not available.
 */
public class LorvaViaCardPreAuthController extends LorvaViaBaseCardController
        implements LorvaViaCardPreAuthCardFragment.CardPreAuthListener, LorvaViaCardPreAuthSelectAmountFragment.PreAuthAmountListener {

    /** FULL_MODE: from the card page on; AMOUNT_MODE: straight to the merchant and amount page. */
    public enum LorvaViaCardPreAuthMode {
        FULL_MODE, AMOUNT_MODE
    }

    private static final String CARD_TRANSITION = "LorvaViaCardPreAuthController.cardTransitionName";
    private static final String MODE = "LorvaViaCardPreAuthController.mode";
    private static final String CARD_TAG = "LorvaViaCardPreAuthCardFragment";
    private static final String AMOUNT_TAG = "LorvaViaCardPreAuthSelectAmountFragment";

    private final String m_cardTransitionName;
    private final LorvaViaCardPreAuthMode m_mode;

    public static Bundle createArguments(String cardTransitionName, LorvaViaCardPreAuthMode authMode) {
        Bundle args = new Bundle();
        args.putString(CARD_TRANSITION, cardTransitionName);
        args.putInt(MODE, (authMode != null ? authMode : LorvaViaCardPreAuthMode.FULL_MODE).ordinal());
        return args;
    }

    public LorvaViaCardPreAuthController(Bundle savedInstanceState, LorvaViaHostFragment host, int containerId, Bundle args) {
        super(savedInstanceState, host, containerId, args);
        m_cardTransitionName = args != null ? args.getString(CARD_TRANSITION) : null;
        m_mode = LorvaViaCardPreAuthMode.values()[args != null ? args.getInt(MODE) : 0];
    }

    @Override
    public String getTransactionPrefix() {
        return PreauthorizeModel.TRANSACTION_PREFIX;
    }

    @Override
    public Object createModel() {
        return new PreauthorizeModel();
    }

    @Override
    public PreauthorizeModel.ModelCallback createPinCallback() {
        return this;
    }

    @Override
    public int getErrorTitleId() {
        return R.string.ERROR;
    }

    @Override
    public String getErrorMessage(long expiration) {
        return ResourceStrings.getString(R.string.NOT_AVAILABLE);
    }


    @Override
    public void onResumeHost() {
        Fragment current = getChildManager().findFragmentById(getTransactionId());
        if (current instanceof LorvaViaCardPreAuthCardFragment) {
            ((LorvaViaCardPreAuthCardFragment) current).setListener(this);
        } else if (current instanceof LorvaViaCardPreAuthSelectAmountFragment) {
            ((LorvaViaCardPreAuthSelectAmountFragment) current).setListener(this);
        } else if (current == null) {
            if (getCard() == null) {
                setCard(PreauthorizeModel.card(m_cardTransitionName));
            }
            if (getCard() == null) {
                log.info(".onResumeHost: no card; the card service is the authenticator engine's, which is not in this program");
                handleError(new LorvaViaError(0, ResourceStrings.getString(R.string.NOT_AVAILABLE)));
            } else if (m_mode == LorvaViaCardPreAuthMode.AMOUNT_MODE) {
                onContinue();
            } else {
                LorvaViaCardPreAuthCardFragment page = LorvaViaCardPreAuthCardFragment.newInstanceWithTransition(m_cardTransitionName);
                page.setListener(this);
                showFragment(page, CARD_TAG);
                page.setSpendState(getCard());
            }
        }
    }

    @Override
    public void onContinue() {
        LorvaViaCardPreAuthSelectAmountFragment page = LorvaViaCardPreAuthSelectAmountFragment.newInstance(getCard().getTitle());
        page.setListener(this);
        showFragmentOptionalBackstack(page, AMOUNT_TAG, true);
        // the merchants come to the page once it has its view (updateViews)
        getChildManager().executePendingTransactions();
        page.setMerchants(PreauthorizeModel.merchants());
    }

    @Override
    public void onOpenDetails() {
        onContinue();
    }

    /** The switch stops spending on the card (checked) or allows it again, after the PIN. */
    @Override
    public void onToggled(boolean isEnabled) {
        setDisabled(isEnabled);
    }

    /** The card has its new state: back from the PIN to the card page, whose view shows it. */
    @Override
    public void onBackstackPopped(int backStackId) {
        if (backStackId >= 0) {
            getChildManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        showCardState();
    }

    /** Back (on the PIN, on its wrong-PIN alert) to the card page shows the card as it is, not as its switch was tapped. */
    @Override
    public BackPressedResult handleBackPressed() {
        BackPressedResult result = super.handleBackPressed();
        showCardState();
        return result;
    }

    /** The card page keeps its view under the pages over it: its switch is set back to the card's state. */
    private void showCardState() {
        LorvaViaCardPreAuthCardFragment page = (LorvaViaCardPreAuthCardFragment) getChildManager().findFragmentByTag(CARD_TAG);
        if (page != null) {
            page.setSpendState(getCard());
        }
    }

    @Override
    public void submit(MerchantInfo merchant, int amount, String currency) {
        if (amount <= 0) {
            ((LorvaViaCardPreAuthSelectAmountFragment) getChildManager().findFragmentByTag(AMOUNT_TAG))
                    .showAmountError(() -> ResourceStrings.getString(R.string.INVALID_VALUE));
            return;
        }
        account.Account account = ControlRegistry.getInstance().account();
        setPayment(new PaymentInfo(merchant.getReference(), account != null ? account.getId() : null, amount, currency));
        // 1: PIN requested for pre-authorization
        requestPinForAction(1, true, R.string.IB_KEY_HOW_MUCH_PREAUTH_TITLE, R.string.CONTINUE_BTN, true, null);
    }
}
