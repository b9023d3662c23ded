/*
 * The five challenge modes, each carrying two flags read through accessors. PIN, PIN_SEAMLESS and
 * PUSHLESS_CHALLENGE set both flags, while PIN_AND_CHALLENGE and CONTACT_US_PIN set neither.
 */
package atws.activity.lorvavia.challenge;

public enum LorvaViaChallengeMode {
    PIN (true, true),
    PIN_SEAMLESS (true, true),
    PIN_AND_CHALLENGE (false, false),
    CONTACT_US_PIN (false, false),
    PUSHLESS_CHALLENGE (true, true);

    private final boolean m_doLogin;
    private final boolean m_challengeDeliveredFromServer;

    /**
     * The first argument sets doLogin, and the second sets challengeDeliveredFromServer.
     */
    LorvaViaChallengeMode(boolean doLogin, boolean challengeDeliveredFromServer) {
        m_doLogin = doLogin;
        m_challengeDeliveredFromServer = challengeDeliveredFromServer;
    }

    public boolean challengeDeliveredFromServer() {
        return m_challengeDeliveredFromServer;
    }

    public boolean doLogin() {
        return m_doLogin;
    }
}
