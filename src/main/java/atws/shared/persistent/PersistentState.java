package atws.shared.persistent;

import app.contract.SecurityType;

import atws.shared.ui.manageitems.ManageableItemConfig;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.stream.Stream;

import keyvalue.Persistable;
import sorting.SortSetting;
import watchlist.WatchlistStore;

import org.json.JSONObject;

/**
 * Combines PersistentStore with Persistable. Only signatures are declared; values and defaults
 * come from the implementation.
 */
public interface PersistentState extends PersistentStore, Persistable {

    boolean isActive();

    void setActive(boolean active);

    String getGatewayUrl();

    int getAuthMode();

    boolean isAutoLogin();

    void setBiometric(boolean biometric);

    boolean isBackupEnabled();

    boolean isBlocked();

    void putBooleanFor(String key, boolean value);

    boolean isBetaEnabled();

    boolean isCompact();

    Class getLoaderClass();

    boolean isConfirmed();

    String getCurrentUser();

    void setCompactMode(boolean compactMode);

    void setDirty(boolean dirty);

    boolean isDemo();

    void setDisplayAll(boolean displayAll);

    long getDeadline();

    void setEnabled(boolean enabled);

    int getErrorCount();

    void setExchangeFlag(SecurityType type, boolean flag);

    String getFilterKey();

    String getFormat();

    void setFirstRun(boolean firstRun);

    boolean isFullScreen();

    String getGroup();

    void setGatewayUrl(String url);

    boolean isHighlighted();

    void setHistory(boolean history);

    boolean isHidden();

    boolean hasHeader(String header);

    void setInverted(boolean inverted);

    void setInterval(long interval);

    void setItemClass(Class itemClass);

    String getJournalValue(String key);

    void setJoined(boolean joined);

    boolean isJournalEnabled();

    boolean isJournalVisible();

    void setKeepAlive(boolean keepAlive);

    void setKeyword(String keyword);

    String getKeyword();

    boolean isKeepAlive();

    /**
     * The LinkedHashSet type keeps caller order and drops duplicates for these items.
     */
    void setListItems(LinkedHashSet items);

    boolean isLoggedIn();

    void setLocked(boolean locked);

    /**
     * A Stream can be traversed only once, so a stream passed here or returned by getItemStream
     * cannot be reused.
     */
    void setItemStream(Stream items);

    void setMaxAge(long maxAge);

    boolean isMarketOpen();

    boolean checkMatch(boolean value);

    String getMode();

    void setNotificationClass(Class notificationClass);

    void putMapFor(String key, Map values);

    void setOrigin(String origin);

    void setOffset(long offset);

    void setPaused(boolean paused);

    boolean isPrimary();

    boolean isQuoteEnabled();

    void setQuery(String query);

    boolean isFlagged();

    boolean isRefreshing();

    void refresh();

    void setReadOnly(boolean readOnly);

    String getSetting(String key);

    JSONObject toJson();

    boolean isSecure();

    void clearSession();

    void setTimestampEnabled(boolean enabled);

    boolean isTablet();

    String getToken();

    void setUpdateAvailable(boolean available);

    void setUseCache(boolean useCache);

    void resetUpdates();

    void setVisible(boolean visible);

    boolean isWatching();

    void setWatchlistName(String name);

    void setWatchMap(Map watchMap);

    void setExpanded(boolean expanded);

    String getExchange();

    void setExchange(String exchange);

    void setShowTips(boolean showTips);

    boolean isYearly();

    void setSortSetting(SortSetting sortSetting);

    WatchlistStore getWatchlist();

    void resetZoom();

    void setZoomed(boolean zoomed);

    boolean isZoomed();

    String getAppVersion();

    boolean isAvailable();

    void setAppId(String appId);

    void setBold(boolean bold);

    void setBrokerMode(boolean brokerMode);

    void setBulkLoad(boolean bulkLoad);

    void setBuildTime(long buildTime);

    void resetCounters();

    void setCreatedAt(long createdAt);

    void setCached(boolean cached);

    void setDebug(boolean debug);

    boolean isSupportedExchange(SecurityType type);

    String getDeviceId();

    void setEditable(boolean editable);

    /**
     * The boxed Long admits null, so unboxing the result needs a null check.
     */
    Long getExpiry();

    void setEmailEnabled(boolean enabled);

    Map getEntriesFor(String key);

    void loadJson(JSONObject json);

    void setFilterKey(String filterKey);

    /**
     * time is a boxed Long and may be passed as null.
     */
    void putTimedValue(String key, String value, Long time);

    boolean isFirstLaunch();

    long getGlobalCount();

    void setGroup(String group);

    void setGroupName(String groupName);

    void setGrid(boolean grid);

    void setGraphEnabled(boolean enabled);

    boolean isHistoryEnabled();

    int getHeight();

    String getHost();

    void setHeightScale(float scale);

    void setInitialized(boolean initialized);

    long getInterval();

    boolean isIndexed();

    long getJournalTime();

    String getJournal();

    boolean isJoined();

    boolean isJustUpdated();

    void setJournalPath(String path);

    void setKeepScreenOn(boolean keepScreenOn);

    Map getKeyMap();

    void putItemConfig(String key, ManageableItemConfig config);

    String getKeyName();

    String getLocale();

    boolean hasLabel(String label);

    /**
     * A separate method from isLoaded inherited from PersistentStore; each implementation answers
     * the two independently.
     */
    boolean isLoaded2();

    Class getLauncherClass();

    String getMarket();

    void putPair(String key, String value);

    boolean isModified();

    String getMessage();

    void setNotify(boolean notify);

    Stream getItemStream();

    void setNightMode(boolean nightMode);

    void setNewUser(boolean newUser);

    LinkedHashSet getNames();

    void setOwner(String owner);

    void setOptions(Map options);

    String getOwner();

    void putPreference(String key, String value);

    ManageableItemConfig getItemConfig(String key);

    void setPortrait(boolean portrait);

    void setPosition(int position);

    void resetPreferences();

    /**
     * Like setListItems, takes an ordered set without duplicates.
     */
    void setQuickList(LinkedHashSet items);

    String getQuote();

    void setQualifier(String qualifier);

    Map getQueryMap();

    void setQuoteSource(String source);

    LinkedHashSet getRecentItems();

    boolean isReady();

    boolean isRealtime();

    Map getRecentMap();

    boolean isSelected();

    boolean isShowAll();

    void setSelectedTab(String tab);

    boolean isSubscribed();

    String getSessionToken();

    void setTooltip(boolean tooltip);

    void putTextPair(String key, String value);

    boolean isTrial();

    void setTrialMode(boolean trialMode);

    void setUpdateCount(int count);

    boolean isUnlocked();

    void setUserName(String userName);

    void putUserFlag(String key, boolean flag);

    void setVerbose(boolean verbose);

    String getVersionName();

    void setVersionName(String versionName);

    boolean isWide();

    String getWebUrl();

    String getWindowTitle();

    void setWithLabels(boolean withLabels);

    long getMaxAge();

    float getScale();

    boolean isExtended();

    void setYieldSource(String source);

    void setYearRange(String range);

    void setYellowFlag(boolean flag);

    void setYearlyValue(String value);

    void setZones(Map zones);

    boolean isZeroBased();

    SortSetting getZoomState();

}
