package merchant;

import app.lorvavia.merchant.PaymentInfo;
import app.lorvavia.merchant.PreauthorizeAction;

import atws.lorvavia.LorvaViaError;

import ibkeymodel.AccountInfo;

/**
 * The debit card flows' model: it sends a pre-authorization or a card's disable or enable, signed
 * with the authenticator's PIN, and hands the result to its callback. The authenticator's card
 * service is not in this program: this stand-in answers each request with the message that it is
 * not available.
 */
public class PreauthorizeModel extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("PREAUTH");

    /** Hears the results of the model's requests. */
    public interface ModelCallback {
        void onPreauthorizeResult(PreauthorizeAction.PreauthorizeResult result);

        void onDisableResult(DisableCardAction.DisableCardResult result);
    }

    private final String m_notAvailable;
    private ModelCallback m_callback;

    /**
     * @param notAvailable the message that a request gets while the card service is not there
     */
    public PreauthorizeModel(String notAvailable) {
        super(TRANSACTION_PREFIX);
        m_notAvailable = notAvailable;
    }

    public void setCallback(ModelCallback callback) {
        m_callback = callback;
    }

    public boolean preauthorize(String cardId, PaymentInfo payment, String pin) {
        ModelCallback callback = m_callback;
        if (callback != null) {
            callback.onPreauthorizeResult(new PreauthorizeAction.PreauthorizeResult(true, new LorvaViaError(0, m_notAvailable), 0));
        }
        return callback != null;
    }

    public boolean disableCard(String cardId, String pin, boolean disable) {
        ModelCallback callback = m_callback;
        if (callback != null) {
            callback.onDisableResult(new DisableCardAction.DisableCardResult(true, new LorvaViaError(0, m_notAvailable), !disable));
        }
        return callback != null;
    }
}
