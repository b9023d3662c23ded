/*
 * Base class for the app's screens. It wraps the Android activity lifecycle in guards: a screen
 * that is not allowed to be created or shown, or that runs on an unsupported device, skips its
 * content and controller and finishes or deactivates its subscriptions. Each step is recorded in a
 * shared FragmentStateMask that fragments, back-key handling and message display consult. onCreate
 * runs in this order: theme, system bars, controller (ActivityLogicBase) and result handler, then
 * the subclass content. The content is built into a root layout with a toolbar header, window
 * insets are applied, and subscriptions are looked up in SubscriptionManager by a key made of the
 * class name and an intent counter. Subclasses override hooks such as onCreateGuarded,
 * onResumeGuarded and onActivityResultGuarded, because the matching lifecycle methods here are
 * final.
 */
package atws.activity.base;

import app.attrs.LoginSubscription;
import app.attrs.PageState;
import app.attrs.SubscriptionManager;
import app.attrs.TwsPlatform;

import common.ILogger;
import common.StringUtils;

import bulletin.BulletinMessage;
import bulletin.BulletinEvent;
import C7.InAppMessage;

import F0.ThemeRecreator;

import G6.NotificationCenter;
import G6.PendingNotification;

import resources.ResourceStrings;

import app.navigation.ActivityDialogs;
import app.navigation.ServiceLocator;

import app.impact.WebAppUtils;

import app.ces.FragmentSetup;

import login.MaintenanceManager;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.SystemBarStyle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import atws.activity.base.CollapseController.CollapseResult;
import atws.activity.config.LoginOptionsActivity;
import atws.activity.lorvavia.SMSToLorvaViaBottomSheet;
import atws.activity.main.RunnableDispatcher;
import atws.activity.navmenu.NavMenuBase;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.activity.navmenu.NavMenuHandler;
import atws.activity.rating2.RatingBottomSheet;
import atws.app.TwsApp;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.activity.base.BaseActivity2;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.FragmentStateMask;
import atws.shared.activity.base.SnackbarHost;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.app.Analytics;
import atws.shared.app.AppStartupParamsMgr;
import atws.shared.app.DebugToast;
import atws.shared.app.DeepLinkHandler;
import atws.activity.feedback.FeedbackHelper;
import atws.shared.app.FyiCounterHandler;
import atws.shared.app.StartupTasks;
import atws.shared.bulletin.BulletinsMessageHandler;
import atws.shared.fyi.BaseFyiListLogic;
import atws.shared.fyi.TwsNotificationButton;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder;
import atws.shared.transactionhistory.TransactionHistoryMode;
import atws.shared.transactionhistory.TransactionHistoryPageType;
import atws.shared.ui.CheckableImageView;
import atws.shared.ui.TwsBottomSheetDialogFragment;
import atws.shared.ui.TwsCollapsingLayout;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.component.PrivacyModeHost;
import atws.shared.ui.component.PrivacyModeTextView;
import atws.shared.ui.component.ViewHelper;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipCache;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ContextHolder;
import atws.shared.util.IntentUtils;
import atws.shared.util.PermissionsManager;
import atws.shared.util.RequestCodes;
import atws.shared.util.ScreenMetrics;
import atws.shared.util.ThemeUtil;
import atws.shared.util.ValueUtils;
import atws.util.ActivityMode;
import atws.util.AppUiUtil;
import atws.util.DeviceCheck;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import control.AppType;
import control.ControlRegistry;

import g8.InAppMessageListener;

import header.HeaderController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import contractdetails.ContractDetailsData;

import profiling.ThreadUtils;

import telemetry.TelemetryHost;

import bulletin.BulletinListener;

import telemetry.TelemetryAppComponent;

import utils.Logger;
import utils.SimulationFlag;
import utils.TaggedLogger;

/**
 * Consult this class to implement common functions.
 * For example, override onKeyDown to ignore KEYCODE_BACK or do something else with key.
 */
public abstract class BaseActivity extends AppCompatActivity implements ActivityHost, BaseActivity2, ViewHost, ContextHolder, BulletinListener, ContentRefreshListener, IntentCounterSource, PrivacyModeHost, SnackbarHost, SubscriptionProvider, MessageHost, AlertDialogs.AlertCallback, InAppMessageListener, TelemetryHost, ShowFlagsProvider, RequestCodeHost {

    /**
     * Created in onCreate only on the path where the screen is allowed to be created and the
     * device is supported; it stays null otherwise, which is why nearly every use below checks it
     * first.
     */
    public ActivityLogicBase controller;
    /**
     * True only for the duration of the showDialog(82) call in onPageConfigMenuClick, so code that
     * builds that dialog can tell the toolbar button from other triggers.
     */
    private boolean m_pageMenuAsked;
    public ContractDetailsData contractDetailsData;
    /**
     * Filled lazily by getSubscriptionKey and then reused; performDestroy unbinds the subscription
     * under this key once the screen is finishing.
     */
    public BaseSubscription.SubscriptionKey subscriptionKey;
    public View contentView;
    /**
     * Created in onCreate alongside the controller; getRoRwSwitch throws while it is still null,
     * so callers must run after a successful create.
     */
    public ActivityResultHandler roRwSwitch;
    /**
     * Holds only the dialog the controller builds for id 93; dismissActiveDialog and
     * applyWindowInsets use it, and it stays null when that dialog was never created.
     */
    public Dialog activeDialog;
    /**
     * Null until onCreate sets it; while null, isPrivacyModeOn falls back to the persisted
     * setting, and saveState writes no "PrivacyMode" key.
     */
    public Boolean privacyMode; // actual value of privacy mode for this instance
    public boolean privacyModeConfig; // copy of PersistentSettings.instance.isPrivacyMode() to track gear menu toggle state
    /**
     * Id-to-resource overrides set through setOverride; setTheme clears them all, so they last
     * only until the theme is applied again.
     */
    public final Map<Integer, Integer> overrides = new ConcurrentHashMap<Integer, Integer>();
    /**
     * Taken from the starter's "atws.activity.transparent" extra, and only when
     * supportsTransparentLaunch allows it; ControllerCallbacks reports it as isFirstRun.
     */
    public boolean transparent;
    /**
     * Set in onStop and cleared in onResumeLogic; onPictureInPictureModeChanged reads it to decide
     * whether leaving picture-in-picture calls onExitPip.
     */
    public boolean stopped;
    public boolean openInRoot;
    public boolean cachedFeatureFlag;
    /**
     * One-shot flag: updateSubscriptions(true) consumes it and skips exactly one start of the
     * subscriptions.
     */
    public boolean skipNextSubscribe;

    /**
     * Shared by every screen instance and keyed by component name; trackInstanceCount raises it at
     * the end of onCreate and lowers it from finalize.
     */
    public static final Map<ComponentName, Integer> instanceCounts = new ConcurrentHashMap<>();

    /**
     * Static and shared by all screens; onCreate and onResume set it to true, and isAllowedToShow
     * requires it.
     */
    public static boolean initialized = true;
    /**
     * Resolved against the debug setting in trackInstanceCount; when it resolves true, a fourth or
     * later live instance triggers System.gc().
     */
    public static final SimulationFlag SHOW_INSTANCE_COUNTER = new SimulationFlag.ForcedOffSimulation("Allow to show instance counter in header");
    /**
     * Snapshot of isScreenshotBlocked taken by applyScreenshotPolicy at create; onResume recreates
     * the screen when the current setting no longer matches it.
     */
    public boolean screenshotsBlocked;
    /**
     * Recorded only for screens with usesDynamicTheme; onResume compares the name and themeRes
     * with the current theme to decide whether to recreate.
     */
    public String themeName = "";
    public int themeRes;
    /**
     * Selects the root layout in inflateRootLayout, so a change through setContainerType must
     * happen before setContentView to have any effect.
     */
    public ContainerType containerType = ContainerType.LINEAR_LAYOUT;

    /**
     * The inflated header from the header stub; it stays null when the header is disabled or the
     * screen does not use the custom header, and applyWindowInsets then pads the content instead.
     */
    public View headerView;
    public HeaderController headerController;
    public TwsCollapsingLayout collapsingLayout;
    public boolean customTitle = false;
    public boolean headerEnabled = true;
    /**
     * Filled by initializeToolbarHeader: one toolbar for a plain header, and for a collapsing
     * header index 0 is the weak toolbar and index 1 the strong one, the positions that
     * applyWindowInsets and applyToolbarSizes rely on.
     */
    public final ArrayList<TwsToolbar> toolbars = new ArrayList<>();
    public boolean collapsingHeader = false;
    /**
     * Privacy toggles registered through setupPrivacyToggle that are not already found in the
     * toolbars; togglePrivacyMode updates both sets.
     */
    public final ArrayList<CheckableImageView> privacyToggles = new ArrayList<>();
    /**
     * Consulted only by the three-argument startActivityForResult, and only when isDebounceEnabled
     * returns true.
     */
    public final DebouncedIntentManager intentDebouncer = new DebouncedIntentManager();
    /**
     * Reset in onConfigurationChanged so the next insets pass adjusts the header heights again by
     * the difference in the top inset.
     */
    public boolean insetsApplied = false;
    /**
     * The top inset already added to the header heights. For example, a first pass with a top
     * inset of 63 adds 63 and stores it; a later pass with 0 applies a delta of -63.
     */
    private int appliedHeaderInsetTop;
    /**
     * Cleared when the controller is destroyed and dismissed on every configuration change; it
     * decides per tooltip type whether a tooltip may still show.
     */
    public final TooltipCache tooltipManager = new TooltipCache();
    /**
     * The tag joins the screen's log name with the instance's identity hash in hex, for example
     * "Foo@1a2b3c", so two instances of the same screen can be told apart in the log.
     */
    public final ILogger logger = new TaggedLogger(getLogTag() + "@" + Integer.toHexString(System.identityHashCode(this)));

    /**
     * getLogTag, loggerName and getLoggerName form a chain, so overriding any one of them changes
     * the tag used by the logger field.
     */
    public String getLogTag() {
        return loggerName();
    }

    /** The screen's name in the log. */
    public String loggerName() {
        return getLoggerName();
    }

    /** The screen's name in the log, as the screens give it (their class name by default). */
    public String getLoggerName() {
        return getClass().getSimpleName();
    }

    /** The screen's name in feedback and analytics (its class name unless it says otherwise). */
    public String getScreenName() {
        return getClass().getSimpleName();
    }

    /**
     * The lifecycle mask reports that it needs a connection exactly when the screen has
     * isSessionRequired.
     */
    public final FragmentStateMask lifecycleState = new FragmentStateMask(this) {
        @Override
        public boolean requiresConnection() {
            // Delegates to the screen, so a screen that needs no session also makes its mask
            // report no connection requirement.
            return isSessionRequired();
        }
    };
    /**
     * While true, a nested onActivityResult call returns at once instead of running the result
     * logic a second time.
     */
    public boolean activityResultInProgress; // onActivityResult working flag
    public boolean destroyed;

    /**
     * Looks up the controller when it runs rather than when it is created, so a run deferred
     * through RunnableDispatcher sees the current controller and does nothing if there is none.
     */
    public final Runnable navMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (controllerOf(BaseActivity.this) != null) {
                controllerOf(BaseActivity.this).toggleNavMenu();
            }
        }
    };

    /**
     * Overriding this method is not allowed for subclasses of BaseActivity.
     */
    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Marking the state as saved first makes handleBackKey drop back presses from now on, and
        // makes performDestroy leave the subscriptions active for the re-created instance.
        lifecycleState.markSaved();
        logLifecycle("onSaveInstanceState()");
        // saveState runs the subclass save hooks and controller.onSaveState, and writes the
        // privacy keys that onCreate reads back.
        saveState(savedInstanceState);
        putBugWorkaround(savedInstanceState);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Workaround for bug 19917
     */
    public static void putBugWorkaround(Bundle savedInstanceState) {
        // A null bundle is ignored; otherwise one fixed key and value pair is added.
        if (savedInstanceState != null) {
            savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // requestWindowFeature() must be called before adding content
        requestTitleFeature();
        // Builds the root layout with the header around the page layout when the screen uses the
        // custom header, and may wrap it with a tooltip host.
        contentView = createContentView(layoutResId);
        // Wraps the view in the navigation drawer when usesNavMenuWrapper applies, then hands it
        // to the platform.
        setContentViewDrawer(contentView);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState, PersistableBundle outPersistentState) {
        logLifecycle("onSaveInstanceState()");
        super.onSaveInstanceState(savedInstanceState, outPersistentState);
    }

    @Override
    public void startActivityForResult(Intent rawIntent, int requestCode) {
        // validateIntent adds the intent counter and propagates extras; when no app can handle the
        // intent, it returns false and the start is dropped after an analytics report.
        if (validateIntent(rawIntent)) {
            super.startActivityForResult(rawIntent, requestCode);
        }
    }

    @Override
    public ActivityResultHandler getRoRwSwitch() {
        // Reached when onCreate refused the screen or has not yet run, since the handler is
        // created only on the allowed path.
        if (roRwSwitch == null) {
            throw new IllegalStateException("RoRw switch logic was not initialized");
        }
        return roRwSwitch;
    }

    /** The screen's result and read-write switch handler (as a fragment's getSubscriptionRegistry gives it). */
    public ActivityResultHandler getSubscriptionRegistry() {
        // Alias of getRoRwSwitch, so it throws under the same condition.
        return getRoRwSwitch();
    }

    @Override
    public void startActivityForResult(Intent rawIntent, int requestCode, Bundle options) {
        if (validateIntent(rawIntent)) {
            // Only this overload checks the debouncer; a debounced intent is logged and not
            // started, and the result never comes back for that request code.
            if (isDebounceEnabled() && intentDebouncer.isDebouncedIntent(rawIntent)) {
                Logger.warnMessage("Skip startActivityForResult due to debounced intent for " + this + " and " + rawIntent);
            } else {
                super.startActivityForResult(rawIntent, requestCode, options);
            }
        }
    }

    @Override
    public void setContentView(View view) {
        // Passing null params lets createContentViewWithParams fall back to the content stub's
        // layout parameters.
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // requestWindowFeature() must be called before adding content
        requestTitleFeature();
        // With a custom header, the given view replaces the content stub inside the root layout;
        // without one, it is used as is.
        contentView = createContentViewWithParams(view, params);
        setContentViewDrawer(contentView);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Guards against re-entry, for instance a hook calling onActivityResult while it is
        // already running; the nested call is logged and ignored.
        if (activityResultInProgress) {
            Logger.warnMessage("invalid onActivityResult() call - children of BaseActivity should override onActivityResultGuarded() only");
            return;
        }
        activityResultInProgress = true;
        logLifecycle("onActivityResult()");

        // A successful order submission shows the orders snackbar, with the "order_submit_extra"
        // string as its details; this branch reads data without checking it, so such results must
        // carry an intent.
        if (requestCode == RequestCodes.ORDER_SUBMIT && resultCode == RESULT_OK) {
            showOrderSubmittedSnackbar(data.getStringExtra("order_submit_extra"));
        } else if (requestCode == RequestCodes.RELOAD && resultCode == RESULT_OK) {
            // A successful RELOAD result runs the onResumeLogic2 hook, which is empty in this
            // class.
            onResumeLogic2();
        }
        // The subclass hook runs after the built-in cases and before super, which then lets the
        // fragment machinery dispatch the result.
        onActivityResultHook(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        activityResultInProgress = false;
    }

    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        onActivityResultGuarded(requestCode, resultCode, data);
    }

    /** The result hook under the name the contract search and details screens override (run by onActivityResultHook). */
    public void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    }

    public void onResumeLogic2() {
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        logLifecycle("onAttachFragment() " + fragment);
        super.onAttachFragment(fragment);
    }

    @Override
    public void onAttachedToWindow() {
        logLifecycle("onAttachedToWindow()");
        super.onAttachedToWindow();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        logLifecycle("onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // The layout is reworked only for a screen that is allowed to show, but insetsApplied is
        // reset in both cases so the next insets callback reapplies the header delta.
        if (isAllowedToShow()) {
            handleConfigurationLayout(newConfig);
        } else {
            Logger.log("onConfiguartionChanged is ignored since allowedToShow() is false", true);
        }
        insetsApplied = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The secure-window policy is applied before anything is drawn, so a blocked screen never
        // shows up unprotected, even in the first frame.
        applyScreenshotPolicy();
        MaintenanceManager.applyOnCreate(this);

        try {
            // A labelRes of 0 means the manifest gives no label, and the title is then left alone.
            int titleRes = getPackageManager().getActivityInfo(getComponentName(), 0).labelRes;
            if (titleRes != 0 && usesDefaultTitle())
                setTitle(titleRes);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Activity title resolution failed.", e);
        }

        // The theme must be set before super.onCreate and before any inflation to take effect; the
        // resource and name are kept for the comparison in onResume.
        if (usesDynamicTheme()) {
            themeRes = getThemeRes();
            themeName = ThemeUtil.getThemeName();
            setTheme(themeRes);
        }

        // A null override lets the current theme decide whether the system bars are styled as
        // dark.
        Boolean edgeToEdgeDarkMode = getEdgeToEdgeDarkOverride();
        boolean darkMode = edgeToEdgeDarkMode != null ? edgeToEdgeDarkMode : ThemeUtil.isDarkTheme(this);

        if (isDialogStyle()) {
            // A dialog-style screen sits over the one before it: a touch outside closes it.
            setFinishOnTouchOutside(true);
        }
        // In edge-to-edge mode both navigation bar colors are transparent; the status bar takes
        // the dark overlay color in dark mode, and the light and dark overlay colors otherwise.
        if (isEdgeToEdge()) {
            SystemBarStyle statusBarStyle = darkMode
                    ? SystemBarStyle.dark(ScreenMetrics.getDarkOverlayColor())
                    : SystemBarStyle.light(
                            ScreenMetrics.getLightOverlayColor(),
                            ScreenMetrics.getDarkOverlayColor());
            EdgeToEdge.enable(this, SystemBarStyle.auto(Color.TRANSPARENT, Color.TRANSPARENT), statusBarStyle);
        } else {
            // Without edge-to-edge, the navigation bar is made transparent and gets dark icons
            // only for a light theme.
            Window window = getWindow();
            window.setNavigationBarColor(Color.TRANSPARENT);
            if (!darkMode) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            }
        }

        Boolean statusBarOverride = getLightStatusBarOverride();
        // A separate override controls the status bar icons: when the result is not dark,
        // light-status-bar appearance (dark icons) is turned on.
        boolean isDark = statusBarOverride != null ? statusBarOverride : ThemeUtil.isDarkTheme(this);
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(!isDark);
        // Screens that resize for the keyboard set it on the window here; shouldIncludeIme also
        // reads the manifest's mode.
        if (isAdjustResize()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Snapshot of the legacy-menu setting; onResume recreates the screen when the setting has
        // changed since then.
        cachedFeatureFlag = PersistentSettings.instance.isShowLegacyMenu();
        logLifecycle("onCreate(" + (savedInstanceState == null ? "null" : "savedInstanceState") + ')');
        // Records whether super.onCreate ran inside the try, so the finally block calls it exactly
        // once even when an exception is thrown earlier.
        boolean succeedInner = false;
        try {
            onBeforeCreate(savedInstanceState);
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("atws.contractdetails.data")) {
                contractDetailsData = ContractDetailsData.fromBundle(extras);
            }
            // The device check runs only for a screen that is allowed to be created; both checks
            // must pass for the mask to be marked created.
            boolean allowedToCreate = isAllowedToCreate(true);
            boolean deviceSupported = allowedToCreate && DeviceCheck.isSupported(this);
            if (allowedToCreate && deviceSupported) {
                lifecycleState.markCreated();
            }
            super.onCreate(savedInstanceState);
            succeedInner = true;
            // A refused screen finishes while startup tasks are pending: a refused login screen
            // asks for a restart, and any other screen gets the impact dialog hook. Without
            // pending tasks, the subscriptions are stopped through the collapse check and
            // AppUiUtil takes over.
            if (!allowedToCreate) {
                if (!isCollapsing()) {
                    Logger.warnMessage("onCreate: not allowed to create: " + this);
                }
                if (StartupTasks.isPending()) {
                    finish();
                    if (CollapseController.isActivityOf(this, LoginSubscription.loginActivityClass())) {
                        StartupTasks.setRestartRequested(true);
                    } else {
                        showImpactDialogIfNeeded2();
                    }
                } else {
                    updateSubscriptions(false);
                    AppUiUtil.handleNotAllowed(this);
                }
            } else if (!deviceSupported) {
                showNotAllowedToast();
                finish();
            } else {
                Intent starterIntent = getIntent();
                Bundle starterExtras = starterIntent != null ? starterIntent.getExtras() : null;
                if (starterExtras != null) {
                    // Both extras default to false, so an intent without extras leaves transparent
                    // and openInRoot false.
                    transparent = supportsTransparentLaunch() && starterExtras.getBoolean("atws.activity.transparent", false);
                    openInRoot = starterExtras.getBoolean("open_in_root", false);
                }

                // The controller and result handler are created before onCreateContent, so
                // subclass content code can use them.
                controller = createController(createCallbacks());
                roRwSwitch = createRoRwSwitch();

                logLifecycle("onCreateGuarded()");
                onCreateContent(savedInstanceState);

                setupDecorView();
                attachNavClickListeners();
                // Passes a fixed view id to the subclass layout hook, after the decor view and the
                // navigation click listeners are set up.
                onSetupLayout(2131431800);

                // A registration failure sets a static flag that stops every screen from trying
                // again; refreshHotKeys respects the same flag.
                if (!BaseUIUtil.hotKeyManagerUnavailable) {
                    try {
                        HotKeyManager.register(this);
                    } catch (Exception e) {
                        BaseUIUtil.hotKeyManagerUnavailable = true;
                        Logger.error("PrivateHotKeyManager access error: " + e, e);
                    }
                }

                // If the persisted setting changed since the state was saved, both fields take the
                // current setting. For example, a saved config of true with a current setting of
                // false gives privacyMode false. Otherwise the screen's saved value is restored.
                if (savedInstanceState != null) {
                    privacyModeConfig = savedInstanceState.getBoolean("PrivacyModeConfig", PersistentSettings.instance.isPrivacyMode());
                    if (privacyModeConfig != PersistentSettings.instance.isPrivacyMode()) {
                        boolean currentPrivacyMode = PersistentSettings.instance.isPrivacyMode();
                        privacyMode = currentPrivacyMode;
                        privacyModeConfig = currentPrivacyMode;
                    } else {
                        privacyMode = savedInstanceState.getBoolean("PrivacyMode", PersistentSettings.instance.isPrivacyMode());
                    }
                } else {
                    // A fresh screen starts with its privacy mode equal to the persisted setting.
                    privacyModeConfig = PersistentSettings.instance.isPrivacyMode();
                    privacyMode = privacyModeConfig;
                }

                // Fragment setup runs only on a fresh create, because on re-creation the
                // FragmentManager restores the fragments itself.
                if (savedInstanceState == null && shouldInitFragments()) {
                    FragmentSetup.INSTANCE.initialize(getSupportFragmentManager());
                }
            }

            // Set on every path that reaches here, refused screens included, so later
            // isAllowedToShow calls depend only on AppUiUtil.canShow.
            initialized = true;
            // An intent with FLAG_ACTIVITY_CLEAR_TOP unbinds the subscriptions related to this
            // screen's key, so the surviving instance starts without stale ones.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                Logger.log("BaseActivity.onCreate with FLAG_ACTIVITY_CLEAR_TOP. destroying all other SameClassSubscriptions on " + this, true);
                SubscriptionManager.unbindRelated(getSubscriptionStatus());
            }
        } catch (InflateException e) {
            Logger.error("Low memory : " + e, e);
            BaseUIUtil.createDialogBuilder(this).setTitle("Error").setMessage("Low memory. Please restart application.").create().show();
            finish();
        } catch (Throwable e) {
            Logger.error("Error in onCreate() on " + this + " : " + e, e);
        } finally {
            // The platform requires super.onCreate even after a failure, so it runs here when the
            // try block threw before reaching it.
            if (!succeedInner) {
                super.onCreate(savedInstanceState); // no guard for this
            }
        }

        if (contentView != null) {
            // The insets listener is set only when content was created; refused or failed screens
            // have no content view.
            ViewCompat.setOnApplyWindowInsetsListener(contentView, this::onApplyWindowInsets);
        }

        // Runs after the try, so every created instance is counted, including refused ones,
        // matching the decrement in finalize.
        trackInstanceCount(true);
    }

    @Override
    public void onIconsChanged() {
        updateIconsVisibility(this);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // Dialogs are looked up in order: the controller, then bottom-sheet fragments that
        // implement ActivityCallbacks, then the platform; the first non-null result wins.
        Dialog result = null;

        if (controller != null) {
            result = controller.createDialogWithArgs(id, args);
            // Only the dialog with id 93 is remembered in activeDialog for dismissal and inset
            // padding.
            if (id == 93) {
                activeDialog = result;
            }
        }

        if (result == null) {
            List<Fragment> dialogs = getSupportFragmentManager().getFragments();
            result = findFragmentDialog(dialogs, id, args, this);
        }

        if (result == null) {
            result = super.onCreateDialog(id, args);
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Screens with a config menu show dialog 82 instead of an options menu, and returning
        // false keeps the platform menu empty.
        if (this instanceof ConfigMenuListener) {
            prepareConfigMenu();
            showDialog(82);
            return false; // empty options menu will prevent onXXX events from menu items to be fired
        }
        // Screens that bring their own toolbar buttons return false here and get no options menu.
        if (!showsDefaultMenu()) {
            return false;
        }

        return super.onCreateOptionsMenu(menu);
    }

    /** The screen shows the options menu; a screen with its own toolbar buttons says no. */
    public boolean showsDefaultMenu() {
        return true;
    }

    @Override
    public void onDestroy() {
        logLifecycle("onDestroy()");
        // super runs first; the mask is then marked destroyed before the shared destroy logic.
        super.onDestroy();
        lifecycleState.markDestroyed();
        // May already have run from onPause for a finishing screen; the destroyed flag makes the
        // second call a no-op.
        performDestroy();
        headerController = null;

        if (contentView != null) {
            // The content view's children are released only after the controller has been torn
            // down.
            BaseUIUtil.releaseViews(contentView);
        }
    }

    private void performDestroy() {
        // The destroy logic must run once only, because it is reached from both onPause (when
        // finishing) and onDestroy.
        if (destroyed)
            return;

        destroyed = true;

        logLifecycle("onDestroyLogic()");
        try {
            if (controller != null) {
                // The subclass hook runs while the controller is still intact, just before
                // controller.onDestroy.
                onBeforeControllerDestroy();
                controller.onDestroy();
                tooltipManager.clear();
            }

            if (roRwSwitch != null) {
                roRwSwitch.destroy();
            }

            // A screen destroyed after its state was saved keeps its subscriptions active for the
            // re-created instance; otherwise they are stopped.
            if (!lifecycleState.isSaved()) {
                setSubscriptionsActive(false);
            }

            // Only a finishing screen with a built key removes its subscription from
            // SubscriptionManager; a re-created screen finds it again under the same key.
            if (isFinishing() && subscriptionKey != null) {
                SubscriptionManager.unbindSubscription(subscriptionKey);
            }
        } catch (Throwable e) {
            Logger.error("Error in onDestroyLogic() on " + this + " : " + e, e);
        }
    }

    public void onBeforeControllerDestroy() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBackKey returns true when the key should get default handling. A back press after
        // the state was saved, or one the navigation menu consumed, returns false, and true is
        // then returned here to swallow the key.
        boolean handled = handleBackKey(keyCode, this, this, getNavMenuController());
        if (handled) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (controller != null) {
            // Hot keys are handled on key release, before the platform's own handling.
            controller.handleHotKey(event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        logLifecycle("onLowMemory()");
        super.onLowMemory();
    }

    public void onNavMenuClick(View ignore) {
        // A back-style navigation button goes through the back dispatcher; otherwise the
        // navigation menu is toggled.
        if (hasNavigationBackButton() || (getPrimaryToolbar() != null && getPrimaryToolbar().getNavigationType().isBack())) {
            getOnBackPressedDispatcher().onBackPressed();
            return;
        }
        // Screens that dispatch runnables delay the toggle until they are active; others toggle at
        // once.
        if (this instanceof RunnableDispatcher) {
            ((RunnableDispatcher) this).runWhenActive(navMenuRunnable);
        } else {
            navMenuRunnable.run();
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        logLifecycle("onNewIntent()");
        super.onNewIntent(intent);
        // A new intent reaches the subclass hook only while the screen may be shown; otherwise it
        // is logged and dropped.
        if (isAllowedToShow()) {
            onNewIntentGuarded(intent);
        } else {
            Logger.log("onNewIntent is ignored since allowedToShow() is false", true);
        }
    }

    public void onNewIntentGuarded(Intent intent) {
    }

    /** Takes a new intent in: it becomes the screen's intent and the screen asks its data again from it. */
    public IntentProcessor getIntentProcessor() {
        // The new intent replaces the screen's intent, and onDataRefresh then refreshes the
        // subscription under the screen's key.
        return intent -> {
            setIntent(intent);
            onDataRefresh();
        };
    }

    public interface IntentProcessor {
        void processIntent(Intent intent);
    }

    @Override
    public void onPageConfigMenuClick(View ignore) {
        // The config menu is prepared, then the flag is true only during showDialog, so code
        // building that dialog sees it as asked for by the toolbar button.
        prepareConfigMenu();
        m_pageMenuAsked = true;
        showDialog(82);
        m_pageMenuAsked = false;
    }

    /** The user asks for the page menu now (its toolbar button). */
    public boolean isPageMenuAsked() {
        return m_pageMenuAsked;
    }

    @Override
    public void onPause() {
        logLifecycle("onPause(isFinishing=" + isFinishing() + ")");
        // The mask is marked paused before the controller pauses, so hasPendingState is already
        // true during controller.onPause.
        lifecycleState.markPaused();
        if (controller != null) {
            controller.onPause();
        }

        // A non-finishing screen runs its save logic into a throwaway bundle, letting the subclass
        // and the controller persist their state at every pause; the bundle itself is discarded.
        if (!isFinishing()) {
            saveState(new Bundle());
        }

        DeviceCheck.onPause();
        super.onPause();
        showDebugToast("pause");

        // A finishing screen tears down at pause rather than waiting for onDestroy, which may come
        // much later.
        if (isFinishing()) {
            performDestroy();
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPipMode) {
        super.onPictureInPictureModeChanged(isInPipMode);
        // onEnterPip fires when picture-in-picture starts. onExitPip fires when it ends after onStop
        // has run since the last resume.
        if (stopped && !isInPipMode) {
            onExitPip();
        } else if (isInPipMode) {
            onEnterPip();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (controller != null) {
            controller.onPostResume();
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        if (controller != null) {
            controller.onPrepareDialog(id, dialog, args);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the notification permission request is handled here; other request codes go to the
        // platform.
        if (requestCode == PermissionsManager.notificationRequestCode) {
            boolean allowed = PermissionsManager.areNotificationPermissionsGranted(permissions, grantResults);
            // A denial resets the prompt-shown flag, so the prompt can appear again, and shows a
            // toast; the hook gets the result in both cases.
            if (!allowed) {
                PermissionsManager.notificationPromptShown = false;
                Toast.makeText(this, ResourceStrings.getString(2132085357), Toast.LENGTH_LONG).show();
            }
            onPermissionResult(allowed);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onPermissionResult(boolean allowed) {
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        logLifecycle("onRestoreInstanceState()");
        super.onRestoreInstanceState(savedInstanceState);
        // State is restored only for a screen that is allowed to be created, matching the guard in
        // saveState.
        if (isAllowedToCreate(false)) {
            onRestoreState(savedInstanceState);
        } else if (!isCollapsing()) {
            Logger.warnMessage("restoreInstanceStateInt: not allowed to create: " + this);
        }
    }

    @Override
    public final void onResume() {
        // A changed screenshot setting needs a new window with different flags, so the screen is
        // recreated; the rest of onResume still runs for this instance.
        if (screenshotsBlocked != isScreenshotBlocked()) {
            recreate();
        }

        MaintenanceManager.applyOnResume(this);
        // The layout direction is applied again on every resume, so a change made while the screen
        // was in the background shows up.
        getWindow().getDecorView().setLayoutDirection(MaintenanceManager.getLayoutDirection());

        // The mask is marked resumed before super.onResume, so fragments resumed by super already
        // see the screen as resumed.
        lifecycleState.markResumed();
        logLifecycle("onResume()");
        showDebugToast("resume");

        super.onResume();

        // A theme change since create recreates the screen, except for NavMenuBlankActivity;
        // otherwise a changed legacy-menu setting also recreates it.
        if (usesDynamicTheme() && (themeRes != getThemeRes() || !themeName.equals(ThemeUtil.getThemeName())) && !(this instanceof NavMenuBlankActivity)) {
            ThemeRecreator.onThemeChanged(this);
            // will recreate activity because of theme update
            recreate();
        } else if (cachedFeatureFlag != PersistentSettings.instance.isShowLegacyMenu()) {
            recreate();
        }

        // A screen that may not be shown stops its subscriptions through the collapse check
        // instead of running the resume logic.
        if (isAllowedToShow()) {
            onResumeLogic();
            DeviceCheck.onResume(this);
        } else {
            if (!isCollapsing()) {
                Logger.warnMessage("onResume: not allowed to show: " + this);
            }
            updateSubscriptions(false);
            AppUiUtil.handleNotAllowed(this);
        }

        initialized = true;
        // A change to the persisted privacy setting since the last sync overrides this screen's
        // own toggle state.
        if (privacyModeConfig != PersistentSettings.instance.isPrivacyMode()) {
            boolean currentPrivacyMode = PersistentSettings.instance.isPrivacyMode();
            privacyMode = currentPrivacyMode;
            privacyModeConfig = currentPrivacyMode;
        }
        // The toggles and privacy text views are refreshed on every resume so they reflect the
        // current mode.
        updatePrivacyTogglesOnResume();
        PrivacyModeTextView.refreshAll(this);
    }

    /**
     * Replace the onResume() in the child class
     */
    public void onResumeLogic() {
        // The controller resumes first, then stopped is cleared so a later picture-in-picture exit
        // is seen as a fresh stop.
        if (controller != null) {
            controller.onResumeHost();
        }
        stopped = false;
        // The startup mode is applied unless the screen opts out, and onResumeGuarded always runs
        // last.
        if (shouldProceedOnResume()) {
            proceedWithStartupMode(AppStartupParamsMgr.getStartupMode());
        }
        onResumeGuarded();
    }

    /** The resume hook under the name the contract search and details screens override (run at the end of onResumeLogic). */
    public void onResumeGuarded() {
    }

    public void proceedWithStartupMode(final AppStartupParamsMgr.StartupMode startupMode) {
        // A null mode or null login mode does nothing. DROP_TO_WELCOME, or LOGIN_REQUIRED while
        // logged out, collapses the stack to the welcome page. NO_LOGIN_REQUIRED, or
        // LOGIN_REQUIRED while logged in, runs proceedInMode. Any other login mode is ignored.
        AppStartupParamsMgr.LoginMode loginMode = startupMode == null ? null : startupMode.loginMode();

        if (loginMode != null) {
            if (loginMode == AppStartupParamsMgr.LoginMode.NO_LOGIN_REQUIRED_DROP_TO_WELCOME || (loginMode == AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED && !ControlRegistry.instance().isLoggedIn())) {
                CollapseController.getInstance().collapseToActivity(this, ServiceLocator.getPageIntentFactory().welcomePage());
            } else if (loginMode == AppStartupParamsMgr.LoginMode.NO_LOGIN_REQUIRED || (loginMode == AppStartupParamsMgr.LoginMode.LOGIN_REQUIRED && ControlRegistry.instance().isLoggedIn())) {
                Logger.log(startupMode + ".proceedInMode(...)", true);
                startupMode.proceedInMode(this);
            }
        }
    }

    public final void applyScreenshotPolicy() {
        // FLAG_SECURE is only added here, never cleared; when screenshots are allowed again,
        // onResume recreates the screen and the new window starts without the flag.
        screenshotsBlocked = isScreenshotBlocked();
        if (screenshotsBlocked) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // Android 13+: allow/deny screenshots in the Recents thumbnail explicitly
            setRecentsScreenshotEnabled(!screenshotsBlocked);
        }
    }

    public void showTooltip(Tooltip tooltip, View anchor) {
        if (supportsTooltips()) {
            // A null tooltip or anchor is ignored silently; only an unsupported screen logs a
            // warning.
            if (tooltip != null && anchor != null) {
                if (anchor.isLaidOut()) {
                    showTooltipIfNeeded(tooltip, anchor);
                } else {
                    // anchor has not been laid out yet: delay it until the anchor has been laid out
                    Handler mTipHandler = new Handler(Looper.getMainLooper());
                    anchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // The listener removes itself on the first layout change, so the
                            // tooltip is scheduled once even if the anchor lays out repeatedly.
                            mTipHandler.postDelayed(() -> showDelayed(tooltip, anchor), 500);
                            anchor.removeOnLayoutChangeListener(this);
                        }

                        public final void showDelayed(Tooltip tooltip, View anchor) {
                            showTooltipOnActivity(BaseActivity.this, tooltip, anchor);
                        }
                    });

                    // Forces a layout pass so the listener fires even for an anchor that would
                    // otherwise not lay out again.
                    anchor.requestLayout();
                }
            }
        } else {
            Logger.warning("Tooltips are not supported by screen");
        }
    }

    public static void showTooltipOnActivity(BaseActivity activity, Tooltip tooltip, View anchor) {
        activity.showTooltipIfNeeded(tooltip, anchor);
    }

    public final void showTooltipIfNeeded(Tooltip tooltip, View anchor) {
        TooltipType type = tooltip.getType();
        // The cache decides per tooltip type whether it may show; a shown tooltip is cached so
        // canShow can take it into account next time.
        if (tooltipManager.canShow(type)) {
            // The content view is cast to FrameLayout; this is reached only through showTooltip,
            // which requires supportsTooltips, the case where createContentView wraps the content
            // with the tooltip host.
            tooltip.show((FrameLayout) getContentView(), anchor);
            tooltipManager.cache(type, tooltip);
        }
    }

    public TelemetryAppComponent getTelemetryComponent() {
        return TelemetryAppComponent.Empty;
    }

    @Override
    public void onStart() {
        logLifecycle("onStart()");
        super.onStart();
        // The search listeners are attached again on every start, after the toolbars exist, so
        // hasSearchButton is re-evaluated each time.
        attachSearchListeners();
    }

    @Override
    public void onStop() {
        logLifecycle("onStop() saved=" + getLifecycleState().isSaved());
        // Set before super.onStop so a picture-in-picture change during the stop already sees it.
        stopped = true;
        super.onStop();
        onStopGuarded();
    }

    /** The stop hook under the name the contract details screen overrides (run by onStop). */
    public void onStopGuarded() {
    }

    @Override
    public void onTrimMemory(int level) {
        logLifecycle("onTrimMemory(level=" + level + ") states=" + getLifecycleState());
        super.onTrimMemory(level);
    }

    @Override
    public void onUserLeaveHint() {
        logLifecycle("onUserLeaveHint()");
        super.onUserLeaveHint();
    }

    public void logLifecycle(String what) {
        // Before the app log is initialized, the message goes to the platform log under the "aTws"
        // tag.
        String mes = "ActivityState:(" + this + ")." + what;
        if (TwsApp.isLogInitialized()) {
            Logger.log(mes, true);
        } else {
            Log.i("aTws", mes);
        }
    }

    public void saveState(Bundle outState) {
        // The state is saved only for a screen that is allowed to be created. The order is: custom
        // state, guarded hook, controller, then the privacy keys.
        if (isAllowedToCreate(false)) {
            DeviceCheck.onSave();
            onSaveCustomState(outState);
            onSaveInstanceStateGuarded(outState);
            if (controller != null) {
                controller.onSaveState();
            }
            outState.putBoolean("PrivacyModeConfig", privacyModeConfig);
            Boolean currentPrivacyMode = privacyMode;
            // No "PrivacyMode" key is written while the mode is null, so on restore onCreate falls
            // back to the persisted setting.
            if (currentPrivacyMode != null) {
                outState.putBoolean("PrivacyMode", currentPrivacyMode);
            }
        } else if (!isCollapsing()) {
            Logger.warnMessage("saveInstanceStateInt: not allowed to create: " + this);
        }
    }

    @Override
    public void setOverride(int id, int resId) {
        overrides.put(id, resId);
    }

    @Override
    public Integer getOverride(int id) {
        return overrides.get(id);
    }

    public boolean hasPendingState() {
        // A screen is pending while it is paused or finishing, per its lifecycle mask.
        return getLifecycleState().isPaused() || getLifecycleState().isFinishing();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes are acted on only while the screen is resumed.
        if (getLifecycleState().isResumed()) {
            onWindowFocusRefresh(hasFocus);
        }
    }

    public boolean isViewAttached() {
        return controller != null && controller.isActive();
    }

    @Override
    public void refreshHeaderTitle() {
        getHeaderController().updateTitle(getHeaderTitle());
    }

    public View findContentViewById(int resId) {
        return contentView == null ? null : contentView.findViewById(resId);
    }

    @Override
    public boolean isEmbedded() {
        return false;
    }

    public String getHeaderTitle() {
        return null;
    }

    public boolean isStartupBlocked() {
        // When there is no counter handler, startup is never blocked; otherwise the handler's
        // verdict decides whether handleStartupIntent runs deep links.
        FyiCounterHandler fyiCounterHandler = FyiCounterHandler.instance();
        if (fyiCounterHandler != null) {
            return fyiCounterHandler.handle(this);
        }
        return false;
    }

    public void refreshSubscription() {
        // Looks up the subscription under this screen's key; when none is registered, nothing
        // happens.
        BaseSubscription subscription = getSubscription2();
        if (subscription != null) {
            subscription.refresh();
        }
    }

    public void setSubscriptionsActive(boolean active) {
        BaseSubscription subscription = getSubscription2();
        if (subscription != null) {
            subscription.setActive(active);
        }
    }

    public boolean allowsRoRwSwitch() {
        return true;
    }

    public final boolean shouldShowRoRwSwitch() {
        // Reads the result handler through getRoRwSwitch, so this throws before the handler
        // exists.
        return allowsRoRwSwitch() && !getRoRwSwitch().isLocked();
    }

    @Override
    public void onNavigationChanged() {
        // Navigation events may arrive from other threads, so the refresh is posted to the UI
        // thread.
        runOnUiThread(this::refreshNavAndToolbars);
    }

    @Override
    public void onNavigationReset() {
        onNavigationChanged();
    }

    @Override
    public boolean isReady() {
        return getLifecycleState().isAlive();
    }

    @Override
    public void onEventReceived(BulletinEvent e) {
        showMessageIfAllowed(e.getMessage());
    }

    @Override
    public ContractDetailsData getContractDetailsData() {
        return contractDetailsData;
    }

    public boolean isOpenInRoot() {
        return openInRoot;
    }

    /**
     * Override this method instead of onCreate().
     *
     * @param savedInstanceState Bundle received.
     */
    public void onCreateContent(Bundle savedInstanceState) {
        onCreateGuarded(savedInstanceState);
    }

    /** The create hook under the name the contract search and details screens override (run by onCreateContent). */
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    public BaseSubscription getSubscription(BaseSubscription.SubscriptionKey key) {
        return SubscriptionManager.getSubscription(key);
    }

    public BaseSubscription getSubscription2() {
        return getSubscription(getSubscriptionStatus());
    }

    /** The subscription kept under this screen's key across a re-creation, or null. */
    public BaseSubscription getRetainedSubscription() {
        return getSubscription2();
    }

    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        return getSubscriptionKey();
    }

    /** Whether the header shows the alerts entry of this screen. */
    public boolean isAlertsEnabled() {
        return false;
    }

    /** The title the navigation shows for this screen, or null for the default one. */
    public String getNavigationTitle() {
        return null;
    }

    public final void trackInstanceCount(boolean increment) {
        final ComponentName name = getComponentName();

        if (increment) {
            // merge stores the new count and returns it. For example, a fourth instance of the
            // same component gives 4, which is logged, and with the debug flag on it also triggers
            // a collection.
            int cnt = instanceCounts.merge(name, 1, Integer::sum);

            if (cnt > 3) {
                Logger.info(name + " has " + cnt + " instances");
                if (SHOW_INSTANCE_COUNTER.resolve(PersistentSettings.instance.isDebug())) {
                    System.gc();
                }
            }

        } else {
            // A count is never lowered below zero, and a component without an entry is left
            // without one.
            instanceCounts.computeIfPresent(name, (key, value) -> value > 0 ? value - 1 : value);
        }
    }

    public Integer getInstanceCount() {
        ComponentName name = getComponentName();
        return instanceCounts.get(name);
    }

    public void showOrderSubmitted(String orderSubmitExtraString) {
        showOrderSubmittedSnackbar(orderSubmitExtraString);
    }

    public final void showOrderSubmittedSnackbar(String message) {
        // The snackbar shows a fixed title, the given details and an action whose caption comes
        // from resources; the action opens the orders screen.
        showSnackbar(ResourceStrings.getString(2132085280), message,
                new Pair<>(ResourceStrings.getString(2132086278),
                        (BiConsumer<Snackbar, View>) this::onOrdersActionClicked), null, Snackbar.LENGTH_LONG);
    }

    public final void onOrdersActionClicked(Snackbar snackbar, View view) {
        openOrdersScreen();
    }

    public void openOrdersScreen() {
        // Opens the order management page without filters or search, and CLEAR_TOP brings an
        // existing instance of it forward instead of stacking a new one.
        Intent intent = new TransactionHistoryIntentBuilder(TransactionHistoryPageType.ORDERS)
                .setMode(TransactionHistoryMode.ORDER_MANAGEMENT).setShowFilters(false).setShowSearch(false).build(this);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public TwsCollapsingLayout getCollapsingLayout() {
        return collapsingLayout;
    }

    public void dismissActiveDialog() {
        // The dialog is dismissed only while it is showing and the session is connected; otherwise
        // it and the reference are kept.
        if (activeDialog != null && activeDialog.isShowing() && ControlRegistry.instance().isConnected()) {
            activeDialog.dismiss();
            activeDialog = null;
        }
    }

    public void onPrepareFragments() {
    }

    public void schedulePendingNotification() {
        // The handler uses the calling thread's looper; the 500 ms delay lets the window settle
        // its focus before showPendingNotification checks it.
        new Handler().postDelayed(this::showPendingNotification, 500);
    }

    public final void showPendingNotification() {
        // Only a focused, visible screen takes a notification, and it takes at most one per call.
        if (hasWindowFocus() && getLifecycleState().isVisible()) {
            PendingNotification notification = NotificationCenter.getInstance().pollPending();
            if (notification != null) {
                showMessageIfAllowed(notification);
            }
        }
    }

    /** The drawer's log-out row offers an option (its check box); the user's choice on this screen. */
    private boolean m_logoutOptionChecked;

    public void toggleLogoutOption() {
        m_logoutOptionChecked = !m_logoutOptionChecked;
    }

    public boolean isLogoutOptionChecked() {
        return m_logoutOptionChecked;
    }

    @Override
    public boolean isPrivacyModeOn() {
        // While the screen has no value of its own, the persisted setting decides.
        return Logger.valueOr(privacyMode, PersistentSettings.instance.isPrivacyMode());
    }

    public void togglePrivacyMode() {
        // The new state is the opposite of the effective one; toolbar toggles and registered
        // toggles are both set before the mode itself is stored and the text views redrawn.
        boolean privacyModeON = !isPrivacyModeOn();

        for (CheckableImageView toggle : getPrivacyToggles()) {
            toggle.setChecked(privacyModeON);
        }
        for (CheckableImageView toggle : privacyToggles) {
            toggle.setChecked(privacyModeON);
        }
        setPrivacyMode(privacyModeON);
        PrivacyModeTextView.refreshAll(this);
    }

    public boolean isScreenshotBlocked() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        // The user's storage wins when it exists; otherwise the global setting decides.
        // Screenshots are blocked exactly when they are not allowed.
        return !(storage != null
                ? storage.isAllowScreenshots()
                : PersistentSettings.instance.isAllowScreenshots());
    }

    public void setPrivacyModeConfig(boolean privacyModeConfig) {
        this.privacyModeConfig = privacyModeConfig;
    }

    public boolean isAllowedToShow() {
        // Requires both the static initialized flag and AppUiUtil.canShow for this screen.
        return initialized && AppUiUtil.canShow(this);
    }

    /**
     * The parameter is not used in this class; subclasses may give it meaning.
     */
    public boolean isAllowedToCreate(boolean impactInvalidation) {
        return isAllowedToShow();
    }

    public void refreshController() {
        if (controller != null) {
            controller.refresh();
        }
    }

    public void showNotAllowedToast() {
        // The toast text comes from a string resource id.
        Toast.makeText(this, 2132084914, Toast.LENGTH_LONG).show();
    }

    public boolean usesNavMenuWrapper() {
        // The drawer wrapper is used only when the screen supports the drawer and either the
        // impact app type or the legacy menu setting is active.
        return supportsNavigationDrawer() && (AppType.impact() || PersistentSettings.instance.isShowLegacyMenu());
    }

    /** A screen that places or changes orders. */
    public boolean isTradingPage() {
        return false;
    }

    /** The screen may sit in the navigation drawer; a screen that says no is never wrapped in it. */
    public boolean supportsNavigationDrawer() {
        return showsNavigationDrawer();
    }

    public boolean showsNavigationDrawer() {
        return true;
    }

    /** The screen keeps the bottom menu out of its view. */
    public boolean hidesBottomMenu() {
        return !showsBottomNavigation();
    }

    public boolean showsBottomNavigation() {
        return showBottomNavigation();
    }

    public boolean showBottomNavigation() {
        return true;
    }

    public boolean tryShowSmsSheet(Runnable afterVerified) {
        // Returns whether the sheet was already showing and took the task.
        return SMSToLorvaViaBottomSheet.Companion.attachTaskIfShown(getSupportFragmentManager(), afterVerified);
    }

    public void showSmsToLorvaViaSheet(Runnable afterVerified) {
        SMSToLorvaViaBottomSheet.Companion.showWithTask(getSupportFragmentManager(), afterVerified);
    }

    @Override
    public boolean showsNotifications() {
        return true;
    }

    public void onRestoreState(Bundle savedInstanceState) {
        onRestoreInstanceStateGuarded(savedInstanceState);
    }

    /** The restore hook under the name the contract search and details screens override (run by onRestoreState). */
    public void onRestoreInstanceStateGuarded(Bundle savedInstanceState) {
    }

    public ActivityLogicBase.ActivityHost createCallbacks() {
        return new ControllerCallbacks();
    }

    public ActivityResultHandler createRoRwSwitch() {
        return new ActivityResultHandler(this);
    }

    public ActivityLogicBase createController(ActivityLogicBase.ActivityHost callbacks) {
        return createSubscriptionCallback(callbacks);
    }

    /** The screen's activity logic (the contract search binds its subscription its own way). */
    public ActivityLogicBase createSubscriptionCallback(ActivityLogicBase.ActivityHost callbacks) {
        // The app type selects the controller implementation; both are given the same callbacks.
        return AppType.impact() ? new WebAppUtils(callbacks) : new NavMenuActivityHelper(callbacks);
    }

    /**
     * Adapts the screen to the controller's host interface. The mappings are: isShowDialogs to
     * usesDynamicTheme, isFirstRun to isTransparent, hasSession to isSessionRequired.
     */
    public class ControllerCallbacks implements ActivityLogicBase.ActivityHost {

        @Override
        public boolean isShowDialogs() {
            return BaseActivity.this.usesDynamicTheme();
        }

        @Override
        public BaseActivity getBaseActivity() {
            return BaseActivity.this;
        }

        @Override
        public boolean isFirstRun() {
            return BaseActivity.this.isTransparent();
        }

        @Override
        public boolean hasSession() {
            return BaseActivity.this.isSessionRequired();
        }

        @Override
        public BaseSubscription defaultSubscription() {
            return BaseActivity.this.defaultSubscription();
        }

        @Override
        public BaseSubscription getSubscription() {
            return BaseActivity.this.getSubscription();
        }

        @Override
        public Activity getActivity() {
            return BaseActivity.this;
        }

    }

    @Override
    public FragmentActivity getHostActivity() {
        return this;
    }

    @Override
    public boolean isDestroyedState() {
        return lifecycleState.isDestroyed();
    }

    @Override
    public ActivityLogicBase getBaseSettings() {
        return controller;
    }

    public boolean shouldProceedOnResume() {
        return true;
    }

    public void onSaveCustomState(Bundle bundle) {
    }

    /** The save hook under the name the search and details screens override (run by saveState after onSaveCustomState). */
    public void onSaveInstanceStateGuarded(Bundle outState) {
    }

    @Override
    public ActivityLogicBase getController() {
        return controller;
    }

    @Override
    public void rebindController() {
        // The controller is bound again only when it is bound to a different host, so repeated
        // calls on the same screen do nothing.
        if (controller != null && !controller.isBoundTo(this)) {
            attachController(controller);
        }
    }

    public void attachController(ActivityLogicBase controller) {
        controller.bindTo(this);
    }

    public boolean shouldInitFragments() {
        return true;
    }

    public void setContainerType(ContainerType containerType) {
        this.containerType = containerType;
    }

    public int getThemeRes() {
        return ThemeUtil.getThemeRes(this);
    }

    /** The screen draws under the system bars (the app's setting by default). */
    public boolean isEdgeToEdge() {
        return ScreenMetrics.edgeToEdgeEnabled;
    }

    /** The screen shows as a dialog over the one before it. */
    public boolean isDialogStyle() {
        return false;
    }

    /** The screen takes the app's toolbar header; false: its page brings its own. */
    public boolean useDefaultHeader() {
        return true;
    }

    public Boolean getEdgeToEdgeDarkOverride() {
        return null;
    }

    public Boolean getLightStatusBarOverride() {
        return null;
    }

    public boolean usesDynamicTheme() {
        return false;
    }

    public boolean isSessionRequired() {
        return true;
    }

    @Override
    public BaseSubscription defaultSubscription() {
        return BaseSubscription.EMPTY;
    }

    public enum ContainerType {
        LINEAR_LAYOUT,
        COORDINATOR_LAYOUT,
        IMPACT
    }

    public abstract static class Extension {
    }

    public static Extension getExtension() {
        return null;
    }

    public static void ensureExtension() {
        getExtension();
    }

    public static void ensureHelper() {
        ensureExtension();
    }

    /** The help pages (a screen's info button). */
    public static void showHelp() {
        help.HelpLauncher.openHelp();
    }

    public static void openLoginOptions(Activity activity) {
        if (!(activity instanceof LoginOptionsActivity)) {
            activity.startActivity(new Intent(activity, LoginOptionsActivity.class));
        }
    }

    /**
     * Returns true when the caller should pass the key on to default handling. Any non-back key
     * gives true, a back press after the state was saved gives false (it is dropped), and
     * otherwise the result is false when the navigation menu consumed the press.
     */
    public static boolean handleBackKey(int keyCode, BaseActivity2 activity, Activity activityObj, NavMenuBase navMenu) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.getLifecycleState().isSaved()) {
                Logger.warning("KEYCODE_BACK for '" + activity.getClass().getName() + "' was ignored since 'saveInstanceState' was already processed.");
                result = false;
            } else {
                boolean handled = NavMenuHandler.handleBackKey(keyCode, activityObj, navMenu);
                result = !handled;
            }
        }

        return result;
    }

    public static ActivityLogicBase controllerOf(BaseActivity activity) {
        return activity.controller;
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        return subscriptionKey();
    }

    public BaseSubscription.SubscriptionKey subscriptionKey() {
        return getSubscriptionKey();
    }

    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        if (subscriptionKey == null) {
            // An intent without a counter (-1) gives a key of the class name alone, so all such
            // instances share one key; with a counter, each started intent has its own key.
            int id = getIntent().getIntExtra("atws.intent.counter", -1);
            String clazz = getClass().getName();
            subscriptionKey = id == -1 ? new BaseSubscription.SubscriptionKey(clazz) : new BaseSubscription.SubscriptionKey(clazz, id);
        }
        return subscriptionKey;
    }

    public static void updateIconsVisibility(final Activity activity) {
        Runnable updateRunnable = () -> applyIconsVisibility(activity);

        // On the UI thread, the update runs at once; from another thread, an error is logged with
        // a stack trace and the update is posted to the activity's UI thread.
        if (ThreadUtils.isUiThread()) {
            updateRunnable.run();
        } else {
            try {
                throw new IllegalStateException("UI thread expected");
            } catch (Exception e) {
                Logger.error("BaseActivity.updateIconsVisibility MOBILEPLAT-20765", e);
                activity.runOnUiThread(updateRunnable);
            }
        }
    }

    /** Gives each toolbar the action bar height of the current configuration (it differs by orientation). */
    public void applyToolbarSizes() {
        TypedValue value = new TypedValue();
        // When the theme has no action bar size, the toolbars are left unchanged.
        if (!getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, value, true)) {
            return;
        }
        int height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        for (TwsToolbar toolbar : toolbars) {
            ViewGroup.LayoutParams params = toolbar == null ? null : toolbar.getLayoutParams();
            // The toolbar whose height carries the header's top inset (applyWindowInsets) keeps it.
            int toolbarHeight = toolbar == headerView || collapsingHeader && toolbars.indexOf(toolbar) == 1 ? height + appliedHeaderInsetTop : height;
            // The layout parameters are set only when the height actually differs, which avoids
            // needless layout passes.
            if (params != null && params.height != toolbarHeight) {
                params.height = toolbarHeight;
                toolbar.setLayoutParams(params);
            }
        }
    }

    public void handleConfigurationLayout(Configuration newConfig) {
        // Screens that need it get a one-shot layout listener that removes itself and forwards the
        // first layout after the change to onLayoutChanged.
        if (needsLayoutListener()) {
            View view = getContentView();
            if (view != null) {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v,
                                               int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        view.removeOnLayoutChangeListener(this);
                        onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                    }
                });
            }
        }
        // Tooltips are positioned for the old configuration, so all of them are dismissed on any
        // configuration change.
        tooltipManager.dismissAll();
    }

    public void onLayoutChanged(View view, int left, int top, int right, int bottom,
                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    public View getContentView() {
        return contentView;
    }

    public void onBeforeCreate(Bundle savedInstanceState) {
    }

    /**
     * Hook called with the id of the view to be set up after the content has been created.
     */
    public void onSetupLayout(int viewId) {
    }

    /** The activity's state (its lifecycle mask). */
    public FragmentStateMask getStateMask() {
        return lifecycleState;
    }

    public List<TwsToolbar> getToolbars() {
        return toolbars;
    }

    public List<View> getFeedbackViews() {
        List<View> feedbackViews = new ArrayList<>();
        for (TwsToolbar twsToolbar : getToolbars()) {
            View feedbackView = twsToolbar.getFeedbackView();
            if (feedbackView != null) {
                feedbackViews.add(feedbackView);
            }
        }

        return feedbackViews;
    }

    public List<View> getNotificationViews() {
        return new ArrayList<>();
    }

    public List<View> getExtraIconViews() {
        return new ArrayList<>();
    }

    public List<CheckableImageView> getPrivacyToggles() {
        List<CheckableImageView> result = new ArrayList<>();
        for (TwsToolbar twsToolbar : toolbars) {
            if (twsToolbar != null) {
                CheckableImageView privacyModeToggleView = twsToolbar.getPrivacyModeToggleView();
                if (privacyModeToggleView != null) {
                    result.add(privacyModeToggleView);
                }
            }
        }

        return result;
    }

    public void launchSearchScreen() {
        startActivity(IntentUtils.createSearchIntent(this));
    }

    /** The toolbars offer the search button (a screen without it says no). */
    public boolean hasSearchButton() {
        return supportsSearch();
    }

    public boolean supportsSearch() {
        return true;
    }

    public final void attachSearchListeners() {
        for (TwsToolbar toolbar : toolbars) {
            if (toolbar != null) {
                View view = toolbar.getSearchView();

                if (view != null && !hasSearchButton()) {
                    view.setVisibility(View.GONE);
                } else if (view != null) {
                    View.OnClickListener onClickListener = createSearchClickListener();
                    view.setOnClickListener(onClickListener);

                    if (toolbar.getSearchDefault() == TwsToolbar.SearchDefault.MINI) {
                        View titleView = toolbar.getTitleView();
                        if (titleView != null) {
                            titleView.setOnClickListener(onClickListener);
                        }
                    }
                }
            }
        }
    }

    public boolean usesCustomHeader() {
        return hasCustomHeader();
    }

    /** The screen shows the app's header: without its own title, with the header or the navigation menu. */
    public boolean hasCustomHeader() {
        // The app header is used when the screen sets no custom title, accepts the default header,
        // and either has the header enabled or offers the navigation menu.
        return !customTitle && useDefaultHeader() && (headerEnabled || isNavMenuAvailable());
    }

    /** The screen shows the app's title bar (its header); such screens take part in the session's dialogs. */
    public boolean isTitleBarEnabled() {
        return usesCustomHeader();
    }

    public final View inflateRootLayout() {
        boolean isImpactFlavor = AppType.impact();
        // Starting from a default layout, the container type picks the root layout: for a linear
        // layout, a tablet beats the impact flavor, and an unknown type falls back to the
        // linear-layout choice.
        int layoutId = 2131625550;
        switch (containerType) {
            case LINEAR_LAYOUT:
                if (isTabletLayout()) {
                    layoutId = 2131625553;
                } else if (isImpactFlavor) {
                    layoutId = 2131625552;
                }
                break;
            case COORDINATOR_LAYOUT:
                layoutId = isTabletLayout() ? 2131625555 : 2131625551;
                break;
            case IMPACT:
                layoutId = isTabletLayout() ? 2131624755 : 2131624754;
                break;
            default:
                Logger.warning("Unknown root container type (" + containerType + ") is in use. Using LinearLayout for fallback.");
                if (isTabletLayout()) {
                    layoutId = 2131625553;
                } else if (isImpactFlavor) {
                    layoutId = 2131625552;
                }
                break;
        }

        return getLayoutInflater().inflate(layoutId, null);
    }

    public final boolean isTabletLayout() {
        // A tablet gets the tablet layout unless the screen declares itself tablet-only.
        return !isTabletOnlyLayout() && BaseUIUtil.isTablet(this);
    }

    public boolean isTabletOnlyLayout() {
        return false;
    }

    public final View createContentView(int layoutResId) {
        View view;
        // With the app header, the root layout is inflated, the header is set up and the page
        // layout goes into the content stub; otherwise only the page layout is inflated. Tooltip
        // support then wraps either result.
        if (usesCustomHeader()) {
            view = inflateRootLayout();
            initializeToolbarHeader(view, headerEnabled);
            inflateHeaderStub(layoutResId, view);
        } else {
            view = getLayoutInflater().inflate(layoutResId, null);
        }

        return supportsTooltips() ? BaseUIUtil.wrapWithTooltipHost(this, view) : view;
    }

    public final View createContentViewWithParams(View delegate, ViewGroup.LayoutParams params) {
        View view;
        if (usesCustomHeader()) {
            view = inflateRootLayout();
            initializeToolbarHeader(view, headerEnabled);

            // The page view takes the content stub's place: in the tablet sub-container on
            // tablets, in the root layout otherwise.
            View stub = (ViewStub) view.findViewById(2131428560);
            ViewGroup contentContainer = (ViewGroup) (isTabletLayout()
                    ? view.findViewById(2131428549)
                    : view);

            // Without caller-supplied parameters, the page view inherits the stub's layout
            // parameters.
            if (params == null) {
                params = stub.getLayoutParams();
            }

            // In the impact flavor, the stub sits inside a wrapper, so the stub's parent is
            // removed from the container instead of the stub itself.
            if (AppType.impact()) {
                contentContainer.removeView((View) stub.getParent());
            } else {
                contentContainer.removeView(stub);
            }

            if (params != null) {
                contentContainer.addView(delegate, params);
            } else {
                contentContainer.addView(delegate);
            }
        } else {
            view = delegate;
        }

        return supportsTooltips() ? BaseUIUtil.wrapWithTooltipHost(this, view) : view;
    }

    public void inflateHeaderStub(int stubLayoutId, View view) {
        ViewStub stub = (ViewStub) view.findViewById(2131428560);
        stub.setLayoutResource(stubLayoutId);
        stub.inflate();
    }

    public boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private boolean m_refreshEnabled = true;

    public boolean shouldRefreshOnFocus() {
        return false;
    }

    /** The window resizes for the keyboard (screens with input fields at the bottom say so). */
    public boolean isAdjustResize() {
        return false;
    }

    public boolean shouldIncludeIme() {
        // The keyboard inset is included when the screen says it resizes, or when its manifest's
        // soft input mode adjusts by resizing; a failed lookup keeps the screen's own answer.
        boolean inclueIme = isAdjustResize();
        try {
            int mode = getPackageManager().getActivityInfo(getComponentName(), 0).softInputMode;
            if ((mode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST) == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                inclueIme = true;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }

        return inclueIme;
    }

    public final WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat compat) {
        // System bars and the display cutout are combined into one inset; the IME and navigation
        // bar insets are also stored in ScreenMetrics for other code.
        Insets statusBars = compat.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Insets ime = compat.getInsets(WindowInsetsCompat.Type.ime());
        ScreenMetrics.setInsets(statusBars, ime, compat.getInsets(WindowInsetsCompat.Type.navigationBars()));

        applyWindowInsets(v, statusBars, ime, shouldIncludeIme());
        // The navigation menu gets the same bar insets so the drawer content avoids the system
        // bars.
        NavMenuBase navMenu = getNavMenuController();
        if (navMenu != null) {
            navMenu.applyInsets(statusBars);
        }

        // Consume the insets completely
        return WindowInsetsCompat.CONSUMED;
    }

    /** False for a screen that draws under the status bar (its content gets no top padding). */
    public boolean applyStatusBarPadding() {
        return true;
    }

    /** Whether back leaves this screen; a screen that handles back itself says no. */
    public boolean isBackAllowed() {
        return true;
    }

    /** isBackAllowed under the name the web-driven screens override (they defer to their main fragment). */
    public boolean canNavigateBack() {
        return isBackAllowed();
    }

    public void applyWindowInsets(View v, Insets statusBars, Insets ime, boolean includeIme) {
        if (includeIme) {
            // With the keyboard included, each side takes the larger of the bar and keyboard
            // insets. For example, a 48 px bottom bar against an 800 px keyboard gives a bottom of
            // 800.
            statusBars = Insets.max(statusBars, ime);
        }

        if (!getToolbars().isEmpty() && headerView != null) {
            // With a toolbar header, the content is padded on the left, right and bottom only,
            // since the header absorbs the top inset.
            ScreenMetrics.setPaddingAndLayout(v, statusBars.left, 0, statusBars.right, statusBars.bottom);

            // Header heights carry the top inset once. After a configuration change only the
            // difference from the inset already added is applied.
            if (!insetsApplied) {
                // Only the difference from the inset already added is applied, so repeated passes
                // do not stack. For example, already 63 and now 63 gives a delta of 0.
                int topDelta = statusBars.top - appliedHeaderInsetTop;
                // In a collapsing header, both the collapsed minimum height and the strong
                // toolbar's height grow by the delta, and both toolbars are padded down by the
                // full top inset.
                if (collapsingHeader) {
                    headerView.setMinimumHeight(headerView.getMinimumHeight() + topDelta);

                    // weak toolbar
                    TwsToolbar weak = getToolbars().get(0);
                    weak.setMinimumToolbarHeight(weak.getMinimumToolbarHeight() + topDelta);
                    weak.setPadding(0, statusBars.top, 0, 0);

                    // strong toolbar
                    View strong = getToolbars().get(1);
                    ViewGroup.LayoutParams lp = strong.getLayoutParams();
                    lp.height += topDelta;
                    strong.setLayoutParams(lp);
                    strong.setPadding(0, statusBars.top, 0, 0);
                } else {
                    // A plain header grows by the delta and is padded down by the top inset, so
                    // its toolbar content sits below the status bar.
                    ViewGroup.LayoutParams lp = headerView.getLayoutParams();
                    lp.height += topDelta;
                    headerView.setLayoutParams(lp);
                    headerView.setPadding(0, statusBars.top, 0, 0);
                }

                appliedHeaderInsetTop = statusBars.top;
                insetsApplied = true;
            }
        } else {
            // Without a toolbar header, the insets become content padding (the top one unless the
            // screen draws under the status bar).
            ScreenMetrics.setPaddingAndLayout(v, statusBars.left, applyStatusBarPadding() ? statusBars.top : 0, statusBars.right, statusBars.bottom);
        }

        // Outside the impact app, the remembered dialog's content view is padded by the bar insets
        // when dialog insets are turned on.
        if (!AppType.impact() && activeDialog != null && ScreenMetrics.dialogInsetsEnabled) {
            View alertContent = activeDialog.requireViewById(2131430017);
            ScreenMetrics.setPaddingAndLayout(alertContent, statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
        }
    }

    public final void refreshNavAndToolbars() {
        refreshNavMenuState(this);
        refreshToolbars(this);
    }

    public static void refreshNavMenuState(Activity activity) {
        if (activity instanceof ContentRefreshListener) {
            // Uses the screen's controller to reach its navigation menu, and skips the refresh
            // when there is no menu.
            NavMenuBase navMenu = ((ContentRefreshListener) activity).getController().getNavMenu();
            if (navMenu != null) {
                navMenu.refreshMenu();
            }
        }
    }

    /** Refreshes this screen's toolbars. */
    public void refreshToolbar() {
        refreshToolbars(this);
    }

    public static void refreshToolbars(Activity activity) {
        if (activity instanceof BaseActivity) {
            // Only BaseActivity screens have a toolbar list; for other activities nothing is
            // refreshed.
            for (TwsToolbar twsToolbar : ((BaseActivity) activity).getToolbars()) {
                twsToolbar.refresh();
            }
        }
    }

    public static boolean checkActivityFlag(Activity activity) {
        if (activity instanceof NavigationHost) {
            // Only navigation hosts can report visible navigation; other activities count as not
            // visible.
            return ((NavigationHost) activity).isNavigationVisible();
        }
        return false;
    }

    public static boolean showsNotificationIcon(Activity activity) {
        // The notification icon shows only when the session's features include notifications and
        // the screen says it shows them.
        if (ControlRegistry.instance().getFeatures().hasNotifications() && activity instanceof ContentRefreshListener) {
            return ((ContentRefreshListener) activity).showsNotifications();
        }
        return false;
    }

    public final void initializeToolbarHeader(View view, boolean headerEnabled) {
        // The header stub is looked up in the root layout; a root layout without it only logs a
        // warning.
        ViewStub headerStub = (ViewStub) view.findViewById(2131429446);
        if (headerStub != null) {
            if (headerEnabled) {
                // The header layout is inflated and the toolbar list rebuilt from scratch, so a
                // second call does not duplicate entries.
                headerStub.setLayoutResource(getHeaderLayoutRes());
                headerView = headerStub.inflate();

                toolbars.clear();

                View collapsingView = headerView.findViewById(2131428466);
                // A collapsing header is recognized by the presence of the collapsing view; its
                // two toolbars are added weak first, then strong, matching the indices used in
                // applyWindowInsets.
                collapsingHeader = collapsingView != null;
                if (collapsingHeader) {
                    int[] toolbarIds = {2131431415, 2131431633};

                    for (int toolbarId : toolbarIds) {
                        TwsToolbar twsToolbar = (TwsToolbar) headerView.findViewById(toolbarId);
                        if (twsToolbar != null) {
                            toolbars.add(twsToolbar);
                        }
                    }
                    collapsingLayout = (TwsCollapsingLayout) collapsingView;
                } else if (headerView instanceof TwsToolbar) {
                    toolbars.add((TwsToolbar) headerView);
                } else {
                    Logger.severe("Custom window title is not a TwsToolbar.");
                }
            } else {
                // With the header disabled, the stub is removed so it takes no space in the
                // layout.
                ViewGroup content = (ViewGroup) view;
                content.removeView(headerStub);
            }
        } else {
            Logger.warning("HeaderViewStub wasn't find in twsContentView in initializeTwsToolbar(...).");
        }
    }

    public int getHeaderLayoutRes() {
        return 2131625643;
    }

    public boolean needsLayoutListener() {
        return false;
    }

    public final void requestTitleFeature() {
        if (!customTitle) {
            // The window title bar is removed unless the screen asked for a custom title, and this
            // must happen before any content is added.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public void enableCustomTitle() {
        customTitle = true;
    }

    /** The screen may open over the one before it (the starter's "transparent" extra). */
    public boolean supportsTransparentLaunch() {
        return true;
    }

    public boolean isTransparent() {
        return transparent;
    }

    /**
     * Returns root layout of the content view.
     */
    @Override
    public ViewGroup getContentContainer() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    public void setupPrivacyToggle(boolean isGearMenuToggle, final CheckableImageView view) {
        // A toggle already found in a toolbar or already registered is not added again.
        if (!getPrivacyToggles().contains(view) && !privacyToggles.contains(view)) {
            privacyToggles.add(view);
        }

        // The toggle is visible and clickable only when the persisted privacy setting is on and
        // the toggle belongs to the gear menu; every other case hides it.
        if (PersistentSettings.instance.isPrivacyMode() && isGearMenuToggle) {
            view.setChecked(isPrivacyModeOn());
            view.setOnClickListener(this::onPrivacyToggleClicked);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void attachNavClickListeners() {
        for (TwsToolbar toolbar : toolbars) {
            if (toolbar != null) {
                View navigationView = toolbar.getNavigationView();
                // An existing click listener on a navigation view is kept, not replaced.
                if (navigationView != null && !navigationView.hasOnClickListeners()) {
                    navigationView.setOnClickListener(this::onNavMenuClick);
                }
            }
        }
    }

    private final Handler m_uiHandler = new Handler(Looper.getMainLooper());

    /** Runs work on this screen's (the main) thread. */
    public Handler getUiHandler() {
        return m_uiHandler;
    }

    public boolean supportsTooltips() {
        return false;
    }

    /** The screen hides its amounts in privacy mode and shows the mode's toggle (the impact contract details do). */
    public boolean supportsPrivacyMode() {
        return false;
    }

    public boolean showsPrivacyToggle() {
        return false;
    }

    /** The screen takes part in the data-privacy (GDPR) consent; a passing web screen says no. */
    public boolean supportsGdprCompliance() {
        return true;
    }

    public final void setupDecorView() {
        if (!skipsDecorSetup()) {
            // The shared decor setup runs unless the screen opts out.
            BaseUIUtil.setupDecorView(getWindow().getDecorView());
        }
    }

    public boolean skipsDecorSetup() {
        return false;
    }

    public HeaderController getHeaderController() {
        // Created on first use and cached; onDestroy clears it, so a later call creates a fresh
        // controller.
        HeaderController controller = headerController;
        if (controller == null) {
            controller = createHeaderController();
        }
        headerController = controller;
        return controller;
    }

    public HeaderController createHeaderController() {
        return new HeaderController(this);
    }

    public NavMenuBase getNavMenuController() {
        return this.controller != null ? this.controller.getNavMenu() : null;
    }

    /** Whether the screen refreshes when it gets the focus back; a page that must not be disturbed (a playing video) turns it off. */
    public void setRefreshEnabled(boolean enabled) {
        m_refreshEnabled = enabled;
    }

    public void onWindowFocusRefresh(boolean hasFocus) {
        // Pending notifications are scheduled only when refresh is enabled, the screen refreshes
        // on focus, and the window has just gained focus.
        if (m_refreshEnabled && shouldRefreshOnFocus() && hasFocus) {
            schedulePendingNotification();
        }
    }

    public void applyWindowDecorStyle() {
        ViewHelper.applyConfigMenuMode(getWindow().getDecorView(), this instanceof ConfigMenuListener && ((ConfigMenuListener) this).isFullScreenMenu());
    }

    public boolean isFullScreenAllowed() {
        return true;
    }

    /** Whether the screen shows its toolbar header (headerEnabled). */
    public boolean isHeaderEnabled() {
        return headerEnabled;
    }

    /** The navigation menu is offered on the navigation's root screens only (a screen opened from another one goes back). */
    public boolean isNavMenuAvailable() {
        // The navigation menu needs the screen to support it, to be a root screen and to be a
        // navigation menu host.
        return supportsNavigationMenu() && isRootActivity() && NavMenuHandler.isNavMenuHost(this);
    }

    /** A screen that never offers the navigation menu says so. */
    public boolean supportsNavigationMenu() {
        return hasNavMenu();
    }

    public boolean hasNavMenu() {
        return showsNavigationMenu();
    }

    public boolean showsNavigationMenu() {
        return showNavigationMenu();
    }

    public boolean showNavigationMenu() {
        return !hideNavigationMenu();
    }

    public boolean hideNavigationMenu() {
        return false;
    }

    /** A screen that the navigation opens as one of its roots. */
    public boolean isNavigationRoot() {
        return isRootScreen();
    }

    /** The screen is one of the navigation's roots; an inner screen says no. */
    public boolean isRootScreen() {
        return true;
    }

    /** The screen takes its title from its manifest label; a screen that sets its own title says no. */
    public boolean usesDefaultTitle() {
        return true;
    }

    public boolean isRootActivity() {
        return isNavigationRoot();
    }

    /**
     * The toolbar's navigation button goes back to the screen that opened this one (an inner
     * screen) rather than opening the navigation menu.
     */
    public boolean hasNavigationBackButton() {
        return hasBackNavigation();
    }

    public boolean hasBackNavigation() {
        return hasBackAction();
    }

    /** The screen goes back on its toolbar's navigation button (an inner screen). */
    public boolean hasBackAction() {
        return showsBackNavigation();
    }

    public boolean showsBackNavigation() {
        return useBackNavigation();
    }

    public boolean useBackNavigation() {
        return !isNavigationRoot();
    }

    public void onEnterPip() {
    }

    public void onExitPip() {
    }

    public ViewGroup inflateLayout(int layoutId) {
        return (ViewGroup) getLayoutInflater().inflate(layoutId, null);
    }

    public View wrapContentView(View view) {
        // Without a controller, or when the drawer wrapper is not used, the view is returned
        // unwrapped.
        if (usesNavMenuWrapper() && controller != null) {
            return controller.wrapContentView(view, this);
        }

        return view;
    }

    public final void onPrivacyToggleClicked(View toggle) {
        togglePrivacyMode();
    }

    /** The toolbar has a feedback button. */
    public boolean isFeedbackAvailable() {
        return !getFeedbackViews().isEmpty();
    }

    @Override
    public boolean isNavigationVisible() {
        if (AppType.impact()) {
            return isFeedbackAvailable();
        }
        // In the impact app, visibility depends on the feedback button alone; otherwise it also
        // requires that no drawer is enabled and present in the window.
        boolean drawerVisible = ActivityDialogs.isDrawerEnabled(this) && ViewHelper.findDrawer(getWindow().getDecorView()) != null;
        return isFeedbackAvailable() && !drawerVisible;
    }

    public ILogger getLogger() {
        return logger;
    }

    /** Opens the feedback sheet for this screen. */
    public FeedbackHelper getFeedbackHelper() {
        return new FeedbackHelper(this);
    }

    /** On a large tablet a fragment's content shows within the screen's container frame. */
    public boolean supportsContainerFrame() {
        return true;
    }

    /** The screen offers the navigation menu (its button in the toolbar). */
    public boolean supportsNavMenu() {
        return isNavMenuAvailable();
    }

    public boolean supportsNavMenuButton() {
        return supportsNavMenu();
    }

    /** The screen's header is its own view rather than the app's toolbar. */
    public boolean usesCustomToolbar() {
        return false;
    }

    /** The stack of screens opened from this one (back comes back here). */
    public ScreenNavigation getNavigation() {
        return new ScreenNavigation(this);
    }

    /** Opens screens on top of an activity, which stays under them. */
    public static class ScreenNavigation {
        private final Activity m_activity;

        public ScreenNavigation(Activity activity) {
            m_activity = activity;
        }

        /** The screen of the intent goes on top of the stack. */
        public void push(android.content.Intent intent) {
            // Starts through this activity's startActivity, so the intent validation applies to a
            // BaseActivity.
            m_activity.startActivity(intent);
        }
    }

    /** The platform that hosts the screens' navigation (null before it is set up). */
    @Override
    public TwsPlatform getNavigationHost() {
        return TwsPlatform.getInstance();
    }

    /** The first toolbar of the header, or null. */
    public TwsToolbar getToolbar() {
        return toolbars.isEmpty() ? null : toolbars.get(0);
    }

    /** The session's state changed; screens refresh what depends on it. */
    public void onStateChanged() {
    }

    /** The bulletins changed: the header's icons show it. */
    public void handleBulletins(BulletinsMessageHandler bulletinsMessageHandler) {
        onBulletinsChanged(bulletinsMessageHandler);
    }

    public ActivityMode activityMode() {
        return ActivityMode.DEFAULT;
    }

    public boolean isDebounceEnabled() {
        return true;
    }

    public View.OnClickListener createSearchClickListener() {
        return this::onSearchClicked;
    }

    private void onSearchClicked(View view) {
        launchSearchScreen();
    }

    @Override
    public void onEventReceived(final InAppMessage message) {
        // Only messages of type "RATING_WIZARD" are handled; others are ignored here.
        if (StringUtils.stringsEqual(message.getType(), "RATING_WIZARD")) {
            RatingBottomSheet.showIfNeeded(getSupportFragmentManager(), message.getPayload());
        }
    }

    public boolean shouldUpdateSubscriptions() {
        return CollapseController.getInstance().handleCollapse(this);
    }

    public final void updateSubscriptions(boolean shouldStart) {
        // A collapse that passes through this screen on its way further down skips its next start.
        if (shouldStart && skipNextSubscribe) {
            skipNextSubscribe = false;
            return;
        }
        // The collapse controller decides whether this screen's subscriptions may change now.
        if (shouldUpdateSubscriptions()) {
            setSubscriptionsActive(shouldStart);
        }
    }

    /** The next start of the subscriptions is skipped (the stack collapses past this screen). */
    public void skipSubscribe() {
        skipNextSubscribe = true;
    }

    @Override
    public void onViewReady() {
    }

    /** The screen's state mask, which its fragments follow. */
    public FragmentStateMask getAccountPanel() {
        return lifecycleState;
    }

    /** The page is built into the app's root layout (with its header). */
    public boolean hasRootLayout() {
        return usesCustomHeader();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public View getHostView() {
        return null;
    }

    /** A bulletin shows only on the screen in front. */
    public boolean shouldShowMessage(BulletinMessage message) {
        // Only a resumed, non-finishing screen shows a bulletin dialog.
        return getLifecycleState().isResumed() && !isFinishing();
    }

    @Override
    public void showMessageIfAllowed(BulletinMessage message) {
        if (shouldShowMessage(message)) {
            BulletinMessages.showMessageDialog(this, message);
        }
    }

    @Override
    public void onMessage(BulletinMessage message) {
        BulletinMessages.showBulletin(this, message);
    }

    @Override
    public void onBulletinsChanged(BulletinsMessageHandler bulletinsMessageHandler) {
        updateIconsVisibility(this);
    }

    @Override
    public void onNotificationsChanged() {
        updateIconsVisibility(this);
    }

    @Override
    public void refreshHeaderIcons() {
        getHeaderController().refreshIcons();
    }

    public static void applyIconsVisibility(Activity activity) {
        // A non-BaseActivity gets a list holding at most the one toolbar found by its view id.
        BaseActivity base = activity instanceof BaseActivity ? (BaseActivity) activity : null;
        List<TwsToolbar> toolbars = base != null ? base.getToolbars() : null;

        if (toolbars == null) {
            toolbars = new ArrayList<>();
            TwsToolbar twsToolbar = (TwsToolbar) activity.findViewById(2131432051);
            if (twsToolbar != null) {
                toolbars.add(twsToolbar);
            }
        }

        boolean contentVisible = checkActivityFlag(activity);

        // With no toolbars, a BaseActivity's notification and extra icon views are updated
        // instead; any other activity only logs a warning.
        if (toolbars.isEmpty()) {
            if (base != null) {
                for (View view : base.getNotificationViews()) {
                    AppUiUtil.setVisible(view, showsNotificationIcon(activity));
                    ((TwsNotificationButton) view).updateBadge();
                }
                for (View view : base.getExtraIconViews()) {
                    AppUiUtil.setVisible(view, contentVisible);
                }
            } else {
                Logger.warnMessage("Unable update IconsVisibility - no twsToolbar for " + activity);
            }
        }

        for (TwsToolbar twsToolbar : toolbars) {
            // Each toolbar's notification button follows the feature and screen check and
            // refreshes its badge; its feedback button follows the navigation visibility.
            View notificationView = twsToolbar.getNotificationView();
            if (notificationView != null) {
                AppUiUtil.setVisible(notificationView, showsNotificationIcon(activity));
                ((TwsNotificationButton) notificationView).updateBadge();
            }
            View feedbackView = twsToolbar.getFeedbackView();
            if (feedbackView != null) {
                AppUiUtil.setVisible(feedbackView, contentVisible);
            }
        }

        // The header icons are refreshed only for a BaseActivity with visible navigation.
        if (contentVisible && base != null) {
            base.refreshHeaderIcons();
        }

        refreshNavMenuState(activity);
        refreshToolbars(activity);
    }

    public static Dialog findFragmentDialog(List<Fragment> fragments, int id, Bundle args, Activity activity) {
        // Only bottom-sheet fragments that also implement ActivityCallbacks are asked, in fragment
        // order, and the first non-null dialog is returned; an empty list gives null.
        if (!Logger.isEmpty(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof TwsBottomSheetDialogFragment && fragment instanceof ActivityCallbacks) {
                    Dialog dialog = ((ActivityCallbacks) fragment).createDialog(id, args, activity);
                    if (dialog != null) {
                        return dialog;
                    }
                }
            }
        }
        return null;
    }

    public static void dispatchSnackbarAction(Pair<String, BiConsumer<Snackbar, View>> action, Snackbar snackbar, View view) {
        action.second.accept(snackbar, view);
    }

    public void dismissConfigDialog() {
        removeDialog(82);
    }

    @Override
    public void setPrivacyMode(boolean isPrivacyModeOn) {
        privacyMode = isPrivacyModeOn;
    }

    public void registerReceiverCompat(BroadcastReceiver receiver, IntentFilter filter, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 13, receivers must be registered as exported or not exported; older
            // versions ignore the flag.
            registerReceiver(receiver, filter, exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void updatePrivacyToggles(boolean isGearMenuToggles) {
        // Only the toolbar toggles are set up again here, not the separately registered ones.
        for (CheckableImageView toggle : getPrivacyToggles()) {
            setupPrivacyToggle(isGearMenuToggles, toggle);
        }
    }

    public void updatePrivacyTogglesOnResume() {
        updatePrivacyToggles(true);
    }

    public void showDebugToast(String text) {
        String fullText = DebugToast.format(text);

        if (DebugToast.enabled) {
            Toast.makeText(this, fullText, Toast.LENGTH_SHORT).show();
        }
    }

    public void removeAllFragments() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        // All added fragments are removed in one transaction; like any commit, it must run before
        // the state is saved, since commit throws after that point.
        if (fragments != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    Logger.info(" removing fragment: " + fragment);
                    transaction.remove(fragment);
                }
            }
            transaction.commit();
        }
    }

    public Drawable getBackgroundDrawable(int resId) {
        return createBackgroundDrawable(resId, false);
    }

    public Drawable createBackgroundDrawable(int resId, boolean withFilter) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The bitmap is decoded for the display's size and cropped to the screen's width-to-height
        // ratio; the original is recycled only when cropping produced a new bitmap.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Bitmap original = BaseUIUtil.decodeBitmap(getResources(), resId, metrics.widthPixels, metrics.heightPixels);
        Bitmap scaled = BaseUIUtil.cropToAspectRatio(original, ((double) metrics.widthPixels) / metrics.heightPixels);

        if (original != scaled) {
            original.recycle();
        }

        Drawable d = new BitmapDrawable(getResources(), scaled);

        // The overlay color filter applies only when asked for and on a light theme.
        if (withFilter && !ThemeUtil.isDarkTheme(this)) {
            d.setColorFilter(ResourceStrings.getColor(2131100141), PorterDuff.Mode.SRC_OVER);
        }
        // The drawable also becomes the window background, besides being returned.
        getWindow().setBackgroundDrawable(d);

        return d;
    }

    @Override
    public void finalize() throws Throwable {
        // Lowers this component's instance count when the instance is collected, matching the
        // increment in onCreate.
        trackInstanceCount(false);
        super.finalize();
    }

    /** A screen that closes itself because its content moved elsewhere (an external browser) lets go of its page first. */
    public void beforeFinish() {
        // Marks the mask as finishing without calling finish, so code that checks the mask already
        // treats the screen as closing.
        lifecycleState.markFinishing();
    }

    @Override
    public void finish() {
        logLifecycle("finish()");
        // The mask is marked finishing before super.finish, so hasPendingState is true from this
        // point on.
        lifecycleState.markFinishing();
        super.finish();
    }

    public final boolean validateIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // A counter is added only when the intent does not carry one, so a restarted intent keeps
        // its counter and thus its subscription key.
        if (extras == null || extras.get("atws.intent.counter") == null) {
            intent.putExtra("atws.intent.counter", IntentCounterSource.nextIntentCounter());
        }
        BaseFyiListLogic.propagateExtras(this, intent);
        // An intent that no app can handle is reported as a non-fatal exception, and false is
        // returned so the start is skipped.
        if (BaseUIUtil.canHandleIntent(intent)) {
            return true;
        }
        Analytics.report(Analytics.Event.EXCEPTION, new IllegalArgumentException("Non-fatal can not open intent"),
                intent.toString());
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        if (validateIntent(intent)) {
            super.startActivity(intent);
        }
    }

    public void setContentViewDrawer(View view) {
        // The drawer wrapper is applied here, so each setContentView variant ends up wrapped the
        // same way.
        super.setContentView(wrapContentView(view));
    }

    @Override
    public void setTheme(int resId) {
        // Overrides are cleared because they belong to the previous theme; the light or dark
        // overlay style is applied unless the user has a theme overlay.
        overrides.clear();
        super.setTheme(resId);
        ThemeUtil.applyTheme(getTheme());
        if (!PersistentSettings.instance.hasThemeOverlay()) {
            getTheme().applyStyle(ThemeUtil.isDarkTheme(this) ? 2132149224 : 2132149225, true);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // A null title updates only the platform title; otherwise every toolbar gets the same
        // text.
        if (title != null) {
            for (TwsToolbar toolbar : toolbars) {
                if (toolbar != null) {
                    toolbar.setTitleText(title.toString());
                }
            }
        }
    }

    /** The screen's subscription: the one registered under its key, else its default one. */
    @Override
    public BaseSubscription getSubscription() {
        BaseSubscription subscription = getSubscription2();
        // The registered subscription wins; without one, the default subscription (EMPTY in this
        // class) is returned.
        return subscription != null ? subscription : defaultSubscription();
    }

    @Override
    public void onDataRefresh() {
        refreshSubscription();
    }

    @Override
    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showNotice(BulletinMessage message) {
        showMessageIfAllowed(message);
    }

    /** A snackbar with the message and its details; a task comes as its action (vId: the caption's string). */
    @Override
    public void showMessageWithAction(String message, String details, Pair bulletins, Runnable task, int vId) {
        // With a task, the action's caption is the string vId, or the platform's "OK" when vId is
        // 0; without a task, no action is shown.
        Pair<String, BiConsumer<Snackbar, View>> action = task == null ? null
                : Pair.create(vId != 0 ? getString(vId) : getString(android.R.string.ok), (snackbar, view) -> task.run());
        showSnackbar(message, details, action, null, Snackbar.LENGTH_LONG);
    }

    @Override
    public void showSnackbar(String title, String message, Pair<String, BiConsumer<Snackbar, View>> action, final Runnable onDismissAction, int duration) {
        final ViewGroup view = getContentContainer();
        if (view != null) {
            // The message goes on a second line only when it is not empty; the span then shrinks
            // everything after the title, newline included, to 90%.
            SpannableString span = new SpannableString(title + (StringUtils.isNotEmpty(message) ? "\n" + message : ""));
            span.setSpan(new RelativeSizeSpan(0.9f), title.length(), span.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            Snackbar snackbar = Snackbar.make(view, span, duration);

            if (action != null) {
                // The action handler gets the snackbar itself, so an action can dismiss or change
                // it.
                snackbar.setAction(action.first, v -> dispatchSnackbarAction(action, snackbar, v));
            }

            if (onDismissAction != null) {
                // The dismiss callback runs for every way the snackbar closes, the action click
                // included.
                snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        onDismissAction.run();
                    }
                });
            }

            snackbar.show();
        }
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isDemoMode() {
        PersistentSettings settings = PersistentSettings.instance;
        // A missing settings instance counts as not demo.
        return settings != null && settings.isDemoMode();
    }

    @Override
    public PageState getPageState() {
        // Without a controller, an empty page state is returned rather than null.
        return controller != null ? controller.getPageState() : PageState.empty();
    }

    @Override
    public void refreshHotKeys() {
        if (!BaseUIUtil.hotKeyManagerUnavailable) {
            try {
                HotKeyManager.refresh(this);
            } catch (Exception e) {
                BaseUIUtil.hotKeyManagerUnavailable = true;
                Logger.error("PrivateHotKeyManager access error: " + e, e);
            }
        }
    }

    @Override
    public void handleStartupIntent() {
        // Deep links are handled only when the counter handler does not block startup.
        if (!isStartupBlocked()) {
            DeepLinkHandler.INSTANCE.handle(this, getIntent());
        }
    }

    @Override
    public boolean isCollapsing() {
        return CollapseController.getInstance().isCollapsePending();
    }

    @Override
    public FragmentStateMask getLifecycleState() {
        return lifecycleState;
    }

    public FragmentStateMask getStates() {
        return lifecycleState;
    }

    public FragmentStateMask getFragmentStateMask() {
        return lifecycleState;
    }

    /** The view that snackbars of this screen are shown on (the one showSnackbar uses). */
    public View getSnackbarAnchorView() {
        return getContentContainer();
    }

    public ILogger getLog() {
        return logger;
    }

    public TwsToolbar getPrimaryToolbar() {
        return toolbars.isEmpty() ? null : toolbars.get(0);
    }

    /** The primary toolbar's navigation icon (back, menu, none). */
    public void setNavigationIcon(TwsToolbar.NavDefaultDrawable type) {
        TwsToolbar toolbar = getPrimaryToolbar();
        if (toolbar != null) {
            toolbar.setNavigationType(type);
        }
    }

    /** Shows or hides (a View visibility) the header's logo, when the header has one. */
    public void setLogoVisibility(int visibility) {
        android.view.View logo = findViewById(atws.app.R.id.logo);
        if (logo != null) {
            logo.setVisibility(visibility);
        }
    }

    public void showImpactDialogIfNeeded2() {
    }

    public void prepareConfigMenu() {
    }

    public boolean shouldProceedByFlavor() {
        return true;
    }

    public void handleActivityResult(CollapseResult result) {
        // Replays the collapse result through the public onActivityResult, so the re-entry guard
        // and the built-in cases apply to it as well.
        onActivityResult(result.getRequestCode(), result.getResultCode(), result.getIntent());
    }

    public void handleVideoTaskExtra() {
        // The video task callback runs only for intents flagged as started from the video task.
        if (getIntent().getBooleanExtra("atws.activity.video.extra_started_from_video_task", false)) {
            ValueUtils.onVideoTaskStarted();
        }
    }
}
