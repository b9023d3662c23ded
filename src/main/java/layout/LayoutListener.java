package layout;

import account.Account;

import android.view.View;

/**
 * Hears a view's layout changes and the account the screen works for: each calls onLayoutChanged,
 * until stop.
 */
public class LayoutListener implements View.OnLayoutChangeListener {
    private final View m_view;
    private Account m_account;

    public LayoutListener(View view, Account account) {
        m_view = view;
        m_account = account;
        view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            onLayoutChanged();
        }
    }

    /** The view's bounds or the account changed. */
    public void onLayoutChanged() {
    }

    public void setAccount(Account account) {
        if (account != m_account) {
            m_account = account;
            onLayoutChanged();
        }
    }

    public void stop() {
        m_view.removeOnLayoutChangeListener(this);
    }
}
