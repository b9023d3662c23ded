package atws.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import java.util.Collections;
import java.util.List;

import app.attrs.SubscriptionManager;
import app.attrs.TwsPlatform;
import atws.activity.scanners.ScannerActivity;
import app.navigation.AccountIntentFactory;
import app.navigation.ActivityDialogs;
import app.navigation.AlertIntentFactory;
import app.navigation.AppServices;
import app.navigation.AppState;
import app.navigation.BottomSheetFactory;
import app.navigation.BundleIntentFactory;
import app.navigation.ComboIntentFactory;
import app.navigation.FragmentHelper;
import app.navigation.HomeIntentFactory;
import app.navigation.IntentBroker;
import app.navigation.LinkIntentFactory;
import app.navigation.MarketIntentFactory;
import app.navigation.NavigationHelper;
import app.navigation.Navigator;
import app.navigation.NewsIntentFactory;
import app.navigation.NotificationHelper;
import app.navigation.OptionsIntentFactory;
import app.navigation.OptionsPageFactory;
import app.navigation.PageIntentFactory;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import app.navigation.PlatformServices;
import app.navigation.PortfolioIntentFactory;
import app.navigation.QuoteIntentFactory;
import app.navigation.RecordDialogs;
import app.navigation.SearchIntentFactory;
import app.navigation.SettingsDialogs;
import app.navigation.SettingsIntentFactory;
import app.navigation.SimpleIntentFactory;
import app.navigation.SubscriptionHost;
import app.navigation.TradeIntentFactory;
import app.navigation.WebAppIntentFactory;
import app.navigation.WebIntentFactory;
import app.contract.SecurityType;

import atws.activity.base.Dismissible;
import atws.activity.base.MessageHost;
import atws.activity.login.LoginActivity;
import atws.activity.melneno.restapiwebapp.taxlot.TaxOptimizerWebAppActivity;
import atws.activity.orders.orderconditions.OrderConditionsFragmentParams;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.combo.ComboSelector;
import atws.shared.options.OptionsUtils;
import atws.shared.selectcontract.RedirectTarget;
import atws.shared.util.IntentUtils;
import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.activity.fyi.NotificationActivity;
import atws.impact.fyi.ImpactNotificationActivity;
import atws.impact.login.HsbcLoginActivity;
import atws.impact.login.ImpactLoginActivity;
import atws.shared.fyi.FyiProcessor;
import atws.shared.fyi.NotificationMode;
import control.AppType;
import atws.shared.persistent.AppSettingsStore;
import atws.shared.persistent.SharedPersistentStorage;

import chart.ChartSettings;

import common.MarketSource;
import contract.ContractSelectCallback;
import factories.ComboFactory;
import factories.WebAppFactory;

import com.ibpush.service.PushListener;
import com.ibpush.service.PushService;

import control.ControlRegistry;

import marketdata.MarketDataHelper;

import session.LoginSession;

import storage.StoredObject;

/**
 * The program's services (ServiceLocator.setServices, at the application's start): the platform,
 * the screens of the start and the login (TwsPageIntentFactory), the client's state, the screen in
 * front. The factories of the feature screens (alerts, options, portfolio, orders, web apps ...)
 * are wired here by the parts of the program that bring those screens; until then they are null.
 */
public class TwsAppServices implements AppServices {

    private final TwsApp m_app;
    private final PageIntentFactory m_pages = new TwsPageIntentFactory();
    private final PlatformServices m_platformServices = new TwsPlatformServices();
    private final IntentBroker m_intentBroker = new TwsIntentBroker();
    private final WebAppIntentFactory m_webApps = new TwsWebAppIntentFactory();
    private final AlertIntentFactory m_alerts = new TwsAlertIntentFactory();
    private final FyiProcessor m_fyiProcessor = new TwsFyiProcessor();
    private final SubscriptionHost m_subscriptionHost = new TwsSubscriptionHost();
    private final OptionsPageFactory m_optionsPages = new TwsOptionsPageFactory();
    private volatile String m_pendingPage;

    /** The trading screen is the page factory's trade page, opened with the given intent flags. */
    private final TradeIntentFactory m_trades = new TradeIntentFactory() {
        @Override
        public Intent createTradeIntent(Context ctx, int flags) {
            return new Intent(ctx, m_pages.getTradePageClass()).addFlags(flags);
        }

        @Override
        public Intent createTradeIntentFor(Context ctx, int i, String param, boolean flag) {
            return null; // no screen of its own in this program
        }
    };

    /**
     * The tax optimizer of a contract (for the current account), or the stock search that opens it for the
     * chosen contract, as the trade launchpad's tax optimizer tool does.
     */
    private final OptionsIntentFactory m_options = new OptionsIntentFactory() {
        @Override
        public Intent createOptionsIntent(Context ctx, int intentCode, String param, String param2, String param3, String param4) {
            return null; // no screen asks for one
        }

        @Override
        public Intent createComboIntent(Context ctx, OptionsUtils.ComboWebAppStartupMode mode) {
            String[] types = {SecurityType.STOCK.toString(), SecurityType.OPTION.toString(), SecurityType.BOND.toString()};
            return IntentUtils.searchIntent(ctx, types, SecurityType.joinTypeCodes(SecurityType.getStockTypes()), RedirectTarget.TAX_OPTIMIZER, mode);
        }

        @Override
        public Intent createTaxOptimizerIntent(Context ctx, int conid, String symbol, String description, String currency, String exchange) {
            return TaxOptimizerWebAppActivity.createIntent(ctx, conid, null, symbol, currency, exchange);
        }
    };

    /** The account screen and the login screen; logout and profile have no screen of their own in this program. */
    private final AccountIntentFactory m_accounts = new AccountIntentFactory() {
        @Override
        public Intent createAccountIntent(Context ctx) {
            return new Intent(ctx, atws.activity.account.AccountActivity.class);
        }

        @Override
        public Intent createLoginIntent(Context ctx) {
            return new Intent(ctx, loginActivityClass());
        }

        @Override
        public Intent createLogoutIntent(Context ctx) {
            return null;
        }

        @Override
        public Intent createProfileIntent(Context ctx) {
            return null;
        }

        @Override
        public Intent getImpLensSettingStartIntent(Context ctx) {
            return new Intent(ctx, atws.impact.lens.ImpactLensSettingsWebAppActivity.class);
        }
    };

    public TwsAppServices(TwsApp app) {
        m_app = app;
    }

    /** The platform's part of the services: the application, its receivers and the (absent) push service. */
    private class TwsPlatformServices implements PlatformServices {
        private PushListener m_pushListener;

        @Override
        public Application getApplication() {
            return m_app;
        }

        @Override
        public void setPushListener(PushListener listener) {
            m_pushListener = listener;
        }

        @Override
        public PushService getPushService() {
            return null;
        }

        @Override
        public boolean isPushEnabled() {
            return false;
        }

        @Override
        public BaseTwsPlatform getPlatform() {
            return TwsPlatform.getInstance();
        }

        @Override
        public void registerReceiver(BroadcastReceiver receiver, IntentFilter intentFilter, boolean exported) {
            m_app.registerAppReceiver(receiver, intentFilter, exported);
        }
    }

    /** Versions of installed applications, from the package manager. */
    private static class TwsIntentBroker implements IntentBroker {
        @Override
        public int getAppVersionCode(String packageName, Context ctx) {
            try {
                PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, 0);
                return (int) info.getLongVersionCode();
            } catch (PackageManager.NameNotFoundException e) {
                return -1;
            }
        }

        /** The installed Android is one that this application was built for. */
        @Override
        public boolean isVersionSupported(Context applicationContext) {
            return android.os.Build.VERSION.SDK_INT >= applicationContext.getApplicationInfo().minSdkVersion;
        }

        @Override
        public boolean shouldMaskLiveQuotes(Context context) {
            return false;
        }

        @Override
        public int getValueColor(String value, Context context) {
            return atws.shared.util.BaseUIUtil.getValueColor(value, context);
        }

        @Override
        public int resolveColor(String value, int fieldId) {
            return getValueColor(value, null);
        }
    }

    @Override
    public void shutdown() {
        TwsPlatform platform = TwsPlatform.getInstance();
        if (platform != null) {
            platform.shutdown(true);
        }
    }

    @Override
    public Class<?> rootFragmentClass() {
        return WatchlistSelectorFragment.class;
    }

    @Override
    public Class<?> getOptionExerciseListActivity() {
        return AppType.impact() ? atws.impact.options.ImpactOptionExpirationActivity.class : atws.activity.exercise.OptionExerciseListActivity.class;
    }

    @Override
    public Class<?> getTransactionHistoryFragment() {
        return atws.activity.liveorders.TransactionHistoryFragment.class;
    }

    @Override
    public Class<?> loginActivityClass() {
        return AppType.hsbc() ? HsbcLoginActivity.class : AppType.impact() ? ImpactLoginActivity.class : LoginActivity.class;
    }

    @Override
    public Class<?> scannerActivityClass() {
        return ScannerActivity.class;
    }

    @Override
    public StoredObject storeObject(Object v) {
        return new StoredObject(v);
    }

    @Override
    public Class getPlatformClass() {
        return TwsPlatform.class;
    }

    @Override
    public PlatformServices getPlatformServices() {
        return m_platformServices;
    }

    @Override
    public void initPlatform(BaseTwsPlatform.PlatformContext platformContext) {
        TwsPlatform.init(platformContext);
    }

    @Override
    public void showErrorMessage(Activity activity, String message) {
        if (activity instanceof MessageHost) {
            ((MessageHost) activity).showError(message);
        } else if (activity != null) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public Dismissible getActivityHelper(Activity activity) {
        return activity instanceof Dismissible ? (Dismissible) activity : null;
    }

    @Override
    public Activity getTopActivity() {
        return ActivityDialogs.getCurrentActivity();
    }

    @Override
    public void finishActivity(Activity activity) {
        activity.finish();
    }

    @Override
    public IntentBroker getIntentBroker() {
        return m_intentBroker;
    }

    /** Named fragments are shown by the part of the program that brings them (navigation). */
    @Override
    public void showFragment(FragmentManager fm, Activity activity, String tag) {
        // no named fragments in this build yet
    }

    @Override
    public boolean isAutoLoginEnabled() {
        return !BaseClient.getInstance().isReadOnly();
    }

    @Override
    public List getWatchlistItems() {
        SharedPersistentStorage storage = SharedPersistentStorage.instance();
        return storage != null ? storage.getItems() : Collections.emptyList();
    }

    /** The page that a link asked for, opened once the main screen is up. */
    @Override
    public void setPendingPage(String pageAndParams) {
        m_pendingPage = pageAndParams;
    }

    @Override
    public void requestPermissions(Context context, ActivityResultLauncher launcher, String[] required) {
        launcher.launch(required);
    }

    @Override
    public PageIntentFactory getPageIntentFactory() {
        return m_pages;
    }

    @Override
    public AppState getAppState() {
        return BaseClient.getInstance();
    }

    @Override
    public AppSettingsStore getPersistentStore() {
        return SharedPersistentStorage.instance();
    }

    @Override
    public boolean isOfflineMode() {
        return ControlRegistry.getInstance().isOfflineMode();
    }

    /** Logs in as that user with the session's stored tokens (the login screen's auto login). */
    @Override
    public void setAccountUser(LoginSession user) {
        BaseClient.getInstance().loginWithSession(user);
    }

    @Override
    public Navigator getNavigator() {
        return null;
    }

    @Override
    public NavigationHelper getNavigationHelper() {
        return null;
    }

    @Override
    public BundleIntentFactory getBundleIntents() {
        return null;
    }

    /** Order conditions open from the orders part of the program. */
    @Override
    public void openOrderConditions(Context context, ActivityResultLauncher launcher, OrderConditionsFragmentParams params) {
        atws.activity.orders.orderconditions.OrderConditionsActivity.Companion.start((Activity) context, launcher, params, false);
    }

    @Override
    public HomeIntentFactory getHomeIntentFactory() {
        // home is the main screen (the program has no home page of its own)
        return m_pages::createMainIntent;
    }

    @Override
    public OptionsIntentFactory getOptionsIntentFactory() {
        return m_options;
    }

    @Override
    public SimpleIntentFactory getSimpleIntentFactory() {
        return null;
    }

    @Override
    public TradeIntentFactory getTradeIntentFactory() {
        return m_trades;
    }

    @Override
    public AlertIntentFactory getAlertIntentFactory() {
        return m_alerts;
    }

    @Override
    public WebAppIntentFactory getWebAppIntentFactory() {
        return m_webApps;
    }

    @Override
    public SettingsIntentFactory getSettingsIntentFactory() {
        return ctx -> new Intent(ctx, m_pages.getSettingsPageClass());
    }

    @Override
    public FragmentHelper getFragmentHelper() {
        return null;
    }

    @Override
    public SettingsDialogs getSettingsDialogs() {
        return null;
    }

    @Override
    public AccountIntentFactory getAccountIntentFactory() {
        return m_accounts;
    }

    @Override
    public NewsIntentFactory getNewsIntentFactory() {
        return null;
    }

    @Override
    public MarketIntentFactory getMarketIntentFactory() {
        return null;
    }

    @Override
    public LinkIntentFactory getLinkIntentFactory() {
        return null;
    }

    @Override
    public ComboIntentFactory getComboIntentFactory() {
        return null;
    }

    @Override
    public QuoteIntentFactory getQuoteIntentFactory() {
        return null;
    }

    @Override
    public SearchIntentFactory getSearchIntentFactory() {
        return null;
    }

    @Override
    public PortfolioIntentFactory getPortfolioIntentFactory() {
        return null;
    }

    @Override
    public WebIntentFactory getWebIntentFactory() {
        return null;
    }

    @Override
    public OptionsPageFactory getOptionsPageFactory() {
        return m_optionsPages;
    }

    @Override
    public BottomSheetFactory getBottomSheetFactory() {
        return null;
    }

    @Override
    public RecordDialogs getRecordDialogs() {
        return null;
    }

    @Override
    public NotificationHelper getNotificationHelper() {
        // The message shows on the screen that asked, briefly.
        return (activity, message) -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public ChartSettings getChartSettings() {
        return ChartSettings.getInstance();
    }

    @Override
    public MarketDataHelper getMarketDataHelper() {
        return null;
    }

    @Override
    public FyiProcessor getFyiProcessor() {
        return m_fyiProcessor;
    }

    /** Opens the notifications screen (the app's own or the impact one) on the page asked for. */
    private static class TwsFyiProcessor implements FyiProcessor {
        private static void open(Activity activity, NotificationMode mode, Intent intent) {
            intent.setClass(activity, AppType.impact() ? ImpactNotificationActivity.class : NotificationActivity.class);
            intent.putExtra("atws.fyi.notification_mode", mode.codeName());
            activity.startActivity(intent);
        }

        @Override
        public void openBulletin(Activity activity, int bulletinId) {
            Intent intent = new Intent();
            if (bulletinId >= 0) {
                intent.putExtra("atws.act.order.orderId", bulletinId);
            }
            open(activity, NotificationMode.BULLETIN, intent);
        }

        @Override
        public void openFyi(Activity activity, boolean fromHeader) {
            open(activity, NotificationMode.FYI, new Intent());
        }

        @Override
        public void openTwsPush(Activity activity, boolean fromHeader) {
            open(activity, NotificationMode.TWS_PUSH, new Intent());
        }
    }

    @Override
    public SubscriptionHost getSubscriptionHost() {
        return m_subscriptionHost;
    }

    /** The screens' subscriptions are kept by SubscriptionManager; a screen opened with a counter finds its callback by it. */
    private static class TwsSubscriptionHost implements SubscriptionHost {
        @Override
        public MarketSource getMarketSource() {
            return null;
        }

        @Override
        public void refreshSubscriptions() {
            SubscriptionManager.activeSubscriptions().forEach(BaseSubscription::refresh);
        }

        @Override
        public void removeSubscription(BaseSubscription s) {
            SubscriptionManager.removeSubscription(s);
        }

        @Override
        public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
            return null;
        }

        @Override
        public WebAppFactory getWebAppIntentFactory() {
            return null;
        }

        @Override
        public ComboFactory getComboIntentFactory() {
            return null;
        }

        @Override
        public void clearSubscriptions() {
            SubscriptionManager.unsubscribeAll(null);
        }

        @Override
        public ContractSelectCallback getOrderSubscription(int id) {
            return (ContractSelectCallback) SubscriptionManager.activeSubscriptions()
                    .filter(s -> s instanceof ContractSelectCallback && s.getKey().getId() == id).findFirst().orElse(null);
        }

        @Override
        public boolean isSubscribed() {
            return SubscriptionManager.activeSubscriptions().anyMatch(BaseSubscription::isSubscribed);
        }

        @Override
        public ComboSelector getComboSelector() {
            return null;
        }

        @Override
        public void addSubscription(BaseSubscription s) {
            SubscriptionManager.addSubscription(s);
        }
    }
}
