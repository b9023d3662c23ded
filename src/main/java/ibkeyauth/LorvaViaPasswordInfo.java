package ibkeyauth;

/**
 * The authenticator's PIN that the user entered for one request of a flow (the direct debit and
 * check flows send it with the request that needs it).
 */
public class LorvaViaPasswordInfo {

    private final String m_pin;

    public LorvaViaPasswordInfo(String pin) {
        m_pin = pin;
    }

    public String getPin() {
        return m_pin;
    }
}
