package merchant;

import atws.lorvavia.LorvaViaError;

/**
 * Stops or allows spending on a card, sent to the authenticator's card service.
 */
public final class DisableCardAction {

    private DisableCardAction() {
    }

    /**
     * How it ended: answered with the service's message (success), or done, with the card's new
     * state (getStatus: disabled).
     */
    public static class DisableCardResult {
        private final boolean m_success;
        private final LorvaViaError m_error;
        private final boolean m_status;

        public DisableCardResult(boolean success, LorvaViaError error, boolean status) {
            m_success = success;
            m_error = error;
            m_status = status;
        }

        public boolean isSuccess() {
            return m_success;
        }

        public LorvaViaError getError() {
            return m_error;
        }

        public boolean getStatus() {
            return m_status;
        }
    }
}
