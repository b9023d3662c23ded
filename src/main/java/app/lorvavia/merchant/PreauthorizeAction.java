package app.lorvavia.merchant;

import atws.lorvavia.LorvaViaError;

/**
 * A pre-authorization of a payment on a card, sent to the authenticator's card service.
 */
public final class PreauthorizeAction {

    private PreauthorizeAction() {
    }

    /**
     * How a pre-authorization ended: answered (success, with the service's message to show), or
     * refused because the card's authorization expired (at getExpiration, in milliseconds).
     */
    public static class PreauthorizeResult {
        private final boolean m_success;
        private final LorvaViaError m_error;
        private final long m_expiration;

        public PreauthorizeResult(boolean success, LorvaViaError error, long expiration) {
            m_success = success;
            m_error = error;
            m_expiration = expiration;
        }

        public boolean isSuccess() {
            return m_success;
        }

        public LorvaViaError getError() {
            return m_error;
        }

        public long getExpiration() {
            return m_expiration;
        }
    }
}
