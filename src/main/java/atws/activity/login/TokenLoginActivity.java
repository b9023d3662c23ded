/*
 * Provides a re-login screen for the running session: the username is fixed to the last user, and
 * login sends the form's password through a LoginTask. A successful session is accepted only for
 * that same user and only when there is no active app session or no login in progress; otherwise
 * dialog 44 reports that another user is logged on. performLogin then either logs in with the
 * session or saves it in the app state, depending on the helper's auto-approval relogin setting,
 * and finishes the activity.
 */
package atws.activity.login;

import app.attrs.AppContext;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;

import atws.app.R;
import atws.shared.app.BaseClient;
import atws.shared.util.BaseUIUtil;

import com.connection.auth2.LoadedTokenDataList;

import control.ControlRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

import session.LoginSession;
import tasks.LoginTask;
import utils.AppSession;
import utils.Logger;

public abstract class TokenLoginActivity extends BaseLoginActivity {

    /**
     * Static and so shared by every instance; while set, it blocks re-login when an app session is
     * active.
     */
    public static AtomicBoolean loginInProgress = new AtomicBoolean();

    public static void doLogin(final TokenLoginActivity act, final LoginSession session) {
        act.performLogin(session);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        // Focus goes to the password because restoreSavedUsername disables the username field.
        getPasswordField().requestFocus();
        loginHelper.checkSoftKbAlertDialog();
    }

    @Override public void onBeforeControllerDestroy() {
        super.onBeforeControllerDestroy();

        // Requests a garbage collection after the controller teardown.
        System.gc();
    }

    /** A re-login for the running session: no live/paper choice and no password reset. */
    @Override
    public boolean isTwsOrHosted() {
        return true;
    }

    @Override
    public boolean isBackAllowed() {
        return true;
    }

    @Override
    public void login(LoadedTokenDataList tokens) {
        if (!ControlRegistry.getInstance().getSessionTracker().isReadOnly() && loginHelper.isAutoApprovalRelogin()) {
            finish();
        }

        // Any tokens passed in are ignored; null makes the task use the form credentials.
        startLoginTask(new LoginTask(null, this) {
            @Override
            public void onSession(final LoginSession session) {
                // A failed session ends here without a dialog.
                if (!LoginSession.isFailed(session)) {
                    final AppContext appCtx = AppContext.getInstance();
                    // Only the last user may relogin here
                    if (Logger.isSameUser(session.getUsername(), appCtx.getLastUser()) && (!AppSession.getInstance().isActive() || !loginInProgress.get())) {
                        TokenLoginActivity.doLogin(TokenLoginActivity.this, session);
                    } else {
                        TokenLoginActivity.this.showDialog(44, null);
                    }
                }
            }
        });
    }

    @Override
    public void restoreSavedUsername() {
        // The username comes from the last user and cannot be edited, replacing the saved-username
        // logic of the base class.
        getUsernameField().setText(AppContext.getInstance().getLastUser());
        getUsernameField().setEnabled(false);
    }

    public final void performLogin(final LoginSession ls) {
        // Autofill data is committed before the session is used.
        BaseUIUtil.commitAutofill(this);

        final AppContext appCtx = AppContext.getInstance();
        if (loginHelper.isAutoApprovalRelogin()) {
            appCtx.loginWithSession(ls);
        } else {
            appCtx.getAppState().saveSession(ls);
        }
        // The activity finishes in both branches before handleVideoTaskExtra runs.
        finish();
        handleVideoTaskExtra();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base back handling, the client's pending request is cleared.
        BaseClient.getInstance().clearPendingRequest();
        handleVideoTaskExtra();
    }

    @Override public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dlg;
        switch (id) {
            case 44:
                dlg = BaseUIUtil.createAlertDialogBuilder(this)
                        .setMessage(R.string.ANOTHER_USER_LOGGED_ON)
                        .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                            // The empty handler only lets the button close the dialog.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        })
                        .create();
                break;
            default:
                dlg = super.onCreateDialog(id, args);
        }

        return dlg;
    }

    /**
     * Returning false means no options menu is shown.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Do not inflate a regular menu
        return false;
    }
}
