/*
 * Base for the navigation drawer's click handling. It turns a selected NavMenuItemData into an
 * action, a special-extra handler, a deposit or link destination, or an activity launch. While
 * listening, it dismisses the menu whenever menu items change or a feature flag turns on.
 * Navigation goes through the activity's RunnableDispatcher when the activity has one.
 * openActivity picks between reusing the current screen, a RootContainerActivity, an SSO
 * destination or a plain launch, and openNavIntent collapses the task to NavMenuBlankActivity
 * before starting the target. unregisterListeners mirrors the constructor and must be called to
 * drop its registrations.
 */
package atws.activity.navmenu;

import advisors.AdvisorsLauncher;
import analytics.Analytics2;
import app.attrs.AppContext;
import app.contract.SecurityType;
import core.CoreHolder;
import links.DepositDestination;
import help.HelpLauncher;
import optionintents.IntentFactory;
import app.nav.ActivityNavigator;
import app.navigation.ActivityDialogs;
import app.navigation.ServiceLocator;
import app.navmenu.MenuItemsFactory;
import push.PushNotifications;
import resources.ResourceStrings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import atws.activity.base.ActionBarConfig;
import atws.activity.base.BaseActivity;
import atws.activity.base.BaseMarker;
import atws.activity.base.CollapseController;
import atws.activity.base.DefaultStyled;
import atws.activity.base.Dismissible;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.base.ActivityCallbacks;
import atws.activity.base.RequestCodeHost;
import atws.activity.converter.CloseCurrenciesActivity;
import atws.activity.converter.ConverterActivity;
import atws.activity.liveorders.TransactionHistoryActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.main.RunnableDispatcher;
import atws.activity.selectcontract.QueryContractActivity;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.NavLaunchCallback;
import access.AccessRightHelper;
import atws.shared.app.ActiveSession;
import atws.shared.app.BaseClient;
import atws.shared.app.LogoutHandler;
import atws.shared.fyi.NotificationMode;
import atws.shared.options.OptionsUtils;
import atws.shared.persistent.PersistentSettings;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.ui.component.MessageDialogs;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.IntentUtils;

import control.AppType;
import control.ConnectionListener;
import control.ControlListener;
import control.FeatureFlags;
import control.LogoutReason;
import control.ControlRegistry;

import links.LinksDescriptor;

import ssoserver.SsoServer;

import utils.TaggedLogger;
import utils.TextFormatter;

import melneno.BackgroundTaskRunner;

public abstract class NavMenuHandler implements ControlListener, ConnectionListener, Dismissible, MenuItemsSource.MenuItemsListener {

    public final TaggedLogger log = new TaggedLogger(getClass().getSimpleName() + ": ");

    public final AppCompatActivity activity;
    /**
     * Registered with BackgroundTaskRunner and also called directly from listener callbacks.
     * Whatever thread calls it, the dismissal is moved onto the activity's UI thread.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(() -> dismissNow());
        }

        private void dismissNow() {
            dismiss();
        }
    };
    /**
     * Fixed at construction and read again by unregisterListeners, so the constructor and
     * unregisterListeners always add and remove the same set of registrations.
     */
    public final boolean listening;

    public NavMenuHandler(AppCompatActivity activity, boolean listening) {
        this.activity = activity;
        this.listening = listening;
        if (listening) {
            ControlRegistry.getInstance().getSessionTracker().addListener(this);
            BackgroundTaskRunner.addTask(refreshRunnable);
            PersistentSettings.instance.addChangeListener(this);
        }
        // Impact builds use MenuItemsFactory as the source of menu items, and other builds use
        // DefaultNavMenuProvider. This listener is registered regardless of the listening flag.
        if (AppType.impact()) {
            MenuItemsFactory.instance.addListener(this);
        } else {
            DefaultNavMenuProvider.instance.addListener(this);
        }
    }

    public boolean shouldHandleClick() {
        return true;
    }

    public void onNavMenuHidden() {
    }

    public void onNavMenuShown() {
    }

    @Override
    public void onMenuItemsChanged() {
        refreshRunnable.run();
    }

    @Override
    public void onControlEvent(FeatureFlags flag, boolean newValue) {
        // Only a flag turning on dismisses the menu; a flag turning off is ignored.
        if (newValue) {
            refreshRunnable.run();
        }
    }

    @Override
    public void onStateChanged(String state, Object value) {
    }

    public void unregisterListeners() {
        if (listening) {
            ControlRegistry.getInstance().getSessionTracker().removeListener(this);
            BackgroundTaskRunner.removeTask(refreshRunnable);
            PersistentSettings.instance.removeChangeListener(this);
        }
        if (AppType.impact()) {
            MenuItemsFactory.instance.removeListener(this);
        } else {
            DefaultNavMenuProvider.instance.removeListener(this);
        }
    }

    /**
     * Returns true when it consumed the key. The drawers are checked first, START and then the
     * second gravity value, and an open drawer is closed whatever the key was. Otherwise a back
     * key on a nav-menu host goes to handleExit, but a DefaultStyled host takes this path only if
     * its default style has at least one supported ActionBarConfig.
     */
    public static boolean handleBackKey(int keyCode, Activity activity, NavMenuBase menu) {
        if (menu != null && menu.getDrawerLayout().isDrawerVisible(Gravity.START)) {
            menu.getDrawerLayout().closeDrawer(Gravity.START);
            return true;
        } else if (menu != null && menu.getDrawerLayout().isDrawerVisible(8388613)) {
            menu.getDrawerLayout().closeDrawer(8388613);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isNavMenuHost(activity) && (!(activity instanceof DefaultStyled) || !((DefaultStyled) activity).getDefaultStyle().filter(ActionBarConfig::isSupported).isEmpty())) {
            handleExit(activity, menu);
            return true;
        }
        return false;
    }

    public static void handleExit(Activity parent, NavMenuBase menu) {
        // Depending on the persisted setting, back either toggles the drawer, which does nothing
        // when menu is null, or shows the activity's managed dialog 98.
        if (PersistentSettings.instance.isShowMenuBack()) {
            if (menu != null) {
                menu.toggleDrawer();
            }
        } else {
            parent.showDialog(98);
        }
    }

    public static String getExtraString(Bundle bundle, String name) {
        // Null-safe, so callers can pass getExtras() results that may be null.
        return bundle != null ? bundle.getString(name) : null;
    }

    /**
     * s is the order side, 'B' or 'S'. The no_collapse extra makes openNavIntent start the ticket
     * directly on top of the current screen instead of collapsing the task first.
     */
    private void openOrderTicket(char s) {
        Intent i = IntentUtils.createOrderIntent(activity, s, null, false, OptionsUtils.ComboWebAppStartupMode.MULTIPLE_SELECTION);
        i.putExtra("no_collapse", "true");

        launchNavIntent(i);
    }

    private void launchNavIntent(Intent intent) {
        // Logs only intents that have an explicit component; implicit intents are launched without
        // a log line.
        if (intent.getComponent() != null) {
            log.write("Nav Menu " + intent.getComponent().getClassName() + " clicked " + intent, true);
        }
        openNavIntent(activity, intent);
    }

    /**
     * With a RunnableDispatcher host the action waits until the host is active; otherwise it runs
     * at once on the caller's thread.
     */
    public void navigateWhenReady(NavMenuItemData navMenuItemData) {
        RunnableDispatcher runnableDispatcher = activity instanceof RunnableDispatcher ? (RunnableDispatcher) activity : null;
        if (runnableDispatcher != null) {
            runnableDispatcher.runWhenActive(() -> runNavAction(navMenuItemData));
        } else {
            executeNavAction(navMenuItemData);
        }
    }

    public final void runNavAction(NavMenuItemData navMenuItemData) {
        executeNavAction(navMenuItemData);
    }

    /**
     * Chooses the first thing the item defines: an action, then intent extras, then a deposit
     * handler, then a links descriptor, then activity navigation. An intent with any extras is
     * handled by the extras path, so it never reaches the handler or link branches.
     */
    public final void executeNavAction(NavMenuItemData navMenuItemData) {
        Runnable action = navMenuItemData.getAction();
        if (action != null) {
            action.run();
            return;
        }
        LinksDescriptor documentId = navMenuItemData.getLinksDescriptor();
        DepositDestination handler = navMenuItemData.getHandler();
        Intent intent = navMenuItemData.getIntent();
        Bundle bundle = intent != null ? intent.getExtras() : null;
        if (bundle != null) {
            if (bundle.get("FULLAUTH_CUSTOM_NAV_EXTRA") != null) {
                // FULLAUTH_CUSTOM_NAV_EXTRA sends the same handleExtras call through
                // ActivityResultHandler.withContext instead of running it straight away.
                ActivityResultHandler.withContext(activity, context -> handleExtrasWithContext(bundle, intent, navMenuItemData, context));
                return;
            } else {
                handleExtras(bundle, intent, navMenuItemData);
                return;
            }
        }
        if (handler != null) {
            HelpLauncher.openDepositDestination(activity, handler);
            return;
        }
        if (documentId != null) {
            String url = AccessRightHelper.instance.linkUrl(documentId);
            // When the link has no URL nothing opens, but the method still returns, so no activity
            // fallback is tried.
            if (url != null) {
                TextFormatter.open(url);
            }
            return;
        }
        openActivity(navMenuItemData.getTargetClass(), navMenuItemData.getSsoServer(), intent);
    }

    public final void handleExtrasWithContext(Bundle bundle, Intent intent, NavMenuItemData navMenuItemData, Context m) {
        handleExtras(bundle, intent, navMenuItemData);
    }

    /**
     * Keys are tested in a fixed order and only the first match acts. Checks written with get()
     * need a non-null value, while containsKey checks fire even when the mapped value is null. A
     * bundle matching none of the keys falls back to opening the item's target.
     */
    public void handleExtras(Bundle bundle, Intent intent, NavMenuItemData navMenuItemData) {
        if (bundle.get("UPGRADE") != null) {
            AppContext.getClient().startUpgrade();
        } else if (bundle.get("LOGOUT") != null) {
            // A logged-out user gets the activity's managed dialog 3 instead of a logout.
            if (!AppContext.getClient().isLoggedIn()) {
                activity.showDialog(3);
            } else {
                LogoutHandler.handle(LogoutReason.USER);
            }
        } else if (bundle.containsKey("BETA_VERSION_EXTRA")) {
            AppContext.getClient().openBrowser("https://play.google.com/apps/testing/APP_ID_PLACEHOLDER", false);
            Analytics2.logEvent("BETA");
        } else if (bundle.get("NOTIFICATION") != null) {
            launchNotification(navMenuItemData.getTargetClass(), intent);
        } else if (bundle.get("FULLAUTH_EXTRA") != null) {
            // Full-auth items are opened only after ActivityResultHandler.withContext calls back.
            ActivityResultHandler.withContext(activity, context -> openActivityWithContext(navMenuItemData, intent, context));
        } else if (bundle.get("CONVERT_EXTRA") != null) {
            // The cast requires the host to be a BaseActivity; the same holds for CloseCurrencies
            // and FEEDBACK below.
            ConverterActivity.start((BaseActivity) activity, null);
        } else if (bundle.get("IBOT_FEEDBACK") != null) {
            Analytics2.showFeedback(activity);
        } else if (bundle.get("BUY_ORDER_EXPANDABLE") != null) {
            openOrderTicket('B');
        } else if (bundle.get("SELL_ORDER_EXPANDABLE") != null) {
            openOrderTicket('S');
        } else if (bundle.get("BOOK_TRADER_EXPANDABLE") != null) {
            openBookTrader();
        } else if (bundle.get("OPTIONS_EXPANDABLE") != null) {
            openOptions();
        } else if (bundle.get("CLOSE_CURRENCIES_EXPANDABLE") != null) {
            openCloseCurrencies();
        } else if (bundle.containsKey("MANAGE_MY_ACCOUNT_EXTRA")) {
            Toast.makeText(activity, ResourceStrings.get(2132084813), 1).show();
        } else if (bundle.containsKey("PENDING_PORTAL_TASKS")) {
            // When no portal task is pending, the click does nothing.
            if (CoreHolder.getInstance().getPortalTasks().hasPending()) {
                CoreHolder core = CoreHolder.getInstance();
                BaseClient.getInstance().openSsoUrl(activity, core.getPortalTasks().getUrl());
            }
        } else if (bundle.containsKey("INTERACTIVE_ADVISORS_ID")) {
            AdvisorsLauncher.launch(activity);
        } else if (bundle.containsKey("FEEDBACK")) {
            // Sets the header title to "Account Summary" on Impact builds and to "Navigation Menu"
            // otherwise.
            String feedback = "Navigation Menu";
            if (AppType.impact()) {
                feedback = "Account Summary";
            }
            ((BaseActivity) activity).getHeaderController().setTitle(feedback);
        } else {
            openActivity(navMenuItemData.getTargetClass(), navMenuItemData.getSsoServer(), intent);
        }
    }

    public final void openActivityWithContext(NavMenuItemData navMenuItemData, Intent intent, Context m) {
        openActivity(navMenuItemData.getTargetClass(), navMenuItemData.getSsoServer(), intent);
    }

    /**
     * A target class comes first. An ActivityNavigator host opens it itself. A
     * FragmentHostActivity reuses its main fragment only if the fragment is an instance of the
     * class and initMainFragment accepts the extras; otherwise the class goes to a new
     * RootContainerActivity. Without a class, an SSO server is opened. After that comes an intent
     * whose target is already the current activity, and any other intent is launched.
     */
    public final void openActivity(Class activityClz, SsoServer ssoServer, Intent iIntent) {
        final Bundle extras = iIntent == null ? null : iIntent.getExtras();
        // The current activity is read once, before any branch, and only the already-open check
        // uses it.
        Activity current = ActivityDialogs.getCurrentActivity();
        if (activityClz != null) {
            if (activity instanceof ActivityNavigator) {
                ((ActivityNavigator) activity).openScreen(activityClz, extras);
            } else if (activity instanceof FragmentHostActivity) {
                final ActivityCallbacks fragment = ((FragmentHostActivity) activity).getMainFragment();
                final boolean found = fragment != null && activityClz.isAssignableFrom(fragment.getClass());
                if (found && ((FragmentHostActivity) activity).initMainFragment(extras)) {
                    // the current fragment took the extras
                } else {
                    startRootContainer(extras, activityClz);
                }
            } else {
                startRootContainer(extras, activityClz);
            }
        } else if (ssoServer != null) {
            HelpLauncher.openSsoServer(activity, ssoServer);
        } else if (iIntent != null && iIntent.getComponent() != null && canNavigateTo(current, iIntent)) {
            // Already on the target: a RequestCodeHost receives the intent as a new one, and any
            // other activity ignores the click so no duplicate screen opens.
            if (current instanceof RequestCodeHost) {
                ((RequestCodeHost) current).onNewIntentHandled(iIntent);
            } else {
                log.write(iIntent.getComponent().getClassName() + " click ignored due to already opened", true);
            }
        } else if (iIntent != null) {
            launchNavIntent(iIntent);
        }
    }

    /**
     * The extras are copied before the class is added, so the atws.root.fragment key always holds
     * activityClz even if the extras had the same key.
     */
    public final void startRootContainer(Bundle extras, Class activityClz) {
        Intent intent = new Intent(activity, RootContainerActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("atws.root.fragment", activityClz);
        launchNavIntent(intent);
    }

    public static void openNavIntent(Activity navMenuBaseActivity, Intent i) {
        // Intents marked no_collapse start directly; the others first collapse the task to
        // NavMenuBlankActivity.
        if (i.getStringExtra("no_collapse") != null) {
            BaseUIUtil.startActivityMaybeForResult(navMenuBaseActivity, i);
            return;
        }
        NavLaunchCallback cb = new NavLaunchCallback() {
            @Override
            public boolean matches(Activity activity) {
                // Stops collapsing at an activity the intent already targets, provided it is not a
                // RootContainerActivity, whose content can change.
                return NavMenuHandler.canNavigate(activity, i) && !(activity instanceof RootContainerActivity);
            }

            @Override
            public void onCollapsed(Activity activity, boolean liveActivity) {
                // Starts the intent only when collapsing did not end on a live matching activity,
                // so an existing screen is brought forward rather than duplicated.
                if (!liveActivity && activity != null) {
                    BaseUIUtil.startActivityMaybeForResult(activity, i);
                }
            }
        };
        CollapseController.getInstance().collapseToActivityWithDone(navMenuBaseActivity, NavMenuBlankActivity.class, cb);
    }

    public static boolean canNavigate(Activity activity, Intent iIntent) {
        return canNavigateTo(activity, iIntent);
    }

    /**
     * All four conditions must hold. For example, an intent for the current screen is still
     * treated as new navigation when that screen is a locked TransactionHistoryActivity or when
     * the full-auth mode differs.
     */
    public static boolean canNavigateTo(Activity activity, Intent iIntent) {
        return iIntent.getComponent() != null && CollapseController.isActivityNamed(activity, iIntent.getComponent().getClassName()) && !isHistoryLocked(activity) && !hasFullAuthChange(activity, iIntent);
    }

    public static boolean isNavMenuHost(Object activity) {
        // MtaActivity, for instance, fails this check when it is not opened in the root, because
        // its isEnabled is then false.
        if (!(activity instanceof BaseMarker) || (activity instanceof GatedHook && !((GatedHook) activity).isEnabled())) {
            return false;
        }
        return true;
    }

    public static boolean isHistoryLocked(Activity activity) {
        if (activity instanceof TransactionHistoryActivity) {
            return ((TransactionHistoryActivity) activity).isLocked();
        }
        return false;
    }

    public static boolean hasFullAuthChange(Activity activity, Intent iIntent) {
        if (activity instanceof QueryContractActivity) {
            String extra = getExtraString(activity.getIntent().getExtras(), "FULLAUTH_EXTRA");
            String newExtra = getExtraString(iIntent.getExtras(), "FULLAUTH_EXTRA");
            // XOR: true when exactly one side is in full-auth mode. A current screen that has any
            // FULLAUTH_EXTRA value, opened with an intent that lacks it, gives true ^ false =
            // true, so a new screen is launched instead of the current one being reused.
            return extra != null ^ "FULLAUTH_EXTRA".equals(newExtra);
        }
        return false;
    }

    public final void launchNotification(Class activity, Intent i) {
        ActiveSession appConfig = ServiceLocator.getAppState().getAppConfig();
        // True when a session config exists and its policies do not disable bulletins.
        boolean hasDisabledBulletin = appConfig != null && !appConfig.getAccountInfo().getPolicies().isBulletinDisabled();
        // Push disabled gives TWS_PUSH; otherwise bulletins allowed gives BULLETIN; otherwise FYI.
        // The chosen mode is written into the intent before it is opened.
        NotificationMode mode = !PushNotifications.isEnabled() ? NotificationMode.TWS_PUSH : hasDisabledBulletin ? NotificationMode.BULLETIN : NotificationMode.FYI;
        i.putExtra("atws.fyi.notification_mode", mode.codeName());
        openActivity(activity, null, i);
    }

    /**
     * Same deferral rule as navigateWhenReady: the message waits for an active dispatcher host, or
     * shows at once without one.
     */
    public void showOrPostMessage(final String message) {
        RunnableDispatcher runnableDispatcher = activity instanceof RunnableDispatcher ? (RunnableDispatcher) activity : null;
        if (runnableDispatcher != null) {
            runnableDispatcher.runWhenActive(() -> showMessage(message));
        } else {
            MessageDialogs.showMessage(activity, message);
        }
    }

    public final void showMessage(String message) {
        MessageDialogs.showMessage(activity, message);
    }

    public final void openBookTrader() {
        // Offers six security types with the default types preselected, in single-selection mode,
        // and skips the collapse through no_collapse.
        Intent intent = IntentUtils.createWebAppIntent(activity, new String[]{SecurityType.STOCK.toString(), SecurityType.OPTION.toString(), SecurityType.FUTURE.toString(), SecurityType.FOP.toString(), SecurityType.WARRANT.toString(), SecurityType.BOND.toString()}, SecurityType.joinTypeCodes(SecurityType.getDefaultTypes()), RedirectTarget.BOOK_TRADER, OptionsUtils.ComboWebAppStartupMode.SINGLE_SELECTION);
        intent.putExtra("no_collapse", "true");
        launchNavIntent(intent);
    }

    public final void openCloseCurrencies() {
        CloseCurrenciesActivity.start((BaseActivity) activity, "clspcsh");
    }

    public final void openOptions() {
        Intent intent = IntentFactory.createOptionsIntent(activity);
        intent.putExtra("no_collapse", "true");
        launchNavIntent(intent);
    }

    /**
     * The activity parameter shadows the field, so the field is reached through this.activity.
     * Navigation is deferred through a dispatcher when the host has one, and no SSO server is
     * passed either way.
     */
    public void navigateTo(final Class activity, final Intent intent) {
        RunnableDispatcher runnableDispatcher = (this.activity instanceof RunnableDispatcher ? (RunnableDispatcher) this.activity : null);
        if (runnableDispatcher != null) {
            runnableDispatcher.runWhenActive(() -> openActivityClass(activity, intent));
        } else {
            openActivity(activity, null, intent);
        }
    }

    public final void openActivityClass(Class activity, Intent intent) {
        openActivity(activity, null, intent);
    }

    /**
     * Lets each menu variant report whether it can show the item with the given key.
     */
    public abstract boolean isNavItemSupported(String navItem);
}
