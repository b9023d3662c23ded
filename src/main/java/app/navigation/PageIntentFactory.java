package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import atws.shared.web.WebAppContext;

/**
 * Factory for page classes and page intents.
 */
public interface PageIntentFactory {
  /** The welcome screen, where a startup mode without login drops to. */
  Class welcomePage();

  Class getPortfolioPageClass();
  /** The main screen's portfolio page (its fragment). */
  Class portfolioClass();
  /** The main screen's home page (its fragment). */
  Class homepageClass();
  Class getWatchlistPageClass();
  Class getTradePageClass();
  Class getAlertsPageClass();
  Class getNewsPageClass();
  Intent createMainIntent(Context ctx);
  /** The root activity that the main intent opens: the one a finished flow collapses back to. */
  Class rootActivity();

  /**
   * Defaults includeHidden to false, so implementations only need the one-argument version.
   */
  default Class getPageClassFor() {
    return getPageClassFor(false);
  }

  Class getSettingsPageClass();

  default Class settingsActivityClass() {
    return getSettingsPageClass();
  }

  /** The contract details screen: the legacy one when the user switched to it, else the new one. */
  Class getContractDetailsActivity();

  /** The contract details screen for a position; both screens follow live data themselves. */
  default Class getContractDetailsActivity(boolean liveData) {
    return getContractDetailsActivity();
  }

  default Class getContractDetailsClass() {
    return getContractDetailsActivity();
  }

  Class contractDetails();

  /** The contract details screen a list row opens; a derivative (with an underlying) opens the same one. */
  default Class contractDetailsActivity(boolean hasUnderlying) {
    return getContractDetailsActivity();
  }

  /** The other contract details screen than the one open (fromLegacy: the legacy one is open). */
  Class alternateContractDetails(boolean fromLegacy);

  /** The contract details screen for a contract; a combination opens the same screen. */
  default Class getContractDetailsActivityClass(boolean combo) {
    return getContractDetailsActivity();
  }
  Intent createPageIntentFromBundle(Context ctx, String accounts, String symbol, String arg3, String arg4);
  Class getSearchPageClass();
  Class getScanPageClass();
  Intent createStartIntent(Context ctx);
  Class getLoginDisclaimerPageClass();
  Class getDefaultErrorPageClass();
  Class getNavErrorPageClass();
  Class getHomePageClass();
  Class getLockModePageClass();
  Class getOptionsPageClass();
  Class getMarketPageClass();
  Class getDiscoverPageClass();
  Class getChartPageClass();
  Class getImpactDashboardPageClass();
  Class getAttachEmailPageClass();
  Class getGoalsPageClass();
  Intent createRestartIntent(Context ctx);
  Class getMessagesPageClass();
  Class getWebPageClass();
  /** The bot (assistant) screen that BotLauncher opens. */
  Class getBotActivityClass();
  Class getNewsDetailsPageClass();
  /**
   * Takes an Activity, not a Context, unlike the other intent builders here.
   */
  Intent createPageIntentForUrl(Activity activity, Uri uri);
  Class getSettingsDetailsPageClass();
  Class getContractPageClass();
  Class getHomeDashboardPageClass();
  Class getWebAppPageClass();
  Class getHomeFeedPageClass();
  Class getWebLinkPageClass();
  Class getHomeWidgetsPageClass();
  Class getWebReportPageClass();
  Class getHomeSettingsPageClass();
  /**
   * Overlaps WebAppIntentFactory.createWebAppIntent; both take a WebAppContext.
   */
  Intent createWebAppIntent(Context ctx, WebAppContext webAppContext);
  Class getAccountPageClass();
  Class getOrdersPageClass();
  Class getTradesPageClass();

  /**
   * With includeHidden true, the lookup may also return hidden pages. The no-argument default
   * always passes false.
   */
  Class getPageClassFor(boolean includeHidden);

  Class getQuotePageClass();
  Class getLoginPageClass();
  Class getMenuPageClass();
  Intent createUriIntent(Context ctx, Uri uri);
  Class getOrderEntryPageClass();

  /** The screen that shows a placed order's status (the post-trade screen). */
  Class orderStatusActivity();

  /** The order ticket (a new order or one to modify). */
  default Class getOrderActivityClass() {
    return getOrderEntryPageClass();
  }

  default Class getOrderEntryActivity() {
    return getOrderEntryPageClass();
  }

  default Class getActivityClass() {
    return getOrderEntryPageClass();
  }
  Class getPositionsPageClass();
  Class getQuoteDetailsPageClass();
  Class getReportsPageClass();
  Class getPortfolioDetailsPageClass();
  Class getTransferPageClass();
  Class getGoalsDetailsPageClass();
  Class getImpactPageClass();
  Class getWatchlistEditPageClass();
  Class getExchangePageClass();
  Class getMessagesDetailsPageClass();
  Class getNotificationsPageClass();
}
