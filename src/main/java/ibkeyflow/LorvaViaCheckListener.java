package ibkeyflow;

import atws.lorvavia.LorvaViaError;

import ibkeymodel.AccountInfo;

/**
 * The check deposit flow's model (LorvaViaCheckController): the deposit's disclaimer and the
 * accounts that may take a check come from the authenticator's service, which is not in this
 * program: this stand-in has neither and answers with the message that it is not available.
 */
public class LorvaViaCheckListener extends AccountInfo {

    public static final String TRANSACTION_PREFIX = makePrefix("CHECK");

    private final String m_notAvailable;

    /**
     * @param notAvailable the message that a request gets while the service is not there
     */
    public LorvaViaCheckListener(String notAvailable) {
        super(TRANSACTION_PREFIX);
        m_notAvailable = notAvailable;
    }

    /** The deposit's disclaimer, or null when the service did not send it (getError tells why). */
    public String getDisclaimer() {
        return null;
    }

    public LorvaViaError getError() {
        return new LorvaViaError(0, m_notAvailable);
    }
}
