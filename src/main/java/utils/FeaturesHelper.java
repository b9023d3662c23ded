package utils;

import java.util.ArrayList;
import java.util.List;

import atws.app.R;
import control.ControlRegistry;
import resources.ResourceStrings;

/**
 * The app's feature switches. Each check asks the features that the server allows this session
 * (control.Features) for one name, by the rule that Features follows: the method's name without its
 * is/has/can/supports/allows/needs/shows/use prefix and its Allowed/Enabled/Available/Supported
 * suffix, e.g. isTradePushEnabled asks for "tradePush". Code that needs the features waits for
 * them with whenLoaded: update() marks them loaded (after login and when the user's storage is
 * set up) and runs what waits.
 */
public final class FeaturesHelper {

    /** The A/B features that the app reports by tag. */
    public enum AbFeature {
        PREVENT_LOGIN_MESSAGES_CLOSE("preventLoginMessagesClose");

        private final String m_tag;

        AbFeature(String tag) {
            m_tag = tag;
        }

        public String tag() {
            return m_tag;
        }
    }

    /** The brand's name in texts. */
    public static final class Branding {
        private Branding() {
        }

        public static String label() {
            return ResourceStrings.getString(R.string.companyName);
        }
    }

    /** The forecast trader's name in texts. */
    public static final class ForecastTrader {
        private ForecastTrader() {
        }

        public static String displayName() {
            return ResourceStrings.getString(R.string.FORECAST_TRADER);
        }
    }

    /** The disclosures page's parameter: the flavour of the app. */
    public static final class Disclosures {
        private Disclosures() {
        }

        public static String getParam() {
            return ResourceStrings.getString(R.string.mobileTws);
        }
    }

    private static final FeaturesHelper s_instance = new FeaturesHelper();

    private final List<Runnable> m_waiting = new ArrayList<>();
    private boolean m_loaded;

    private FeaturesHelper() {
    }

    public static FeaturesHelper instance() {
        return s_instance;
    }

    public static FeaturesHelper getInstance() {
        return s_instance;
    }

    /** The features are in force: what waits for them runs now. */
    public static void update() {
        List<Runnable> waiting;
        synchronized (s_instance) {
            s_instance.m_loaded = true;
            waiting = new ArrayList<>(s_instance.m_waiting);
            s_instance.m_waiting.clear();
        }
        for (Runnable r : waiting) {
            r.run();
        }
    }

    /** Runs the task once the features are loaded: now, or at the next update(). */
    public void whenLoaded(Runnable task) {
        synchronized (this) {
            if (!m_loaded) {
                m_waiting.add(task);
                return;
            }
        }
        task.run();
    }

    public void whenReady(Runnable task) {
        whenLoaded(task);
    }

    public boolean has(String name) {
        return ControlRegistry.getInstance().getAllowedFeatures().has(name);
    }

    /** The feature switches as a whole ("enabled"). */
    public boolean isEnabled() {
        return has("enabled");
    }

    /** The display variant the server gives ("displayVariant=N"), or null without one. */
    public Integer getDisplayVariant() {
        for (String name : ControlRegistry.getInstance().getAllowedFeatures().names()) {
            if (name.startsWith("displayVariant=")) {
                try {
                    return Integer.valueOf(name.substring("displayVariant=".length()));
                } catch (NumberFormatException e) {
                    Logger.warning("Bad display variant: " + name);
                }
            }
        }
        return null;
    }

    public boolean allowsRestrictedClose() {
        return has("restrictedClose");
    }

    public boolean chartLimitationEnabled() {
        return has("chartLimitation");
    }

    public boolean closeExpiredPositions() {
        return has("closeExpiredPositions");
    }

    public boolean compactEventPanelEnabled() {
        return has("compactEventPanel");
    }

    public boolean contractDetailsPagingEnabled() {
        return has("contractDetailsPaging");
    }

    public boolean eventContracts() {
        return has("eventContracts");
    }

    public boolean eventTraderInBrowser() {
        return has("eventTraderInBrowser");
    }

    public boolean eventTraderInCombo() {
        return has("eventTraderInCombo");
    }

    public boolean extendedColumnsEnabled() {
        return has("extendedColumns");
    }

    public boolean extraColumnsEnabled() {
        return has("extraColumns");
    }

    public boolean inAppEventContracts() {
        return has("inAppEventContracts");
    }

    public boolean isCloseQuantityCheckEnabled() {
        return has("closeQuantityCheck");
    }

    public boolean isCloseQuantitySupported() {
        return has("closeQuantity");
    }

    public boolean isCloseRestrictedPositionAllowed() {
        return has("closeRestrictedPosition");
    }

    public boolean isComboDetailsSupported() {
        return has("comboDetails");
    }

    public boolean isConnectionsLongPressEnabled() {
        return has("connectionsLongPress");
    }

    public boolean isConnectionsTabEnabled() {
        return has("connectionsTab");
    }

    public boolean isCustomerEffortScoreEnabled() {
        return has("customerEffortScore");
    }

    public boolean isDecoupledDataEnabled() {
        return has("decoupledData");
    }

    public boolean isEventContractsEnabled() {
        return has("eventContracts");
    }

    public boolean isEventTraderEnabled() {
        return has("eventTrader");
    }

    /** The watchlists are kept in the server's cloud storage (CCP). */
    public boolean watchlistsOnCcp() {
        return has("watchlistsOnCcp");
    }

    /** The scanners are kept in the server's cloud storage (CCP). */
    public boolean scannersOnCcp() {
        return has("scannersOnCcp");
    }

    /** The scrollable rows of a table expand too, not only the fixed ones. */
    public boolean isScrollableExpandEnabled() {
        return has("scrollableExpand");
    }

    public boolean isExplore2Enabled() {
        return has("explore2");
    }

    public boolean isExtendedFieldsEnabled() {
        return has("extendedFields");
    }

    public boolean isForecastClosePositionEnabled() {
        return has("forecastClosePosition");
    }

    public boolean isFyiEnabled() {
        return has("fyi");
    }

    public boolean isLegacyMode() {
        return has("legacyMode");
    }

    public boolean isLiveDataEnabled() {
        return has("liveData");
    }

    public boolean isModernTradesEnabled() {
        return has("modernTrades");
    }

    public boolean isNewContractDetailsEnabled() {
        return has("newContractDetails");
    }

    public boolean isOpenFocusedOrderEntry() {
        return has("openFocusedOrderEntry");
    }

    public boolean isOptionChainAccountSelectorEnabled() {
        return has("optionChainAccountSelector");
    }

    public boolean isOptionChainDisclaimerLinksEnabled() {
        return has("optionChainDisclaimerLinks");
    }

    public boolean isOptionsEnabled() {
        return has("options");
    }

    public boolean isOptionsWebAppEnabled() {
        return has("optionsWebApp");
    }

    public boolean isOrderSheetAlwaysShown() {
        return has("orderSheetAlwaysShown");
    }

    public boolean isPostTradeEnabled() {
        return has("postTrade");
    }

    public boolean isPreventLoginMessagesCloseEnabled() {
        return has("preventLoginMessagesClose");
    }

    public boolean isProtectiveCollarSupported() {
        return has("protectiveCollar");
    }

    public boolean isSimplifiedWatchlistAvailable() {
        return has("simplifiedWatchlist");
    }

    public boolean isSimplifiedWatchlistEnabled() {
        return has("simplifiedWatchlist");
    }

    public boolean isSwipeToCloseEnabled() {
        return has("swipeToClose");
    }

    public boolean isTradeNotificationsEnabled() {
        return has("tradeNotifications");
    }

    public boolean isTradePushAdvEnabled() {
        return has("tradePushAdv");
    }

    public boolean isTradePushEnabled() {
        return has("tradePush");
    }

    public boolean ratingWizardEnabled() {
        return has("ratingWizard");
    }

    public boolean isTradingView2Enabled() {
        return has("tradingView2");
    }

    public boolean useAlternateNames() {
        return has("alternateNames");
    }
}
