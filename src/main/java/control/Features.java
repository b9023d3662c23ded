package control;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The features the server allows this session: the ALLOWED_FEATURES text of the login and of later
 * updates (AllowedFeaturesHandler), a comma separated list of feature names. Each check below asks
 * for one name: the method's name without its is/has/can/supports/allows/needs/shows prefix and its
 * Allowed/Enabled/Available/Supported suffix, e.g. isTaxOptimizerAllowed asks for "taxOptimizer" and
 * quoteDetails for "quoteDetails".
 */
public class Features {
    private volatile Set<String> m_names = Collections.emptySet();

    public void setAllowedFeatures(String text) {
        Set<String> names = new LinkedHashSet<>();
        if (text != null) {
            for (String s : text.split(",")) {
                if (!s.trim().isEmpty()) {
                    names.add(s.trim());
                }
            }
        }
        m_names = Collections.unmodifiableSet(names);
    }

    public Set<String> names() {
        return m_names;
    }

    public boolean has(String name) {
        return m_names.contains(name);
    }

    public boolean isTaxOptimizerAllowed() {
        return has("taxOptimizer");
    }

    public boolean isLiquidationEnabled() {
        return has("liquidation");
    }

    public boolean canViewLiquidationInfo() {
        return has("viewLiquidationInfo");
    }

    public boolean showsExtraTradeColumn() {
        return has("extraTradeColumn");
    }

    public boolean isMarketDataAllowed() {
        return has("marketData");
    }

    public boolean optionsRestricted() {
        return has("optionsRestricted");
    }

    public boolean marginRestrictionEnabled() {
        return has("marginRestriction");
    }

    public boolean isUnrealizedPnlAllowed() {
        return has("unrealizedPnl");
    }

    public boolean isRealizedPnlAllowed() {
        return has("realizedPnl");
    }

    public boolean isOrderPreviewAllowed() {
        return has("orderPreview");
    }

    public boolean isCostBasisAllowed() {
        return has("costBasis");
    }

    public boolean typeAheadSearch() {
        return has("typeAheadSearch");
    }

    public boolean optionsEnabled() {
        return has("options");
    }

    public boolean optionsDialogEnabled() {
        return has("optionsDialog");
    }

    public boolean companySearch() {
        return has("companySearch");
    }

    public boolean finLensAllowed() {
        return has("finLens");
    }

    public boolean impactLensAllowed() {
        return has("impactLens");
    }

    public boolean useWebAppColumnIds() {
        return has("webAppColumnIds");
    }

    public boolean isSlidingChartEnabled() {
        return has("slidingChart");
    }

    public boolean hasNotifications() {
        return has("notifications");
    }

    public boolean newModeAvailable() {
        return has("newMode");
    }

    public boolean extendedSections() {
        return has("extendedSections");
    }

    public boolean webAppSections() {
        return has("webAppSections");
    }

    public boolean statusIconsEnabled() {
        return has("statusIcons");
    }

    public boolean restrictPlaceholderRows() {
        return has("restrictPlaceholderRows");
    }

    public boolean redirectContractDetails() {
        return has("redirectContractDetails");
    }

    public boolean quoteDetails() {
        return has("quoteDetails");
    }

    public boolean profitFactor() {
        return has("profitFactor");
    }

    public boolean partitionedPositions() {
        return has("partitionedPositions");
    }

    public boolean isCostReportAvailable() {
        return has("costReport");
    }

    public boolean borrowFee() {
        return has("borrowFee");
    }

    public boolean dividendYield() {
        return has("dividendYield");
    }

    public boolean esgScore() {
        return has("esgScore");
    }

    public boolean shortableShares() {
        return has("shortableShares");
    }

    public boolean isDepositEnabled() {
        return has("deposit");
    }

    public boolean isTransfersEnabled() {
        return has("transfers");
    }

    public boolean isWithdrawalEnabled() {
        return has("withdrawal");
    }

    public boolean supportsConsolidatedExchange() {
        return has("consolidatedExchange");
    }

    public boolean extendedInfoSupported() {
        return has("extendedInfo");
    }

    public boolean isWebAppEnabled() {
        return has("webApp");
    }

    public boolean canSaveAsWatchlist() {
        return has("saveAsWatchlist");
    }

    public boolean supportsAllocations() {
        return has("allocations");
    }

    public boolean isInverseTicksAllowed() {
        return has("inverseTicks");
    }

    public boolean isFrozenIgnored() {
        return has("frozenIgnored");
    }

    public boolean isActivationEnabled() {
        return has("activation");
    }

    public boolean ignoreRestrictions() {
        return has("ignoreRestrictions");
    }

    public boolean futuresEnabled() {
        return has("futures");
    }

    public boolean currencyOperationsAllowed() {
        return has("currencyOperations");
    }

    public boolean canEditScanners() {
        return has("editScanners");
    }

    public boolean showsExchangeCodes() {
        return has("exchangeCodes");
    }

    public boolean needsTicker() {
        return has("ticker");
    }

    public boolean needsMark() {
        return has("mark");
    }

    public boolean isTaxOptimizerEnabled() {
        return has("taxOptimizer");
    }

    public boolean isSnapshotAllowed() {
        return has("snapshot");
    }

    public boolean isPresetsEnabled() {
        return has("presets");
    }

    public boolean isPnlDetailsEnabled() {
        return has("pnlDetails");
    }

    public boolean isPartitionsAllowed() {
        return has("partitions");
    }

    public boolean isPartitionsEnabled() {
        return has("partitions");
    }

    public boolean isOptionsPageSupported() {
        return has("optionsPage");
    }

    public boolean isCurrencyConversionEnabled() {
        return has("currencyConversion");
    }

    /** The same feature under the impact portfolio's name. */
    public boolean isConversionEnabled() {
        return isCurrencyConversionEnabled();
    }

    public boolean closeAllPositionsAllowed() {
        return has("closeAllPositions");
    }

    public boolean checkMarketRules() {
        return has("checkMarketRules");
    }

    public boolean autoOpenSingleContract() {
        return has("autoOpenSingleContract");
    }

    public boolean allowsRollPosition() {
        return has("rollPosition");
    }

    public boolean allowsOrderEntry() {
        return has("orderEntry");
    }

    public boolean allowLorreVik() {
        return has("lorreVik");
    }

    public boolean isOptionsChainEnabled() {
        return has("optionsChain");
    }

    public boolean isTrackingEnabled() {
        return has("tracking");
    }

    public boolean isLiteProIconAllowed() {
        return has("liteProIcon");
    }

    public boolean isOwnerApproved() {
        return has("ownerApproved");
    }

    public boolean isTrader() {
        return has("trader");
    }

    public boolean isLiteUser() {
        return has("liteUser");
    }

    public boolean isRestrictedMode() {
        return has("restrictedMode");
    }

    public boolean isCalendarAllowed() {
        return has("calendar");
    }

    public boolean isNotificationAllowed() {
        return hasNotifications();
    }

    private static volatile Features s_session;

    /** The features of the running session (the SessionTracker that ControlRegistry holds). */
    protected static void setSession(Features session) {
        s_session = session;
    }

    private static boolean sessionHas(String name) {
        Features f = s_session;
        return f != null && f.has(name);
    }

    /** The auth feature level this client speaks (sent with the login's AuthVersion). */
    public static int authVersion() {
        return 1;
    }

    /** Debug switch: the menu shows every badge, with a placeholder where an entry has none. */
    public static final AtomicBoolean FORCE_BADGES = new AtomicBoolean(false);

    /** The drawer's account section uses the new account menu's links. */
    public static boolean isNewAccountMenu() {
        return sessionHas("newAccountMenu");
    }

    /** The session uses the new navigation (its drawer banner offers the old one). */
    public static boolean isNewNavigation() {
        return sessionHas("newNavigation");
    }

    /** Account aliases are shown (and resolved) when the server allows it. */
    public static boolean showAccountAlias() {
        return sessionHas("accountAlias");
    }

    public static boolean softTokenEnabled() {
        return sessionHas("softToken");
    }

    public static boolean eventsEnabled() {
        return sessionHas("events");
    }

    public static boolean tradingPermissionsCheck() {
        return sessionHas("tradingPermissionsCheck");
    }

    public static boolean isTradingViewSwitchEnabled() {
        return sessionHas("tradingViewSwitch");
    }
}
