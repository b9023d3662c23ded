/*
 * This activity hosts one main page fragment at a time together with a bottom nav menu, an intro
 * pager and an account-menu tooltip, and it passes most screen events on to that page. Many
 * overrides cast getMainFragment() to ContainerFragment and let the page answer first. They fall
 * back to the superclass when there is no page or when the page declines. Page switches go through
 * replaceOrAddFragment: when fragment reuse is on, RetainedFragment pages are hidden and shown
 * instead of being removed and added again, and afterwards the toolbar, menu and last-active-page
 * state are updated. The nav menu is built once setContentView has run, and it is rebuilt or
 * disposed as its availability changes. The homepage-switch receiver is registered in
 * onCreateContent and unregistered in onBeforeControllerDestroy. The account and investment
 * listeners are added in onResumeLogic and removed in onPause.
 */
package atws.activity.main;

import access.AccessRightHelper;
import app.attrs.AppContext;
import app.attrs.SubscriptionManager;
import app.ces.CesConfigMgr;
import atws.util.ActivityLogger;
import common.StringUtils;
import links.DepositDestination;
import links.VideoLinkCallback;
import app.impact.WebAppUtils;
import app.nav.ActivityNavigator;
import app.navigation.ServiceLocator;
import app.navmenu.BottomNavMenuController;
import app.orders.ui.PageFilter;
import app.popups.PopupRequest;
import app.prompts.PromptRequest;
import app.quotes.PageTracker;
import watchlist.QuotesDataSource;
import watchlist.QuotesPageManager;
import watchlist.QuotesProvider;
import resources.ResourceStrings;

import account.Account;
import account.AccountChangeListener;
import account.AccountListener;
import account.InvestmentListener;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.ActivityLogicBase;
import atws.activity.base.BaseFragmentActivity;
import atws.activity.base.BaseFragmentLogic;
import atws.activity.base.ContextProvider;
import atws.activity.base.DefaultStyled;
import atws.activity.base.Dismissible;
import atws.activity.base.FragmentHostActivity;
import atws.activity.base.GatedHook;
import atws.activity.base.NavMenuActivityHelper;
import atws.activity.base.RetainedFragment;
import atws.activity.crypto.IHomePageNavigationActivity;
import atws.activity.homepage.HomepageFragment;
import atws.activity.navmenu.BottomNavMenu;
import atws.activity.navmenu.NavMenuBase;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.portfolio.PortfolioPageChecker;
import atws.activity.portfolio.PortfolioPageNames;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import atws.activity.melneno.WebDrivenFragment;
import atws.activity.melneno.restapiwebapp.common.BaseContainerForWebAppWithAccountSelector;
import atws.activity.melneno.restapiwebapp.lens.LensStatesManager;
import atws.app.TwsApp;
import atws.impact.userapplstatus.UserApplicationStateBottomSheet;
import atws.impact.userapplstatus.UserApplicationStateManager;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.recurringinvestment.RecurringInvestmentManager;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.ui.CoachmarkBase;
import atws.shared.ui.IntroPager;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipManager;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.PermissionsManager;
import atws.util.ActivityDescriptor;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import control.AppType;
import control.FeatureFlags;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import utils.Logger;
import utils.OptionalValue;

/**
 * The interfaces make this activity the target for toolbar, quotes, portfolio, popup and
 * navigation requests; most answers are taken from the current main page.
 */
public class RootContainerActivity extends FragmentHostActivity
        implements GatedHook, ContextProvider, ConfigMenuListener, PageFilter, DefaultStyled, RunnableDispatcher, QuotesProvider,
        CoachmarkBase.CoachmarkListener,
        IHomePageNavigationActivity,
        PortfolioPageChecker,
        ActivityNavigator,
        TwsToolbar.ToolbarListener {

    /**
     * Set by initStartupDialogs, or rebuilt by onRestoreState when the saved bundle shows it was
     * open; onSaveCustomState and shouldShow read it only when it is non-null.
     */
    public IntroPager introPager;
    /**
     * Account-menu tooltip created by showAccountTooltip; nothing in this class sets it back to
     * null, and showAccountTooltip does nothing while it holds a value.
     */
    public Tooltip tooltip = null;
    /**
     * Found by resource id in initViews; updateNavMenuVisibility shows it or hides it to match
     * whether the nav menu is available.
     */
    public FrameLayout contentFrame;
    public BottomNavigationView bottomNav;
    /**
     * Portfolio page asked for through isPageAvailable when the current page can't check it;
     * onAttachFragment copies it into the arguments of the next attached PortfolioPageChecker.
     */
    public PortfolioPageNames pendingPageName;

    /**
     * Null while the menu is unavailable or after disposeNavMenu; it is created by initViews or by
     * updateNavMenuVisibility, and many methods here check it for null first.
     */
    public NavMenuHandler navMenu;

    public NavMenuHandler getNavMenu() {
        return navMenu;
    }

    /**
     * Unregisters the menu's listeners before dropping the reference, so a later
     * updateNavMenuVisibility can build a new menu; with no menu it does nothing.
     */
    public final void disposeNavMenu() {
        if (navMenu != null) {
            navMenu.unregisterListeners();
            navMenu = null;
        }
    }

    /**
     * Builds a menu only when none exists and both views have been found, so repeated calls don't
     * create a second one; when the menu is unavailable, the menu is disposed and the frame is
     * hidden.
     */
    public void updateNavMenuVisibility() {
        if (isNavMenuAvailable()) {
            if (navMenu == null && contentFrame != null && bottomNav != null) {
                contentFrame.setVisibility(View.VISIBLE);
                navMenu = createNavMenu(bottomNav);
            }
        } else {
            disposeNavMenu();

            if (bottomNav != null) {
                contentFrame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A menu that already exists is dismissed, not rebuilt; only a missing menu leads to a
     * visibility check, and that check may create it.
     */
    public final void updateNavMenu() {
        Dismissible menu = getNavMenu();
        if (menu != null) {
            menu.dismiss();
        } else {
            updateNavMenuVisibility();
        }
    }


    /**
     * Both setContentView overloads start nav-menu setup only after the layout is in place,
     * because initViews looks its views up inside that layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initNavMenuIfReady();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initNavMenuIfReady();
    }

    /**
     * Only hosts with a custom header set up views and menu here. initViews may already create the
     * menu, and then the visibility update that follows finds it non-null and builds nothing more.
     */
    public final void initNavMenuIfReady() {
        if (usesCustomHeader()) {
            initViews(getContentView(), isNavMenuAvailable());
            updateNavMenuVisibility();
        }
    }

    /**
     * The views are looked up by resource id inside the given view; the menu is created at once
     * only when the caller passes true for availability.
     */
    public final void initViews(View view, boolean isNavMenuAvailable) {
        contentFrame = (FrameLayout) view.findViewById(2131428065);
        bottomNav = (BottomNavigationView) view.findViewById(2131428064);
        if (isNavMenuAvailable) {
            navMenu = createNavMenu(view);
        }
    }

    /**
     * Impact builds get a BottomNavMenuController and other builds a BottomNavMenu;
     * NavMenuCallbacks.updateNavigation refreshes only the BottomNavMenu kind.
     */
    public final NavMenuHandler createNavMenu(View view) {
        if (AppType.impact()) {
            return new BottomNavMenuController(view, this);
        } else {
            return new BottomNavMenu(view, this);
        }
    }


    @Override
    public void launchSearchScreen() {
        // The event is queued on the page when the page accepts runnables; requestBackImpl then
        // lets the page handle it before falling back to the superclass search screen.
        runWhenActive(() -> requestBackImpl());
    }

    public final void requestBackImpl() {
        // The page gets the activity through handleActivityEvent first; the superclass search
        // screen opens only when there is no page or the page returns false.
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment == null || !fragment.handleActivityEvent(this)) {
            super.launchSearchScreen();
        }
    }

    @Override
    public void runWhenActive(Runnable runnable) {
        // With no main page the runnable never runs. With a page, it runs directly only when
        // postToFragment returns false, which is what the default does.
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null && !fragment.postToFragment(runnable)) {
            runnable.run();
        }
    }

    @Override
    public void attachController(ActivityLogicBase activityLogic) {
        Logger.log("onNoPaperAccountDisclaimerDialogNeeded()");
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // The controller is attached only when there is no page or the page shows no paper
        // disclaimer; while a disclaimer is up, attachment is skipped.
        if (fragment == null || !fragment.hasPaperDisclaimer()) {
            super.attachController(activityLogic);
        }
    }

    /**
     * Both controller variants built in createController read this in shouldSkipPending, so
     * pending work waits while the paper disclaimer is up.
     */
    private boolean mainFragmentHasPaperDisclaimer() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            return fragment.hasPaperDisclaimer();
        }
        return false;
    }

    @Override
    public PageTracker getPageTracker() {
        // Stays null, and a warning is logged, when the main page is not a QuotesProvider.
        PageTracker tracker = null;
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment instanceof QuotesProvider) {
            tracker = ((QuotesProvider) fragment).getPageTracker();
        } else {
            getLogger().warning(".pageTracker IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");
        }
        return tracker;
    }

    @Override
    public boolean shouldRefreshOnFocus() {
        return true;
    }


    @Override
    public void initStartupDialogs() {
        // A new pager is built over the content view each time; dismissing it calls
        // refreshAfterDialog.
        introPager = new IntroPager(this, getContentView());
        introPager.setDismissAction(this::refreshAfterDialog);
        introPager.show();
    }


    @Override
    public void onBeforeControllerDestroy() {
        // Undoes the broadcast registration made in onCreateContent and drops the menu before the
        // base class tears down the controller.
        LocalBroadcastManager.getInstance(TwsApp.instance()).unregisterReceiver(homepageReceiver);
        disposeNavMenu();
        super.onBeforeControllerDestroy();
    }


    @Override
    public boolean isEnabled() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Counts as enabled while no page is attached yet, or when the page reports that it is
        // ready.
        return fragment == null || fragment.isFragmentReady();
    }

    @Override
    public void openScreen(Class<?> fragmentClass, Bundle bundle) {
        changeFragment2(fragmentClass, bundle);
    }

    /**
     * The main page's contract under its other name (the fragments' own): a ContainerFragment whose
     * tabs may be in edit mode.
     */
    public interface RootFragmentCallbacks extends ContainerFragment {
        default boolean isTabsEditable() {
            return false;
        }
    }

    /**
     * Contract that the main page implements. Each default gives the "not handled" or neutral
     * answer, so the activity's own or superclass behaviour applies until a page overrides it.
     */
    public interface ContainerFragment extends ActivityCallbacks, ConfigMenuListener {

        @Override
        default boolean isInMainContainer() {
            // True only when the host is a RootContainerActivity and the host fragment sits in
            // that activity's fragment container, so the same page placed in another container
            // answers false.
            return (getActivity() instanceof RootContainerActivity) &&
                    getHostFragment().getId() == ((RootContainerActivity) getActivity()).getFragmentContainerId();
        }

        default boolean isTabsEnabled() {
            return true;
        }

        String getTitle();

        /**
         * Fallback title resource that onResumeFragment passes to the toolbar together with
         * getTitle().
         */
        default int getTitleResId() {
            return 2131625354;
        }

        default String getFeedbackName() {
            return null;
        }

        default boolean isHomeTabShowing() {
            return true;
        }

        @Override
        default void onResumeState() {
        }

        /**
         * Returning true means the page took over tab editing; with false, editTabs in the
         * activity runs the superclass editor.
         */
        default boolean handleTabsEdit() {
            return false;
        }

        /** The page is in a state of its own that back first leaves (tabs or filters being edited). */
        default boolean isTabsEditable() {
            return false;
        }

        @Override
        default boolean isTabRestricted() {
            // Tabs are restricted by default in every build except impact builds.
            return !AppType.impact();
        }

        default boolean canShowTransactionHistory(TransactionHistoryPageType type) {
            return false;
        }

        default boolean onKeyDown(int i, KeyEvent keyEvent) {
            return false;
        }

        /**
         * With the default FALSE the activity passes the click to its superclass; a page returns
         * TRUE to keep the click.
         */
        default Boolean onNavMenuClick(View view) {
            return Boolean.FALSE;
        }

        default void onWindowFocusChanged(boolean hasFocus) {
        }

        default boolean hasPaperDisclaimer() {
            return false;
        }

        default boolean hasUnsavedChanges() {
            return false;
        }

        /**
         * Passed unchanged to applyToolbarBehavior in onResumeFragment; the default is null.
         */
        default Boolean getHomeButtonVisibility() {
            return null;
        }

        /**
         * Returning true stops onBackPressed from reaching the superclass.
         */
        default boolean handleBack() {
            return false;
        }

        default boolean isLoading() {
            return false;
        }

        default BaseFragmentActivity.ToolbarBehavior getToolbarBehavior() {
            // By default impact builds get NONE and other builds get DISABLED.
            return AppType.impact() ? BaseFragmentActivity.ToolbarBehavior.NONE :
                    BaseFragmentActivity.ToolbarBehavior.DISABLED;
        }

        default boolean isMenuEnabled() {
            return true;
        }

        default boolean handleActivityEvent(Activity activity) {
            return false;
        }

        default void onScreenVisible() {
        }

        /**
         * Return true when the page queued the runnable; false makes runWhenActive run it at once
         * on the calling thread.
         */
        default boolean postToFragment(Runnable runnable) {
            return false;
        }

        /**
         * The activity's isEnabled reports this value for the current page.
         */
        default boolean isFragmentReady() {
            return true;
        }

        /** The page is shown but can't be used (the screen's config menu is then off). */
        default boolean isFragmentDisabled() {
            return false;
        }

        /** The arguments the page is opened with again when it is the last active one. */
        default Bundle getSavedArguments() {
            return getHostFragment().getArguments();
        }
    }

    @Override
    public ActivityLogicBase createController(final ActivityLogicBase.ActivityHost activityHost) {
        // Both controller variants add the same two overrides: pending work is skipped while the
        // page shows a paper disclaimer, and an alert is skipped whenever the
        // user-application-state sheet is shown instead.
        return AppType.impact() ? new WebAppUtils(activityHost) {
            @Override
            public boolean shouldSkipPending() {
                return mainFragmentHasPaperDisclaimer();
            }

            @Override
            public void processAlert(AlertDialogs.AlertCallback alertCallback) {
                if (!showUserAppStateSheet()) {
                    super.processAlert(alertCallback);
                }
            }
        } : new NavMenuActivityHelper(activityHost) {
            @Override
            public boolean shouldSkipPending() {
                return mainFragmentHasPaperDisclaimer();
            }

            @Override
            public void processAlert(AlertDialogs.AlertCallback alertCallback) {
                if (!showUserAppStateSheet()) {
                    super.processAlert(alertCallback);
                }
            }
        };
    }

    /**
     * Returns true only when the sheet was actually shown, which is the signal processAlert uses
     * to skip the alert that time.
     */
    public final boolean showUserAppStateSheet() {
        UserApplicationStateManager appState = UserApplicationStateManager.getInstance();
        FragmentManager fm = getSupportFragmentManager();
        if (appState.shouldShowSheet(fm)) {
            UserApplicationStateBottomSheet.show(fm);
            return true;
        }
        return false;
    }

    /**
     * determine the transition for two classes
     * For example if new fragment class is the same as old fragment class then simply reconfigure
     * if old existing fragment of other class visible it should be hidden and if old fragment does not exist it should be added otherwise shown
     * Page state gets signaled of hide or show, not remove/add
     */
    public final Pair<FragActions, FragActions> computeTransitionActions(Class<?> visibleFragClass, Class<?> newFragClass, boolean newFragExists) {
        // Example with retained class A visible and an existing instance of retained class B: the
        // result is (HIDE, SHOW). A non-retained visible class with a new B gives (REMOVE, ADD).
        // Asking for A while A is visible gives (RECONFIGURE, NO_OP).
        if (!StringUtils.areEqual(visibleFragClass, newFragClass)) {
            FragActions transVisible = FragActions.NO_OP;
            // With nothing visible, the old side stays NO_OP and only the new fragment is acted
            // on.
            if (visibleFragClass != null) {
                transVisible = RetainedFragment.class.isAssignableFrom(visibleFragClass) ? FragActions.HIDE : FragActions.REMOVE;
            }
            // A retained class with no existing instance still gets ADD, and a non-retained class
            // is always added as a new instance even if one already exists.
            FragActions transNew = RetainedFragment.class.isAssignableFrom(newFragClass) && newFragExists ? FragActions.SHOW : FragActions.ADD;
            return new Pair<>(transVisible, transNew);
        } else {
            return new Pair<>(FragActions.RECONFIGURE, FragActions.NO_OP);  //just reconfigure
        }
    }

    @Override
    public void replaceOrAddFragment(Class<?> newFragmentClass, Bundle bundle, boolean saveFragment) {
        // Without the reuse flag the superclass replace path runs, and none of the hide/show logic
        // below applies.
        if (!FeatureFlags.REUSE_FRAGMENTS.isEnabled()) {
            super.replaceOrAddFragment(newFragmentClass, bundle, saveFragment);
            return;
        }
        ActivityLogger logger = getLogger2();
        boolean isDebug = logger.isDebugEnabled();

        logger.debug(".changeFragment newFragmentClass=" + newFragmentClass);
        try {
            FragmentManager fm = getSupportFragmentManager();
            List<Fragment> fragments = fm.getFragments();
            logger.trace(".changeFragment fragments[size=" + fragments.size() + "]=" + fragments);

            Fragment visibleFragment = null; //currently visible fragment on the screen
            Fragment newFragment = null; //new fragment to be shown for the class or new fragment that needs to be added

            // Takes the first fragment whose class is exactly the requested one (subclasses don't
            // match) and the first visible fragment, and stops once both are found.
            for (Fragment fragment : fragments) {
                if (newFragment == null && fragment.getClass().equals(newFragmentClass)) {
                    newFragment = fragment; //this fragment can be shown or added
                }
                if (visibleFragment == null && fragment.isVisible()) {
                    visibleFragment = fragment; //current fragment visible - can be hidden depending on the new fragment required action
                }
                if (newFragment != null && visibleFragment != null) {
                    break;
                }
            }

            Pair<FragActions, FragActions> actions = computeTransitionActions(visibleFragment != null ? visibleFragment.getClass() : null, newFragmentClass, newFragment != null);
            if (isDebug) {
                logger.debug(".changeFragment currentFragment=" + visibleFragment);
                logger.debug(".changeFragment newFragment=" + newFragment);
            }

            // The screen is reset and its dialogs removed only when the visible page actually
            // leaves; a reconfigure or a plain add keeps them.
            if (actions.first == FragActions.REMOVE || actions.first == FragActions.HIDE) {
                reset();
                removeDialogs();
            }

            FragmentTransaction transaction = fm.beginTransaction();
            //transaction on previous/current visible fragment
            switch (actions.first) {
                case REMOVE:
                    // Releases the subscriptions of the page and of its nested child fragments
                    // before the page is removed from the container.
                    unsubscribeFragmentAndChildren(visibleFragment);
                    transaction.remove(visibleFragment);
                    break;
                case HIDE:
                    // A retained page keeps its subscriptions and only its page state is told to
                    // hide, so it can be shown again without subscribing from scratch.
                    if (visibleFragment instanceof RetainedFragment && visibleFragment instanceof ActivityCallbacks) {
                        BaseFragmentLogic pageState = ((ActivityCallbacks) visibleFragment).getPageState();
                        if (pageState != null) {
                            pageState.hide(true);
                        }
                    }
                    transaction.hide(visibleFragment);
                    break;
                case NO_OP:
                    break;
                case RECONFIGURE:
                    // The class is unchanged, so the visible page is prepared again with the new
                    // bundle instead of being replaced.
                    if (visibleFragment instanceof ActivityCallbacks) {
                        if (isDebug) {
                            logger.debug(".changeFragment() currentFragment instanceof IBaseFragment and will be reconfigured");
                        }
                        ((ActivityCallbacks) visibleFragment).onPrepareActivity(this, bundle);
                    }
                    break;
                default:
                    logger.warning(".changeFragment. Unexpected operation " + actions.first + " for existing fragment. Class: " + visibleFragment.getClass());
                    break;
            }

            //transaction on the new fragment
            switch (actions.second) {
                case NO_OP:
                    break;
                case ADD:
                    // newInstance needs a public no-argument constructor; if it throws, the catch
                    // below logs the error and the transaction is never committed.
                    newFragment = (Fragment) newFragmentClass.newInstance();
                    newFragment.setArguments(bundle);

                    transaction.add(getFragmentContainerId(), newFragment);
                    break;
                case SHOW:
                    transaction.show(newFragment);
                    break;
                default:
                    logger.warning(".changeFragment. Unexpected operation " + actions.first + " for new fragment. Class: " + newFragmentClass.getClass());
                    break;
            }
            // Pending transactions run at once, so the fragment state is already settled when
            // onFragmentReplaced and the show handling below run.
            transaction.commit();
            fm.executePendingTransactions();

            // Passes true only when the old page left the screen; onFragmentReplaced uses that to
            // swap tooltips and show the CesConfigMgr prompt.
            onFragmentReplaced(actions.first == FragActions.REMOVE || actions.first == FragActions.HIDE);
            // A page shown again, instead of added, gets its root registration, its toolbar
            // refresh and, if it is retained, its page-state show signal and main-fragment update
            // here.
            if (actions.second == FragActions.SHOW) {
                registerFragmentIfRoot(newFragment);
                onResumeFragment();
                if (newFragment instanceof RetainedFragment && newFragment instanceof ActivityCallbacks) {
                    BaseFragmentLogic pageState = ((ActivityCallbacks) newFragment).getPageState();
                    if (pageState != null) {
                        pageState.show(true);
                    }
                    onMainFragmentSet((ActivityCallbacks) newFragment);
                }
            }

        } catch (Exception e) {
            logger.error("changeFragment(). Error occurred: ", e);
        }
    }


    /**
     * The first value of a pair applies to the visible page (REMOVE, HIDE, RECONFIGURE or NO_OP)
     * and the second to the incoming class (ADD, SHOW or NO_OP).
     */
    public enum FragActions {ADD, REMOVE, SHOW, HIDE, RECONFIGURE, NO_OP}

    @Override
    public void onResumeFragment() {
        // The toolbar title and behaviour are taken from the current main page; accountListener
        // also calls this to refresh the header.
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            final String title = fragment.getTitle();
            setToolbarTitle(title, fragment.getTitleResId());
            applyToolbarBehavior(fragment.getToolbarBehavior(), true, fragment.getHomeButtonVisibility());
        }
    }

    @Override
    public void onMainFragmentSet(ActivityCallbacks callbacks) {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Callbacks from any fragment other than the current main page are ignored.
        if (callbacks == fragment) {
            boolean privacyToggleEnabled = PersistentSettings.instance.isPrivacyMode();
            // The toggles are on only when privacy mode is on and the page enables its menu: mode
            // off gives false, and mode on with the menu enabled gives true.
            updatePrivacyToggles(privacyToggleEnabled ? fragment.isMenuEnabled() : privacyToggleEnabled);
            refreshMenu();
            saveLastActiveFragment(fragment);
        }
    }

    public final void saveLastActiveFragment(ContainerFragment fragment) {
        // Nothing is saved while there is no current user state; otherwise the host fragment's
        // class and its saved arguments are stored together so the page can be reopened later.
        PersistentState state = UserPersistentStorage.currentState();
        if (state != null) {
            Class<?> fragmentClass = fragment.getHostFragment().getClass();
            Logger.debug("saving last Active fragment: " + fragmentClass, true);
            state.setLastActiveFragment(fragmentClass);
            state.setLastActiveFragmentArgs(fragment.getSavedArguments());
        }
    }

    @Override
    public boolean isFragmentDisabled() {
        // False when no page is attached; otherwise the page's own flag is used.
        boolean disabled = false;
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            disabled = fragment.isFragmentDisabled();
        }
        return disabled;
    }

    @Override
    public boolean showsHeaderTitle() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // The header title shows only when there is a page and that page has tabs enabled.
        return fragment != null && fragment.isTabsEnabled();
    }

    @Override
    public boolean isTabRestricted() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        return fragment != null && fragment.isTabRestricted();
    }

    @Override
    public String getFeedbackPageName() {
        // Null when no page is attached, and a warning is logged in that case.
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        String name;
        if (fragment != null) {
            name = fragment.getFeedbackName();
        } else {
            Logger.warning("Feedback name cannot be retrieved because fragment is null.");
            name = null;
        }
        return name;
    }

    @Override
    public List getConfigMenuItems() {
        // Never returns null: a missing page or a null list from the page gives a new empty list.
        List items = null;
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            items = fragment.getConfigMenuItems();
        }
        return items == null ? new ArrayList<>() : items;
    }


    @Override
    public ContainerFragment createMainFragment() {
        // The class comes from the intent extra. A missing extra makes newInstance throw a
        // NullPointerException inside the try, so that case also falls back to the default
        // watchlist selector.
        Intent intent = getIntent();
        Class<?> fragmentClass = (Class<?>) intent.getSerializableExtra("atws.root.fragment");
        Fragment fragment;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            Logger.error("Error creating new Fragment " + fragmentClass + ": " + e, e);
            fragment = createDefaultFragment();
        }
        // The intent extras become the arguments of the page in both cases, whether it was built
        // from the extra or from the default.
        fragment.setArguments(intent.getExtras());
        return (ContainerFragment) fragment;
    }

    public final Fragment createDefaultFragment() {
        return WatchlistSelectorFragment.newInstance();
    }

    @Override
    public void registerFragment(Fragment fragment) {
        // Hidden retained fragments are not registered here; replaceOrAddFragment registers them
        // through registerFragmentIfRoot when they are shown again.
        if (fragment.isHidden()) {
            return;
        }
        super.registerFragment(fragment);
        // The menu is updated only once a main page exists, which dismisses the menu or builds it
        // if it is missing.
        if (getMainFragment() != null) {
            updateNavMenu();
        }
    }


    @Override
    public boolean isQuotesFragment() {
        return getMainFragment() instanceof QuotesProvider;
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Startup dialogs and the toolbar refresh wait until a main page exists; an attach before
        // that only goes through the pending page name step.
        if (getMainFragment() != null) {
            ActivityLogicBase logic = getController();
            if (logic != null) {
                logic.showStartupDialogs();
            }
            refreshToolbar();
        }

        // The requested page name goes only to the first fragment attached after the request, and
        // only if that fragment is a PortfolioPageChecker; any attach clears the name.
        if (pendingPageName != null && fragment instanceof PortfolioPageChecker) {
            Bundle args = fragment.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putString("atws.activity.tabbed.page.name", pendingPageName.symbol());
            fragment.setArguments(args);
        }
        pendingPageName = null;
    }

    public final void unsubscribeFragmentAndChildren(Fragment fragment) {
        // Retained fragments are never unsubscribed, nor are their children; a warning is logged
        // instead.
        if (fragment instanceof RetainedFragment) {
            getLogger().warning(".unsubscribeFragmentAndChildren we should not try to unsubscribe: " + fragment);
        } else {
            // Goes depth-first through the child fragment managers, so the children's
            // subscriptions are released before the parent's.
            fragment.getChildFragmentManager().getFragments().forEach(this::unsubscribeFragmentAndChildren);
            if (fragment instanceof ActivityCallbacks) {
                ActivityCallbacks act = (ActivityCallbacks) fragment;
                BaseSubscription subscription = act.getSubscription4();
                if (subscription != null) {
                    // The fragment is removed as a listener before it is unsubscribed, so it gets
                    // no further updates during teardown.
                    subscription.removeListener(act);
                    subscription.unsubscribe(act);
                }
            }
        }
    }

    @Override
    public OptionalValue getDefaultStyle() {
        OptionalValue value;
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Web-driven pages supply their own style and account-selector containers supply their
        // child toolbar state; any other page, or no page, gives an empty value.
        if (fragment instanceof WebDrivenFragment) {
            value = ((WebDrivenFragment) fragment).getDefaultStyle();
        } else if (fragment instanceof BaseContainerForWebAppWithAccountSelector) {
            value = ((BaseContainerForWebAppWithAccountSelector) fragment).getChildToolbarState();
        } else {
            value = OptionalValue.empty();
        }
        return value;
    }

    @Override
    public boolean isPageAvailable(PortfolioPageNames pageName, boolean b) {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // A page that can check portfolio pages answers for itself.
        if (fragment instanceof PortfolioPageChecker) {
            return ((PortfolioPageChecker) fragment).isPageAvailable(pageName, b);
        }

        // Otherwise the name is remembered. When b is true the portfolio page is opened and
        // receives the name through onAttachFragment, while this call still returns false.
        pendingPageName = pageName;
        if (b) {
            Bundle bundle = new Bundle();
            Class<?> curFragmentClass = ServiceLocator.fragmentClasses().portfolioClass();
            changeFragment2(curFragmentClass, bundle);
        }
        return false;
    }


    @Override
    public boolean isRootContainer() {
        return true;
    }

    @Override
    public void openOrders() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Orders open only when there is no page or the page has no unsaved changes; otherwise the
        // request is ignored.
        if (fragment == null || !fragment.hasUnsavedChanges()) {
            super.openOrders();
        }
    }

    @Override
    public void onBackPressed() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // With no main page, back does nothing here; otherwise the page gets the first chance and
        // the superclass gets the rest.
        if (fragment != null && !fragment.handleBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Only a true result from the page consumes the key; everything else goes to the
        // superclass.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNavMenuClick(View view) {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // A page that returns TRUE keeps the click; with the default FALSE the superclass handles
        // it.
        if (!Logger.valueOrDefault(fragment != null ? fragment.onNavMenuClick(view) : null, true)) {
            super.onNavMenuClick(view);
        }
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        super.onRestoreState(bundle);
        // The pager is rebuilt only when the bundle says it was shown; the new instance gets the
        // dismiss action again, just as in initStartupDialogs.
        if (IntroPager.wasIntroShown(bundle)) {
            introPager = new IntroPager(this, getContentView());
            introPager.restoreState(bundle, getContentView());
            introPager.setDismissAction(this::refreshAfterDialog);
        }
    }

    @Override
    public void onSaveCustomState(Bundle bundle) {
        super.onSaveCustomState(bundle);
        CoachmarkBase pager = introPager;
        if (pager != null) {
            pager.saveState(bundle);
        }
    }

    @Override
    public boolean shouldShow(PopupRequest request) {
        CoachmarkBase pager = introPager;
        // Only prompt requests are held back, and only while the intro pager is showing; any other
        // request, or any request while no pager shows, passes.
        return pager == null || !pager.isShowing() || !(request instanceof PromptRequest);
    }


    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public QuotesDataSource getQuotesDataSource() {
        QuotesDataSource quotesAdapter = null;
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment instanceof QuotesProvider) {
            quotesAdapter = ((QuotesProvider) fragment).getQuotesAdapter();
        } else {
            getLogger().warning(".getIQuotesAdapter IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");
        }
        return quotesAdapter;
    }

    @Override
    public QuotesPageManager getPageManager() {
        QuotesPageManager quotesSubscription = null;
        ActivityCallbacks fragment = getMainFragment();
        if (fragment instanceof QuotesProvider) {
            quotesSubscription = ((QuotesProvider) fragment).getPageManager();
        } else {
            getLogger().warning(".quotesSubscription IQuotesSubscription cannot be returned, because fragment is not IQuotesProvider");
        }
        return quotesSubscription;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Notification permission results are handled here and not chained to the superclass.
        // Below Android 13, or when the permission was not granted, the rationale flag is reset to
        // false.
        if (requestCode == PermissionsManager.NOTIFICATION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                    || !PermissionsManager.areNotificationPermissionsGranted(permissions, grantResults)) {
                PermissionsManager.setNotificationRationaleDone(false);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults); // Chain to appropriate activity
        }
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        // The container type is chosen before the base class creates the content: impact builds
        // use IMPACT and the others use COORDINATOR_LAYOUT.
        setContainerType(AppType.impact() ? ContainerType.IMPACT : ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(bundle);

        Account account = ControlRegistry.getInstance().getCurrentAccount();
        // The first-time dashboard opens only when it hasn't been shown yet, an account exists, a
        // secure reconnect was asked for, the build is impact but not global trader, and
        // allocation is off or the account's lens state allows settings at startup.
        if (!LensStatesManager.getInstance().isFirstTimeShown() &&
                account != null && ControlRegistry.getInstance().isSecureReconnectRequested() && AppType.impactNonGlobalTrader() &&
                (!ControlRegistry.getInstance().getAllocationHolder().isEnabled() ||
                        LensStatesManager.getInstance().getState(account.getId()).allowedToShowSettingOnStartup())) {
            startActivity(createFirstTimeImpactIntent(this));
            // Setting the flag right after starting the dashboard stops this check from opening it
            // again.
            LensStatesManager.getInstance().setFirstTimeShown(true);
        }

        // Permission is asked for only on a fresh start on Android 13 or later; a restore with a
        // saved bundle doesn't ask again.
        if (bundle == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionsManager.requestNotificationPermissions(this);
        }

        // Registered on the app-wide local broadcast manager; onBeforeControllerDestroy
        // unregisters this same receiver.
        LocalBroadcastManager.getInstance(TwsApp.instance()).registerReceiver(homepageReceiver, new IntentFilter("atws.shared.action.switch_homepage"));

        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.addListener(this);
        }

        NavMenuBase navMenuController = getNavMenuController();
        if (navMenuController != null) {
            // Opening the drawer hides the account tooltip; the other drawer events are ignored.
            navMenuController.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    hideTooltip();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }
            });
        }

        // The frame found by resource id is shown only when the nav menu is available, and removed
        // from layout otherwise.
        BaseUIUtil.setVisibleOrGone(findViewById(2131428065), isNavMenuAvailable());
    }

    @Override
    public void openHomepage() {
        // Does nothing when the homepage is disabled; when the intent is present, its extras
        // become the homepage arguments.
        if (AppContext.getInstance().isHomepageEnabled()) {
            Bundle bundle = getIntent() != null ? getIntent().getExtras() : new Bundle();
            setRootFragment(HomepageFragment.class, bundle);
        }
    }

    public final void onTooltipButtonClick(View v) {
        NavMenuBase navMenuController = getNavMenuController();
        // Works only when both a tooltip and a drawer controller exist: it closes the tooltip,
        // then opens the drawer.
        if (tooltip != null && navMenuController != null) {
            tooltip.dismiss();
            navMenuController.openDrawer();
        }
    }

    @Override
    public void onPause() {
        // Removes the listeners that onResumeLogic added, using the same impact-only check for the
        // account listener.
        if (AppType.impact()) {
            ControlRegistry.getInstance().removeAccountListener(accountListener);
        }
        RecurringInvestmentManager.getInstance().removeListener(investmentListener);

        if (navMenu != null) {
            // Pairs with the onNavMenuHidden call at the end of onResumeLogic.
            navMenu.onNavMenuShown();
        }

        super.onPause();
    }

    @Override
    public boolean isCollapsed() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Collapsed only while a page is attached and reports that it is loading.
        return fragment != null && fragment.isLoading();
    }

    @Override
    public boolean isImpactApp() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // The superclass answer is kept only when a page is attached and that page shows its home
        // tab.
        return super.isImpactApp() && fragment != null && fragment.isHomeTabShowing();
    }

    @Override
    public Class getTargetClass() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // The host fragment's class, or null when no page is attached.
        return fragment != null ? fragment.getHostFragment().getClass() : null;
    }

    @Override
    public void editTabs() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // With no page nothing happens; otherwise the superclass tab editor runs only when the
        // page doesn't handle the edit itself.
        if (fragment != null && !fragment.handleTabsEdit()) {
            super.editTabs();
        }
    }

    @Override
    public void notifyScreenVisible() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            fragment.onScreenVisible();
        }
    }

    @Override
    public void onWindowFocusRefresh(boolean hasFocus) {
        super.onWindowFocusRefresh(hasFocus);
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            fragment.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void refreshPrivacyToggles() {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            // Unlike onMainFragmentSet, this doesn't check privacy mode; the page's menu flag
            // alone decides.
            super.updatePrivacyToggles(fragment.isMenuEnabled());
        }
    }

    @Override
    public void setNavDrawable(TwsToolbar.NavDefaultDrawable navDrawable) {
        super.setNavDrawable(navDrawable);
        // Each nav drawable change is followed by a check of nav menu visibility.
        updateNavMenuVisibility();
    }

    @Override
    public void onNavDrawableChanged(TwsToolbar.NavDefaultDrawable navDrawable) {
        // The tooltip stays only for the ACCOUNT and HAMBURGER_ACC drawables; any other drawable
        // hides it.
        if (navDrawable != TwsToolbar.NavDefaultDrawable.ACCOUNT && navDrawable != TwsToolbar.NavDefaultDrawable.HAMBURGER_ACC) {
            hideTooltip();
        }
    }

    @Override
    public void onFragmentReplaced(Boolean paged) {
        super.onFragmentReplaced(paged);
        // A null or false flag means the old page stayed (reconfigure or add only), so the
        // tooltips are left alone.
        if (paged != null && paged) {
            hideTooltip();
            showAccountTooltip();

            // CesConfigMgr.showIfDue runs only while the activity is in the foreground.
            if (isInForeground()) {
                CesConfigMgr.INSTANCE.showIfDue(getSupportFragmentManager());
            }
        }
    }


    @Override
    public void reset() {
        super.reset();

        // The default nav drawable is set again, which through setNavDrawable also checks nav menu
        // visibility.
        setNavDrawable(TwsToolbar.defaultNavDrawable());
    }


    public final void showAccountTooltip() {
        // Returns early at each failed step: a tooltip already exists, the type is not due, the
        // portfolio page is on screen, or creation returned null.
        if (tooltip != null) {
            return;
        }

        TooltipType tooltipType = TooltipType.ACCOUNT_MENU_INTRODUCTION;

        if (!tooltipType.shouldBeShown()) {
            return;
        }

        if (getMainFragment() instanceof PortfolioContainerFragment) {
            return;
        }

        tooltip = TooltipManager
                .getInstance()
                .create(this, tooltipType, Gravity.TOP | Gravity.START);

        if (tooltip == null) {
            return;
        }

        TwsToolbar toolbar = getPrimaryToolbar();
        // The tooltip is anchored to the toolbar's navigation view and is not shown when there is
        // no toolbar or no such view.
        View anchorView = toolbar != null ? toolbar.getNavigationView() : null;

        if (anchorView == null) {
            return;
        }

        // When the tooltip layout has the button, it gets its label and the onTooltipButtonClick
        // handler, which closes the tooltip and opens the drawer.
        Button okButton = (Button) tooltip.getView().findViewById(2131428139);
        if (okButton != null) {
            okButton.setText(ResourceStrings.getString(2132086002));
            okButton.setOnClickListener(this::onTooltipButtonClick);
        }

        showTooltip(tooltip, anchorView);
    }

    public final void hideTooltip() {
        // Dismisses only a tooltip that is showing; the reference stays in the field.
        if (tooltip != null && tooltip.getState() == Tooltip.State.SHOWING) {
            tooltip.dismiss();
        }
    }

    /**
     * Added only in impact builds, in onResumeLogic; an account change refreshes the toolbar title
     * and behaviour through onResumeFragment.
     */
    public final AccountListener accountListener = new AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            onResumeFragment(); // need to refresh the header
        }
    };

    /**
     * A change in recurring investments dismisses the controller's nav menu; the dismiss is posted
     * through BaseTwsPlatform instead of being run inline.
     */
    public final InvestmentListener investmentListener = new InvestmentListener() {
        @Override
        public void onInvestmentsChanged() {
            NavMenuBase navMenuController = getController().getNavMenu();
            if (navMenuController != null) {
                BaseTwsPlatform.post(() -> navMenuController.dismiss());
            }
        }
    };

    /**
     * Runnable to refresh nav menu
     */
    public final Runnable navRefreshTask = this::refreshNavMenuOnUi;

    /**
     * Dismissing the drawer controller is how this class refreshes the menu; with no controller
     * nothing happens.
     */
    private void refreshNavMenu() {
        NavMenuBase navMenuController = getNavMenuController();
        if (navMenuController != null) {
            navMenuController.dismiss();
        }
    }

    /**
     * navRefreshTask uses this, so a caller on any thread gets the dismiss run on the UI thread.
     */
    private void refreshNavMenuOnUi() {
        runOnUiThread(this::refreshNavMenu);
    }

    @Override
    public boolean supportsTooltips() {
        return true;
    }


    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        return SubscriptionManager.rootContainerKey;
    }

    @Override
    public ActivityLogger getLogger2() {
        // A new logger is built for this class on each call.
        return new ActivityLogger(RootContainerActivity.class);
    }

    @Override
    public ActivityDescriptor getDescriptor() {
        return new ActivityDescriptor(RootContainerActivity.class);
    }

    @Override
    public int getHeaderLayoutRes() {
        // Non-impact builds use one header layout; impact builds pick one of two layouts from the
        // allocation flag and the build type.
        if (!AppType.impact()) {
            return 2131625690;
        }
        return ControlRegistry.getInstance().getAllocationHolder().isEnabled() && (AppType.hsbc() || !AppType.globalTrader()) ?
                2131624808 : 2131624809;
    }

    @Override
    public boolean hasHomePage() {
        return true;
    }

    @Override
    public void showHomepageSection(HomepageSection section) {
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        // Only a homepage can scroll to a section; with any other page the request is ignored.
        if (fragment instanceof HomepageFragment) {
            ((HomepageFragment) fragment).scrollToSection(section);
        }
    }

    @Override
    public boolean isNavItemAvailable(String name) {
        return navMenu.isNavItemSupported(name);
    }

    @Override
    public void onRefreshRequested() {
        super.onRefreshRequested();
        // After the base refresh, an existing nav menu is dismissed; with no menu nothing more
        // happens.
        Dismissible menu = navMenu;
        if (menu != null) {
            menu.dismiss();
        }
    }

    @Override
    public ActivityLogicBase.ActivityHost createCallbacks() {
        // With these callbacks, dialogs are off for this host and navigation updates refresh a
        // BottomNavMenu.
        return new NavMenuCallbacks(this);
    }

    @Override
    public void onResumeLogic() {
        super.onResumeLogic();
        if (AppType.impact()) {
            ControlRegistry.getInstance().addAccountListener(accountListener);
        } else if (PersistentSettings.instance.isShowLegacyMenu()) {
            DepositDestination destination = DepositDestination.INSTANCE;
            String key = destination.getKey();
            // request the destinations when they are not loaded yet
            if (AccessRightHelper.INSTANCE.getRights(destination) == null) {
                // Success and error both end in onLoaded, so the menu is refreshed even when the
                // request fails; navRefreshTask moves that refresh onto the UI thread.
                AccessRightHelper.INSTANCE.request(destination, new VideoLinkCallback() {
                    @Override
                    public void onError(String message) {
                        onLoaded();
                    }

                    public final void onLoaded() {
                        navRefreshTask.run();
                    }

                    @Override
                    public void onResult(Map map) {
                        onLoaded();
                    }
                });
            }
        }
        RecurringInvestmentManager.getInstance().addListener(investmentListener);
        // A tooltip is tried on each resume, but it is created at most once while the field holds
        // a value.
        showAccountTooltip();

        // Visibility is checked again on each resume, then any menu is told it is hidden, the
        // reverse of the call in onPause.
        updateNavMenuVisibility();
        if (navMenu != null) {
            navMenu.onNavMenuHidden();
        }
    }

    /**
     * Dashboard intent with the first-time flag set; onCreateContent starts it when its startup
     * conditions hold.
     */
    public static Intent createFirstTimeImpactIntent(Context c) {
        Intent intent = ServiceLocator.dashboardIntents().create(c);
        intent.putExtra("atws.activity.melneno.restapiwebapp.impactdashboard.firsttimeuser", true);
        return intent;
    }

    @Override
    public void handleBulletins(BulletinsMessageHandler incoming) {
        ActivityCallbacks fragment = (ContainerFragment) getMainFragment();
        // With no page nothing happens; otherwise the superclass handles the bulletin only when
        // the page's onBulletinMessage returns false.
        if (fragment != null && !fragment.onBulletinMessage(incoming)) {
            super.handleBulletins(incoming);
        }
    }

    @Override
    public boolean accepts(TransactionHistoryPageType pageType) {
        // False when no page is attached; otherwise the page decides whether it can show this type
        // of history.
        boolean hasTransactionHistory = false;
        ContainerFragment fragment = (ContainerFragment) getMainFragment();
        if (fragment != null) {
            hasTransactionHistory = fragment.canShowTransactionHistory(pageType);
        }
        return hasTransactionHistory;
    }

    public final BroadcastReceiver homepageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the switch action it opens the homepage class from ServiceLocator, with this
            // activity's intent extras as arguments.
            if ("atws.shared.action.switch_homepage".equals(intent.getAction())) {
                changeFragment2(ServiceLocator.fragmentClasses().homepageClass(), getIntent().getExtras());
            }
        }
    };

    @Override
    public boolean shouldQuoteSymbolAutoComplete() {
        return true;
    }
}
