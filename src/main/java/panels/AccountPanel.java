package panels;

import android.view.View;

import account.Account;
import account.AccountListener;

import control.ControlRegistry;

/**
 * The account part of a screen: selecting an account there makes it the session's current account
 * (the server is told). A listener given to it hears account changes while the panel lives.
 */
public class AccountPanel {
    private final View m_view;
    private final AccountListener m_listener;

    public AccountPanel(View view, AccountListener listener) {
        m_view = view;
        m_listener = listener;
        if (listener != null) {
            listener.subscribe();
        }
    }

    public View getView() {
        return m_view;
    }

    public void selectAccount(Account account) {
        if (account != null) {
            ControlRegistry.getInstance().changeAccount(account, true);
        }
    }

    public void destroy() {
        if (m_listener != null) {
            m_listener.unsubscribe();
        }
    }
}
