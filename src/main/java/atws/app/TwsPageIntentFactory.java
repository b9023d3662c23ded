package atws.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.navigation.PageIntentFactory;

import atws.activity.alerts.Alerts2ListActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.contractdetails4.ContractDetailsActivity4;
import atws.activity.fyi.ManageDevicesActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.image.WelcomeActivity;
import atws.activity.launcher.LauncherActivity;
import atws.activity.login.LoginActivity;
import atws.activity.main.RootContainerActivity;
import atws.activity.melneno.restapiwebapp.news2.NewsActivity;
import atws.activity.config.SettingsActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.PostTradeExperienceActivity;
import atws.activity.portfolio.PortfolioContainerActivity;
import atws.activity.homepage.HomepageFragment;
import atws.activity.portfolio.PortfolioContainerFragment;
import atws.activity.quotes.QuotesActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.impact.contractdetails3.ContractDetailsActivity3;
import atws.impact.orders.ImpactOrderEditActivity;
import atws.impact.orders.posttrade.ImpactPostTradeExperienceActivity;
import atws.impact.search.ImpactQueryContractActivity;
import atws.impact.portfolio.ImpactPortfolioContainerActivity;
import atws.impact.portfolio.ImpactPortfolioContainerFragment;
import atws.shared.persistent.PersistentSettings;
import control.AppType;
import atws.shared.web.WebAppContext;

/**
 * The program's screens by page: the start (launcher), the login, the welcome screen and the main
 * screen, which also takes the links (startup modes, notifications) and opens what they name.
 * The other pages of the interface have no screen of their own in this program: null.
 */
public class TwsPageIntentFactory implements PageIntentFactory {

    @Override
    public Class welcomePage() {
        return WelcomeActivity.class;
    }

    @Override
    public Class getPortfolioPageClass() {
      return AppType.impact() ? ImpactPortfolioContainerActivity.class : PortfolioContainerActivity.class;
    }

    @Override
    public Class portfolioClass() {
      return AppType.impact() ? ImpactPortfolioContainerFragment.class : PortfolioContainerFragment.class;
    }

    @Override
    public Class homepageClass() {
      return HomepageFragment.class;
    }

    @Override
    public Class getWatchlistPageClass() {
      return QuotesActivity.class;
    }

    @Override
    public Class getTradePageClass() {
      return OrderEditActivity.class;
    }

    @Override
    public Class getAlertsPageClass() {
      return Alerts2ListActivity.class;
    }

    @Override
    public Class getNewsPageClass() {
      return NewsActivity.class;
    }

    @Override
    public Intent createMainIntent(Context ctx) {
      return new Intent(ctx, rootActivity()).putExtra("atws.root.fragment", app.navigation.ServiceLocator.getInstance().rootFragmentClass());
    }

    @Override
    public Class rootActivity() {
      return RootContainerActivity.class;
    }

    @Override
    public Class getSettingsPageClass() {
      return SettingsActivity.class;
    }

    @Override
    public Class getContractDetailsActivity() {
      if (AppType.impact()) {
        return ContractDetailsActivity3.class;
      }
      return PersistentSettings.instance.isShowLegacyContractDetails() ? ContractDetailsActivity2.class : ContractDetailsActivity4.class;
    }

    @Override
    public Class contractDetails() {
      return getContractDetailsActivity();
    }

    @Override
    public Class alternateContractDetails(boolean fromLegacy) {
      return fromLegacy ? ContractDetailsActivity4.class : ContractDetailsActivity2.class;
    }

    @Override
    public Intent createPageIntentFromBundle(Context ctx, String accounts, String symbol, String arg3, String arg4) {
      return null;
    }

    @Override
    public Class getSearchPageClass() {
      return AppType.impact() ? ImpactQueryContractActivity.class : QueryContractActivity.class;
    }

    @Override
    public Class getScanPageClass() {
      return null;
    }

    @Override
    public Intent createStartIntent(Context ctx) {
      return new Intent(ctx, LauncherActivity.class);
    }

    @Override
    public Class getLoginDisclaimerPageClass() {
      return null;
    }

    @Override
    public Class getDefaultErrorPageClass() {
      return null;
    }

    @Override
    public Class getNavErrorPageClass() {
      return null;
    }

    @Override
    public Class getHomePageClass() {
      return null;
    }

    @Override
    public Class getLockModePageClass() {
      return null;
    }

    @Override
    public Class getOptionsPageClass() {
      return null;
    }

    @Override
    public Class getMarketPageClass() {
      return null;
    }

    @Override
    public Class getDiscoverPageClass() {
      return null;
    }

    @Override
    public Class getChartPageClass() {
      return null;
    }

    @Override
    public Class getImpactDashboardPageClass() {
      return null;
    }

    @Override
    public Class getAttachEmailPageClass() {
      return null;
    }

    @Override
    public Class getGoalsPageClass() {
      return null;
    }

    @Override
    public Intent createRestartIntent(Context ctx) {
      return new Intent(ctx, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public Class getMessagesPageClass() {
      return null;
    }

    @Override
    public Class getWebPageClass() {
      return null;
    }

    @Override
    public Class getBotActivityClass() {
      return IBBotActivity.class;
    }

    @Override
    public Class getNewsDetailsPageClass() {
      return null;
    }

    @Override
    public Intent createPageIntentForUrl(Activity activity, Uri uri) {
      return new Intent(activity, RootContainerActivity.class).setData(uri);
    }

    /** The notification settings' details: the devices that get the push notifications. */
    @Override
    public Class getSettingsDetailsPageClass() {
      return ManageDevicesActivity.class;
    }

    @Override
    public Class getContractPageClass() {
      return null;
    }

    @Override
    public Class getHomeDashboardPageClass() {
      return null;
    }

    @Override
    public Class getWebAppPageClass() {
      return atws.activity.melneno.restapiwebapp.am.Gen2WebViewActivity.class;
    }

    @Override
    public Class getHomeFeedPageClass() {
      return null;
    }

    @Override
    public Class getWebLinkPageClass() {
      return null;
    }

    @Override
    public Class getHomeWidgetsPageClass() {
      return null;
    }

    @Override
    public Class getWebReportPageClass() {
      return null;
    }

    @Override
    public Class getHomeSettingsPageClass() {
      return null;
    }

    @Override
    public Intent createWebAppIntent(Context ctx, WebAppContext webAppContext) {
      return new TwsWebAppIntentFactory().createWebAppIntent(ctx, webAppContext);
    }

    @Override
    public Class getAccountPageClass() {
      return atws.activity.account.AccountActivity.class;
    }

    @Override
    public Class getOrdersPageClass() {
      return null;
    }

    @Override
    public Class getTradesPageClass() {
      return null;
    }

    @Override
    public Class getPageClassFor(boolean includeHidden) {
      return null;
    }

    @Override
    public Class getQuotePageClass() {
      return null;
    }

    @Override
    public Class getLoginPageClass() {
      return LoginActivity.class;
    }

    @Override
    public Class getMenuPageClass() {
      return null;
    }

    @Override
    public Intent createUriIntent(Context ctx, Uri uri) {
      return new Intent(ctx, RootContainerActivity.class).setData(uri);
    }

    @Override
    public Class getOrderEntryPageClass() {
      return AppType.impact() ? ImpactOrderEditActivity.class : OrderEditActivity.class;
    }

    @Override
    public Class orderStatusActivity() {
      return AppType.impact() ? ImpactPostTradeExperienceActivity.class : PostTradeExperienceActivity.class;
    }

    @Override
    public Class getPositionsPageClass() {
      return null;
    }

    @Override
    public Class getQuoteDetailsPageClass() {
      return null;
    }

    @Override
    public Class getReportsPageClass() {
      return null;
    }

    @Override
    public Class getPortfolioDetailsPageClass() {
      return null;
    }

    @Override
    public Class getTransferPageClass() {
      return null;
    }

    @Override
    public Class getGoalsDetailsPageClass() {
      return null;
    }

    @Override
    public Class getImpactPageClass() {
      return null;
    }

    @Override
    public Class getWatchlistEditPageClass() {
      return null;
    }

    @Override
    public Class getExchangePageClass() {
      return null;
    }

    @Override
    public Class getMessagesDetailsPageClass() {
      return null;
    }

    @Override
    public Class getNotificationsPageClass() {
      return null;
    }
}
