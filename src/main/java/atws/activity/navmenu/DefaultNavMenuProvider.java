package atws.activity.navmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.attrs.AppContext;
import app.navigation.AccountIntentFactory;
import app.navigation.PageIntentFactory;
import app.navigation.ServiceLocator;
import atws.activity.brivinex.TwsBriviNexFragment;
import atws.activity.calendar.CalendarActivity;
import atws.activity.debug.DebugActivity;
import atws.activity.melneno.restapiwebapp.lens.fin.FinLensWebAppActivity;
import atws.activity.melneno.restapiwebapp.lens.impact.ImpLensWebActivity;
import atws.activity.melneno.restapiwebapp.tradeworldwide.TradeWorldwideActivity;
import atws.activity.video.VideoActivity;
import atws.activity.melneno.restapiwebapp.markets.MarketsWebAppContainerFragment;
import atws.activity.rating.TwsFriendReferralActivity;
import atws.activity.transfers.TransfersPageActivity;
import atws.impact.explore.ExploreContainerFragment;
import atws.shared.web.WebAppContext;
import control.AppType;
import control.FeatureFlags;
import melneno.BackgroundTaskRunner;
import melneno.RestWebAppName;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import atws.app.R;
import atws.ui.scanner.AScannerType;
import resources.ResourceStrings;
import ssoserver.SsoServer;
import utils.FeaturesHelper;

/**
 * The entries of the navigation menu (drawer and bottom bar), by menu key: one entry for each
 * screen that the app's locator can open (a page of the main screen by its fragment class, another
 * screen by its intent), each with the menu's placeholder icon (the drawer's top actions need one). The entries are built on
 * first use and kept until refreshed; a refresh tells the listeners.
 */
public class DefaultNavMenuProvider implements MenuItemsSource {

    public static final DefaultNavMenuProvider instance = new DefaultNavMenuProvider();

    private final List<MenuItemsListener> m_listeners = new CopyOnWriteArrayList<>();
    private Map<String, NavMenuItemData> m_items;

    public synchronized Map<String, NavMenuItemData> getMenuItems(Context context) {
        if (m_items == null) {
            m_items = Collections.unmodifiableMap(buildItems(context));
        }
        return m_items;
    }

    public Map<String, NavMenuItemData> getMenuItems(Activity activity, boolean isRefresh) {
        if (isRefresh) {
            invalidateCache();
        }
        return getMenuItems(activity);
    }

    /** Entries were built and there is at least one. */
    public synchronized boolean isAvailable() {
        return m_items != null && !m_items.isEmpty();
    }

    public synchronized void invalidateCache() {
        m_items = null;
    }

    public void refresh() {
        invalidateCache();
        for (MenuItemsListener l : m_listeners) {
            l.onMenuItemsChanged();
        }
    }

    public void refresh(Activity activity, boolean force) {
        refresh();
    }

    @Override
    public void addListener(MenuItemsListener listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    @Override
    public void removeListener(MenuItemsListener listener) {
        m_listeners.remove(listener);
    }

    private static Map<String, NavMenuItemData> buildItems(Context context) {
        Map<String, NavMenuItemData> items = new LinkedHashMap<>();
        if (ServiceLocator.services == null) {
            return items;
        }
        PageIntentFactory pages = ServiceLocator.getPageIntentFactory();
        if (pages != null) {
            addClass(items, "PORTFOLIO", R.string.PORTFOLIO, pages.portfolioClass());
            addClass(items, "POTFOLIO_POSITIONS", R.string.PORTFOLIO, pages.portfolioClass());
            addClass(items, "QUOTES", R.string.WATCHLIST, WatchlistSelectorFragment.class);
            addClass(items, "TRADE", R.string.TRADE, TwsBriviNexFragment.class);
            // the bar's Trade slot while the launchpad shows (BottomNavMenu names it SEARCH then)
            addClass(items, "SEARCH", R.string.TRADE, TwsBriviNexFragment.class);
            addClass(items, "TRANSACTION_HISTORY", R.string.TRANSACTION_HISTORY, ServiceLocator.getInstance().getTransactionHistoryFragment());
            addClass(items, "MARKETS", R.string.MARKETS, MarketsWebAppContainerFragment.class);
            if (AppType.impact()) {
                // the impact app's explore page: the web app's route "explore", as the explore selector's first version opens it
                items.put("EXPLORE", new NavMenuItemData("EXPLORE", ResourceStrings.getString(R.string.EXPLORE_TITLE), R.drawable.nav_menu_entry,
                        new Intent().putExtra("atws.activity.webapp.url.data", new WebAppContext().setAction("explore")), null, ExploreContainerFragment.class, null, "EXPLORE", R.string.EXPLORE_TITLE, null));
            } else if (AppContext.getInstance().isHomepageEnabled()) {
                // as RootContainerActivity.openHomepage: the server-driven page once the web app host is known
                addClass(items, "HOMEPAGE", R.string.HOMEPAGE, pages.homepageClass());
            }
            addActivity(context, items, "ORDER_TICKET", R.string.TRADE, pages.getTradePageClass());
            addActivity(context, items, "OPTION_EXERCISE", R.string.PAPER_TRADING_OPTION_EXERCISE, ServiceLocator.getInstance().getOptionExerciseListActivity());
            addActivity(context, items, "ALERTS", R.string.ALERTS, pages.getAlertsPageClass());
            // the bot without an origin: the menu's root screen (IBBotActivity.isEnabled)
            addActivity(context, items, "IB_BOT", R.string.TOOL_ASK_BOT, pages.getBotActivityClass());
            addActivity(context, items, "CONFIG", R.string.SETTINGS, pages.getSettingsPageClass());
            addActivity(context, items, "SEARCHABLE_NEWS", R.string.NEWS, pages.getNewsPageClass());
            if (FeatureFlags.isDebug()) {
                addActivity(context, items, "DEBUG", R.string.DEBUG, DebugActivity.class);
            }
        }
        // the web apps the server's descriptors name, under their titles (the menu is rebuilt when the descriptors change)
        addWebApp(items, "FIN_LENS", RestWebAppName.FIN_LENS, FinLensWebAppActivity.createIntent(context));
        addWebApp(items, "IMPACT_LENS", RestWebAppName.IMP_LENS, ImpLensWebActivity.createIntent(context));
        addWebApp(items, "CALENDAR", RestWebAppName.CALENDAR, new Intent(context, CalendarActivity.class));
        if (BackgroundTaskRunner.find(RestWebAppName.DISCOVER) != null) {
            items.put("TRADE_WORLDWIDE", new NavMenuItemData("TRADE_WORLDWIDE", ResourceStrings.getString(R.string.TRADE_WORLDWIDE), R.drawable.nav_menu_entry,
                    TradeWorldwideActivity.createIntent(context), new NavMenuItemData.WorldwideTradeBadge(), null, null, "TRADE_WORLDWIDE", R.string.TRADE_WORLDWIDE, null));
        }
        // the event trader as the launchpad's tile opens it: the combo screen, or its signed-on portal page
        if (FeaturesHelper.instance().eventTraderInCombo()) {
            addIntent(items, "EVENT_TRADER", R.string.TOOL_EVENT_TRADER, ServiceLocator.getComboIntentFactory().createIntent(context));
        } else if (FeaturesHelper.instance().eventTraderInBrowser()) {
            addIntent(items, "EVENT_TRADER", R.string.TOOL_EVENT_TRADER, ServiceLocator.getWebAppIntentFactory().createSsoWebAppIntent(context, SsoServer.eventTraderUrl()));
        }
        if (BackgroundTaskRunner.host() != null) {
            // the video page is a server-driven page below the web app host
            addActivity(context, items, "VIDEO", R.string.VIDEO, VideoActivity.class);
        }
        AccountIntentFactory accounts = ServiceLocator.getAccountIntentFactory();
        if (accounts != null) {
            addIntent(items, "ACCOUNT", R.string.ACCOUNT, accounts.createAccountIntent(context));
        }
        // the transfers page as the account summary's transfer button opens it (NavMenuItemsAdapter's openTransfers)
        addIntent(items, "TRANSFERS", R.string.TRANSFER, new Intent(context, TransfersPageActivity.class).putExtra("no_collapse", "true"));
        addIntent(items, "FRIEND_REFERRAL", R.string.NAV_DRAWER_REFER_FRIEND, TwsFriendReferralActivity.createIntent(context));
        addIntent(items, AScannerType.STOCK_SCANNER.menuItemConstant(), R.string.TOOL_STOCK_SCANNER, AScannerType.STOCK_SCANNER.intentToOpenScreen(context, null));
        addIntent(items, AScannerType.SCREENER.menuItemConstant(), R.string.TOOL_ADVANCED_SCREENER, AScannerType.SCREENER.intentToOpenScreen(context, null));
        if (merchant.PreauthorizeModel.cards().length > 0) {
            items.put("LORVAVIA_DEBIT_CARDS", new NavMenuCardsItem(merchant.PreauthorizeModel.cards()));
        }
        return items;
    }

    private static void addWebApp(Map<String, NavMenuItemData> items, String key, RestWebAppName name, Intent intent) {
        BackgroundTaskRunner descriptor = BackgroundTaskRunner.find(name);
        if (descriptor != null) {
            items.put(key, new NavMenuItemData(key, descriptor.getInitData().getTitle(), R.drawable.nav_menu_entry, intent, null, null, null, key, null, null));
        }
    }

    private static void addClass(Map<String, NavMenuItemData> items, String key, int titleResId, Class<?> target) {
        if (target != null) {
            items.put(key, new NavMenuItemData(key, ResourceStrings.getString(titleResId), R.drawable.nav_menu_entry, null, null, target, null, key, titleResId, null));
        }
    }

    private static void addActivity(Context context, Map<String, NavMenuItemData> items, String key, int titleResId, Class<?> target) {
        if (target != null) {
            addIntent(items, key, titleResId, new Intent(context, target));
        }
    }

    private static void addIntent(Map<String, NavMenuItemData> items, String key, int titleResId, Intent intent) {
        if (intent != null) {
            items.put(key, new NavMenuItemData(key, ResourceStrings.getString(titleResId), R.drawable.nav_menu_entry, intent, null, null, null, key, titleResId, null));
        }
    }
}
