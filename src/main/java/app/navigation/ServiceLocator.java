/*
 * Holds one AppServices in a static field and exposes its parts through static methods, so code
 * that has no reference to it can reach factories, helpers and state. setServices must run before
 * any forwarder is used, because each forwarder dereferences the field and throws
 * NullPointerException while it is null. isInitialized and isAppStateReady test for null.
 * instance, getInstance and engine return the field as it is, null included. Six of the getters
 * hand back the same PageIntentFactory.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import atws.activity.base.Dismissible;
import atws.activity.orders.orderconditions.OrderConditionsFragmentParams;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.fyi.FyiProcessor;
import atws.shared.persistent.AppSettingsStore;

import chart.ChartSettings;
import marketdata.MarketDataHelper;
import session.LoginSession;
import storage.StoredObject;

import java.util.List;

/**
 * Lightweight service locator for the app services.
 */
public abstract class ServiceLocator {

  /**
   * Null until setServices runs; since it is public, it can also be written directly, and every
   * forwarder uses whatever it holds.
   */
  public static AppServices services;

  /**
   * True once a non-null value is set; check it before calling forwarders when start-up order is
   * uncertain.
   */
  public static boolean isInitialized() {
    return services != null;
  }

  /**
   * Replaces any earlier services; setting null makes isInitialized false again and makes every
   * forwarder throw.
   */
  public static void setServices(AppServices s) {
    services = s;
  }

  /** A web service of the session by its name (ws.services.ServiceRegistry). */
  public static Object getService(String name) {
    // Does not touch services, so it works before setServices; the lookup is ServiceRegistry's
    // own.
    return ws.services.ServiceRegistry.get(name);
  }

  /** The impact flavour's parts that the shared screens use. */
  public static ImpactServices impact() {
    // Returns the ImpactServices singleton, whatever services are installed.
    return ImpactServices.INSTANCE;
  }

  /** The installed services themselves, for the members that have no static forwarder. */
  public static AppServices instance() {
    // Unlike the forwarders, this returns null rather than throwing before setServices.
    return services;
  }

  /**
   * The same field that instance() returns.
   */
  public static AppServices getInstance() {
    return services;
  }

  /** The services that run the app's actions (the contract details' option exercise). */
  public static AppServices engine() {
    return services;
  }

  public static HomeIntentFactory getHomeIntentFactory() {
    return services.getHomeIntentFactory();
  }

  public static RecordDialogs getRecordDialogs() {
    return services.getRecordDialogs();
  }

  public static TradeIntentFactory getTradeIntentFactory() {
    return services.getTradeIntentFactory();
  }

  public static LinkIntentFactory getLinkIntentFactory() {
    return services.getLinkIntentFactory();
  }

  /**
   * The page-and-params string passes through unchanged; the services decide its format.
   */
  public static void setPendingPage(String pageAndParams) {
    services.setPendingPage(pageAndParams);
  }

  public static void requestPermissions(Context context, ActivityResultLauncher launcher, String[] required) {
    services.requestPermissions(context, launcher, required);
  }

  public static void showFragment(FragmentManager fm, Activity activity, String tag) {
    services.showFragment(fm, activity, tag);
  }

  public static BottomSheetFactory getBottomSheetFactory() {
    return services.getBottomSheetFactory();
  }

  public static SettingsDialogs getSettingsDialogs() {
    return services.getSettingsDialogs();
  }

  public static Activity getTopActivity() {
    return services.getTopActivity();
  }

  public static SubscriptionHost getSubscriptionHost() {
    return services.getSubscriptionHost();
  }

  public static WebAppIntentFactory getWebAppIntentFactory() {
    return services.getWebAppIntentFactory();
  }

  public static ComboIntentFactory getComboIntentFactory() {
    return services.getComboIntentFactory();
  }

  public static boolean isOfflineMode() {
    return services.isOfflineMode();
  }

  public static void showErrorMessage(Activity activity, String message) {
    services.showErrorMessage(activity, message);
  }

  public static NavigationHelper getNavigationHelper() {
    return services.getNavigationHelper();
  }

  public static void finishActivity(Activity activity) {
    services.finishActivity(activity);
  }

  public static NotificationHelper getNotificationHelper() {
    return services.getNotificationHelper();
  }

  public static boolean isAutoLoginEnabled() {
    return services.isAutoLoginEnabled();
  }

  public static MarketDataHelper getMarketDataHelper() {
    return services.getMarketDataHelper();
  }

  public static SettingsIntentFactory getSettingsIntentFactory() {
    return services.getSettingsIntentFactory();
  }

  public static SimpleIntentFactory getSimpleIntentFactory() {
    return services.getSimpleIntentFactory();
  }

  public static BundleIntentFactory getBundleIntents() {
    return services.getBundleIntents();
  }

  public static void openOrderConditions(Context context, ActivityResultLauncher launcher, OrderConditionsFragmentParams params) {
    services.openOrderConditions(context, launcher, params);
  }

  public static FyiProcessor getFyiProcessor() {
    return services.getFyiProcessor();
  }

  public static AccountIntentFactory getAccountIntentFactory() {
    return services.getAccountIntentFactory();
  }

  public static void shutdown() {
    // Forwards to the services; the field itself stays set afterwards.
    services.shutdown();
  }

  public static NewsIntentFactory getNewsIntentFactory() {
    return services.getNewsIntentFactory();
  }

  public static void initPlatform(BaseTwsPlatform.PlatformContext platformContext) {
    services.initPlatform(platformContext);
  }

  public static Navigator getNavigator() {
    return services.getNavigator();
  }

  public static AlertIntentFactory getAlertIntentFactory() {
    return services.getAlertIntentFactory();
  }

  public static void setAccountUser(LoginSession user) {
    // Hands the login session to the services as given.
    services.setAccountUser(user);
  }

  public static ChartSettings getChartSettings() {
    return services.getChartSettings();
  }

  public static AppSettingsStore getPersistentStore() {
    return services.getPersistentStore();
  }

  /** The app state can be read: the services are set and hold one. */
  public static boolean isAppStateReady() {
    // Checks services for null first, so before setup it returns false instead of throwing;
    // services whose getAppState returns null also give false.
    return services != null && services.getAppState() != null;
  }

  public static AppState getAppState() {
    // Throws NullPointerException before setServices; call isAppStateReady first where that can
    // happen.
    return services.getAppState();
  }

  public static OptionsPageFactory getOptionsPageFactory() {
    return services.getOptionsPageFactory();
  }

  public static PortfolioIntentFactory getPortfolioIntentFactory() {
    return services.getPortfolioIntentFactory();
  }

  public static PlatformServices getPlatformServices() {
    return services.getPlatformServices();
  }

  public static Class getPlatformClass() {
    return services.getPlatformClass();
  }

  public static StoredObject storeObject(Object obj) {
    // Gives the object to the services for storage and returns their StoredObject handle.
    return services.storeObject(obj);
  }

  public static IntentBroker getIntentBroker() {
    return services.getIntentBroker();
  }

  public static Dismissible getActivityHelper(Activity activity) {
    return services.getActivityHelper(activity);
  }

  public static WebIntentFactory getWebIntentFactory() {
    return services.getWebIntentFactory();
  }

  public static FragmentHelper getFragmentHelper() {
    return services.getFragmentHelper();
  }

  public static OptionsIntentFactory getOptionsIntentFactory() {
    return services.getOptionsIntentFactory();
  }

  public static MarketIntentFactory getMarketIntentFactory() {
    return services.getMarketIntentFactory();
  }

  public static PageIntentFactory getPageIntentFactory() {
    return services.getPageIntentFactory();
  }

  /** The activity classes of the screens (the page intent factory). */
  public static PageIntentFactory activities() {
    // getPageIntentFactory, activities, navigation, getActivityFactory, getActivityProvider and
    // fragmentClasses all return this same factory.
    return services.getPageIntentFactory();
  }

  /** The screens that a list opens (the page intent factory names them). */
  public static PageIntentFactory navigation() {
    return activities();
  }

  public static PageIntentFactory getActivityFactory() {
    return activities();
  }

  public static PageIntentFactory getActivityProvider() {
    return activities();
  }

  /** The pages the main screen shows as its fragments (the page intent factory names them too). */
  public static PageIntentFactory fragmentClasses() {
    return activities();
  }

  /** Makes the intent of one page from the Context alone. */
  public interface PageIntents {
    /**
     * Has a single abstract method, so a lambda can implement it.
     */
    Intent create(Context ctx);
  }

  /** The impact dashboard's intents (the page intent factory names its page class). */
  public static PageIntents dashboardIntents() {
    // The page class is looked up when create runs, not when the lambda is made, so services must
    // be set by then, and a later setServices changes the class used.
    return ctx -> new Intent(ctx, services.getPageIntentFactory().getImpactDashboardPageClass());
  }

  /** The contract details screen that opens by default. */
  public static Class defaultContractDetails() {
    // Uses the page factory's no-argument getContractDetailsActivity.
    return services.getPageIntentFactory().getContractDetailsActivity();
  }

  public static SearchIntentFactory getSearchIntentFactory() {
    return services.getSearchIntentFactory();
  }

  public static QuoteIntentFactory getQuoteIntentFactory() {
    return services.getQuoteIntentFactory();
  }

  public static List getWatchlistItems() {
    // A raw List; the element type is whatever the services return.
    return services.getWatchlistItems();
  }
}
