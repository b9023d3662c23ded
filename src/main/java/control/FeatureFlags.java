package control;

import utils.AppSession;
import utils.SimulationFlag;

/**
 * Build-time feature switches of the regular (non-partner) build, and the simulation flags that the
 * debug hot keys and settings cycle (utils.SimulationFlag: unset until cycled, then ON or OFF).
 * Switches that depend on the flavour ask AppType.
 */
public final class FeatureFlags {
    public static final SimulationFlag privacyMode = new SimulationFlag("privacyMode");
    public static final SimulationFlag simulateError = new SimulationFlag("simulateError", false);
    public static final SimulationFlag isRefreshDelayed = new SimulationFlag("isRefreshDelayed", false);
    public static final SimulationFlag isSimulationFailure = new SimulationFlag("isSimulationFailure", false);
    public static final SimulationFlag EU_COST_REPORT_SIMULATION = new SimulationFlag("EU_COST_REPORT_SIMULATION");
    public static final SimulationFlag impactConfigMenu = new SimulationFlag("impactConfigMenu");
    public static final SimulationFlag accountSelectorFlag = new SimulationFlag("accountSelectorFlag");
    public static final SimulationFlag TRADE_PUSH = new SimulationFlag("TRADE_PUSH");
    public static final SimulationFlag REUSE_FRAGMENTS = new SimulationFlag("REUSE_FRAGMENTS");
    public static final SimulationFlag PHYSICAL_TYPES = new SimulationFlag("PHYSICAL_TYPES");
    public static final SimulationFlag ORDER_MESSAGES = new SimulationFlag("ORDER_MESSAGES");
    public static final SimulationFlag ORDER_DISCLOSURE = new SimulationFlag("ORDER_DISCLOSURE");
    public static final SimulationFlag ORDER_CONDITIONS = new SimulationFlag("ORDER_CONDITIONS");
    public static final SimulationFlag EDIT_WEB_APP_URL = new SimulationFlag("EDIT_WEB_APP_URL");
    public static final SimulationFlag m3Simulation = new SimulationFlag("m3Simulation");
    public static final SimulationFlag o3Simulation = new SimulationFlag("o3Simulation");
    public static final SimulationFlag ALLOW_EXIT_STRATEGY = new SimulationFlag("ALLOW_EXIT_STRATEGY");
    public static final SimulationFlag FORCE_SNAPSHOT_FINISHED = new SimulationFlag("FORCE_SNAPSHOT_FINISHED", false);
    public static final SimulationFlag FORCE_SNAPSHOT_FAILED = new SimulationFlag("FORCE_SNAPSHOT_FAILED", false);

    private FeatureFlags() {
    }

    public static boolean allowWatchlistEdit() {
        return true;
    }

    public static boolean allowWelcome() {
        return true;
    }

    public static boolean alwaysRequestData() {
        return true;
    }

    public static boolean alwaysShowToolbar() {
        return true;
    }

    public static boolean cfdForexEnabled() {
        return false;
    }

    public static boolean checkSecTypes() {
        return true;
    }

    public static boolean defaultSaveUsername() {
        return true;
    }

    public static boolean extendedMktDataEnabled() {
        return true;
    }

    public static boolean hasSimplifiedDisplay() {
        return false;
    }

    public static boolean isActive() {
        return true;
    }

    /** The build supports the CCP (cloud) password login. */
    public static boolean isCcpSupported() {
        return true;
    }

    public static boolean isContractCarouselEnabled() {
        return true;
    }

    public static boolean isContractDetailsEnabled() {
        return true;
    }

    public static boolean isDefaultImportAllowed() {
        return true;
    }

    public static boolean isDhAuthEnabled() {
        return true;
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isExchangeTimeZoneEnabled() {
        return true;
    }

    public static boolean isExtendedChartDataEnabled() {
        return true;
    }

    public static boolean isManageWatchlistsEnabled() {
        return true;
    }

    public static boolean isModernTradesSupported() {
        return true;
    }

    public static boolean isMultipleWatchlistsEnabled() {
        return true;
    }

    public static boolean isNewAddToWatchlistEnabled() {
        return true;
    }

    public static boolean isNewFeatureEnabled() {
        return true;
    }

    public static boolean isOptionalColumnEnabled() {
        return true;
    }

    public static boolean isOptionsEnabled() {
        return true;
    }

    public static boolean isOptionsPanelEnabled() {
        return true;
    }

    public static boolean isOptionsPermissionCheckEnabled() {
        return true;
    }

    public static boolean isPagingAllowed() {
        return true;
    }

    public static boolean isPerformanceEnabled() {
        return true;
    }

    public static boolean isRecoveryEnabled() {
        return true;
    }

    public static boolean isRegionFallbackEnabled() {
        return true;
    }

    public static boolean isServiceAgreementEnabled() {
        return true;
    }

    public static boolean isSsoEnabled() {
        return true;
    }

    public static boolean isSwapEnabled() {
        return true;
    }

    public static boolean isTipTrackingEnabled() {
        return true;
    }

    public static boolean isTradeMessagesEnabled() {
        return true;
    }

    public static boolean isTradingAllowed() {
        return true;
    }

    public static boolean isTradingViewChartEnabled() {
        return true;
    }

    public static boolean isWatchlistLibraryEnabled() {
        return true;
    }

    public static boolean loginOptionsEnabled() {
        return true;
    }

    public static boolean priceChangeEnabled() {
        return true;
    }

    public static boolean showAccountInfo() {
        return true;
    }

    public static boolean useAddToWatchlistsSheet() {
        return true;
    }

    public static boolean useDefaultWatchlist() {
        return true;
    }

    public static boolean useWatchlistBottomSheet() {
        return true;
    }

    public static boolean forceLightTheme() {
        return false;
    }

    public static boolean hideShowMoreRow() {
        return false;
    }

    public static boolean isAccountManagementHidden() {
        return false;
    }

    public static boolean isCollapsedFooterHidden() {
        return false;
    }

    /** A debug build (the app's debuggable flag, AppSession.isDebugBuild). */
    public static boolean isDebug() {
        return AppSession.isEnabled() && AppSession.instance().isDebugBuild();
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean isImpactDisabled() {
        return false;
    }

    public static boolean isLorvaViaRestricted() {
        return false;
    }

    public static boolean isRestricted() {
        return false;
    }

    public static boolean isThemeSettingHidden() {
        return false;
    }

    /** No opt-in: nothing in the app offers it (setLegacyMenuEnabled has no caller), and the drawer is the only way to many screens. */
    public static boolean requiresLegacyMenuOptIn() {
        return false;
    }

    public static boolean restrictsFxPrecision() {
        return false;
    }

    /** The partner (HSBC) build. */
    public static boolean isPartnerBuild() {
        return AppType.hsbc();
    }

    public static boolean isHsbcRegionEnabled() {
        return AppType.hsbc();
    }

    /** A feature released per account: on for every signed-in account of this build. */
    public static boolean isFeatureEnabled(String accountId) {
        return accountId != null && !accountId.isEmpty();
    }
}
