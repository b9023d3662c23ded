/*
 * Base web-app init logic for lens screens. It records the current account id when it is built
 * and, if lens tracking is on, listens to LensStatesManager only between onStart and onStop. When
 * a user's state really changes it reloads the page on the UI thread. Both the account title and
 * the subtitle come from the web app context's selector title.
 */
package atws.activity.melneno.restapiwebapp.lens;

import common.StringUtils;

import account.Account;

import android.app.Activity;

import atws.activity.melneno.WebDrivenHost;
import atws.activity.melneno.restapiwebapp.RestWebAppInitLogic;
import atws.shared.web.WebAppContext;

import control.ControlRegistry;

import melneno.RestWebAppName;

public abstract class LensStateAwareWebApp extends RestWebAppInitLogic implements LensStatesManager.UserStateListener {

    /**
     * Stays null if there was no current account at construction, and this class never updates it
     * afterwards.
     */
    public String m_accountId;
    public final boolean trackLensStates;

    public LensStateAwareWebApp(WebDrivenHost host, RestWebAppName name, boolean trackLensStates, WebAppContext wac) {
        super(host, name, wac);
        Account currentAccount = ControlRegistry.instance().currentAccount();
        if (currentAccount != null) {
            m_accountId = currentAccount.getAccountId();
        }
        this.trackLensStates = trackLensStates;
    }

    @Override
    public void onStop() {
        if (trackLensStates) {
            // Removal happens before super.onStop, mirroring registration after super.onStart, so
            // state callbacks arrive only while the screen is started.
            LensStatesManager.instance().removeListener(this);
        }
        super.onStop();
    }

    public String accountTitle(Account account) {
        return webAppContext != null ? StringUtils.notNull(webAppContext.getAccountSelectorTitle()) : "";
    }

    public String accountSubtitle(Account account) {
        return accountTitle(account);
    }

    public boolean showsAccountSelector() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (trackLensStates) {
            LensStatesManager.instance().addListener(this);
        }
    }

    @Override
    public void onUserStateChanged(String username, LensStatesManager.UserState oldState, LensStatesManager.UserState currentState) {
        // Callbacks may repeat the same state, and equal states skip the reload. The reload is
        // posted to the UI thread and is dropped when the host has no activity.
        if (oldState != currentState) {
            Activity activity = host.getActivity();
            if (activity != null) {
                activity.runOnUiThread(this::reloadPage);
            }
        }
    }

    public final void reloadPage() {
        reload(true);
    }
}
