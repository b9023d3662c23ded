package account;

import control.ControlRegistry;

/**
 * Hears when the selected account changes. subscribe() registers it with the session; the session
 * calls accountSelected, which goes on to onChanged and onUpdate, so a listener overrides the one it
 * needs.
 */
public abstract class AccountListener implements AccountSelectionListener {
    private final String m_name;

    public AccountListener() {
        this(null);
    }

    public AccountListener(String name) {
        m_name = name;
    }

    public void subscribe() {
        ControlRegistry.getInstance().addAccountListener(this);
    }

    public void unsubscribe() {
        ControlRegistry.getInstance().removeAccountListener(this);
    }

    @Override
    public void accountSelected(Account account) {
        onChanged();
    }

    public void onChanged() {
        onUpdate();
    }

    public void onUpdate() {
    }

    /** The list of accounts changed; the listener shows it again. */
    public void onAccountsChanged() {
        refresh();
    }

    public void refresh() {
        onUpdate();
    }

    @Override
    public String toString() {
        return m_name != null ? m_name : super.toString();
    }
}
