package account;

/**
 * What an account's type and flags tell about it for the screens that ask (Account.getInfo): whether
 * it is a manager's (an advisor's master) account, and whether closing all its positions first
 * shows the NYBA alert (flag B).
 */
public final class AccountInfo {
    public final String id;
    private final boolean m_manager;
    private final boolean m_nybaAlert;

    public AccountInfo(String id, boolean manager, boolean nybaAlert) {
        this.id = id;
        m_manager = manager;
        m_nybaAlert = nybaAlert;
    }

    public boolean isManager() {
        return m_manager;
    }

    public boolean needsNybaAlert() {
        return m_nybaAlert;
    }
}
