package payloads;

/** The server's answer to an account change: the account it selected. */
public class AccountChangeResult {
    private final String m_accountCode;

    public AccountChangeResult(String accountCode) {
        m_accountCode = accountCode;
    }

    public String accountCode() {
        return m_accountCode;
    }

    @Override
    public String toString() {
        return String.valueOf(m_accountCode);
    }
}
