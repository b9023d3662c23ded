package mta;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import alerts.AccountProvider;

import atws.shared.persistent.PersistentSettings;

/**
 * Runs the trading assistant screen for its host: the account it works for (kept in the
 * subscription), the runnables the screen posts to it (run while it is alive, kept while it is
 * not and run when it is restored), the back key and the "assistant created/shown" flags.
 */
public class MtaController {
    private static final String STATE_ACCOUNT = "mta.account";

    private final MtaHost m_host;
    private final MtaSubscriptionHolder m_subscription;
    private final List<Runnable> m_pending = new ArrayList<>();
    private boolean m_alive = true;

    public MtaController(MtaHost host, MtaSubscriptionHolder subscription) {
        m_host = host;
        m_subscription = subscription;
        PersistentSettings.instance.setMtaCreated(true);
    }

    /** Back on the assistant; the screen decides (it overrides this). */
    public void onBackPressed() {
    }

    /** The back key goes to onBackPressed; other keys are not the assistant's. */
    public boolean handleKeyDown(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /** True when the runnable may run now (forced or the assistant is alive); else it is kept for onRestore. */
    public boolean consumeRunnable(boolean force, Runnable runnable) {
        if (force || m_alive) {
            return true;
        }
        if (runnable != null) {
            m_pending.add(runnable);
        }
        return false;
    }

    public void onBeforeDestroy() {
        m_alive = false;
    }

    public void onDestroyed() {
        m_alive = false;
        m_pending.clear();
    }

    /** The screen is back: the assistant is shown, and what was posted meanwhile runs. */
    public void onRestore() {
        m_alive = true;
        PersistentSettings.instance.setMtaShown(true);
        List<Runnable> pending = new ArrayList<>(m_pending);
        m_pending.clear();
        for (Runnable runnable : pending) {
            runnable.run();
        }
    }

    public void onSave(Bundle outState) {
        AccountProvider account = m_subscription != null ? m_subscription.getAccountProvider() : null;
        if (account != null && account.getAccount() != null) {
            outState.putString(STATE_ACCOUNT, account.getAccount());
        }
    }

    /** The assistant opens no dialog of its own. */
    public Dialog createDialog(int dialogId, Activity activity) {
        return null;
    }

    /** The assistant works for the account from now on; notify: the host is told. */
    public void setAccountProvider(AccountProvider account, boolean notify) {
        if (m_subscription != null) {
            m_subscription.setAccountProvider(account);
        }
        if (notify) {
            refresh();
        }
    }

    /** Shows the assistant again: what was posted while it was away runs. */
    public void refresh() {
        if (m_alive) {
            onRestore();
        }
    }

    /** A new session: the account of the old one is dropped. */
    public void reset() {
        if (m_subscription != null) {
            m_subscription.setAccountProvider(null);
        }
        m_pending.clear();
    }

    /** The assistant opens no screen whose result it waits for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
