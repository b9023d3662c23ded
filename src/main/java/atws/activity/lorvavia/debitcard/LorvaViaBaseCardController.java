/*
 * Drives card actions that need a PIN: pre-authorizing a payment (PIN request 1) and disabling or
 * enabling the card (PIN request 2). Callers first fill the card, payment and direction through
 * setCard, setPayment and setDisabled. When the PIN arrives, onPinResult shows progress, installs
 * the subclass callback on the PreauthorizeModel through runPinCallback, and sends the request.
 * The model answers through onPreauthorizeResult or onDisableResult. The back-stack id of the
 * disable PIN screen is kept so that a back press on the disable alert (id 12) can pop back to it.
 * All four fields are written to saved state and read back in the constructor.
 */
package atws.activity.lorvavia.debitcard;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.lorvavia.merchant.Card;
import merchant.DisableCardAction.DisableCardResult;
import app.lorvavia.merchant.PaymentInfo;
import app.lorvavia.merchant.PreauthorizeAction.PreauthorizeResult;
import merchant.PreauthorizeModel;
import merchant.PreauthorizeModel.ModelCallback;

import atws.activity.lorvavia.LorvaViaAlertFragment;
import atws.activity.lorvavia.LorvaViaFragmentController;
import atws.activity.lorvavia.LorvaViaHostFragment;

import profiling.Transform;

import resources.ResourceStrings;

public abstract class LorvaViaBaseCardController extends LorvaViaFragmentController implements PreauthorizeModel.ModelCallback {
    public Card m_card;
    public PaymentInfo m_payment;
    /**
     * Direction sent with the disable request: true disables and false enables. It is set by
     * setDisabled and read in onPinResult when the PIN arrives.
     */
    public boolean m_disable;
    /**
     * Back-stack id of the disable PIN screen, where -1 means none is recorded. handleBackPressed
     * and the non-success path of onDisableResult reset it to -1 after using it.
     */
    public int m_disableCardBackstackId = -1;

    public LorvaViaBaseCardController(Bundle savedInstanceState, LorvaViaHostFragment parent, int responsePanelContainerId, Bundle args) {
        super(savedInstanceState, parent, responsePanelContainerId, args);

        // Only a restored controller reads these values. The keys must match the ones written in
        // onSaveInstanceStateHook, and the int falls back to -1 when it is absent.
        if (savedInstanceState != null) {
            m_card = savedInstanceState.getParcelable("LorvaViaBaseCardController.card");
            m_payment = savedInstanceState.getParcelable("LorvaViaBaseCardController.payment");
            m_disable = savedInstanceState.getBoolean("LorvaViaBaseCardController.disable");
            m_disableCardBackstackId = savedInstanceState.getInt("LorvaViaBaseCardController.disableCardBackstackId", m_disableCardBackstackId);
        }
    }

    @Override
    public BackPressedResult handleBackPressed() {
        BackPressedResult backHandler = super.handleBackPressed();
        // Acts only when the base class left the press unhandled.
        if (!backHandler.m_handled) {
            // 12: disable card error alert
            if (getAlertId() == 12) {
                // With a recorded id, POP_BACK_STACK_INCLUSIVE removes that entry and everything
                // above it, and the id is cleared so a second press cannot pop it again. Without
                // an id, HANDLED_AND_BACK is returned instead.
                if (m_disableCardBackstackId >= 0) {
                    getChildManager().popBackStack(m_disableCardBackstackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    m_disableCardBackstackId = -1;
                    backHandler = BackPressedResult.HANDLED_AND_NOTBACK;
                } else {
                    backHandler = BackPressedResult.HANDLED_AND_BACK;
                }
            }
        }
        return backHandler;
    }

    @Override
    public void onPositiveClick(int requestCode) {
        // Both card alerts, 11 for pre-authorization and 12 for disable, close through the
        // activity's back press instead of the base handling.
        if (requestCode == 11 || requestCode == 12) {
            getHost().requireActivity().onBackPressed();
        } else {
            super.onPositiveClick(requestCode);
        }
    }

    @Override
    public LorvaViaBasePinFragment createPinFragment(int requestId, int baseTitleRes, int title, int actionText, int actionTint) {
        LorvaViaBasePinFragment fragment;
        // 1: PIN requested for pre-authorization
        if (requestId == 1) {
            PaymentInfo payment = getPayment();
            // Requires setPayment to have run first. The label joins the payment reference and
            // account id with a single space, and the currency is passed separately.
            fragment = LorvaViaCardPreAuthPinFragment.newInstance(baseTitleRes, title, payment.getReference() + " " + payment.getAccountId(), payment.getCurrency());
        } else {
            fragment = super.createPinFragment(requestId, baseTitleRes, title, actionText, actionTint);
        }
        return fragment;
    }

    @Override
    public void onSaveInstanceStateHook(Bundle outState) {
        super.onSaveInstanceStateHook(outState);

        outState.putParcelable("LorvaViaBaseCardController.card", m_card);
        outState.putParcelable("LorvaViaBaseCardController.payment", m_payment);
        outState.putBoolean("LorvaViaBaseCardController.disable", m_disable);
        outState.putInt("LorvaViaBaseCardController.disableCardBackstackId", m_disableCardBackstackId);
    }

    public void setCard(Card card) {
        m_card = card;
    }

    public void setPayment(PaymentInfo payment) {
        m_payment = payment;
    }

    public void setDisabled(boolean disable) {
        m_disable = disable;
        // The title and button resources depend on the direction. The flag is stored before the
        // PIN request because onPinResult reads it later.
        int title = disable ? 2132084026 : 2132084027;
        int actionText = disable ? 2132084018 : 2132084023;
        // 2: PIN requested for disabling/enabling the card
        requestPinForAction(2, true, title, actionText, true, null);
    }

    /**
     * Subclasses supply three things: the callback installed on the model before each PIN-backed
     * request, the error title resource, and the message built from an expiration value for the
     * pre-authorization alert.
     */
    public abstract ModelCallback createPinCallback();

    public abstract int getErrorTitleId();

    public abstract String getErrorMessage(long expiration);

    public Card getCard() {
        return m_card;
    }

    public PaymentInfo getPayment() {
        return m_payment;
    }

    @Override
    public void onPreauthorizeResult(PreauthorizeResult result) {
        if (result == null) {
            return;
        }
        // Progress is dismissed only for a non-null result; a null result leaves the dialog
        // showing.
        dismissProgressDialog();

        // When isSuccess() is true, the result's error goes through handleErrorInternal with alert
        // id 11. Otherwise alert 11 is shown with the subclass error title and the
        // expiration-based message.
        if (result.isSuccess()) {
            handleErrorInternal(result.getError(), 11, true);
        } else {
            showAlertWithBackstack(11, true,
                    0, ResourceStrings.getString(getErrorTitleId()), getErrorMessage(result.getExpiration()), null,
                    LorvaViaAlertFragment.getAppIconRes(), LorvaViaAlertFragment.getBackgroundRes(), 2132083551, 0);
        }
    }

    @Override
    public void onDisableResult(DisableCardResult result) {
        if (result == null) {
            return;
        }
        dismissProgressDialog();
        if (result.isSuccess()) {
            // The id returned by handleErrorInternal is kept only when onPinResult has not already
            // recorded one.
            int backstackId = handleErrorInternal(result.getError(), 12, true);
            if (m_disableCardBackstackId < 0) {
                m_disableCardBackstackId = backstackId;
            }
        } else {
            // On this path the card status is updated from the result and subclasses are told
            // through onBackstackPopped with the recorded id, which may be -1. The id is then
            // cleared.
            getCard().setStatus(result.getStatus());
            onBackstackPopped(m_disableCardBackstackId);
            m_disableCardBackstackId = -1;
        }
    }

    /**
     * Receives the recorded disable back-stack id, or -1, after a non-success disable result. It
     * does nothing here.
     */
    public void onBackstackPopped(int backStackId) {
        // hook for subclasses
    }

    @Override
    public void onPinResult(int requestId, int backstackId, String pin) {
        switch (requestId) {
            case 2:
                // When showProgress() returns false, the request is dropped and only logged, so a
                // repeated PIN submission while progress is shown sends nothing.
                if (showProgress()) {
                    // This id is what the disable alert's back press later pops to.
                    m_disableCardBackstackId = backstackId;
                    // The callback is installed before the request is sent, so the model already
                    // holds it when the request is issued.
                    runPinCallback();
                    ((PreauthorizeModel) getModel2()).disableCard(m_card.getCardId(), pin, m_disable);
                } else {
                    log.debug("LorvaViaBaseCardController.onRequestPinResult() for Disable Card ignored - progressFragment exist. fast clicks?");
                }
                break;
            case 1:
                if (showProgress()) {
                    runPinCallback();
                    ((PreauthorizeModel) getModel2()).preauthorize(getCard().getCardId(), getPayment(), pin);
                } else {
                    log.debug("LorvaViaBaseCardController.onRequestPinResult() for PreAuth. ignored - progressFragment exist. fast clicks?");
                }
                break;
            default:
                // Any other request id is only logged.
                log.warn("Unexpected PIN request id = " + requestId + " arrived.");
                break;
        }

    }


    /**
     * Passes the current model to ensureModel with a transform that sets createPinCallback() as
     * its callback, then stores the returned model with setModel. It runs before every PIN-backed
     * request.
     */
    public void runPinCallback() {
        setModel(ensureModel((PreauthorizeModel) getModel2(), new Transform<PreauthorizeModel, Boolean>() {
            @Override
            public Boolean apply(PreauthorizeModel model) {
                model.setCallback(createPinCallback());
                return true;
            }
        }));

    }

}
