package app.navigation;

import android.app.Activity;
import android.content.Context;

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
 * Container for app-provided service factories and helpers.
 */
public interface AppServices {
  /**
   * Implemented once and installed through ServiceLocator.setServices. ServiceLocator has a static
   * forwarder for each method, so a method added here needs a matching forwarder there.
   */
  void shutdown();

  /** The activity of the login screen (the flavour's own). */
  Class<?> loginActivityClass();
  /** The activity that runs one scanner and lists its results. */
  Class<?> scannerActivityClass();
  /** The activity of the order ticket (the page factory names it). */
  default Class<?> orderActivityClass() {
    return getPageIntentFactory().getOrderActivityClass();
  }
  /**
   * Returns a StoredObject.
   */
  StoredObject storeObject(Object v);
  Class getPlatformClass();
  PlatformServices getPlatformServices();

  /** The running application (the platform services' one). */
  default android.app.Application application() {
    return getPlatformServices().getApplication();
  }
  void initPlatform(BaseTwsPlatform.PlatformContext platformContext);

  void showErrorMessage(Activity activity, String message);
  Dismissible getActivityHelper(Activity activity);

  Activity getTopActivity();

  void finishActivity(Activity activity);
  IntentBroker getIntentBroker();

  void showFragment(FragmentManager fm, Activity activity, String tag);

  boolean isAutoLoginEnabled();
  List getWatchlistItems();
  Navigator getNavigator();
  NavigationHelper getNavigationHelper();
  BundleIntentFactory getBundleIntents();
  void setPendingPage(String pageAndParams);
  void requestPermissions(Context context, ActivityResultLauncher launcher, String[] required);
  void openOrderConditions(Context context, ActivityResultLauncher launcher, OrderConditionsFragmentParams params);

  PageIntentFactory getPageIntentFactory();

  /** The welcome screen's activity (the page factory's). */
  default Class<?> welcomeActivityClass() {
    return getPageIntentFactory().welcomePage();
  }

  /** The fragment that the main screen (RootContainerActivity) opens with. */
  Class<?> rootFragmentClass();

  /** The list of the options that the user may exercise. */
  Class<?> getOptionExerciseListActivity();

  /** Opens the option exercise web app (the impact flavour's own screen there) for one contract, with the parameters its record gives (exerciseInfo: "a=1&b=2", the page's init data). */
  default void exerciseOption(Activity activity, String exerciseInfo) {
    atws.shared.web.WebAppContext context = new atws.shared.web.WebAppContext();
    for (String param : exerciseInfo != null ? exerciseInfo.split("&") : new String[0]) {
      context.addParam(param.split("=", 2)[0], param.contains("=") ? param.split("=", 2)[1] : "");
    }
    activity.startActivity(new android.content.Intent(activity, control.AppType.impact()
        ? atws.impact.options.exercise.ImpactOptionExerciseActivity.class : atws.activity.exercise.OptionExerciseActivity.class)
        .putExtra(atws.shared.util.WebAppArgsReader.WEB_APP_DATA, context));
  }

  /** The transaction history page as a fragment (a screen that shows pages in place opens it). */
  Class<?> getTransactionHistoryFragment();

  /** The contract details screen that the page factory names now. */
  default Class getContractDetailsActivityClass() {
    return getPageIntentFactory().getContractDetailsActivity();
  }

  /** The screen a picked contract opens: the contract details (an event contract's too: the screen shows its record as one). */
  default Class getContractClass(boolean eventContract) {
    return getContractDetailsActivityClass();
  }

  default Class getContractDetailsActivity() {
    return getContractDetailsActivityClass();
  }
  HomeIntentFactory getHomeIntentFactory();
  OptionsIntentFactory getOptionsIntentFactory();
  SimpleIntentFactory getSimpleIntentFactory();
  TradeIntentFactory getTradeIntentFactory();
  AlertIntentFactory getAlertIntentFactory();
  /**
   * Returns WebAppIntentFactory, while SubscriptionHost returns the different
   * factories.WebAppFactory type.
   */
  WebAppIntentFactory getWebAppIntentFactory();
  SettingsIntentFactory getSettingsIntentFactory();
  FragmentHelper getFragmentHelper();
  SettingsDialogs getSettingsDialogs();
  AccountIntentFactory getAccountIntentFactory();
  NewsIntentFactory getNewsIntentFactory();
  MarketIntentFactory getMarketIntentFactory();
  LinkIntentFactory getLinkIntentFactory();
  /**
   * Returns ComboIntentFactory, not the factories.ComboFactory that SubscriptionHost returns.
   */
  ComboIntentFactory getComboIntentFactory();
  QuoteIntentFactory getQuoteIntentFactory();
  SearchIntentFactory getSearchIntentFactory();
  PortfolioIntentFactory getPortfolioIntentFactory();
  WebIntentFactory getWebIntentFactory();
  OptionsPageFactory getOptionsPageFactory();

  BottomSheetFactory getBottomSheetFactory();
  RecordDialogs getRecordDialogs();
  NotificationHelper getNotificationHelper();
  ChartSettings getChartSettings();

  /**
   * A single AppState serves the whole app through ServiceLocator.getAppState().
   */
  AppState getAppState();
  AppSettingsStore getPersistentStore();

  boolean isOfflineMode();

  MarketDataHelper getMarketDataHelper();
  FyiProcessor getFyiProcessor();
  void setAccountUser(LoginSession user);
  SubscriptionHost getSubscriptionHost();

  /** The contract-select callback kept under the counter a screen was opened with (the subscription host keeps it). */
  default contract.ContractSelectCallback getSelectCallback(int counter) {
    return getSubscriptionHost().getOrderSubscription(counter);
  }
}
