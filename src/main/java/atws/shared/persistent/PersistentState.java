/*
 * Declares the persisted per-user settings and UI state that the app reads and writes. It builds
 * on PersistentStore's item operations and on Persistable. Nearly all members are abstract, so
 * what each one stores, and where, rests with the implementation. The few default methods derive
 * their values from other members. The last active page and its arguments go through
 * setNotificationClass and setLastActiveFragmentExtra, and the migration flag is the negation of
 * isCcpCloudMigrateDone.
 */
package atws.shared.persistent;

import app.contract.SecurityType;

import atws.shared.ui.manageitems.ManageableItemConfig;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import keyvalue.Persistable;

import utils.ChangeTrackingList;
import bulletins.SortSetting;
import watchlist.WatchlistStore;

import org.json.JSONObject;

public interface PersistentState extends PersistentStore, Persistable {

    boolean isActive();

    void setSimplifiedWatchlistTableMode(boolean tableMode);

    boolean isAutoLogin();

    boolean isBackupEnabled();

    boolean isWatchlistReservedIdsImported();

    Class getLoaderClass();

    boolean isConfirmed();

    boolean isCcpScannersCloudMigrateDone();

    void setEnabled(boolean enabled);

    void setFirstRun(boolean firstRun);

    boolean isFullScreen();

    String getLastUsedAllocation();

    boolean isHighlighted();

    boolean isDefaultEditorGroupExpanded(String groupId);

    void setItemClass(Class itemClass);

    void setNewsDefaultLanguage(String newsLanguage);

    String getNewsDefaultLanguage();

    boolean isSimplifiedWatchlistTableMode();

    /**
     * Takes a LinkedHashSet, so the items arrive unique and in insertion order.
     */
    void setListItems(LinkedHashSet items);

    void setMaxAge(long maxAge);

    /** When the pending tasks sheet was last shown (-1: never, so it shows again). */
    void setPendingTasksShownTime(long time);

    boolean checkMatch(boolean value);

    String getWatchlistListJson();

    void setNotificationClass(Class notificationClass);

    void putMapFor(String key, Map values);

    void setOffset(long offset);

    void setPrivacyModeSnackbarMuted(boolean muted);

    boolean isPrimary();

    boolean isPrivacyModeSnackbarMuted();

    String getSetting(String key);

    boolean isSecure();

    void clearSession();

    void setUseCache(boolean useCache);

    void resetUpdates();

    void setWatchlistReservedIdsImported(boolean imported);

    boolean isWatching();

    void setBottomMenuItems(String bottomMenuId);

    void setShowTips(boolean showTips);

    boolean isYearly();

    WatchlistStore getWatchlist();

    void setZoomed(boolean zoomed);

    boolean isZoomed();

    String getPermissionTimestamp();

    void setPermissionTimestamp(String permissionTimestamp);

    void setBold(boolean bold);

    void resetCounters();

    void setCreatedAt(long createdAt);

    String getAllocationGroupsSecondaryExpandState();

    /**
     * Boxed, so the result may be null; unboxing a null result into a long throws
     * NullPointerException.
     */
    Long getExpiry();

    void setEmailEnabled(boolean enabled);

    Map getEntriesFor(String key);

    void setLastUsedAllocation(String lastUsedAllocation);

    long getGlobalCount();

    void setAllocationGroupsSecondaryExpandState(String secondaryExpandState);

    void setCcpCloudMigrateDone(boolean done);

    int getHeight();

    String getLastActiveFragmentExtra();

    boolean isJustUpdated();

    void putItemConfig(String key, ManageableItemConfig config);

    String getAlertsFilters();

    boolean isOpenFocusedOrderEntryByDefault(String key);

    String getLastTradeSortId();

    void setNotify(boolean notify);

    void setNewUser(boolean newUser);

    void setCounters(String counters);

    String getCounters();

    ManageableItemConfig getItemConfig(String key);

    void setPosition(int position);

    String getSimplifiedWatchlistSelectedMetric();

    void setChartTimeZoneTypeId(String chartTimeZoneTypeId);

    void setQuoteSource(String source);

    boolean isShowAll();

    String getSessionToken();

    void setTrialMode(boolean trialMode);

    void setUpdateCount(int count);

    boolean isUnlocked();

    void setOpenFocusedOrderEntryByDefault(String key, boolean value);

    boolean isBottomHelpPopupShown();

    /** The user asked for the extended market data fields on the contract details. */
    boolean extendedFieldsEnabled();

    String getWebUrl();

    String getContractClarificationTimeStamp();

    long getMaxAge();

    float getScale();

    void setYellowFlag(boolean flag);

    void setZones(Map zones);

    SortSetting getZoomState();


    boolean isRecurringTransactions();

    String getFilter();

    boolean isLandscape();

    void setLastTradeSortId(String lastTradeSortId);

    ChangeTrackingList getQuotePages();

    String getAccountAlias();

    void setPrimary(boolean value);

    void setDefaultEditorGroupExpanded(String groupId, boolean value);

    void setMarketDataPanelExpanded(boolean value);

    JSONObject toJsonObject();

    void setAbFeaturesCache(JSONObject object);

    void onInitDone();

    boolean isRecurringInvestment();

    boolean isLive();

    void setShowPnlPercent(boolean value);

    void setJustUpdated(boolean value);

    void setAlertsFilters(String alertsFilters);

    void setConfirmed(boolean value);

    String getShownTooltips();

    void setShownTooltips(String shownTooltips);

    Class getConfigClass();

    boolean isNotify();

    void setLastReadBulletin(SortSetting bulletin);

    int getPosition();

    String getFilterId();

    /**
     * A LinkedHashSet, so iterating it gives the stores in insertion order.
     */
    LinkedHashSet getStores();

    /** The watchlist style: the quote table shows its columns (not the standard rows). */
    boolean showsColumns();

    /** The watchlist style menu's divider is hidden: no setting hides it, so it shows. */
    default boolean isStyleDividerHidden() {
        // A constant that reads no state; an implementation has to override it to hide the
        // divider.
        return false;
    }

    void setShowsColumns(boolean showsColumns);

    /** The contract details sections that the user left expanded, by id. */
    LinkedHashSet<String> expandedSections();

    void setExpandedSections(LinkedHashSet<String> ids);

    /** The expanded partition sections of the contract details, by id, the last expanded last. */
    LinkedHashSet<String> expandedPartitionSections();

    void setExpandedPartitionSections(LinkedHashSet<String> ids);

    /** Writes out the contract details sections that are kept in memory. */
    void save();

    /** The contract details market data panel shows its underlying tab (set when the user picks it). */
    void setMuted(boolean underlyingTabSelected);

    boolean isInstalled();

    void setStores(LinkedHashSet linkedHashSet);

    String getVendor();

    void setVendor(String alertsSortType);

    void setWatching(boolean value);

    long getIdleTime();

    void setIdleTime(long time);

    void setWeb2Sections(String group, String sections);

    void setSiblingsSections(String group, String sections);

    int getUpdateCount();

    boolean isWatchlistRegionDefaultsImported();

    /** Marks whether the watchlist region defaults were imported. */
    void setWatchlistRegionDefaultsImported(boolean imported);

    void setWatchlistListJson(String watchlistListJson);

    void setAutoLogin(boolean value);

    boolean isFormat();

    void setFormat(boolean value);

    String getJsonField(String key);

    /**
     * time is a boxed Long, so callers may pass null; what null means rests with the
     * implementation.
     */
    void putJsonField(String key, String value, Long time);

    void setUnlimitedTradesGroupById(boolean value);

    boolean isUnlimitedTradesGroupByAccount();

    void setUnlimitedTradesGroupByAccount(boolean value);

    void setContractClarificationTimeStamp(String clarificationTimeStamp);

    boolean isBound();

    void setBound(boolean value);

    boolean isEmailEnabled();

    boolean isShowFilledOrdersOnOrdersScreen();

    void setShowFilledOrdersOnOrdersScreen(boolean value);

    boolean isShowCancelledOrdersOnOrdersScreen();

    void setShowCancelledOrdersOnOrdersScreen(boolean value);

    boolean isFirstRun();

    long getTimeout();

    void setTimeout(long time);

    String getBottomMenuItems();

    void setHighlight(boolean value);

    boolean hasOptionPermission();

    String getChartTimeZoneTypeId();

    void setScale(float scale);

    void setLogEnabled(boolean value);

    String getAllocationGroupsExpandState();

    void setAllocationGroupsExpandState(String expandState);

    String getList();

    void setList(String bottomMenuId);

    void setLastActiveFragmentExtra(String lastActiveFragmentExtra);

    String getTradeLaunchpadWatchlist();

    void setTradeLaunchpadWatchlist(String launchpadWatchlist);

    LinkedHashSet getListItems();

    Map getSectionStates();

    void setSectionStates(Map map);

    void saveSectionOrder();

    /**
     * The Runnable is handed over together with the pages to remove; when it runs rests with the
     * implementation.
     */
    void removeQuotePages(List list, Runnable runnable);

    void clearPages();

    long getOffset();

    boolean isCcpCloudMigrateDone();

    /** The user's pages are not yet moved to the cloud storage (isCcpCloudMigrateDone: the move is done). */
    default boolean isMigrationPending() {
        // Nothing is stored for this flag; it always reads the opposite of isCcpCloudMigrateDone.
        return !isCcpCloudMigrateDone();
    }

    boolean isImpactWatchlistNotificationShown();

    void setImpactWatchlistNotificationShown(boolean value);

    void setFilterId(String selectedFilterId);

    Map getZones();

    Map getDefaultZones();

    void setDefaultZones(Map map);

    void setSearchFilterEnabled(SecurityType type, boolean enabled);

    boolean isSearchFilterEnabled(SecurityType type);

    void setSetting(String typeName, String selectedOptions);

    void setCcpScannersCloudMigrateDone(boolean value);

    BasePersistentStorage getPrefs();

    boolean isTrading();

    boolean isTrialMode();

    void setSimplifiedWatchlistSelectedMetric(String selectedMetric);

    void setBottomHelpPopupShown(boolean value);

    void resetSettings();

    void clearCache();

    String getUserAccessRightsData();

    void setUserAccessRightsData(String accessRightsData);

    void setPaperAccountNoLongerPreviewAccepted(boolean value);

    boolean isPaperAccountNoLongerPreviewAccepted();

    void setPaperUserLoggedInAsApplicant(boolean value);

    void setUnderlyingTabSelected(boolean value);

    boolean isUnderlyingTabSelected();

    void setScannerMessageSeen(boolean value);

    boolean isScannerMessageSeen();

    void setTradeActionsExpanded(boolean value);

    boolean isTradeActionsExpanded();

    boolean isPricePanelExpanded();

    void setPricePanelExpanded(boolean value);

    boolean isPushNotificationsEnabled();

    void setPushNotificationsEnabled(boolean value);

    boolean isUserStorage();

    /**
     * A Stream can be traversed only once, so a caller that needs the pages twice should collect
     * them first.
     */
    Stream getPortfolioPages();

    void setPortfolioPages(Stream stream);

    void invalidate();

    /** The page last shown on the main screen (its class is stored as the last active fragment). */
    default void setLastActiveFragment(Class fragmentClass) {
        // Calling this is the same as calling setNotificationClass with the class.
        setNotificationClass(fragmentClass);
    }

    /** The arguments of that page, stored as its extra: the plain values of the bundle as JSON. */
    default void setLastActiveFragmentArgs(android.os.Bundle args) {
        // Example: args holding id 5, name "x" and a nested bundle give a JSON object with only id
        // and name. Arrays, lists, parcelables and nested bundles are all dropped.
        JSONObject json = new JSONObject();
        // Null args still write "{}", which replaces any earlier extra.
        if (args != null) {
            for (String key : args.keySet()) {
                Object value = args.get(key);
                if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    try {
                        // JSONObject.put rejects non-finite numbers, so a NaN or infinite double
                        // is left out here.
                        json.put(key, value);
                    } catch (org.json.JSONException e) {
                        // a key that JSON can't hold is left out
                    }
                }
            }
        }
        setLastActiveFragmentExtra(json.toString());
    }
}
