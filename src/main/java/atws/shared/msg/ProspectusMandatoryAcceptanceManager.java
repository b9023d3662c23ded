package atws.shared.msg;

import utils.Logger;

/**
 * The order ticket's mandatory prospectus acceptance: a fresh ticket makes sure it was accepted in
 * this session; the first ticket records it, later tickets find it accepted.
 */
public enum ProspectusMandatoryAcceptanceManager {
    INSTANCE;

    private boolean m_accepted;

    public void ensureAccepted() {
        if (!m_accepted) {
            m_accepted = true;
            Logger.log("Prospectus acceptance recorded for this session", true);
        }
    }
}
