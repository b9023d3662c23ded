package atws.shared.persistent;

import android.content.Context;
import android.util.Pair;

import app.navigation.AppState;

import atws.shared.app.BaseTwsPlatform;
import atws.shared.auth.token.PartnerRegion;
import atws.shared.sydalio.ColumnStyleCache;
import atws.shared.orders.PortfolioOrdersSortType;
import atws.shared.util.RegionLookup;
import atws.shared.util.ThemeMode;

import com.connection.connect.BaseConnectLogic;

import common.HostAddress;
import common.StringUtils;

import config.ConfigSource;

import control.AppType;
import control.ConnectionListener;
import control.FeatureFlags;
import control.ControlRegistry;
import control.SessionTracker;

import links.DepositDestination;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;

import login.MaintenanceManager;

import region.RegionCode;

import uportfolio.PortfolioSortField;

import utils.AppSession;
import utils.CodecUtils;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Logger;
import utils.TaggedLogger;

public class PersistentSettings extends BasePersistentStorage implements ConfigSource {

    public static PersistentSettings instance;
    /** The same settings under the name Kotlin-style callers use. */
    public static PersistentSettings INSTANCE;
    public final TaggedLogger log = new TaggedLogger("Config::");

    private final List<ConnectionListener> m_changeListeners = new CopyOnWriteArrayList<>();

    public static PersistentSettings getInstance() {
        return instance;
    }

    /** The ";" list of the quote flags (fates) the user hides. */
    public static final String HIDDEN_QUOTE_FLAGS = "HIDDEN_QUOTE_FLAGS";

    /** The quote flag (fate) with the id as the user sees it (null for no id). */
    public QuoteFlagEntry getEntry(String fateId) {
        if (fateId == null || fateId.isEmpty()) {
            return null;
        }
        String hidden = getString(HIDDEN_QUOTE_FLAGS, "");
        return new QuoteFlagEntry(fateId, java.util.Arrays.asList(hidden.split(";")).contains(fateId));
    }

    /**
     * A flag a quote can carry (a fate: its id in the record's FATES field): shown with the server's
     * icon of its id, unless the user hid it; the non-tradeable flag ("NT") is the one that stops trading.
     */
    public static class QuoteFlagEntry {
        private final String m_id;
        private final boolean m_hidden;

        public QuoteFlagEntry(String id, boolean hidden) {
            m_id = id;
            m_hidden = hidden;
        }

        public boolean isHidden() {
            return m_hidden;
        }

        public android.graphics.drawable.Drawable getIcon(Context context) {
            return atws.shared.sydalio.ImpactIconLoader.INSTANCE.loadIcon(context, m_id);
        }

        public boolean isTradeable() {
            return !"NT".equals(m_id);
        }

        public String label(Context context) {
            return m_id;
        }
    }

    /** A switch of the settings by its key (the FYI types' subscription settings); off until set. */
    public static boolean isEnabled(String key) {
        PersistentSettings settings = instance;
        return settings != null && settings.getBoolean(key, false);
    }

    /** The listener hears each setting written from now on (its key and new value). */
    public void addChangeListener(ConnectionListener listener) {
        m_changeListeners.add(listener);
    }

    public void removeChangeListener(ConnectionListener listener) {
        m_changeListeners.remove(listener);
    }

    private void notifyChanged(String key, Object value) {
        for (ConnectionListener listener : m_changeListeners) {
            listener.onStateChanged(key, value);
        }
    }

    @Override
    public void putString(String key, String value) {
        super.putString(key, value);
        notifyChanged(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        super.putBoolean(key, value);
        notifyChanged(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        super.putInt(key, value);
        notifyChanged(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        super.putLong(key, value);
        notifyChanged(key, value);
    }

    public static void init(Context ctx) {
        if (instance == null) {
            instance = new PersistentSettings(ctx);
        }
        INSTANCE = instance;
    }
    public PersistentSettings(Context ctx) {
        super(ctx);
    }

    public static boolean isTrustedHost(String hostUrl) {
        return SharedPersistentStorage.instance().isSslAccepted(hostUrl);
    }

    public static String redirectHostKey(AppState appState) {
        return appState.isConnected() ? "REDIRECT_HOST_FOR_FREE" :
                appState.isTokenValid() ? "REDIRECT_HOST_FOR_DEMO" :
                        "REDIRECT_HOST_FOR_PAID";
    }

    public void setPrivacyMode(boolean b) {
        PersistentState ps = UserPersistentStorage.getStorageApi();
        if (ps != null) {
            ps.setPrivacyModeSnackbarMuted(false);
        }
        putBoolean("PRIVACY_MODE", b);
    }

    public boolean isPrivacyMode() {
        return getBoolean("PRIVACY_MODE", false) && FeatureFlags.privacyMode.isEnabled(true);
    }

    public boolean isPrivacyModeOn() {
        return isPrivacyMode();
    }

    public void setShowAllOrders(boolean b) {
        putBoolean("SHOW_ALL_ORDERS", b);
    }

    public boolean isShowAllOrders() {
        return getBoolean("SHOW_ALL_ORDERS", false);
    }

    public boolean showAllOrders() {
        return isShowAllOrders();
    }

    public void setSuppressRatingWizard(boolean b) {
        putBoolean("SUPPRESS_RATING_WIZARD", b);
    }

    public boolean isSuppressRatingWizard() {
        return getBoolean("SUPPRESS_RATING_WIZARD", false);
    }

    public void setAllowNightly(boolean b) {
        putBoolean("ALLOW_NIGHTLY", b);
    }

    public boolean isAllowNightly() {
        return getBoolean("ALLOW_NIGHTLY");
    }

    public long getMiscUrlsUpdateTime() {
        return getLong("MISC_URLS_UPDATE_TIME", 0);
    }

    public void setMiscUrlsUpdateTime(long val) {
        putLong("MISC_URLS_UPDATE_TIME", val);
    }

    public void setMiscUrlsRestSync(boolean b) {
        putBoolean("MISC_URLS_REST_SYNC", b);
    }

    public boolean isMiscUrlsRestSync() {
        return getBoolean("MISC_URLS_REST_SYNC", false);
    }

    public void setServeRevertToast(boolean b) {
        putBoolean("SERVE_REVERT_TOAST", b);
    }

    public boolean isServeRevertToast() {
        return getBoolean("SERVE_REVERT_TOAST", true);
    }

    public void setServeOptIn(boolean b) {
        putBoolean("SERVE_OPT_IN", b);
    }

    public boolean isServeOptIn() {
        return getBoolean("SERVE_OPT_IN", true);
    }

    public void setUseSsl(boolean b) {
        putBoolean("USE_SSL", b);
    }

    public boolean isUseSsl() {
        return getBoolean("USE_SSL", true);
    }

    public boolean isSslEnabledFor(String url) {
        boolean trustedHost = isTrustedHost(url);

        boolean useSsl = getBoolean("USE_SSL", !trustedHost);

        boolean hostNoLongerTrusted = useSsl && !trustedHost;

        boolean onlySsl = !useSsl && (trustedHost || (AppSession.instance().isInternalBuild() && isSslForced()));

        // without a conflict between the stored setting and the host state SSL is used
        if (!hostNoLongerTrusted && !onlySsl) {
            return true;
        }
        return useSsl;
    }

    public String getCqeCache() {
        return getString("CQE_CACHE");
    }

    public void setCqeCache(String data) {
        putString("CQE_CACHE", data);
    }

    public void setPrivateSpaceWarningDisabled(boolean b) {
        putBoolean("PRIVATE_SPACE_WARNING_DISABLED", b);
    }

    public boolean isPrivateSpaceWarningDisabled() {
        return getBoolean("PRIVATE_SPACE_WARNING_DISABLED", true);
    }

    public boolean isPrivateSpaceBottomSheetDisabled() {
        return getBoolean("PRIVATE_SPACE_BOTTOM_SHEET_DISABLED", true);
    }

    public void setPrivateSpaceBottomSheetDisabled(boolean b) {
        putBoolean("PRIVATE_SPACE_BOTTOM_SHEET_DISABLED", b);
    }

    public void setAllowScreenshots(boolean b) {
        putBoolean("ALLOW_SCREENSHOTS", b);
    }

    public boolean isAllowScreenshots() {
        return getBoolean("ALLOW_SCREENSHOTS", true);
    }

    public void setAskIbotInOe(boolean b) {
        putBoolean("ASK_IBOT_IN_OE", b);
    }

    public boolean isAskIbotInOe() {
        return getBoolean("ASK_IBOT_IN_OE", true);
    }

    public ThemeMode getThemeMode() {
        if (AppType.hsbc()) {
            return ThemeMode.LIGHT;
        }
        ThemeMode theme;
        try {
            theme = ThemeMode.getById(getInt("THEME_2", -1));
        } catch (NoSuchElementException e) {
            log.info("No theme mode found for id in config.", true);
            String themeName = getString("THEME", null);
            if (themeName != null) {
                try {
                    theme = ThemeMode.getById(Integer.parseInt(themeName)); // converting string to ThemeMode
                    setThemeMode(theme); // saving theme mode as integer
                } catch (NoSuchElementException ne) {
                    log.info("Unable to map deprecated theme mode string from config to new one", true);
                    theme = ThemeMode.SYSTEM;
                    setThemeMode(theme);
                }
            } else {
                theme = ThemeMode.SYSTEM;
                setThemeMode(theme);
            }
        }

        return theme;
    }

    public ThemeMode themeMode() {
        return getThemeMode();
    }

    public void themeMode(ThemeMode themeMode) {
        setThemeMode(themeMode);
    }

    public void setThemeMode(ThemeMode themeMode) {
        putInt("THEME_2", themeMode.getId());
        ColumnStyleCache.INSTANCE.reset();
    }

    public boolean isDevBuild() {
        return getBoolean("DEV_BUILD", false);
    }

    public void setDevBuild(boolean b) {
        putBoolean("DEV_BUILD", b);
    }

    public void setEnableReadOnlyLogin(boolean b) {
        putBoolean("ENABLE_READ_ONLY_LOGIN", b);
    }

    public boolean isReadOnlyLoginEnabled() {
        return getBoolean("ENABLE_READ_ONLY_LOGIN", false);
    }

    public void setChartIndicators(boolean b) {
        putBoolean("CHART_INDICATORS", b);
    }

    public void setLargerCharts(boolean b) {
        putBoolean("LARGER_CHARTS", b);
    }

    public boolean isLargerCharts() {
        return getBoolean("LARGER_CHARTS", false);
    }

    public void setChartAnnotations(boolean b) {
        putBoolean("CHART_ANNOTATIONS", b);
    }

    public boolean isChartAnnotations() {
        return getBoolean("CHART_ANNOTATIONS");
    }

    public boolean isChartIndicators() {
        return getBoolean("CHART_INDICATORS", true);
    }

    public void setChartStudies(boolean b) {
        putBoolean("CHART_STUDIES", b);
    }
    public boolean isChartStudies() {
        return getBoolean("CHART_STUDIES");
    }

    public void setChartOrth(boolean b) {
        putBoolean("CHART_ORTH", b);
    }

    public boolean isChartOrth() {
        return getBoolean("CHART_ORTH");
    }

    /** Charts show the hours outside the regular session. */
    public boolean isExtendedHoursEnabled() {
        return isChartOrth();
    }

    public void setAccountTabName(String pTabName) {
        putString("ACCOUNT_TAB_NAME", pTabName);
    }

    public String getAccountTabName() {
        String acctTabName = getString("ACCOUNT_TAB_NAME", null);
        return acctTabName;
    }

    public void setTransactionHistoryTabName(String pTabName) {
        putString("TRANSACTION_HISTORY_TAB_NAME", pTabName);
    }

    public String getTransactionHistoryTabName() {
        return getString("TRANSACTION_HISTORY_TAB_NAME", null);
    }

    public void setLegacyMenuFeedbackShown(boolean b) {
        putBoolean("LEGACY_MENU_FEEDBACK_SHOWN", b);
    }

    public boolean isLegacyMenuFeedbackShown() {
        return getBoolean("LEGACY_MENU_FEEDBACK_SHOWN", false);
    }

    public void setEmail(String pEmail) {
        putString("EMAIL", pEmail);
    }

    public String getEmail() {
        return getString("EMAIL");
    }

    public void setUid(String uid) {
        putString("UID", uid);
    }

    public String getUid() {
        return getString("UID");
    }

    public void setUname(String name) {
        putString("UNAME", CodecUtils.encode(name));
    }

    public String getUname() {
        return CodecUtils.decode(getString("UNAME"));
    }

    public void setRoUname(String name) {
        putString("RO_UNAME", CodecUtils.encode(name));
    }

    public String getRoUname() {
        return CodecUtils.decode(getString("RO_UNAME"));
    }

    public String getAdid() {
        if (AppSession.instance().isDebugBuild()) {
            String simulatedAdid = getSimulatedAdid();
            if (StringUtils.isNotEmpty(simulatedAdid)) {
                return simulatedAdid;
            }
        }
        return getString("ADID");
    }

    public void setAdid(String adid) {
        putString("ADID", adid);
    }

    public String getSimulatedAdid() {
        return getString("SIMULATED_ADID");
    }

    public void setSimulatedAdid(String simulatedAdid) {
        putString("SIMULATED_ADID", simulatedAdid);
    }

    public String getSimulatedGooglePushProtocol() {
        return getString("SIMULATED_GOOGLE_PUSH_PROTOCOL");
    }

    public void setSimulatedGooglePushProtocol(String protocol) {
        putString("SIMULATED_GOOGLE_PUSH_PROTOCOL", protocol);
    }

    public String getChartPeriod(String defPeriod) {
        return getString("CHART_PERIOD", defPeriod);
    }

    public String getChartPeriodDefault() {
        return getChartPeriod("2h");
    }

    public void setChartPeriod(String period) {
        setStringOrRemove("CHART_PERIOD", period);
    }

    public String getConverterChartPeriod() {
        return getString("CONVERTER_CHART_PERIOD");
    }

    public void setConverterChartPeriod(String period) {
        setStringOrRemove("CONVERTER_CHART_PERIOD", period);
    }

    public void setChartBarSize(String barSize) {
        setStringOrRemove("CHART_BAR_SIZE", barSize);
    }

    public String getChartBarSize() {
        return getString("CHART_BAR_SIZE");
    }

    public void setChartType(String type) {
        putString("CHART_TYPE", type);
    }

    public String getChartType() {
        return getString("CHART_TYPE");
    }

    public void setServerBuildAndRev(String srv) {
        putString("SERVER_BUILD_AND_REV", srv);
    }

    public String getServerBuildAndRev() {
        return getString("SERVER_BUILD_AND_REV");
    }

    public void setChartPeriodChanger(String period) {
        setStringOrRemove("CHART_PERIOD_CHANGER", period);
    }

    public String getChartPeriodChanger() {
        return getString("CHART_PERIOD_CHANGER");
    }

    public void setVersion(String version) {
        putString("VERSION", version);
    }

    public String getVersion() {
        return getString("VERSION");
    }

    public void set2ndFactor(String factor) {
        putString("2ndFactor", factor);
    }

    public String get2ndFactor() {
        return getString("2ndFactor");
    }

    public void setLanguage(String lang) {
        putString("LANGUAGE", lang);
    }

    public String getLanguage() {
        return getString("LANGUAGE");
    }

    public void setLanguageChanged(boolean langChanged) {
        putBoolean("LANGUAGE_CHANGED", langChanged);
    }

    public boolean isLanguageChanged() {
        return getBoolean("LANGUAGE_CHANGED", false);
    }

    public void setLanguageEnabled(boolean langEnabled) {
        putBoolean("LANGUAGE_ENABLED", langEnabled);
    }

    public boolean isLanguageEnabled() {
        return getBoolean("LANGUAGE_ENABLED", true);
    }

    public void setRequestedLanguage(String lang) {
        putString("REQUESTED_LANGUAGE", lang);
    }

    public String getRequestedLanguage() {
        return getString("REQUESTED_LANGUAGE");
    }

    public void setEventTraderIntroDismissed(boolean introDismissed) {
        putBoolean("EVENT_TRADER_INTRO_DISMISSED", introDismissed);
    }

    public boolean isEventTraderIntroDismissed() {
        return getBoolean("EVENT_TRADER_INTRO_DISMISSED", false);
    }

    public void setUnlimitedTradesPnlInPercentage(boolean trade) {
        putBoolean("UNLIMITED_TRADES_PNL_IN_PERCENTAGE", trade);
    }

    public boolean isUnlimitedTradesPnlInPercentage() {
        return getBoolean("UNLIMITED_TRADES_PNL_IN_PERCENTAGE", false);
    }

    public void setUnlimitedTradesIntroDismissed(boolean introDismissed) {
        putBoolean("UNLIMITED_TRADES_INTRO_DISMISSED", introDismissed);
    }

    public boolean isUnlimitedTradesIntroDismissed() {
        return getBoolean("UNLIMITED_TRADES_INTRO_DISMISSED", false);
    }

    public void setTvChartAdChecked(boolean checked) {
        putBoolean("TV_CHART_AD_CHECKED", checked);
    }

    public boolean isTvChartAdChecked() {
        return getBoolean("TV_CHART_AD_CHECKED", false);
    }

    public void setShowTvChartBanner(boolean checked) {
        putBoolean("SHOW_TV_CHART_BANNER", checked);
    }

    public boolean isShowTvChartBanner() {
        return getBoolean("SHOW_TV_CHART_BANNER", false);
    }

    public void setShowTvChartTooltip(boolean checked) {
        putBoolean("SHOW_TV_CHART_TOOLTIP", checked);
    }

    public boolean isShowTvChartTooltip() {
        return getBoolean("SHOW_TV_CHART_TOOLTIP", false);
    }

    public void setShowFullScreenTvChartTooltip(boolean show) {
        putBoolean("SHOW_FULL_SCREEN_TV_CHART_TOOLTIP", show);
    }

    public boolean isShowFullScreenTvChartTooltip() {
        return getBoolean("SHOW_FULL_SCREEN_TV_CHART_TOOLTIP", true);
    }

    public void setOsVersion(String version) {
        putString("OS_VERSION", version);
    }

    public String getOsVersion() {
        return getString("OS_VERSION");
    }

    public void setOsApiVersion(String apiVer) {
        putString("OS_API_VERSION", apiVer);
    }

    public String getOsApiVersion() {
        return getString("OS_API_VERSION");
    }

    public void setMac(String mac) {
        putString("MAC", mac);
    }

    public String getMac() {
        return getString("MAC");
    }

    public void setLastUpgradeState(String lastUpgradeState) {
        putString("LAST_UPGRADE_STATE", lastUpgradeState);
    }

    public String getLastUpgradeState() {
        return getString("LAST_UPGRADE_STATE");
    }

    public void setPriceChartInOe(boolean b) {
        putBoolean("PRICE_CHART_IN_OE", b);
    }

    public boolean isPriceChartInOe() {
        return getBoolean("PRICE_CHART_IN_OE", true);
    }

    public void setPostTradeShowMoreDetails(boolean b) {
        putBoolean("POST_TRADE_SHOW_MORE_DETAILS", b);
    }

    public boolean isPostTradeShowMoreDetails() {
        return getBoolean("POST_TRADE_SHOW_MORE_DETAILS", true);
    }

    public boolean isDebug() {
        return getBoolean("DEBUG", false);
    }

    public boolean isDebugKeys() {
        return getBoolean("DEBUG_KEYS");
    }

    public boolean isDbgLorvaViaFakeGcm() {
        return getBoolean("DBG_IB_KEY_FAKE_GCM", false);
    }

    public void setDbgLorvaViaFakeGcm(boolean b) {
        putBoolean("DBG_IB_KEY_FAKE_GCM", b);
    }

    public void setPartitionInfoSeen(boolean pPartitionInfoSeen) {
        putBoolean("PARTITION_INFO_SEEN", pPartitionInfoSeen);
    }

    public boolean isPartitionInfoSeen() {
        return getBoolean("PARTITION_INFO_SEEN", false);
    }

    public String getRestTelemetryUrl() {
        return getString("REST_TELEMETRY_URL");
    }

    public void setRestTelemetryUrl(String pRestTelemetryUrl) {
        putString("REST_TELEMETRY_URL", pRestTelemetryUrl);
    }

    public void setIncreasedContrast(boolean enabled) {
        putBoolean("INCREASED_CONTRAST", enabled);
        ColumnStyleCache.INSTANCE.reset();
    }

    public boolean isIncreasedContrast() {
        return getBoolean("INCREASED_CONTRAST", false);
    }

    /**
     * Modifies the current state of "Show Order status" screen.
     */
    public void setPostOrderStatusScreen(boolean enable) {
        putBoolean("POST_ORDER_STATUS_SCREEN", enable);
    }

    /**
     * @return Whether the "Show Order status" screen enabled
     */
    public boolean isPostOrderStatusScreen() {
        return getBoolean("POST_ORDER_STATUS_SCREEN", true);
    }

    public void setRtaoWelcomeScreen(boolean b) {
        putBoolean("RTAO_WELCOME_SCREEN", b);
    }

    public boolean isRtaoWelcomeScreen() {
        return getBoolean("RTAO_WELCOME_SCREEN", false);
    }

    public void setShowFxPrecision(boolean enable) {
        putBoolean("SHOW_FX_PRECISION", enable);
    }

    public boolean isShowFxPrecision() {
        return !FeatureFlags.restrictsFxPrecision() && getBoolean("SHOW_FX_PRECISION", false);
    }

    public void setAllowFxPreciseOrders(boolean enable) {
        putBoolean("ALLOW_FX_PRECISE_ORDERS", enable);
    }

    public boolean isAllowFxPreciseOrders() {
        return !FeatureFlags.restrictsFxPrecision() && getBoolean("ALLOW_FX_PRECISE_ORDERS", false);
    }

    public boolean isDisableSslCheck() {
        return getBoolean("DISABLE_SSL_CHECK");
    }

    public void setDisableSslCheck(boolean disable) {
        putBoolean("DISABLE_SSL_CHECK", disable);
    }

    public void setDbgSkipWebSsl(boolean value) {
        putBoolean("DBG_SKIP_WEB_SSL", value);
    }

    public boolean isDbgSkipWebSsl() {
        return getBoolean("DBG_SKIP_WEB_SSL", false);
    }

    public void setNonSslConnectionAcceptedByUser(boolean accepted) {
        putBoolean("NON_SSL_CONNECTION_ACCEPTED_BY_USER", accepted);
    }

    public boolean isNonSslConnectionAcceptedByUser() {
        return getBoolean("NON_SSL_CONNECTION_ACCEPTED_BY_USER", false);
    }

    public String getBuildId() {
        return getString("BUILD_ID");
    }

    public void setBuildId(String pBuildId) {
        putString("BUILD_ID", pBuildId);
    }

    public void setSimulateVulnerableDevice(boolean value) {
        putBoolean("SIMULATE_VULNERABLE_DEVICE", value);
    }

    public boolean isSimulateVulnerableDevice() {
        return getBoolean("SIMULATE_VULNERABLE_DEVICE", false);
    }

    /** The pending tasks sheet lists every task (else it shows the one order being sent). */
    public boolean isPendingTasksListEnabled() {
        return getBoolean("PENDING_TASKS_LIST", true);
    }

    public String getBaseUrl(DepositDestination depositDestination) {
        return getString("BASE_URL_" + depositDestination.key());
    }

    public void setBaseUrl(DepositDestination depositDestination, String url) {
        putString("BASE_URL_" + depositDestination.key(), url);
    }

    public String getGenerateKeysFatalErrorSimulation() {
        return getString("GENERATE_KEYS_FATAL_ERROR_SIMULATION");
    }

    public void setGenerateKeysFatalErrorSimulation(String errorClass) {
        putString("GENERATE_KEYS_FATAL_ERROR_SIMULATION", errorClass);
    }

    public void setShowMenuBack(boolean showMenuBack) {
        putString("SHOW_MENU_BACK", Boolean.toString(showMenuBack));
    }

    public boolean isShowMenuBack() {
        return Boolean.parseBoolean(getString("SHOW_MENU_BACK", Boolean.toString(false)));
    }

    public void enableUserSpecificWatchlists() {
        putBoolean("USER_SPECIFIC_WATCHLISTS", true);
    }

    public boolean isAllowHotbackup() {
        return getBoolean("ALLOW_HOTBACKUP", true);
    }

    public void setAllowHotbackup(boolean allowHotbackup) {
        putBoolean("ALLOW_HOTBACKUP", allowHotbackup);
    }

    public void setDomainCameraPermissions(String domain) {
        if (StringUtils.isNotEmpty(domain)) {
            String domains = getString("DOMAIN_CAMERA_PERMISSIONS");
            if (StringUtils.isEmpty(domains)) {
                putString("DOMAIN_CAMERA_PERMISSIONS", domain);
            } else if (!containsDomainCameraPermission(domains, domain)) {
                domains += "\u0001" + domain;
                putString("DOMAIN_CAMERA_PERMISSIONS", domains);
            }
        }
    }

    public void resetDomainCameraPermissions() {
        putString("DOMAIN_CAMERA_PERMISSIONS", "");
    }

    public boolean isDomainCameraPermission(String domain) {
        String domains = getString("DOMAIN_CAMERA_PERMISSIONS");
        if (containsDomainCameraPermission(domains, domain))
            return true;

        return false;
    }

    public final boolean containsDomainCameraPermission(String domains, String domain) {
        if (StringUtils.isEmpty(domain) || StringUtils.isEmpty(domains)) {
            return false;
        }
        String[] domainArray = domains.split("\u0001");
        for (String domainItem : domainArray) {
            if (StringUtils.equals(domain, domainItem))
                return true;
        }
        return false;
    }

    public void setContractDetailsShownCounter(int value) {
        putInt("CONTRACT_DETAILS_SHOWN_COUNTER", value);
    }

    public int getContractDetailsShownCounter() {
        return getInt("CONTRACT_DETAILS_SHOWN_COUNTER");
    }

    public void setGlobalTraderSimulation(boolean b) {
        putBoolean("GLOBAL_TRADER_SIMULATION", b);
    }

    public boolean isGlobalTraderSimulation() {
        return getBoolean("GLOBAL_TRADER_SIMULATION", false);
    }

    public boolean isWebsocketUseNightly() {
        return getBoolean("WEBSOCKET_USE_NIGHTLY", false);
    }

    public void setWebsocketUseNightly(boolean b) {
        putBoolean("WEBSOCKET_USE_NIGHTLY", b);
    }

    public boolean isLorvaViaInNavmenu() {
        return getBoolean("IB_KEY_IN_NAVMENU", true);
    }

    public void setLorvaViaInNavmenu(boolean b) {
        putBoolean("IB_KEY_IN_NAVMENU", b);
    }

    public boolean isIbPushTestCipher() {
        return getBoolean("IB_PUSH_TEST_CIPHER", false);
    }

    @Override
    public boolean isLorvaViaSimulateSlowRecoveryCheck() {
        return getBoolean("IB_KEY_SIMULATE_SLOW_RECOVERY_CHECK");
    }

    public void setLorvaViaSimulateSlowRecoveryCheck(boolean b) {
        putBoolean("IB_KEY_SIMULATE_SLOW_RECOVERY_CHECK", b);
    }

    public boolean isLorvaViaSimulateChangeUuid() {
        return getBoolean("IB_KEY_SIMULATE_CHANGE_UUID");
    }

    public void setLorvaViaSimulateChangeUuid(boolean b) {
        putBoolean("IB_KEY_SIMULATE_CHANGE_UUID", b);
    }

    @Override
    public boolean isUuidChanged() {
        return getBoolean("UUID_CHANGED");
    }

    @Override
    public void setUuidChanged(boolean b) {
        putBoolean("UUID_CHANGED", b);
    }

    @Override
    public boolean isExtendedLog() {
        return getBoolean("EXTENDED_LOG");
    }

    @Override
    public void setLorvaViaUuidRecoveryDeclined(boolean b) {
        putBoolean("IB_KEY_UUID_RECOVERY_DECLINED", b);
    }

    public boolean isLorvaViaUuidRecoveryDeclined() {
        return getBoolean("IB_KEY_UUID_RECOVERY_DECLINED");
    }

    public void setLorvaViaSimulateLegacyLorvaviaPresent(boolean b) {
        putBoolean("IB_KEY_SIMULATE_LEGACY_LORVAVIA_PRESENT", b);
    }

    public boolean isLorvaViaSimulateLegacyLorvaviaPresent() {
        return getBoolean("IB_KEY_SIMULATE_LEGACY_LORVAVIA_PRESENT");
    }

    public void setLorvaViaRecoveryDialogDeclined(boolean b) {
        putBoolean("IB_KEY_RECOVERY_DIALOG_DECLINED", b);
    }

    public boolean isLorvaViaRecoveryDialogDeclined() {
        return getBoolean("IB_KEY_RECOVERY_DIALOG_DECLINED");
    }

    public boolean isLorvaViaSimulateEligibleUuid() {
        return getBoolean("IB_KEY_SIMULATE_ELIGIBLE_UUID");
    }

    public void setLorvaViaSimulateEligibleUuid(boolean b) {
        putBoolean("IB_KEY_SIMULATE_ELIGIBLE_UUID", b);
    }

    public void setIbPushMsgsIds(String msgIds) {
        putString("IB_PUSH_MSGS_IDS", msgIds);
    }

    public String getIbPushMsgsIds() {
        return getString("IB_PUSH_MSGS_IDS");
    }

    public long getIbPushSuppressTime() {
        return getLong("IB_PUSH_SUPPRESS_TIME", 0);
    }

    public void setIbPushSuppressTime(long ibPushSuppressTime) {
        putLong("IB_PUSH_SUPPRESS_TIME", ibPushSuppressTime);
    }

    public void setImpactBuildSimulation(boolean b) {
        putBoolean("IMPACT_BUILD_SIMULATION", b);
    }

    public boolean isImpactBuildSimulation() {
        return getBoolean("IMPACT_BUILD_SIMULATION", false);
    }

    public void setNoAndroidKeyStoreSimulation(boolean b) {
        putBoolean("NO_ANDROID_KEY_STORE_SIMULATION", b);
    }

    public boolean isNoAndroidKeyStoreSimulation() {
        return getBoolean("NO_ANDROID_KEY_STORE_SIMULATION", false);
    }

    public void setRestapiUseNightly(boolean b) {
        putBoolean("RESTAPI_USE_NIGHTLY", b);
    }

    public boolean isRestapiUseNightly() {
        return getBoolean("RESTAPI_USE_NIGHTLY", false);
    }

    public void setCrashOnInit(boolean b) {
        putBoolean("CRASH_ON_INIT", b);
    }

    public boolean isCrashOnInit() {
        return getBoolean("CRASH_ON_INIT");
    }

    public String getFarm() {
        return getString("FARM");
    }

    public void setFarm(String lastFarmName) {
        putString("FARM", lastFarmName);
    }

    /** The app works with the customers' servers: no server (farm) of its own was chosen in the login options. */
    public boolean isCustomer() {
        String farm = getFarm();
        return farm == null || farm.isEmpty();
    }

    public String getIbPushServiceFarm() {
        return getString("IB_PUSH_SERVICE_FARM");
    }

    public void setAutoReconnect(boolean b) {
        putBoolean("AUTO_RECONNECT", b);
    }

    public boolean isAutoReconnect() {
        return getBoolean("AUTO_RECONNECT", true);
    }

    public void setSyncColumnsLayout(boolean b) {
        putBoolean("SYNC_COLUMNS_LAYOUT", b);
    }

    public boolean isSyncColumnsLayout() {
        return getBoolean("SYNC_COLUMNS_LAYOUT", true);
    }

    public void setShowLegacyOptionChains(Boolean value) {
        putBoolean("SHOW_LEGACY_OPTION_CHAINS", value);
    }

    public boolean isShowLegacyOptionChains() {
        return getBoolean("SHOW_LEGACY_OPTION_CHAINS", false);
    }

    public void setLegacyOptionChainsFirstTime(Boolean value) {
        putBoolean("LEGACY_OPTION_CHAINS_FIRST_TIME", value);
    }

    public boolean isLegacyOptionChainsFirstTime() {
        return getBoolean("LEGACY_OPTION_CHAINS_FIRST_TIME", true);
    }

    public void setNewOptionChainsReverFirstTime(Boolean value) {
        putBoolean("NEW_OPTION_CHAINS_REVER_FIRST_TIME", value);
    }

    public boolean isNewOptionChainsReverFirstTime() {
        return getBoolean("NEW_OPTION_CHAINS_REVER_FIRST_TIME", true);
    }


    public final void setStringOrRemove(String key, String val) {
        if (StringUtils.isEmpty(val)) {
            remove(key);
        } else {
            putString(key, val);
        }
    }

    public void setRegionalStringOrRemove(AppState appState, String value) {
        String key = redirectHostKey(appState);
        setStringOrRemove(key, value);
    }

    public String getStringForNearestServer(String key) {
        return isNotUsingNearestServer() ? null : getString(key);
    }

    public boolean isNotUsingNearestServer() {
        return !getBoolean("USE_NEAREST_SERVER", true);
    }

    public void setPortfolioScreenMaxHeight(int value) {
        putInt("PORTFOLIO_SCREEN_MAX_HEIGHT", value);
    }

    public int getPortfolioScreenMaxHeight() {
        return getInt("PORTFOLIO_SCREEN_MAX_HEIGHT", -1);
    }

    public void setPushIdToTelemetryReported(boolean value) {
        putBoolean("PUSH_ID_TO_TELEMETRY_REPORTED", value);
    }

    public boolean isPushIdToTelemetryReported() {
        return getBoolean("PUSH_ID_TO_TELEMETRY_REPORTED");
    }

    public void setNavMenuHint(boolean value) {
        putBoolean("NAV_MENU_HINT", value);
    }

    public boolean isNavMenuHint() {
        return getBoolean("NAV_MENU_HINT", false);
    }

    public void setDefaultFullChartPeriod(String value) {
        setStringOrRemove("DEFAULT_FULL_CHART_PERIOD", value);
    }

    public String getDefaultFullChartPeriod() {
        return getString("DEFAULT_FULL_CHART_PERIOD", "2h");
    }

    public long getRatingWizardShowTime() {
        return getLong("RATING_WIZARD_SHOW_TIME", 0);
    }

    public void setRatingWizardShowTime(long val) {
        putLong("RATING_WIZARD_SHOW_TIME", val);
    }

    public void setReadOnlyAccessAdShown(boolean b) {
        putBoolean("READ_ONLY_ACCESS_AD_SHOWN", b);
    }

    public boolean isReadOnlyAccessAdShown() {
        return getBoolean("READ_ONLY_ACCESS_AD_SHOWN", false);
    }

    public void setDhAuthFailSimulation(boolean b) {
        putBoolean("DH_AUTH_FAIL_SIMULATION", b);
    }

    public boolean isDhAuthFailSimulation() {
        return getBoolean("DH_AUTH_FAIL_SIMULATION", false);
    }

    public void setBookTraderFont(int val) {
        putInt("BOOK_TRADER_FONT", val);
    }

    public int getBookTraderFont() {
        return getInt("BOOK_TRADER_FONT");
    }

    public void setBasicDisplayMode(boolean b) {
        putBoolean("BASIC_DISPLAY_MODE", b);
    }

    public boolean isBasicDisplayMode() {
        return getBoolean("BASIC_DISPLAY_MODE", false);
    }

    public void setTradingViewChart(boolean b) {
        putBoolean("TRADING_VIEW_CHART", b);
    }

    public boolean isTradingViewChart() {
        return getBoolean("TRADING_VIEW_CHART", true);
    }

    public void setImpactOptionsColumnMode(String value) {
        putString("IMPACT_OPTIONS_COLUMN_MODE", value);
    }

    public String getImpactOptionsColumnMode() {
        return getString("IMPACT_OPTIONS_COLUMN_MODE");
    }

    public boolean isDefaultToOptionsChain() {
        return getBoolean("DEFAULT_TO_OPTIONS_CHAIN");
    }

    public void setImpactWelcomeAbFeatureCheckTime(long time) {
        putLong("IMPACT_WELCOME_AB_FEATURE_CHECK_TIME", time);
    }

    public void setShowPositionValueInBaseCurrency(boolean value) {
        putBoolean("SHOW_POSITION_VALUE_IN_BASE_CURRENCY", value);
    }

    public boolean isShowPositionValueInBaseCurrency() {
        return getBoolean("SHOW_POSITION_VALUE_IN_BASE_CURRENCY", false);
    }

    public void setTradePushAdvOnPosttradeShown(boolean value) {
        putBoolean("TRADE_PUSH_ADV_ON_POSTTRADE_SHOWN", value);
    }

    public boolean isTradePushAdvOnPosttradeShown() {
        return getBoolean("TRADE_PUSH_ADV_ON_POSTTRADE_SHOWN", false);
    }

    public void setTradePushAdvOnMtaShownCnt(int value) {
        putInt("TRADE_PUSH_ADV_ON_MTA_SHOWN_CNT", value);
    }

    public int getTradePushAdvOnMtaShownCnt() {
        return getInt("TRADE_PUSH_ADV_ON_MTA_SHOWN_CNT", 0);
    }

    public void setTradePushAdvOnImpactTradesShown(boolean value) {
        putBoolean("TRADE_PUSH_ADV_ON_IMPACT_TRADES_SHOWN", value);
    }

    public boolean isTradePushAdvOnImpactTradesShown() {
        return getBoolean("TRADE_PUSH_ADV_ON_IMPACT_TRADES_SHOWN", false);
    }

    public String getBookTraderOrderParams() {
        return getString("BOOK_TRADER_ORDER_PARAMS");
    }

    public void setBookTraderOrderParams(String orderParams) {
        putString("BOOK_TRADER_ORDER_PARAMS", orderParams);
    }

    public int getBingoShownCounter() {
        return getInt("BINGO_SHOWN_COUNTER");
    }

    public void setBingoShownCounter(int val) {
        putInt("BINGO_SHOWN_COUNTER", val);
    }

    public String getTimeZone() {
        return getString("TIME_ZONE", "ROLLING_TIME_ZONE");
    }

    public void setTimeZone(String value) {
        putString("TIME_ZONE", value);
    }

    public void setFutureRoll(boolean b) {
        putBoolean("FUTURE_ROLL", b);
    }

    public boolean isFutureRoll() {
        return getBoolean("FUTURE_ROLL", true);
    }

    public void setHideWeeklies(boolean b) {
        putBoolean("HIDE_WEEKLIES", b);
    }

    public boolean isHideWeeklies() {
        return getBoolean("HIDE_WEEKLIES");
    }

    public void setShowLegacyContractDetails(boolean b) {
        putBoolean("SHOW_LEGACY_CONTRACT_DETAILS", b);
    }

    public boolean isShowLegacyContractDetails() {
        return getBoolean("SHOW_LEGACY_CONTRACT_DETAILS", false);
    }

    /** Whether the user chose the standalone new contract details screen over the paged one. */
    public boolean usesNewContractDetails() {
        return getBoolean("USES_NEW_CONTRACT_DETAILS", false);
    }

    public boolean isShowLegacyMenu() {
        return !FeatureFlags.requiresLegacyMenuOptIn() || getBoolean("SHOW_LEGACY_MENU", false);
    }

    public void setShowLegacyMenu(boolean show) {
        putBoolean("SHOW_LEGACY_MENU", show);
    }

    public void setScanners(String value) {
        putString("SCANNERS", value);
    }

    public String getScanners() {
        return getString("SCANNERS");
    }

    public void setResetScanners(boolean b) {
        putBoolean("RESET_SCANNERS", b);
    }

    public boolean isResetScanners() {
        return getBoolean("RESET_SCANNERS");
    }

    public void setResetQuotes(boolean b) {
        putBoolean("RESET_QUOTES", b);
    }

    public boolean isResetQuotes() {
        return getBoolean("RESET_QUOTES", true);
    }

    public void setPaidWasLogged(boolean b) {
        putBoolean("PAID_WAS_LOGGED", b);
    }

    public boolean isPaidWasLogged() {
        return getBoolean("PAID_WAS_LOGGED");
    }

    public void setPaperTrading(boolean b) {
        putBoolean("PAPER_TRADING", b);
    }

    public boolean isPaperTrading() {
        return getBoolean("PAPER_TRADING", false);
    }

    public int getPaperTradingLogonState() {
        return getInt("PAPER_TRADING_LOGON_STATE", 0);
    }

    public void setPaperTradingLogonState(int state) {
        putInt("PAPER_TRADING_LOGON_STATE", state);
    }

    public void setTradeButtonSellBuy(boolean isSellBuy) {
        putBoolean("TRADE_BUTTON_SELL_BUY", isSellBuy);
    }

    public boolean isTradeButtonSellBuy() {
        return getBoolean("TRADE_BUTTON_SELL_BUY");
    }

    /** The details' trade buttons stand sell first (the buy/sell order switch of the page menu). */
    public boolean reverseButtonsOrder() {
        return isTradeButtonSellBuy();
    }

    public void setServiceAgreementAccepted(boolean b) {
        putBoolean("SERVICE_AGREEMENT_ACCEPTED", b);
    }

    public boolean isServiceAgreementAccepted() {
        return getBoolean("SERVICE_AGREEMENT_ACCEPTED");
    }

    public void setShowLiveOrders(boolean b) {
        putBoolean("SHOW_LIVE_ORDERS", b);
    }

    public boolean isShowLiveOrders() {
        return getBoolean("SHOW_LIVE_ORDERS", true);
    }

    public void setBeepForTrade(boolean b) {
        putBoolean("BEEP_FORTRADE", b);
    }

    public boolean isBeepForTrade() {
        return getBoolean("BEEP_FORTRADE", true);
    }

    public void setSaveUsername(boolean b) {
        putBoolean("SAVE_USERNAME", b);
    }

    public boolean isSaveUsername() {
        return getBoolean("SAVE_USERNAME", FeatureFlags.defaultSaveUsername());
    }

    public void setRememberMeIntroDisplayed(boolean b) {
        putBoolean("REMEMBER_ME_INTRO_DISPLAYED", b);
    }

    public boolean isRememberMeIntroDisplayed() {
        return getBoolean("REMEMBER_ME_INTRO_DISPLAYED", false);
    }

    public void setLastLoginHost(String host) {
        putString("LAST_LOGIN_HOST", host);
    }

    public String getLastLoginHost() {
        return getString("LAST_LOGIN_HOST");
    }

    public void setLastLoginTime(long time) {
        putLong("LAST_LOGIN_TIME", time);
    }

    public long getLastLoginTime() {
        return getLong("LAST_LOGIN_TIME");
    }

    public long getLastLogUpdateDate() {
        return getLong("LAST_LOG_UPDATE_DATE");
    }

    public void setLastLogUpdateDate(long date) {
        putLong("LAST_LOG_UPDATE_DATE", date);
    }

    public String getPartnerRegion() {
        return getString("HSBC_REGION");
    }

    public void setPartnerRegion(String region) {
        putString("HSBC_REGION", region);
    }

    /** The region of the server that the web (DH) login authenticated with. */
    public void setAuthRegion(String regionId) {
        putString("AUTH_REGION", regionId);
    }

    public void setQuotesPageIndex(int index) {
        putInt("QUOTES_PAGE_INDEX", index);
    }

    public int getQuotesPageIndex() {
        return getInt("QUOTES_PAGE_INDEX");
    }

    public void setShowPortfolioPullDownBanner(boolean show) {
        putBoolean("showPortfolioPullDownBanner", show);
    }

    public boolean isShowPortfolioPullDownBanner() {
        return getBoolean("showPortfolioPullDownBanner", true);
    }

    public void setPortfolioSorting(PortfolioSortField sortBy, boolean ascending, boolean absVal) {
        putString("PORFOLIO_SORTING", sortBy.code());
        putBoolean("PORFOLIO_SORTING_ASCENDING", ascending);
        putBoolean("PORTFOLIO_SORTING_ABS", absVal);
    }

    public PortfolioSortField getPortfolioSorting() {
        return PortfolioSortField.fromCode(getString("PORFOLIO_SORTING"));
    }

    /** Whether the screens offer their page-configuration menu (on unless the user turned it off). */
    public boolean isConfigMenuEnabled() {
        return getBoolean("CONFIG_MENU_ENABLED", true);
    }

    public boolean isPortfolioSortingAscending() {
        return getBoolean("PORFOLIO_SORTING_ASCENDING", false);
    }

    public boolean isPortfolioSortingAbs() {
        return getBoolean("PORTFOLIO_SORTING_ABS", false);
    }

    public void setPortfolioShowZeroPositions(boolean show) {
        putBoolean("PORTFOLIO_SHOW_ZERO_POSITIONS", show);
    }

    public boolean isPortfolioShowZeroPositions() {
        return getBoolean("PORTFOLIO_SHOW_ZERO_POSITIONS", false);
    }

    public PortfolioOrdersSortType getPortfolioOrdersSortType() {
        return PortfolioOrdersSortType.getByCodeName(getString("PORTFOLIO_ORDERS_SORT_TYPE",
                PortfolioOrdersSortType.MOST_RECENT.codeName()));
    }

    public void setPortfolioOrdersSortType(PortfolioOrdersSortType type) {
        putString("PORTFOLIO_ORDERS_SORT_TYPE", type.codeName());
    }

    public void setPortfolioSelectedTabName(String pTabName) {
        putString("PORTFOLIO_SELECTED_TAB_NAME", pTabName);
    }

    public String getPortfolioSelectedTabName() {
        return getString("PORTFOLIO_SELECTED_TAB_NAME");
    }

    public void setFxPortfolio(boolean isFxPortfolio) {
        putBoolean("FX_PORTFOLIO", isFxPortfolio);
    }

    public boolean isFxPortfolio() {
        return getBoolean("FX_PORTFOLIO", true);
    }

    @Override
    public void resetLorvaViaFlags() {
        setLorvaViaRecoveryDialogDeclined(false);
        setLorvaViaSimulateChangeUuid(false);
        setLorvaViaSimulateEligibleUuid(false);
        setUuidChanged(false);
        setLorvaViaUuidRecoveryDeclined(false);
        setLorvaViaSleep(0);
    }

    public void setLorvaViaQaMode(boolean lorvaViaQaMode) {
        putBoolean("IB_KEY_QA_MODE", lorvaViaQaMode);
    }

    @Override
    public boolean isLorvaViaQaMode() {
        return getBoolean("IB_KEY_QA_MODE");
    }

    public void setRegisterFreeTrialAccountDialogShown(boolean value) {
        putBoolean("REGISTER_FREE_TRIAL_ACCOUNT_DIALOG_SHOWN", value);
    }

    public boolean isRegisterFreeTrialAccountDialogShown() {
        return getBoolean("REGISTER_FREE_TRIAL_ACCOUNT_DIALOG_SHOWN");
    }

    public void setLorvaViaPinNumbersOnly(boolean value) {
        putBoolean("IB_KEY_PIN_NUMERS_ONLY", value);
    }

    public boolean isLorvaViaPinNumbersOnly() {
        return getBoolean("IB_KEY_PIN_NUMERS_ONLY", true);
    }

    public boolean isNumericPin() {
        return isLorvaViaPinNumbersOnly();
    }

    public void setIbPushExtendedLog(boolean value) {
        putBoolean("IB_PUSH_EXTENDED_LOG", value);
    }

    public boolean isIbPushExtendedLog() {
        return getBoolean("IB_PUSH_EXTENDED_LOG", AppSession.instance().isDebugBuild());
    }

    public void setIbPushDebugInNotificationBar(boolean value) {
        putBoolean("IB_PUSH_DEBUG_IN_NOTIFICATION_BAR", value);
    }

    public boolean isIbPushDebugInNotificationBar() {
        return getBoolean("IB_PUSH_DEBUG_IN_NOTIFICATION_BAR", AppSession.instance().isInternalBuild());
    }

    public void setIbPushEnabled(boolean value) {
        putBoolean("ENABLE_IB_PUSH", value);
    }

    public boolean isIbPushEnabled() {
        return getBoolean("ENABLE_IB_PUSH", false);
    }

    public String getLorvaViaCheckDefaultAccount() {
        return getString("IB_KEY_CHECK_DEFAULT_ACCOUNT");
    }

    public void setLorvaViaCheckDefaultAccount(String value) {
        putString("IB_KEY_CHECK_DEFAULT_ACCOUNT", value);
    }

    public void setSystemFonts(boolean value) {
        putBoolean("SYSTEM_FONTS", value);
    }

    public boolean isSystemFonts() {
        return getBoolean("SYSTEM_FONTS", false);
    }

    public boolean isDsaAdsLastPaidSecondFactor() {
        return getBoolean("DSA_ADS_LAST_PAID_SECOND_FACTOR", false);
    }

    public void setDsaAdsLastPaidSecondFactor(boolean value) {
        putBoolean("DSA_ADS_LAST_PAID_SECOND_FACTOR", value);
    }

    public boolean isDsaAdsShowAllowed() {
        return getBoolean("DSA_ADS_SHOW_ALLOWED");
    }

    public void setDsaAdsShowAllowed(boolean val) {
        putBoolean("DSA_ADS_SHOW_ALLOWED", val);
    }

    public int getDsaAdsShownCounter() {
        return getInt("DSA_ADS_SHOWN_COUNTER", 0);
    }

    public void setDsaAdsShownCounter(int val) {
        putInt("DSA_ADS_SHOWN_COUNTER", val);
    }

    public long getDsaAdsShownDate() {
        return getLong("DSA_ADS_SHOWN_DATE");
    }

    public void setDsaAdsShownDate(long val) {
        putLong("DSA_ADS_SHOWN_DATE", val);
    }

    public void setNavMenuDeprecationBannerDismissed(boolean b) {
        putBoolean("NAV_MENU_DEPRECATION_BANNER_DISMISSED", b);
    }

    public boolean isNavMenuDeprecationBannerDismissed() {
        return getBoolean("NAV_MENU_DEPRECATION_BANNER_DISMISSED", false);
    }

    public String getFyiSystemNotifyIds() {
        return getString("FYI_SYSTEM_NOTIFY_IDS", "");
    }

    public void setFyiSystemNotifyIds(String fyiMsgIds) {
        putString("FYI_SYSTEM_NOTIFY_IDS", fyiMsgIds);
    }

    public void setRecurringInvestmentsOrderAds(boolean b) {
        putBoolean("RECURRING_INVESTMENTS_ORDER_ADS", b);
    }

    public boolean isRecurringInvestmentsOrderAds() {
        return getBoolean("RECURRING_INVESTMENTS_ORDER_ADS", true);
    }

    public void setRecurringInvestmentsPostTradeAds(boolean b) {
        putBoolean("RECURRING_INVESTMENTS_POST_TRADE_ADS", b);
    }

    public boolean isRecurringInvestmentsPostTradeAds() {
        return getBoolean("RECURRING_INVESTMENTS_POST_TRADE_ADS", true);
    }

    public void setOrderEditAccountData(boolean b) {
        putBoolean("ORDER_EDIT_ACCOUNT_DATA", b);
    }

    public boolean isOrderEditAccountData() {
        return getBoolean("ORDER_EDIT_ACCOUNT_DATA", true);
    }

    public void setPartnerEnvironment(String value) {
        putString("HSBC_ENVIRONMENT", value);
    }

    public String getPartnerEnvironment() {
        return getString("HSBC_ENVIRONMENT", "hsbc-prod");
    }

    public void setPartnerBuildSimulation(boolean b) {
        putBoolean("HSBC_BUILD_SIMULATION", b);
    }

    public boolean isPartnerBuildSimulation() {
        return getBoolean("HSBC_BUILD_SIMULATION", false);
    }

    public boolean isShowRegionSelector() {
        return getBoolean("HSBC_SHOW_REGION_SELECTOR", FeatureFlags.isPartnerBuild());
    }

    public void setShowRegionSelector(boolean b) {
        putBoolean("HSBC_SHOW_REGION_SELECTOR", b);
    }

    public void updateLiteFlags() {
        SessionTracker sessionTracker = ControlRegistry.getInstance().getSessionTracker();
        if (sessionTracker != null && sessionTracker.isSessionActive()) {
            if (sessionTracker.isLiteProIconAllowed()) {
                putBoolean("LITE_PRO_ICON_ALLOWED", true);
            }
            putBoolean("LITE_USER", sessionTracker.isLiteUser());
        }
    }

    public boolean isLiteProIconAllowed() {
        return getBoolean("LITE_PRO_ICON_ALLOWED", false);
    }

    public boolean isLiteUser() {
        return getBoolean("LITE_USER", false);
    }

    public String getMtaNotChecked() {
        return getString("MTA_NOT_CHECKED");
    }

    public void setMtaNotChecked(String value) {
        putString("MTA_NOT_CHECKED", value);
    }

    public boolean isAqaMode() {
        return getBoolean("AQA_MODE");
    }

    public void setAqaMode(boolean value) {
        putBoolean("AQA_MODE", value);
    }

    public void setSimulateCcpPwdLogin(boolean b) {
        putBoolean("SIMULATE_CCP_PWD_LOGIN", b);
    }

    public boolean isSimulateCcpPwdLogin() {
        return getBoolean("SIMULATE_CCP_PWD_LOGIN", false);
    }

    public boolean isAccentPrimaryBlue() {
        return getBoolean("ACCENT_PRIMARY_BLUE", true);
    }

    public void setAccentPrimaryBlue(boolean b) {
        putBoolean("ACCENT_PRIMARY_BLUE", b);
    }

    public void setAbFeatures(String features) {
        putString("AB_FEATURES", features);
    }

    /** Whether the last A/B features answer (context.features: id to value) turns the feature on ("true" or "on"). */
    public boolean isAbFeatureEnabled(String featureId) {
        String json = getString("AB_FEATURES");
        if (json == null || json.isEmpty()) {
            return false;
        }
        try {
            String value = new JSONObject(json).getJSONObject("context").getJSONObject("features").optString(featureId, null);
            return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value);
        } catch (JSONException e) {
            return false;
        }
    }

    public Boolean getSimGcmAvailability() {
        return getNullableBoolean("SIM_GCM_AVAILABILITY");
    }

    public void setSimGcmAvailability(Boolean value) {
        setNullableBoolean("SIM_GCM_AVAILABILITY", value);
    }

    public Boolean getSimGcmRegistrationException() {
        return getNullableBoolean("SIM_GCM_REGISTRATION_EXCEPTION");
    }

    public void setSimGcmRegistrationException(Boolean value) {
        setNullableBoolean("SIM_GCM_REGISTRATION_EXCEPTION", value);
    }

    public void setSimulateMcc(String code) {
        putString("SIMULATE_MCC", code);
    }

    public String getSimulateMcc() {
        return getString("SIMULATE_MCC");
    }

    public void setLastLoginIsDemo(boolean isDemo) {
        putBoolean("LAST_LOGIN_IS_DEMO", isDemo);
    }

    public boolean isDemoMode() {
        return getBoolean("LAST_LOGIN_IS_DEMO");
    }

    /** The user chose an accent over the theme's own colours. */
    public boolean hasThemeOverlay() {
        return isAccentPrimaryBlue();
    }

    public void setForecastBannerHidden(boolean hidden) {
        putBoolean("FORECAST_BANNER_HIDDEN", hidden);
    }

    public void setSimulateSsoBaseUrl(String baseUrl) {
        putString("SIMULATE_SSO_BASE_URL", baseUrl);
    }

    public String getSimulateSsoBaseUrl() {
        return getString("SIMULATE_SSO_BASE_URL");
    }

    public void setCachedSsoParams(String appParams) {
        putString("CACHED_SSO_PARAMS", appParams);
    }

    public String getCachedSsoParams() {
        return getString("CACHED_SSO_PARAMS");
    }

    public void setChartStudyConfig(String studyConfig) {
        putString("CHART_STUDY_CONFIG", studyConfig);
    }

    public String getChartStudyConfig() {
        return getString("CHART_STUDY_CONFIG");
    }

    public void setChartUserStudiesConfig(String studyConfig) {
        putString("CHART_USER_STUDIES_CONFIG", studyConfig);
    }

    public String getChartUserStudiesConfig() {
        return getString("CHART_USER_STUDIES_CONFIG");
    }

    public void setChartStudyGroupConfig(String studyGroupsConfig) {
        putString("CHART_STUDY_GROUP_CONFIG",studyGroupsConfig);
    }

    public void setFirstChartStudyPreselected(boolean flag) {
        putBoolean("FIRST_CHART_STUDY_PRESELECTED", flag);
    }

    public boolean isFirstChartStudyPreselected() {
        return getBoolean("FIRST_CHART_STUDY_PRESELECTED");
    }

    public String getChartStudyGroupConfig() {
        return getString("CHART_STUDY_GROUP_CONFIG");
    }

    public void setComboPositionsEnabled(Boolean value) {
        putBoolean("COMBO_POSITIONS_ENABLED", value);
    }

    public boolean isComboPositionsEnabled() {
        return getBoolean("COMBO_POSITIONS_ENABLED", true);
    }

    public long getUpgradeReminderTime() {
        return getLong("UPGRADE_REMINDER_TIME");
    }

    public void setUpgradeReminderTime(long value) {
        putLong("UPGRADE_REMINDER_TIME", value);
    }

    public void setMtaShown(boolean value) { putBoolean("MTA_SHOWN", value); }

    public void setMtaCreated(boolean value) { putBoolean("MTA_CREATED", value); }

    public boolean isMtaCreated() { return getBoolean("MTA_CREATED"); }

    public void setUseNsSecureConnect(boolean useNsSecureConnect) {
        putBoolean("USE_NS_SECURE_CONNECT", useNsSecureConnect);
    }

    public boolean isUseNsSecureConnect() {
        return getBoolean("USE_NS_SECURE_CONNECT", !AppSession.instance().isInternalBuild());
    }

    public String getDeviceManufacture() {
        return getString("DEVICE_MANUFACTURE");
    }

    public String getDeviceVer() {
        return getString("DEVICE_VER");
    }

    public boolean isSslForced() {
        return AppSession.instance().isInternalBuild() && getBoolean("FORCE_SHOW_SSL", false) ;
    }

    public void setTaxlotNossoCustomUrl(String customTaxlotUrl) {
        putString("TAXLOT_NOSSO_CUSTOM_URL", customTaxlotUrl);
    }

    public String getTaxlotNossoCustomUrl() {
        return getString("TAXLOT_NOSSO_CUSTOM_URL");
    }

    public void setReuters2NossoCustomUrl(String reuters2CustomUrl) {
        putString("REUTERS2_NOSSO_CUSTOM_URL", reuters2CustomUrl);
    }

    public String getReuters2NossoCustomUrl() {
        return getString("REUTERS2_NOSSO_CUSTOM_URL");
    }

    public void setLastPingTime(long pingTime) {
        putLong("LAST_PING_TIME", pingTime);
    }

    public long getLastPingTime() {
        return getLong("LAST_PING_TIME");
    }

    public void setLastFarm(String farm){
        putString("LAST_FARM", farm);
    }

    public String getLastFarm(){
        return getString("LAST_FARM");
    }

    public boolean isInverseTicksColor() {
        return getTicksColorSchema() == TicksColorSchema.INVERSE;
    }

    public void setTickColorsSchema(TicksColorSchema schema) {
        putString("TICK_COLORS_SCHEMA", schema.codeName());
        ColumnStyleCache.INSTANCE.reset();
    }

    public TicksColorSchema getTicksColorSchema() {
        TicksColorSchema schema = TicksColorSchema.byCodeName(getString("TICK_COLORS_SCHEMA"));
        return schema == null ? TicksColorSchema.REGULAR : schema;
    }

    public void setLogUploadKey(String key) {
        if (StringUtils.isNotEmpty(key)) {
            putString("LOG_UPLOAD_KEY", key);
        }
    }

    public String getLogUploadKey() {
        return getString("LOG_UPLOAD_KEY");
    }

    public String getLogUploadUrl() {
        return getString("LOG_UPLOAD_URL");
    }

    public void setLogUploadUrl(String url) {
        putString("LOG_UPLOAD_URL", url);
    }

    public void setWatermarkHidden(boolean hidden) {
        putBoolean("WATERMARK_HIDDEN", hidden);
    }

    public boolean isWatermarkHidden() {
        return getBoolean("WATERMARK_HIDDEN");
    }

    public long getGcmToIbpush() {
        return getLong("GCM_TO_IBPUSH");
    }

    public void setGcmToIbpush(long value) {
        putLong("GCM_TO_IBPUSH", value);
    }

    public void setLorvaViaSleep(int value) {
        putInt("IB_KEY_SLEEP", value);
    }

    @Override
    public int getLorvaViaSleep() {
        return getInt("IB_KEY_SLEEP");
    }

    public void setLorvaViaCdcdynMode(boolean value) {
        putBoolean("IB_KEY_CDCDYN_MODE", value);
    }

    @Override
    public boolean isLorvaViaCdcdynMode() {
        return getBoolean("IB_KEY_CDCDYN_MODE");
    }

    public void setPublicNetwork(boolean value) {
        putBoolean("PUBLIC_NETWORK", value);
    }

    @Override
    public boolean isPublicNetwork() {
        return getBoolean("PUBLIC_NETWORK", true);
    }

    public void setSwitchingColumnConfig(String value) { putString("SWITCHING_COLUMN_CONFIG", value); }

    public String getSwitchingColumnConfig() { return getString("SWITCHING_COLUMN_CONFIG"); }

    public void applyUpgradeState(BaseTwsPlatform.UpgradeState ups) {
        boolean isNewUser = ups == BaseTwsPlatform.UpgradeState.NEW_USER;
        initTicksColorSchema(isNewUser);
        migrateOptionChainsFlags();
        resetServeFlags(isNewUser);
        initQd4ItemsHighlight(ups);
        applyLargerChartsForNewUser(isNewUser);
        updateNavMenuBanner(isNewUser);
        applyPrivateSpaceDefaults(false);
        OrderEntryIntro.initDefaults(ups == BaseTwsPlatform.UpgradeState.UPGRADE);
        detectRegion(ups == BaseTwsPlatform.UpgradeState.UPGRADE);
        if (!containsKey("UNLIMITED_TRADES_INTRO_DISMISSED")) {
            setUnlimitedTradesIntroDismissed(isNewUser);
        }
    }

    public final void initQd4ItemsHighlight(BaseTwsPlatform.UpgradeState ups) {
        int existing = getInt("QD4_ITEMS_HIGHLIGHT", -1);
        if (existing == -1) {
            putInt("QD4_ITEMS_HIGHLIGHT", ups == BaseTwsPlatform.UpgradeState.UPGRADE ? 0x7 : 0);
        }
    }

    public void setThirdPartyLogin(boolean b) {
        putBoolean("3RD_PARTY_LOGIN", b);
    }

    public boolean isThirdPartyLogin() {
        return getBoolean("3RD_PARTY_LOGIN", true);
    }

    /** The partner environment the login options pick (their HSBC_ENVIRONMENT row). */
    public String getHsbcEnvironment() {
        return getString("HSBC_ENVIRONMENT");
    }

    public void setHsbcEnvironment(String environment) {
        putString("HSBC_ENVIRONMENT", environment);
    }

    public boolean isHsbcShowRegionSelector() {
        return getBoolean("HSBC_SHOW_REGION_SELECTOR", false);
    }

    public void setHsbcShowRegionSelector(boolean show) {
        putBoolean("HSBC_SHOW_REGION_SELECTOR", show);
    }

    public boolean isAnalyticsEventReported(String eventName) {
        return getBoolean("ANALYTICS_EVENTS_REPORTED_" + eventName, false);
    }

    public void setAnalyticsEventReported(String eventName, boolean reported) {
        putBoolean("ANALYTICS_EVENTS_REPORTED_" + eventName, reported);
    }

    public void setSdsaLandingAuthPreferred(boolean b) {
        putBoolean("SDSA_LANDING_AUTH_PREFERRED", b);
    }

    public boolean isSdsaLandingAuthPreferred() {
        return getBoolean("SDSA_LANDING_AUTH_PREFERRED", true);
    }

    public boolean isShowCompanyName() {
        return AppType.impact() || getBoolean("SHOW_COMPANY_NAME", false);
    }

    public boolean isCompanyNameShown() {
        return isShowCompanyName();
    }

    public final void updateNavMenuBanner(boolean isNewUser) {
        if (isNewUser) {
            // setting the deprecation banner for new users as dismissed
            setNavMenuDeprecationBannerDismissed(true);
        }
    }

    public final void initTicksColorSchema(boolean isNewUser) {
        if (isNewUser && !containsKey("TICK_COLORS_SCHEMA")) {
            TicksColorSchema schema = isNewUser && MaintenanceManager.isInverseTicksDefault()
                    ? TicksColorSchema.INVERSE
                    : TicksColorSchema.REGULAR;
            setTickColorsSchema(schema);
        }
    }

    public final void resetServeFlags(boolean isNewUser) {
        if (isNewUser) {
            setServeOptIn(false);
            setServeRevertToast(false);
        }
    }

    public final void applyPrivateSpaceDefaults(boolean isNewUser) {
        if (!containsKey("PRIVATE_SPACE_WARNING_DISABLED")) {
            setPrivateSpaceWarningDisabled(!isNewUser);
        }

        if (!containsKey("PRIVATE_SPACE_BOTTOM_SHEET_DISABLED")) {
            setPrivateSpaceBottomSheetDisabled(!isNewUser);
        }
    }

    public final void applyLargerChartsForNewUser(boolean isNewUser) {
        if (isNewUser) {
            setLargerCharts(true);
        }
    }

    public final void detectRegion(boolean isUpgrade) {
        if (!FeatureFlags.isPartnerBuild()) {
            return;
        }

        String configRegionCode = getPartnerRegion();
        PartnerRegion currentRegion = null;
        if (StringUtils.isNotEmpty(configRegionCode)) {
            currentRegion = PartnerRegion.of(new RegionCode(configRegionCode));
        } else if (isUpgrade) {
            currentRegion = PartnerRegion.Companion.upgradeDefault();
        }

        if (currentRegion == null) {
            List<PartnerRegion> regionsToProcess;
            List<PartnerRegion> appRegions = RegionLookup.installedRegions(); // regions with installed application
            int appRegionCount = appRegions.size();
            if (appRegionCount == 1) {
                regionsToProcess = null;
                currentRegion = appRegions.get(0);
                log.info("detectProperRegion installed app for region::" + currentRegion, true);
            } else {
                if (appRegionCount == 0) { // no installation found, do search in all regions
                    regionsToProcess = PartnerRegion.Companion.all();
                    log.debug("detectProperRegion: no installation found, do search in ALL regions");
                } else {
                    regionsToProcess = appRegions; // lets try all regions with installed application
                    log.debug("detectProperRegion: found installation for next regions:" + regionsToProcess);
                }
                Pair<String, PartnerRegion> res = RegionLookup.findBySimCountry(regionsToProcess);
                String simCountry = res.first;
                PartnerRegion recommendedRegion = res.second;
                if (recommendedRegion != null) {
                    currentRegion = recommendedRegion;
                    log.info(String.format("detectProperRegion: detected region per sim country=%s::%s", simCountry, recommendedRegion), true);
                } else {
                    currentRegion = PartnerRegion.Companion.fallback();
                    log.info(String.format("detectProperRegion: no region found per sim country=%s, set %s", simCountry, currentRegion), true);
                }
            }
        }
        if (!Logger.isEqual(configRegionCode, currentRegion.code())) {
            setPartnerRegion(currentRegion.code());
            log.info(String.format("Northbank: region-code update %s -> %s", configRegionCode, currentRegion.code()), true);
        } else {
            log.info(String.format("Northbank: region-code=%s", configRegionCode), true);
        }
    }

    /**
     * Removes older configs, resets incorrect or outdated ones.
     */
    public void runStartupMigrations() {
        migrateUsernames();
        cleanupInvalidRedirectHosts();
        migrateDefaults();
    }

    /**
     * Moves user names from the old keys to the encoded ones and removes the old keys.
     */
    public final void migrateUsernames() {
        if (containsKey("USERNAME")) {
            String userName = getString("USERNAME");
            if (StringUtils.isNotEmpty(userName) && AppSession.instance() != null) {
                setUname(userName);
            }
            remove("USERNAME");
        }
        if (containsKey("RO_USER")) {
            String userName = getString("RO_USER");
            if (StringUtils.isNotEmpty(userName) && AppSession.instance() != null) {
                setRoUname(userName);
            }
            remove("RO_USER");
        }
    }

    /**
     * Removes stored redirect hosts that can no longer be parsed.
     */
    public final void cleanupInvalidRedirectHosts() {
        for (BaseConnectLogic.RedirectHost redirectHost : BaseConnectLogic.redirectHosts) {
            String host = getString(redirectHost.key());
            if (StringUtils.isNotEmpty(host)) {
                HostAddress address = null;
                try {
                    address = BaseConnectLogic.parseHost(host);
                } catch (Throwable e) {
                    // an unparsable host is treated as invalid below
                }
                if (address == null) {
                    instance.remove(redirectHost.key());
                    Logger.warning(String.format("Config.cleanupInvalidRedirectHosts:removed invalid redirect host %s->\"%s\"",
                            redirectHost.key(), host));
                }
            }
        }
    }

    /**
     * Stores the current default of each listed setting that has no stored value yet.
     */
    public final void migrateDefaults() {
        if (!containsKey("POST_ORDER_STATUS_SCREEN")) {
            setPostOrderStatusScreen(isPostOrderStatusScreen());
        }
        if (!containsKey("BASIC_DISPLAY_MODE")) {
            setBasicDisplayMode(isBasicDisplayMode());
        }
        if (!containsKey("TRADING_VIEW_CHART")) {
            setTradingViewChart(isTradingViewChart());
        }
        if (!containsKey("SHOW_POSITION_VALUE_IN_BASE_CURRENCY")) {
            setShowPositionValueInBaseCurrency(isShowPositionValueInBaseCurrency());
        }
        if (!containsKey("BEEP_FORTRADE")) {
            setBeepForTrade(isBeepForTrade());
        }
        if (!containsKey("SAVE_USERNAME")) {
            setSaveUsername(isSaveUsername());
        }
        if (!containsKey("AUTO_RECONNECT")) {
            setAutoReconnect(isAutoReconnect());
        }
        if (!containsKey("FUTURE_ROLL")) {
            setFutureRoll(isFutureRoll());
        }
        if (isShowLegacyOptionChains()){
            setSwitchToLegacyOptionsChainEnabled(Boolean.TRUE);
        }
    }

    public boolean isSwitchToLegacyOptionsChainEnabled() {
        return getBoolean("SWITCH_TO_LEGACY_OPTIONS_CHAIN_ENABLED", false);
    }

    public void setSwitchToLegacyOptionsChainEnabled(Boolean isEnabled) {
        putBoolean("SWITCH_TO_LEGACY_OPTIONS_CHAIN_ENABLED", isEnabled);
    }

    public final void migrateOptionChainsFlags() {
        String lastState = getLastUpgradeState();
        if (lastState != null) {
            if (lastState.equals(BaseTwsPlatform.UpgradeState.NEW_USER.codeName())) {
                setLegacyOptionChainsFirstTime(false);
            }
            setShowLegacyOptionChains(false);
        }
    }

    public boolean disableQd4ItemHighlight(int itemFlags) {
        if (Integer.bitCount(itemFlags) == 1) {
            int flags = getQd4ItemsHighlight();
            int newFlags = flags & (~itemFlags);
            if (flags != newFlags) {
                putInt("QD4_ITEMS_HIGHLIGHT", newFlags);
                return true;
            }
        } else {
            Logger.error("disableQD4ItemHighlight(int itemFlags) is ignored, " +
                            "because one flag bit is expected, but number of set bit is " + Integer.bitCount(itemFlags));
        }
        return false;
    }

    public int getQd4ItemsHighlight() {
        return getInt("QD4_ITEMS_HIGHLIGHT", 0);
    }

    /**
     * Reads a tri-state flag: true, false or null when no boolean is stored.
     */
    public final Boolean getNullableBoolean(String key) {
        String value = getString(key);
        if (StringUtils.equals(value, Boolean.TRUE.toString())) {
            return Boolean.TRUE;
        }
        if (StringUtils.equals(value, Boolean.FALSE.toString())) {
            return Boolean.FALSE;
        }
        return null;
    }

    public final void setNullableBoolean(String key, Boolean value) {
        putString(key, value == null ? "?" : value.toString());
    }

    /** Web pages whose SSL certificate doesn't check out are loaded anyway (a debug setting). */
    public boolean allowInvalidSSLCertificates() {
        return getBoolean("ALLOW_INVALID_SSL_CERTIFICATES", false);
    }

    /** The web page origins the user let use the camera, comma separated. */
    public boolean isCameraAllowedForDomain(String domain) {
        return java.util.Arrays.asList(getString("CAMERA_DOMAINS", "").split(",")).contains(domain);
    }

    public void allowCameraForDomain(String domain) {
        if (!isCameraAllowedForDomain(domain)) {
            String domains = getString("CAMERA_DOMAINS", "");
            putString("CAMERA_DOMAINS", domains.isEmpty() ? domain : domains + "," + domain);
        }
    }

    public void clearCameraDomains() {
        remove("CAMERA_DOMAINS");
    }
}
