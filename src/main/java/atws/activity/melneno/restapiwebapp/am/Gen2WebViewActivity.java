/*
 * Hosts a single web-app fragment full screen with a close navigation icon, and adapts to the
 * app's startup mode. In email verification mode it swaps the header layout, wires a close button
 * that finishes the web app, hides navigation and skips fragment resume. On resume, a valid SSO
 * session during impact email verification finishes the activity instead of resuming it. Finishing
 * may clear the startup parameters. The session, menu items and navigation permission are read
 * from the main fragment, each with a fallback when it is absent.
 */
package atws.activity.melneno.restapiwebapp.am;

import atws.app.R;
import help.HelpLauncher;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import atws.activity.melneno.restapiwebapp.RestWebAppToolbarActivity;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.ui.TwsToolbar;
import atws.shared.web.WebAppContext;

import control.AppType;

import java.util.ArrayList;
import java.util.List;

import ssoserver.SsoServer;

public class Gen2WebViewActivity extends RestWebAppToolbarActivity implements ConfigMenuListener {
    @Override
    public void finish() {
        // Each finish also runs the startup mode check, after the base finish.
        super.finish();
        resetStartupModeOnClose();
    }

    @Override
    public boolean isImpactApp() {
        return false;
    }

    @Override
    public int getHeaderLayoutRes() {
        // Email verification mode uses its own message header; in any other mode a fixed header
        // resource is used.
        return AppStartupParamsMgr.isStartupModeActive(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) ? R.layout.dlg_header_msg_email_ver : 2131625672;
    }

    @Override
    public void onResumeFragment() {
        if (AppStartupParamsMgr.isStartupModeActive(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            // In email verification mode the fragment is not resumed at all.
            return;
        }
        super.onResumeFragment();
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        super.onCreateContent(bundle);
        if (AppStartupParamsMgr.isStartupModeActive(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION)) {
            View primaryToolbar = getPrimaryToolbar();
            // The close button is looked up only if the toolbar exists, and the listener is set
            // only when the button is found.
            View viewFindViewById = primaryToolbar != null ? primaryToolbar.findViewById(R.id.close_button) : null;
            if (viewFindViewById != null) {
                viewFindViewById.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Gen2WebViewActivity.onCloseClicked(Gen2WebViewActivity.this, view);
                    }
                });
            }
        }
        // The container's shared state is reset after every content creation, whatever the startup
        // mode.
        Gen2WebViewFragmentContainer.Companion.reset();
    }

    @Override
    public TwsToolbar.NavDefaultDrawable getNavDrawable() {
        return TwsToolbar.NavDefaultDrawable.CLOSE;
    }

    @Override
    public boolean isNavigationVisible() {
        return !AppStartupParamsMgr.isStartupModeActive(AppStartupParamsMgr.StartupMode.EMAIL_VERIFICATION) && super.isNavigationVisible();
    }

    @Override
    public Gen2WebViewFragment createMainFragment() {
        Gen2WebViewFragment gen2WebViewFragment = new Gen2WebViewFragment();
        gen2WebViewFragment.setArguments(getIntent().getExtras());
        return gen2WebViewFragment;
    }

    public boolean allowsRefresh() {
        return false;
    }

    public void resetStartupModeOnClose() {
        AppStartupParamsMgr.StartupMode currentStartupMode = AppStartupParamsMgr.getCurrentStartupMode();
        // Clearing needs both conditions: the current mode asks to reset on container close, and
        // the fragment has stored the domain permission. A missing mode or fragment keeps the
        // params.
        if (currentStartupMode == null || !currentStartupMode.resetOnCommonWebappContainerClose()) {
            return;
        }
        Gen2WebViewFragment gen2WebViewFragment = (Gen2WebViewFragment) getMainFragment();
        if (gen2WebViewFragment != null && gen2WebViewFragment.isDomainPermissionStored()) {
            AppStartupParamsMgr.clearStartupParams();
        }
    }

    public final SsoServer getWebAppSession() {
        WebAppContext urlDataHolder;
        SsoServer ssoServer = null;
        Gen2WebViewFragment gen2WebViewFragment = (Gen2WebViewFragment) getMainFragment();
        // Null when the fragment, its URL data holder or the holder's server is missing.
        if (gen2WebViewFragment != null && (urlDataHolder = gen2WebViewFragment.getUrlDataHolder()) != null) {
            ssoServer = urlDataHolder.getSsoServer();
        }
        return ssoServer;
    }

    @Override
    public void onResumeLogic() {
        SsoServer webAppSession = getWebAppSession();
        // A valid session during impact email verification finishes the web app and skips the
        // normal resume.
        if (SsoServer.isValid(webAppSession) && AppStartupParamsMgr.getParams().isImpactEmailVerification()) {
            getLogger().warn("onResumeGuarded: finishing activity in Impact Email Verification mode with " + webAppSession);
            finishWebApp();
            return;
        }
        super.onResumeLogic();
    }

    public boolean allowsNavigation() {
        // Navigation is allowed only while the fragment has no web app session.
        return getWebAppSession() == null;
    }

    @Override
    public Dialog onCreateDialog(int i, Bundle bundle) {
        // Dialog id 48 gets the help close dialog, whose action finishes the web app; other ids go
        // to the base class.
        if (i != 48) {
            return super.onCreateDialog(i, bundle);
        }
        return HelpLauncher.createCloseDialog(this, dialogInterface -> dismissDialogAction(this, (DialogInterface) dialogInterface));
    }

    public static final void onCloseClicked(Gen2WebViewActivity activity, View view) {
        activity.finishWebApp();
    }

    public static final void dismissDialogAction(Gen2WebViewActivity activity, DialogInterface dialogInterface) {
        activity.finishWebApp();
    }

    @Override
    public List getConfigMenuItems() {
        Gen2WebViewFragment gen2WebViewFragment = (Gen2WebViewFragment) getMainFragment();
        if (gen2WebViewFragment != null) {
            return gen2WebViewFragment.getConfigMenuItems();
        }
        // With no main fragment the result is a new empty list rather than null.
        return new ArrayList<>();
    }

    @Override
    public void dismissConfigDialog() {
        super.dismissConfigDialog();
    }

    @Override
    public boolean isFeatureAvailable() {
        // Available only when the base class allows it and the AppType check used here returns
        // false.
        return super.isFeatureAvailable() && !AppType.hsbc();
    }
}
