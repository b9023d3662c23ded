/*
 * A transparent welcome activity that hosts a WelcomeHostFragment, whose arguments travel in the
 * launching intent built by createIntent together with a destroy-on-back flag. On creation it
 * reads that flag, sets the background and transparent system bars, and runs shared init and
 * AutoLogoutMgr.onWelcomeShown. Its config menu offers a diagnostics upload and, when allowed, a
 * LorvaVia login routed to the host fragment's controller. Startup modes that drop to the welcome
 * screen are handled here, with a promotion dialog added for the promotion-notification mode.
 * Dialog creation goes first to the host fragment, then to the signup bottom sheet.
 */
package atws.activity.image;

import atws.app.R;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.fragment.app.Fragment;

import atws.activity.base.CollapseController;
import atws.activity.promotion.PromotionBottomSheetDialogFragment;
import atws.app.TwsApp;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.AutoLogoutMgr;
import atws.shared.log.Uploader;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.welcome.signup.TwsSignupBottomSheetDialogFragment;
import atws.shared.app.SharedAppInit;

import control.AppType;
import control.ControlRegistry;
import control.FeatureFlags;

import resources.ResourceStrings;

import lorvavia.BaseLorvaViaActivity;

import startup.LorvaViaController;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseLorvaViaActivity implements ConfigMenuListener {

    public boolean destroyOnBack;
    private static final String DESTROY_ON_BACK = "atws.activity.image.DestroyOnBack";
    private static final String ARGUMENTS = "atws.activity.image.Arguments";

    /**
     * The ARGUMENTS bundle is handed to the host fragment in createHostFragment, and
     * DESTROY_ON_BACK is read in onCreateContent.
     */
    public static Intent createIntent(Context callerActivityContext, boolean destroyOnBack) {
        Intent retOut = new Intent(callerActivityContext, WelcomeActivity.class);
        retOut.putExtra(ARGUMENTS, WelcomeHostFragment.createDefaultArguments());
        retOut.putExtra(DESTROY_ON_BACK, destroyOnBack);
        return retOut;
    }

    public static boolean isSignupAvailable() {
        return LorvaViaController.isSignupAvailable();
    }

    public static void startWelcome(Context callerActivityContext, boolean destroyOnBack) {
        callerActivityContext.startActivity(createIntent(callerActivityContext, destroyOnBack));
    }

    /**
     * A runnable is returned only for the promotion-notification startup mode, and null otherwise;
     * handleStartupModeByLogin passes the result to proceedInMode.
     */
    public final Runnable createPromotionAction() {
        if (AppStartupParamsMgr.startupMode() == AppStartupParamsMgr.StartupMode.PROMOTION_NOTIFICATION) {
            return () -> showPromotionDialog();
        } else {
            return null;
        }
    }

    @Override
    public WelcomeHostFragment createHostFragment() {
        WelcomeHostFragment retOut = new WelcomeHostFragment();
        // An intent not built by createIntent has no ARGUMENTS extra, so the host fragment then
        // gets null arguments.
        retOut.setArguments(getIntent().getBundleExtra(ARGUMENTS));
        return retOut;
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        // The flag is false when the extra is missing.
        destroyOnBack = getIntent().getBooleanExtra(DESTROY_ON_BACK, false);
        enableCustomTitle();
        getBackgroundDrawable(R.drawable.bcg);
        super.onCreateContent(savedInstanceState);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        SharedAppInit.init();
        AutoLogoutMgr.onWelcomeShown();
    }

    public final void showPromotionDialog() {
        PromotionBottomSheetDialogFragment.showPromotion(getSupportFragmentManager());
    }

    @Override
    public boolean isAllowedToShow() {
        CollapseController.getInstance().handleCollapse(this);
        // handleCollapse runs on every check, before the result is worked out. Showing is allowed
        // only in the TWS app and only while the UI is not shutting down.
        return TwsApp.isTwsApp() && !BaseUIUtil.isShuttingDown;
    }

    public final void uploadDiagnostics3() {
        Uploader.upload(this, false, Uploader.LogType.USER);
    }

    public final void runLorvaViaAction() {
        // No host fragment or no controller means the menu action does nothing.
        LorvaViaController wf = ((WelcomeHostFragment) getHostFragment()) != null ? ((WelcomeHostFragment) getHostFragment()).getController() : null;
        if (wf != null) {
            wf.loginWithLorvaVia();
        }
    }

    @Override
    public boolean isTransparent() {
        return true;
    }

    @Override
    public void applyWindowInsets(View root, Insets statusBar, Insets navigation, boolean stopPropagation) {
        View content = root.findViewById(R.id.welcome_root);
        if (content != null) {
            if (!insetsApplied) {
                // The toolbar grows by the status bar height and is padded below it, once.
                TwsToolbar toolbar = root.requireViewById(R.id.toolbar);
                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                // The height is increased in place, so a 56-pixel toolbar under a 24-pixel status
                // bar becomes 80. Without the insetsApplied flag a second pass would make it 104.
                lp.height += statusBar.top;
                toolbar.setPadding(statusBar.left, statusBar.top, statusBar.right, 0);
                insetsApplied = true;
            }
            // Once the welcome_root view exists, the insets go to it rather than to the whole
            // root.
            super.applyWindowInsets(content, statusBar, navigation, stopPropagation);
        } else {
            // Apply defaults
            super.applyWindowInsets(root, statusBar, navigation, stopPropagation);
        }
    }

    @Override
    public boolean hasPageTitle() {
        return false;
    }

    @Override
    public boolean isTitleBarEnabled() {
        return true;
    }

    @Override
    public Boolean getEdgeToEdgeDarkOverride() {
        return true;
    }

    @Override
    public Boolean getLightStatusBarOverride() {
        return true;
    }

    @Override
    public List getPageConfigs() {
        // The diagnostics upload is always listed. The LorvaVia entry is added only outside the
        // simulated environment, and is left out when the LorvaVia restriction flag is on and the
        // user is logged in at the same time.
        List retOut = new ArrayList();
        retOut.add(new PageConfigContext(ResourceStrings.getString(2132085589), PageConfigContext.PageConfigType.ACTION, () -> uploadDiagnostics3(), null, "UploadDiagnostics"));
        if (!ControlRegistry.isSimulatedEnvironment()) {
            if (!(FeatureFlags.isLorvaViaRestricted() && ControlRegistry.getInstance().isLoggedIn())) {
                retOut.add(new PageConfigContext(ResourceStrings.getString(2132083327), PageConfigContext.PageConfigType.ACTION, () -> runLorvaViaAction(), null, null));
            }
        }
        return retOut;
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first. Then either the back handler is asked to handle back
        // with true, or the persistent welcome-screen setting is switched on.
        super.onBackPressed();
        if (destroyOnBack) {
            getBackHandler().handleBack(true);
        } else {
            PersistentSettings.instance.setRtaoWelcomeScreen(true);
        }
    }

    @Override
    public void handleStartupModeByLogin(AppStartupParamsMgr.StartupMode startupMode) {
        startupMode.proceedInMode(this, createPromotionAction());
    }

    /** A mode that drops to the welcome screen is handled here, once. */
    @Override
    public void proceedWithStartupMode(AppStartupParamsMgr.StartupMode startupMode) {
        // A null mode, or any other login mode, goes to the base implementation.
        if (startupMode != null && startupMode.loginMode() == AppStartupParamsMgr.LoginMode.NO_LOGIN_REQUIRED_DROP_TO_WELCOME) {
            handleStartupModeByLogin(startupMode);
            // The startup parameters are reset after handling, so the same mode is not processed a
            // second time.
            AppStartupParamsMgr.reset();
        } else {
            super.proceedWithStartupMode(startupMode);
        }
    }

    @Override
    public Dialog onCreateDialog(int dialogId, Bundle bundle) {
        // Try create dialog in WelcomeHostFragment
        Dialog dialog = ((WelcomeHostFragment) getHostFragment()).createDialog(dialogId, bundle, this);
        if (dialog != null) {
            return dialog;
        }
        // Only for dialog id 213 is the signup bottom sheet, found by its tag, asked to build the
        // dialog. If it is absent or returns null, the base class is tried.
        if (dialogId == 213) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("TwsSignupBottomSheetDialogFragment");
            if (fragment != null) {
                dialog = ((TwsSignupBottomSheetDialogFragment) fragment).onCreateDialog(dialogId);
                if (dialog != null) {
                    return dialog;
                }
            }
        }

        // Let super try to do something
        return super.onCreateDialog(dialogId, bundle);
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle bundle) {
        // The base preparation runs before the host fragment is given the dialog result.
        super.onPrepareDialog(id, dialog, bundle);
        ((WelcomeHostFragment) getHostFragment()).onDialogResult(id, dialog, bundle);
    }

    @Override
    public void setTheme(int theme) {
        super.setTheme(theme);
        // The overlay style is forced on top of the theme, except for the impact app type or in
        // the simulated environment.
        if (!AppType.impact() && !ControlRegistry.isSimulatedEnvironment()) {
            getTheme().applyStyle(R.style.null_theme_blue_overlay, true);
        }
    }

    /**
     * These empty overrides mean this activity locks no orientation and does nothing when the host
     * is ready.
     */
    @Override
    public void lockOrientation() {
    }

    @Override
    public void onHostReady() {
    }

    @Override
    public int getThemeRes() {
        return 2132149105;
    }
}
