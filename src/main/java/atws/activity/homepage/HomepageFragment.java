/*
 * Web-driven homepage screen that builds a REST web-app processor with the home-shortcuts flag
 * set, creates a HomepageSubscription, and takes its toolbar title, icon and config menu from that
 * subscription's configure-menu state. While the fragment is started, it listens for session
 * account changes and registers a background refresh runnable. Both send the user to the root
 * screen once the homepage section is no longer enabled, and both are removed again in
 * onStopGuarded. The account chooser panel is rebuilt when the view is created and on each resume,
 * and it is hidden while the configure menu is open. Back and nav-menu presses close an open
 * configure menu and consume the event before the default handling runs.
 */
package atws.activity.homepage;

import atws.app.R;
import app.attrs.AppContext;

import app.navigation.ServiceLocator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.ActionBarConfig;
import atws.activity.base.IAccountChooserProvider;
import atws.activity.base.ToolbarUpdater;
import atws.activity.crypto.IHomePageNavigationActivity;
import atws.activity.melneno.ConfigureMenuController;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.WebDrivenSubscription;
import atws.activity.melneno.WebappConfigureMenuState;
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.AccountChoicerHelper;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;
import atws.util.AppUiUtil;

import control.AppType;
import control.ControlListener;
import control.FeatureFlags;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import utils.BuildFlavor;
import utils.FeatureChecks;

import melneno.BackgroundTaskRunner;
import melneno.WebAppType;

import common.StringUtils;
import resources.ResourceStrings;
import referral.ReferralHelper;
import app.nav.ActivityNavigator;

public class HomepageFragment<SubsT extends WebDrivenSubscription> extends WebDrivenFragment<SubsT> implements IAccountChooserProvider {

    /**
     * Parameter key that createWebProcessor sends to the web processor with the value true.
     */
    public static String SUPPORTS_HOME_SHORTCUTS_CONFIG_KEY = "supportsHomeShortcutsConfig";

    public ViewGroup accountChooserContainer;
    public AccountChoicerHelper accountChooserHelper;
    /**
     * Held in a field so that the same listener object is passed to addListener in onStartGuarded
     * and to removeListener in onStopGuarded.
     */
    public final ControlListener accountChangeListener = this::onAccountChanged;

    /**
     * Kept in a field for the same reason: register and unregister on BackgroundTaskRunner must
     * receive one identical object.
     */
    public final Runnable refreshRunnable = this::openRootIfNeeded;

    public HomepageFragment() { }

    public static boolean canOpenHomepageSection() {
        return AppContext.getInstance().isHomepageEnabled();
    }

    /**
     * Run through refreshRunnable and through account changes; it does nothing while the homepage
     * section is still enabled.
     */
    private void openRootIfNeeded() {
        if (!canOpenHomepageSection()) {
            openRootActivity();
        }
    }

    @Override
    public RestWebAppProcessor createWebProcessor() {
        Map<String, Object> params = new HashMap<>();
        params.put(SUPPORTS_HOME_SHORTCUTS_CONFIG_KEY, Boolean.TRUE);
        return RestWebAppProcessor.create(this, params, null);
    }

    public boolean isBackNavigationAllowed() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homepage;
    }

    @Override
    public AccountChoicerView getAccountChooser() {
        return accountChooserHelper != null ? accountChooserHelper.getChooserView() : null;
    }


    @Override
    public WebAppType getWebAppType() {
        return WebAppType.IServer_AccountSupport_SSO_JSI;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // The fragment instance is retained across configuration changes, so its fields, including
        // the chooser helper and its container, outlive the activity that held them.
        setRetainInstance(true);
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateViewGuarded(inflater, container, savedInstanceState);
        // The chooser is rebuilt into the freshly inflated view. The persistent state is then
        // marked as just updated, but only when storage is available.
        refreshAccountChooser(view);
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState != null) {
            persistentState.setJustUpdated(true);
        }
        return view;
    }

    @Override
    public void onWebAppLoaded(ConfigureMenuController configureMenuController) {
        // The menu state is read once and drives both the navigation icon and the chooser: an open
        // menu shows a close icon and hides the chooser.
        boolean isMenuOpen = getSubscription().getConfigureMenu().isOpen();
        ToolbarUpdater toolbarUpdater = getToolbarUpdater();
        if (toolbarUpdater != null) {
            toolbarUpdater.setToolbarTitle(getTitle(), getToolbarIconResId());
            toolbarUpdater.setNavDrawable(isMenuOpen ? TwsToolbar.NavDefaultDrawable.CLOSE : TwsToolbar.getMenuDrawable());
            toolbarUpdater.updateToolbars();
        }
        setAccountChooserEnabled(!isMenuOpen);
        super.onWebAppLoaded(configureMenuController);
    }

    @Override
    public void onStopGuarded() {
        // Listener and runnable are removed before super.onStopGuarded, the reverse of their
        // registration after super in onStartGuarded. The helper is released but stays in the
        // field, and initAccountChooserView initialises it again on the next start.
        ControlRegistry.getInstance().getSessionTracker().removeListener(this.accountChangeListener);
        BackgroundTaskRunner.unregister(refreshRunnable);
        super.onStopGuarded();

        if (accountChooserHelper != null){
            accountChooserHelper.release();
        }
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        refreshAccountChooser(getView());
    }

    @Override
    public boolean supportsAccountChooser() {
        return true;
    }

    @Override
    public void onStartGuarded() {
        super.onStartGuarded();
        // Does nothing while no helper has been created yet.
        initAccountChooserView();
        ControlRegistry.getInstance().getSessionTracker().addListener(this.accountChangeListener);
        BackgroundTaskRunner.register(refreshRunnable);

        RecurringInvestmentManager.getInstance().init(requireContext());
    }

    @Override
    public List getConfigMenuItems() {
        // Items are added in order. First comes a settings action, only with an active session and
        // a closed configure menu. Next comes the privacy-mode page, skipped when AppType.impact()
        // is true. Then a referral item may follow, and finally a separator.
        List r = new ArrayList();

        final boolean isImpact = AppType.impact();
        final boolean loggedIn = ControlRegistry.getInstance().getSessionTracker().isSessionActive();
        final boolean isImpactBlock = FeatureFlags.isImpactDisabled();
        final boolean dev = isDebugBuild();

        if (loggedIn) {
            final WebDrivenSubscription subscription = getSubscription();
            if (!subscription.getConfigureMenu().isOpen()) {
                int title = R.string.HOMEPAGE_SETTINGS;
                // Choosing this action opens the configure menu in HOME_GENERAL, and getTitle then
                // returns the settings string.
                r.add(new PageConfigContext(title,
                        PageConfigContext.PageConfigType.ACTION,
                        () -> setGeneralConfigState(subscription), null, "HomepageSettings", R.drawable.navbar_w_settings_icon)
                );
            }
        }

        if (!isImpact) {
            AppUiUtil.addPrivacyModePage(this::getBaseActivity2, r, getLogger());
        }

        ReferralHelper helper = new ReferralHelper(getActivity());
        // The referral item is added only for this build flavor and when the helper reports it as
        // available. The item's view gets its click handler through setReferClickListener.
        if (BuildFlavor.isMexem() && helper.isAvailable()) {
            // layout of the refer-a-friend menu item
            r.add(new PageConfigContext( 2131624456,
                    (v, l) -> setReferClickListener(helper, v, l), "ReferAFriend"));
        }

        // A separator is appended only when the feature flag or a debug build applies and at least
        // one item is already present. With an empty list, nothing is returned.
        if ((isImpactBlock || dev) && !r.isEmpty()) {
            r.add(new PageConfigContext(PageConfigContext.PageConfigType.SEPARATOR));
        }
        return r;
    }

    @Override
    public boolean hasHomeToolbar() {
        return true;
    }

    @Override
    public int getToolbarIconResId() {
        final HomepageSubscription subscription = (HomepageSubscription) getSubscription();
        // The custom toolbar layout is used only outside the simulated environment and with the
        // configure menu closed; in every other case the superclass icon is used.
        if (!ControlRegistry.isSimulatedEnvironment() && !subscription.getConfigureMenu().isOpen()) {
            // layout inflated into the toolbar as its custom view
            return 2131624457;
        } else {
            return super.getToolbarIconResId();
        }
    }

    @Override
    public String getTitle() {
        // Resolution order. A simulated environment always gives the paper-trading title.
        // HOME_GENERAL gives the settings title. HOME_SHORTCUTS gives the subscription's shortcut
        // title if it is not empty. Every other case, including an empty shortcut title, falls
        // through to an empty string.
        if (ControlRegistry.isSimulatedEnvironment()){
            return ResourceStrings.getString(R.string.PAPER_TRADING);
        } else {
            final HomepageSubscription subscription = (HomepageSubscription) getSubscription();
            if (subscription.getConfigureMenu().getCurrentState() == WebappConfigureMenuState.HOME_GENERAL) {
                return ResourceStrings.getString(R.string.HOMEPAGE_SETTINGS);
            } else if (subscription.getConfigureMenu().getCurrentState() == WebappConfigureMenuState.HOME_SHORTCUTS) {
                final String shortcutTitle = subscription.getShortcutTitle();
                if (StringUtils.isNotEmpty(shortcutTitle)) {
                    return shortcutTitle;
                }
            }
        }
        return "";
    }

    @Override
    public boolean onBackPressed() {
        // An open configure menu is closed and the press is consumed; only with the menu closed
        // does back reach the superclass.
        if (getSubscription().getConfigureMenu().isOpen()) {
            getSubscription().getConfigureMenu().close();
            return true;
        }

        return super.onBackPressed();
    }

    @Override
    public WebDrivenSubscription createSubscription(BaseSubscription.SubscriptionKey subsId, Object... args) {
        return new HomepageSubscription(subsId);
    }



    public final void openRootActivity() {
        Activity activityContext = getHostActivity();
        if (activityContext != null) {
            // The root class comes from the page intent factory. The open_in_root flag travels
            // either as screen extras to a navigator host or inside the intent started after the
            // current activity finishes.
            Class<?> activityType = ServiceLocator.getInstance().getPageIntentFactory().rootActivity();
            Intent intent = new Intent(activityContext, activityType);
            intent.putExtra("open_in_root", true);

            if (activityContext instanceof ActivityNavigator) {
                ((ActivityNavigator) activityContext)
                        .openScreen(ServiceLocator.getInstance().rootFragmentClass(), intent.getExtras());
            } else {
                // The current host is finished before the root activity starts, so the homepage
                // does not stay on the back stack.
                activityContext.finish(); //fallback code path
                startActivity(intent);
            }

        }
    }

    public final void setGeneralConfigState(WebDrivenSubscription subscription) {
        // Opening needs both a web view and a ready subscription; otherwise the call silently does
        // nothing.
        if (getWebView() != null && isSubscriptionReady()) {
            subscription.getConfigureMenu().open(WebappConfigureMenuState.HOME_GENERAL);
        }
    }

    public final void onReferClick(ConfigMenuListener l, ReferralHelper helper, View v) {
        // The config menu is dismissed before the referral intent is launched.
        l.dismiss();
        BaseUIUtil.startActivityMaybeForResult(getActivity(), helper.getIntent());
    }

    public final void setReferClickListener(ReferralHelper helper, View view, ConfigMenuListener listener) {
        view.setOnClickListener(v -> onReferClick(listener, helper, v));
    }

    public final void onAccountChanged(FeatureFlags flags, boolean status) {
        // Only a true status triggers the check; a false status leaves the screen as it is.
        if (status && !canOpenHomepageSection()) {
            openRootActivity();
        }
    }

    @Override
    public Boolean onNavMenuClick(View view) {
        if (getSubscription().getConfigureMenu().isOpen()) {
            getSubscription().getConfigureMenu().close();
            return true;
        }
        return super.onNavMenuClick(view);
    }

    @Override
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
        // ask the web app to refresh after returning from these requests
        if (requestCode == RequestCodes.REQUEST_SETTINGS
                || requestCode == RequestCodes.REQUEST_ACCOUNT_SETTINGS) {
            // The web app is told to refresh after returning from settings or account settings,
            // whatever the resultCode is, and then the superclass handles the result.
            sendWebAppMessage("{\"action\":\"refresh\"}");
        }
        super.onActivityResultGuarded(requestCode, resultCode, data);
    }

    public final void applyAccountChooserVisibility(boolean newSate) {
        // The container is shown only when the requested state is true and the chooser is visible;
        // in every other case it is set to gone.
        BaseUIUtil.setVisibleOrGone(accountChooserContainer, newSate && this.isAccountChooserVisible());
    }

    public void refreshSubscription() {
        WebDrivenSubscription subscription = getSubscription();
        subscription.reload();
    }

    @Override
    public void setAccountChooserEnabled(boolean newSate) {
        Activity attachedActivity = getAttachedActivity();
        if (attachedActivity != null) {
            // The change is posted through runOnUiThread, so the view is touched on the UI thread.
            // With no attached activity, the change is dropped and only a warning is logged.
            attachedActivity.runOnUiThread(() -> applyAccountChooserVisibility(newSate));
        } else {
            getLogger().warn("HomepageFragment.showAccountChooserInGUI can't hide/show account chooser. Activity destroyed");
        }
    }

    @Override
    public String getFragmentName() {
        return "HomepageFragment";
    }


    public final ActionBarConfig accountChooserOptions = new ActionBarConfig() {
        @Override
        public boolean isNavigationEnabled() {
            return true;
        }

        @Override
        public boolean isConfigMenuOpen() {
            // Queried live, so the value always reflects the subscription's current menu state.
            return getSubscription().getConfigureMenu().isOpen();
        }
    };

    public ActionBarConfig getAccountChooserProvider() {
        return accountChooserOptions;
    }

    public final void initAccountChooserView() {
        if (accountChooserHelper != null) {
            accountChooserHelper.init();
        }
    }

    public void scrollToSection(IHomePageNavigationActivity.HomepageSection section) {
        HomepageSubscription subscription = (HomepageSubscription) getSubscription();
        getLogger().log("HomepageFragment.scrollToSection: "+section);
        subscription.navigateToSection(section);
    }


    public void setupAccountChooser(View view){
        accountChooserContainer = view.findViewById(R.id.account_chooser_panel);
        // Clearing the container first removes a previous chooser's views before the new helper
        // attaches, so only one chooser is shown.
        accountChooserContainer.removeAllViews();
        accountChooserHelper = AccountChoicerHelper.create(getContext());
        accountChooserHelper.attachTo(accountChooserContainer);
    }

    public final void refreshAccountChooser(View view){
        // The chooser is rebuilt only when it is visible and a web view exists. The old helper is
        // released and nulled first, so exactly one helper holds the container afterwards.
        if (isAccountChooserVisible() && getWebView() != null) {
            if (accountChooserHelper != null) {
                accountChooserHelper.release();
                accountChooserHelper = null;
            }
            setupAccountChooser(view);
            initAccountChooserView();
        }
    }
}
