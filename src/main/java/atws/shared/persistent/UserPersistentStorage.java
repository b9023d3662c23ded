/*
 * Keeps one signed-in user's settings in a BasePersistentStorage whose namespace comes from the
 * user name, with typed getters and setters over fixed keys and in-memory mirrors (quote pages,
 * sections, FYI intros, search filters, open-focused defaults) that the constructor loads once and
 * save methods write back. A single static instance is created by init, read through several
 * static accessors and dropped by resetInstance. Quote-page saves copy the list, send changed and
 * removed watchlists and scanners to WatchlistToCcpStorageMgr, then write "quotes", the dirty
 * marker and the new list inside a StartupManager task.
 */
package atws.shared.persistent;

import app.contract.ConidExchange;
import app.contract.SecurityType;
import app.manageitems.ManageableItemsMigrator;
import app.manageitems.ManageableItemsStore;

import common.StringUtils;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import atws.activity.exercise.OptionFilter;
import atws.shared.activity.base.ChartTimeZoneType;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.CounterMgr;
import atws.shared.app.StartupManager;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.ui.manageitems.ManageableItemConfig;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.RowFilter;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;

import ccpcloud.CloudQuotePage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import control.AppType;
import control.FeatureFlags;
import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import watchlist.QuotesPageManager;

import keyvalue.Encoder;
import keyvalue.KeyValueProperties;

import app.contract.Contract;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

import bulletins.SortSetting;

import trades.TradeSortMethod;

import utils.ChangeTrackingList;
import utils.FeaturesHelper;
import utils.LogConfig;
import utils.Logger;

import watchlist.WatchlistStore;

import melneno.WebSection;

import fyi.FyiIntroStore;

public class UserPersistentStorage extends PersistentStorageBase implements PersistentState {
    /**
     * Raw mutable set of fixed key names; it holds "initialized", which hasPendingChanges reads,
     * and both GCM keys that getAccountAlias reads together.
     */
    public static Set specialKeys = new HashSet(Arrays.asList("initialized", "BULLETINS", "LAST_READ_BULLETIN_ID", "TIME_ZONE", "LAST_ACTIVE_ACTIVITY", "layouts", "gcm_registration_id", "gcm_registration_version"));
    /**
     * The storage of the current user: init replaces it, resetInstance nulls it, and getInstance
     * and its aliases return it as is, so their callers must handle null, while requireInstance
     * throws instead.
     */
    public static UserPersistentStorage instance;
    /**
     * In-memory copy of the bulletin whose id sits under LAST_READ_BULLETIN_ID; set in the
     * constructor and by setLastReadBulletin, which calls getId first, so the field stays non-null
     * once constructed.
     */
    public SortSetting lastReadBulletin;
    /**
     * Named maps and zone maps; loaded from prefs near the end of construction, and putMapFor,
     * setZones and setDefaultZones each pass prefs in so the holder writes through.
     */
    public ChooserHolder mapStore;
    /**
     * Backing key-value store in this user's namespace; almost every accessor reads or writes it
     * directly, and getAccountAlias locks on it to read two keys as a pair.
     */
    public final BasePersistentStorage prefs;
    /**
     * Built over prefs; loaded during construction, cleared by resetCounters, and used by
     * getJsonField, putJsonField and getWebUrl.
     */
    public final PageStorage pageStorage;
    /**
     * Security types enabled for search, parsed from SEARCH_FILTER or the defaults;
     * setSearchFilterEnabled edits this list in place and writes the whole list back each time.
     */
    public List searchFilters;
    public final WatchlistStore watchlistStorage;
    /**
     * saveQuotePages2, setQuotePagesCopy and applyQuotePagesRemoval assign a new list here instead
     * of editing it, so a reader holding the old reference keeps its own snapshot; initQuotePages
     * and clearPages do edit it in place.
     */
    public ChangeTrackingList quotePages = new ChangeTrackingList();
    /**
     * Contracts keyed by asset key, filled lazily by findItem and emptied only by clearPages.
     */
    public final Map pageCache = new HashMap();
    /**
     * Restored from FYI_INTRO_STORAGE_ID_2 at construction; saveFyiIntro writes it back.
     */
    public final FyiIntroStore fyiIntros = new FyiIntroStore();
    /**
     * Section order, list items and states; restored from ORDERED_CD_SECTIONS and written back by
     * saveSectionOrder.
     */
    public final SectionStore sectionStore = new SectionStore();
    /**
     * Decoded once from nav_expansions during construction.
     */
    public final KeyValueProperties navExpansions = new KeyValueProperties();
    /**
     * Map of key to Boolean, read from JSON under OPEN_FOCUSED_ORDER_ENTRY_BY_DEFAULT and saved
     * again after each setOpenFocusedOrderEntryByDefault.
     */
    public final Map openFocusedDefaults = new HashMap();

    /**
     * Thrown by requireInstance when no user storage exists.
     */
    public static class NoUserPersistentStorageException extends Exception {
    }

    /**
     * Loads and migrates in a fixed order: prefs must exist first because WatchlistStore and
     * PageStorage are handed it and every later step reads it; quote pages, layouts, sections and
     * maps are in place before ManageableItemsMigrator sees this storage.
     */
    public UserPersistentStorage(String userName, Context context) {
        this.mapStore = new ChooserHolder();
        this.prefs = new BasePersistentStorage(prefsNamespace(userName), context);
        this.watchlistStorage = new WatchlistStore(this);
        this.pageStorage = new PageStorage(this.prefs);
        initQuotePages();
        initLastReadBulletin();
        Logger.log("User persistent init!", true);
        initLayouts();
        flushPageCacheOnInit();
        initNavExpansions();
        initFyiIntro();
        initSearchFilter();
        initOrderedSections();
        // The chooser holder reads its entries from prefs only after the other stores are loaded.
        this.mapStore.load(getPrefs());
        // Copies the app-wide order-filter flag into the per-user keys before anything can read
        // those keys.
        migrateOrderFilters();
        ManageableItemsMigrator.INSTANCE.ensureDefaults(this);
        // The chart time-zone default and the new-user flag are written only while
        // FeatureFlags.isEnabled() is true; otherwise those keys stay as stored.
        if (FeatureFlags.isEnabled()) {
            initChartTimeZone();
            clearExistingUserFlagForNewUser();
        }
        // Runs after the order-filter migration but still before onInitDone can have been called
        // for a fresh storage, which is what maybeShowMfundTooltip tests.
        maybeShowMfundTooltip();
        initScreenshots();
        // Last step, so the open-focused map reflects the stored JSON before the instance is
        // published by init.
        initOpenFocusedDefaults();
    }

    /**
     * For a non-empty name, replaces the instance (only warning if one already existed) or, for an
     * empty name, calls resetInstance; the web-section migration, order-entry check and
     * FeaturesHelper.update then run in both cases against whichever instance results.
     */
    public static void init(String userName, Context context) {
        if (StringUtils.isNotEmpty(userName)) {
            if (instance != null) {
                Logger.warning("User persistent storage is already initialized!");
            }
            instance = new UserPersistentStorage(userName, context);
            Logger.log("SharedPersistentStorage.init(): " + instance, true);
        } else {
            resetInstance();
        }
        migrateWebSections();
        // Same object as instance, used only for the verbose log of the order-entry mode.
        PersistentState state = getStorageApi();
        UserPersistentStorage storage = instance;
        if (storage != null) {
            // isHighlighted reads "userstate" with a default of true, so each init forces
            // SIMPLIFIED_ORDER_ENTRY_MODE to true until clearSession has written userstate false;
            // after that the stored mode is only logged.
            if (storage.isHighlighted()) {
                if (LogConfig.instance().isVerbose()) {
                    Logger.log("UserPersistentStorage.init: new user, forced \"Order Entry Simplified view to ON\"", true);
                }
                instance.setFormat(true);
            } else if (LogConfig.instance().isVerbose()) {
                Logger.log(String.format("UserPersistentStorage.init: \"%s\"",
                        state.isFormat() ? "Order Entry Simplified view" : "Order Entry Complex View"), true);
            }
        }
        // Called even after a reset, when no user storage exists.
        FeaturesHelper.update();
    }

    /**
     * Wraps whatever LAST_READ_BULLETIN_ID holds, including the absent case, in a SortSetting, so
     * getZoomState has an object from the start.
     */
    public final void initLastReadBulletin() {
        this.lastReadBulletin = new SortSetting(this.prefs.getString("LAST_READ_BULLETIN_ID"));
    }

    /**
     * hasPendingChanges is false until "initialized" or INITIALIZED_FROM_CLOUD is set, so only a
     * storage in that state gets the MFUND tooltip marked as shown; an initialised one keeps
     * whatever shown state it had.
     */
    public final void maybeShowMfundTooltip() {
        if (!hasPendingChanges()) {
            TooltipType.saveAsShown(TooltipType.MFUND_EXCHANGE_AD, this);
        }
    }

    /**
     * Gives each user name its own prefs namespace; for example user name "u1" maps to
     * "atws.app.persistance.storage.u1", and distinct names give distinct namespaces.
     */
    public static String prefsNamespace(String userName) {
        return "atws.app.persistance.storage." + userName;
    }

    /**
     * Only loads pageStorage from prefs; clearing it is done by resetCounters.
     */
    public final void flushPageCacheOnInit() {
        this.pageStorage.load();
    }

    /**
     * Copies the app-wide SHOW_ALL_ORDERS into both per-user order filters, but only into keys the
     * user does not have yet; for example with SHOW_ALL_ORDERS false and only the filled key
     * already stored, just the cancelled key is written, as false. Without the app-wide key
     * nothing happens.
     */
    public final void migrateOrderFilters() {
        if (PersistentSettings.instance.contains("SHOW_ALL_ORDERS")) {
            if (!this.prefs.contains("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN")) {
                this.prefs.putBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", PersistentSettings.instance.getBoolean("SHOW_ALL_ORDERS"));
            }
            if (this.prefs.contains("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN")) {
                return;
            }
            this.prefs.putBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", PersistentSettings.instance.getBoolean("SHOW_ALL_ORDERS"));
        }
    }

    /**
     * An empty or absent value leaves sectionStore as constructed.
     */
    public final void initOrderedSections() {
        String value = this.prefs.getString("ORDERED_CD_SECTIONS");
        if (StringUtils.isEmpty(value)) {
            return;
        }
        this.sectionStore.restore(value);
    }

    /**
     * SneakyThrows lets the checked NoUserPersistentStorageException leave a method that declares
     * no throws clause, so callers may not expect it.
     */
    @SneakyThrows
    public static UserPersistentStorage requireInstance() {
        UserPersistentStorage userPersistentStorage = instance;
        if (userPersistentStorage != null) {
            return userPersistentStorage;
        }
        throw new NoUserPersistentStorageException();
    }

    /**
     * The in-memory intros change at once; serialisation happens inside the StartupManager task
     * and therefore writes whatever fyiIntros holds when the task runs, not a copy taken at this
     * call.
     */
    public void saveFyiIntro(final List list) {
        this.fyiIntros.updateIntros(list);
        StartupManager.instance().execute(new Runnable() {
            @Override
            public void run() {
                String serialized = UserPersistentStorage.getFyiIntroStore(UserPersistentStorage.this).serialize();
                Logger.debug("Saving saveFYIIntro: " + serialized);
                UserPersistentStorage.getPrefs(UserPersistentStorage.this).putString("FYI_INTRO_STORAGE_ID_2", serialized);
            }
        });
    }

    /**
     * Restores intros only when a value is stored; otherwise fyiIntros keeps its empty initial
     * state.
     */
    public final void initFyiIntro() {
        String value = this.prefs.getString("FYI_INTRO_STORAGE_ID_2");
        Logger.debug("UserPersistentStorage.initFYIIntro() content=" + value);
        if (StringUtils.isEmpty(value)) {
            return;
        }
        this.fyiIntros.restore(value);
    }

    /**
     * Encodes each element with Encoder.encode and puts the separator only between items, so items
     * encoding to "A", "B", "C" with "," give "A,B,C" and an empty list gives an empty string; an
     * element that is not an Encoder throws ClassCastException.
     */
    public static String joinItemNames(List list, String separator) {
        StringBuilder builder = new StringBuilder();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String encoded = ((Encoder) it.next()).encode();
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(encoded);
        }
        return builder.toString();
    }

    /**
     * getSessionToken supplies the serialised defaults only when SEARCH_FILTER is absent; a stored
     * empty string is parsed as it is.
     */
    public final void initSearchFilter() {
        String searchFilter = getSessionToken();
        Logger.debug("UserPersistentStorage.initSearchFilter() content=" + searchFilter);
        this.searchFilters = SecurityType.parseTypes(searchFilter);
    }

    public void setFyiIntros(List list) {
        this.fyiIntros.setIntros(list);
    }

    /**
     * BaseLayoutManager is static, so clearing it first keeps layouts from an earlier restore from
     * surviving when this user's "layouts" value is empty.
     */
    public void initLayouts() {
        BaseLayoutManager.clearAll();
        String value = this.prefs.getString("layouts");
        if (StringUtils.isEmpty(value)) {
            return;
        }
        BaseLayoutManager.restore(value);
    }

    /**
     * Leaves navExpansions empty when nothing is stored.
     */
    public final void initNavExpansions() {
        String value = this.prefs.getString("nav_expansions");
        if (StringUtils.isNotEmpty(value)) {
            this.navExpansions.decode(value);
        }
    }

    /**
     * Clears first so a reload replaces, not appends; pages past QuotesPageManager.MAX_PAGES are
     * dropped, keeping the first ones in stored order, and resetChanged marks the loaded list as
     * unchanged so runWhenReady does not re-save pages just because they were read.
     */
    public final void initQuotePages() {
        this.quotePages.clear();
        String value = this.prefs.getString("quotes");
        Logger.debug("UserPersistentStorage.initQuotePages() content=" + value);
        if (StringUtils.isEmpty(value)) {
            Logger.log("UserPersistentStorage.initQuotePages:no pages", true);
            return;
        }
        List pages = WatchlistItem.parse(value);
        Logger.log("UserPersistentStorage.initQuotePages:pages=" + pages, true);
        if (pages != null && pages.size() > QuotesPageManager.MAX_PAGES) {
            pages = pages.subList(0, QuotesPageManager.MAX_PAGES);
        }
        this.quotePages.addAll(pages);
        this.quotePages.resetChanged();
    }

    /**
     * Static accessors like this one let the anonymous Runnables below reach the outer instance's
     * fields.
     */
    public static BasePersistentStorage getPrefs(UserPersistentStorage userPersistentStorage) {
        return userPersistentStorage.prefs;
    }

    /**
     * Called from inside the save task so the new list replaces quotePages only after it has been
     * written to prefs.
     */
    public static void setQuotePages(UserPersistentStorage userPersistentStorage, ChangeTrackingList changeTrackingList) {
        userPersistentStorage.quotePages = changeTrackingList;
    }

    /**
     * Lets the save task update the dirty marker before the new text overwrites "quotes".
     */
    public static void persistQuotePagesFor(UserPersistentStorage userPersistentStorage, String serialized, List list) {
        userPersistentStorage.persistQuotePages(serialized, list);
    }

    /**
     * Returns null when no user is signed in or after resetInstance.
     */
    public static UserPersistentStorage getInstance() {
        return instance;
    }

    /**
     * Throws NoUserPersistentStorageException instead of returning null.
     */
    public static PersistentState requireStorageApi() {
        return requireInstance();
    }

    public static SectionStore getSectionStore(UserPersistentStorage userPersistentStorage) {
        return userPersistentStorage.sectionStore;
    }

    public static FyiIntroStore getFyiIntroStore(UserPersistentStorage userPersistentStorage) {
        return userPersistentStorage.fyiIntros;
    }

    /**
     * Reads OPTION_EXERCISE_SELECTED_FILTER_INDEX once and then removes it, so a stored 3 is
     * returned by the first call and -1 by the next; -1 also means nothing was stored.
     */
    @Override
    public int getHeight() {
        if (!this.prefs.contains("OPTION_EXERCISE_SELECTED_FILTER_INDEX")) {
            return -1;
        }
        int index = this.prefs.getInt("OPTION_EXERCISE_SELECTED_FILTER_INDEX");
        this.prefs.remove("OPTION_EXERCISE_SELECTED_FILTER_INDEX");
        return index;
    }

    /**
     * This accessor and the four that follow all return the same static field, null included.
     */
    public static PersistentState getStorageApi() {
        return instance;
    }

    public static PersistentState instance() {
        return instance;
    }

    public static PersistentState current() {
        return instance;
    }

    public static PersistentState currentState() {
        return instance;
    }

    public static PersistentState getPersistentState() {
        return instance;
    }

    /**
     * Before dropping the instance it writes null under ALERTS_FILTERS for the outgoing user and
     * clears CounterMgr's cache; a null instance skips only the first step.
     */
    public static void resetInstance() {
        Logger.log("User persistent storage reset! " + instance, true);
        UserPersistentStorage userPersistentStorage = instance;
        if (userPersistentStorage != null) {
            userPersistentStorage.setAlertsFilters(null);
        }
        CounterMgr.clearCache();
        instance = null;
    }

    @Override
    public boolean isRecurringTransactions() {
        // Shares RECURRING_TRANSACTIONS with setUseCache, default false.
        return this.prefs.getBoolean("RECURRING_TRANSACTIONS", false);
    }

    @Override
    public void setUseCache(boolean value) {
        this.prefs.putBoolean("RECURRING_TRANSACTIONS", value);
    }

    /** The alerts list's sort (AlertsSortType key). */
    public String getAlertsSortType() {
        // Same key as getVendor, which passes an explicit null default.
        return this.prefs.getString("ALERTS_SORT_TYPE");
    }

    public void setAlertsSortType(String key) {
        this.prefs.putString("ALERTS_SORT_TYPE", key);
    }

    /** The alerts list's filters (AlertsFilterType.serialize; empty for none). */
    public String getFilterSetting() {
        // Same key as getAlertsFilters; setFilterSetting passes its value through
        // StringUtils.notNull while setAlertsFilters stores its argument as given.
        return this.prefs.getString("ALERTS_FILTERS");
    }

    public void setFilterSetting(String filters) {
        this.prefs.putString("ALERTS_FILTERS", StringUtils.notNull(filters));
    }

    @Override
    public String getFilter() {
        // Shares QUOTE_DETAILS_TABS with setQuoteSource.
        return this.prefs.getString("QUOTE_DETAILS_TABS");
    }

    @Override
    public void setQuoteSource(String quoteDetailsTabs) {
        this.prefs.putString("QUOTE_DETAILS_TABS", quoteDetailsTabs);
    }

    @Override
    public boolean isLandscape() {
        // True only when the session tracker shows exchange codes and HIDE_EXCHANGE_CODES is not
        // true; with the key absent, the session setting alone decides.
        return ControlRegistry.getInstance().getSessionTracker().showsExchangeCodes() && !this.prefs.getBoolean("HIDE_EXCHANGE_CODES", false);
    }

    @Override
    public void setBold(boolean value) {
        // Stores the inverse, so setBold(true) writes HIDE_EXCHANGE_CODES false and isLandscape
        // can then return true.
        this.prefs.putBoolean("HIDE_EXCHANGE_CODES", !value);
    }

    @Override
    public void setLastTradeSortId(String lastTradeSortId) {
        this.prefs.putString("LAST_TRADE_SORT_ID", lastTradeSortId);
    }

    /** The user has moved to the new account version (its icon in the menu differs). */
    public boolean isNewAccountVersion() {
        // Defaults to false when the key is absent.
        return this.prefs.getBoolean("NEW_ACCOUNT_VERSION", false);
    }

    public boolean showAccountVersionIcon() {
        // Defaults to true, so the icon shows until something writes false.
        return this.prefs.getBoolean("SHOW_ACCOUNT_VERSION_ICON", true);
    }

    /** The menu's log-out row offers its option check box. */
    public boolean isLogoutCheckboxEnabled() {
        return this.prefs.getBoolean("LOGOUT_CHECKBOX_ENABLED", false);
    }

    public void setDeprecationBannerDismissed(boolean dismissed) {
        this.prefs.putBoolean("NAV_MENU_DEPRECATION_BANNER_DISMISSED", dismissed);
    }

    public boolean isAllowScreenshots() {
        // Default true; initScreenshots also writes true the first time a user has no value.
        return this.prefs.getBoolean("ALLOW_SCREENSHOTS", true);
    }

    public void setAllowScreenshots(boolean value) {
        this.prefs.putBoolean("ALLOW_SCREENSHOTS", value);
    }

    /**
     * Parses the conid and exchange out of the asset key and caches the Contract per key, so
     * repeated calls with the same key return the same object; null or empty keys return null
     * without touching the cache.
     */
    @Override
    public Contract findItem(String assetKey) {
        if (StringUtils.isEmpty(assetKey)) {
            return null;
        }
        Contract contract = (Contract) this.pageCache.get(assetKey);
        if (contract == null) {
            int conid = ConidExchange.parseConid(assetKey);
            String exchange = ConidExchange.parseExchange(assetKey);
            contract = new Contract(new ConidExchange(conid, exchange));
            this.pageCache.put(assetKey, contract);
        }
        return contract;
    }

    @Override
    public ChangeTrackingList getQuotePages() {
        return this.quotePages;
    }

    /**
     * Returns the same list object as getQuotePages and getItems.
     */
    public List<WatchlistItem> quotePages() {
        return this.quotePages;
    }

    public List<WatchlistItem> getItems() {
        return this.quotePages;
    }

    /** The index of the quote page shown last. */
    public int selectedPageIndex() {
        // Reads quote_page_index via count; setSelectedPageIndex writes the same key via setLimit.
        return count();
    }

    public void setSelectedPageIndex(int index) {
        setLimit(index);
    }

    /**
     * Same path as loadItems: saveQuotePages2 with saveOnUpgrade false.
     */
    public void saveQuotePages(List list, Runnable runnable) {
        saveQuotePages2(list, false, runnable);
    }

    /** The pages leave the device's quote pages (a page only the cloud keeps, or a deleted one). */
    @Override
    public void prefetchItems(List list, Runnable runnable) {
        removeQuotePages(list, runnable);
    }

    /**
     * Reads the registration id and its saved app version under one lock so they come from the
     * same state; an empty id or a version other than the current app version code gives null.
     * Example: saved version 41 with app version 42 returns null and logs the change; a missing
     * version reads as Integer.MIN_VALUE and also fails the comparison.
     */
    @Override
    public String getAccountAlias() {
        String registrationId;
        int savedVersion;
        synchronized (this.prefs) {
            registrationId = this.prefs.getString("gcm_registration_id", "");
            if (StringUtils.isEmpty(registrationId)) {
                return null;
            }
            savedVersion = this.prefs.getInt("gcm_registration_version", Integer.MIN_VALUE);
        }
        int appVersion = BaseUIUtil.getAppVersionCode();
        if (savedVersion != appVersion) {
            Logger.log(String.format("UserPersistentStorage: ignoring saved GCM reg ID since App version changed [%s -> %s], is required new registration.", Integer.valueOf(savedVersion), Integer.valueOf(appVersion)), true);
            return null;
        }
        return registrationId;
    }

    @Override
    public boolean isPrimary() {
        // Shares allow_auto_delayed with setPrimary; no default is passed.
        return this.prefs.getBoolean("allow_auto_delayed");
    }

    @Override
    public void setPrimary(boolean value) {
        this.prefs.putBoolean("allow_auto_delayed", value);
    }

    @Override
    public String getLastUsedAllocation() {
        // Shares ORDER_LAST_USED_ALLOCATION with setLastUsedAllocation.
        return this.prefs.getString("ORDER_LAST_USED_ALLOCATION");
    }

    @Override
    public boolean isWatchlistReservedIdsImported() {
        return this.prefs.getBoolean("WATCHLIST_RESERVED_IDS_IMPORTED", false);
    }

    @Override
    public void setAllocationGroupsSecondaryExpandState(String secondaryExpandState) {
        // notNull is applied before the write; the getter reads the key without a default.
        this.prefs.putString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE", StringUtils.notNull(secondaryExpandState));
    }

    @Override
    public boolean isSimplifiedWatchlistTableMode() {
        // Default true; showsColumns and setShowsColumns go through this pair.
        return this.prefs.getBoolean("SIMPLIFIED_WATCHLIST_TABLE_MODE", true);
    }

    @Override
    public void setLastUsedAllocation(String lastUsedAllocation) {
        this.prefs.putString("ORDER_LAST_USED_ALLOCATION", lastUsedAllocation);
    }

    @Override
    public boolean hasPendingChanges() {
        // True once onInitDone has written "initialized" or once INITIALIZED_FROM_CLOUD is true.
        return this.prefs.getBoolean("initialized") || isInitializedFromCloud();
    }

    @Override
    public Map getEntriesFor(String name) {
        // Delegates to mapStore; the map is only loaded during construction.
        return this.mapStore.getEntries(name);
    }

    public boolean isInitializedFromCloud() {
        return this.prefs.getBoolean("INITIALIZED_FROM_CLOUD");
    }

    @Override
    public void setSimplifiedWatchlistTableMode(boolean value) {
        this.prefs.putBoolean("SIMPLIFIED_WATCHLIST_TABLE_MODE", value);
    }

    @Override
    public String getAllocationGroupsSecondaryExpandState() {
        return this.prefs.getString("ALLOCATION_GROUPS_SECONDARY_EXPAND_STATE");
    }

    @Override
    public boolean isDefaultEditorGroupExpanded(String groupId) {
        // One key per group id, made by appending the id to a fixed prefix; groups with no stored
        // value read as expanded.
        return this.prefs.getBoolean("IS_DEFAULT_EDITOR_GROUP_EXPANDED_PREFIX_" + groupId, true);
    }

    @Override
    public void setDefaultEditorGroupExpanded(String groupId, boolean value) {
        this.prefs.putBoolean("IS_DEFAULT_EDITOR_GROUP_EXPANDED_PREFIX_" + groupId, value);
    }

    @Override
    public WatchlistStore getWatchlist() {
        return this.watchlistStorage;
    }

    @Override
    public boolean isFullScreen() {
        // Shares CD4_MKT_DATA_PANEL_EXPANDED with setMarketDataPanelExpanded, default false.
        return this.prefs.getBoolean("CD4_MKT_DATA_PANEL_EXPANDED", false);
    }

    @Override
    public void setMarketDataPanelExpanded(boolean value) {
        this.prefs.putBoolean("CD4_MKT_DATA_PANEL_EXPANDED", value);
    }

    public String getSiblingsSections(String group) {
        // One key per group, suffixed after an underscore.
        return this.prefs.getString("CD4_SIBLINGS_SECTIONS_" + group);
    }

    @Override
    public JSONObject toJsonObject() {
        try {
            String value = this.prefs.getString("AB_FEATURES_CACHE");
            if (StringUtils.isNotEmpty(value)) {
                return new JSONObject(value);
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setAbFeaturesCache(JSONObject object) {
        // A null object removes the key, so toJsonObject returns null afterwards.
        if (object != null) {
            this.prefs.putString("AB_FEATURES_CACHE", object.toString());
        } else {
            this.prefs.remove("AB_FEATURES_CACHE");
        }
    }

    @Override
    public void onInitDone() {
        // Sets the flag hasPendingChanges reads; nothing here clears it.
        this.prefs.putBoolean("initialized", true);
    }

    @Override
    public boolean isConfirmed() {
        return this.prefs.getBoolean("BOTTOM_MENU_EDITED", false);
    }

    /**
     * String.replace removes every occurrence, not just the leading one; for example
     * "CD4_WEB_SECTIONSfoo" becomes "foo".
     */
    public static String stripWebSectionPrefix(String key) {
        return key.replace("CD4_WEB_SECTIONS", "");
    }

    @Override
    public String getPermissionTimestamp() {
        // Shares permission_timestamp with setPermissionTimestamp.
        return this.prefs.getString("permission_timestamp");
    }

    @Override
    public void resetUpdates() {
        // Removing the banner timestamp makes getGlobalCount return -1 and isYearly false.
        this.prefs.remove("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS");
    }

    @Override
    public boolean isRecurringInvestment() {
        // Shares RECURRING_INVESTMENT with setEnabled, default false.
        return this.prefs.getBoolean("RECURRING_INVESTMENT", false);
    }

    @Override
    public boolean isLive() {
        // Shares QUOTE_DETAILS_SHOW_PNL_PERC with setShowPnlPercent; read without a default.
        return this.prefs.getBoolean("QUOTE_DETAILS_SHOW_PNL_PERC");
    }

    @Override
    public void setShowPnlPercent(boolean value) {
        this.prefs.putBoolean("QUOTE_DETAILS_SHOW_PNL_PERC", value);
    }

    @Override
    public boolean isJustUpdated() {
        // Shares SHOWN_HOME_PAGE with setJustUpdated, default false.
        return this.prefs.getBoolean("SHOWN_HOME_PAGE", false);
    }

    @Override
    public void setJustUpdated(boolean value) {
        this.prefs.putBoolean("SHOWN_HOME_PAGE", value);
    }

    @Override
    public void setPermissionTimestamp(String permissionTimestamp) {
        this.prefs.putString("permission_timestamp", permissionTimestamp);
    }

    @Override
    public String getAlertsFilters() {
        // Explicit null default, unlike getFilterSetting on the same key.
        return this.prefs.getString("ALERTS_FILTERS", null);
    }

    @Override
    public void setAlertsFilters(String alertsFilters) {
        // resetInstance calls this with null for the outgoing user.
        this.prefs.putString("ALERTS_FILTERS", alertsFilters);
    }

    @Override
    public void setConfirmed(boolean value) {
        this.prefs.putBoolean("BOTTOM_MENU_EDITED", value);
    }

    /**
     * Resolves the class name saved by setItemClass with Class.forName; an empty value or a name
     * that no longer resolves gives null, the latter with a warning.
     */
    @Override
    public Class getLoaderClass() {
        Class cls;
        String className = this.prefs.getString("LAST_ACTIVE_ACTIVITY");
        try {
            cls = StringUtils.isEmpty(className) ? null : Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.warning("last activity class not matched existing class name!" + className);
            cls = null;
        }
        return cls;
    }

    @Override
    public String getShownTooltips() {
        // Wrapped in notNull before being returned.
        return StringUtils.notNull(this.prefs.getString("SHOWN_TOOLTIPS"));
    }

    @Override
    public void setShownTooltips(String shownTooltips) {
        this.prefs.putString("SHOWN_TOOLTIPS", shownTooltips);
    }

    /**
     * Same lookup as getLoaderClass but over LAST_ACTIVE_FRAGMENT, written by
     * setNotificationClass.
     */
    @Override
    public Class getConfigClass() {
        Class cls;
        String className = this.prefs.getString("LAST_ACTIVE_FRAGMENT");
        try {
            cls = StringUtils.isEmpty(className) ? null : Class.forName(className);
        } catch (ClassNotFoundException e) {
            Logger.warning("last fragment class not matched existing class name!" + className);
            cls = null;
        }
        return cls;
    }

    @Override
    public boolean isNotify() {
        // Shares IS_CHART_EXCHANGE_TIME_ZONE_SETTING_SET_BY_USER with setNotify, default false.
        return this.prefs.getBoolean("IS_CHART_EXCHANGE_TIME_ZONE_SETTING_SET_BY_USER", false);
    }

    @Override
    public void setNotify(boolean value) {
        this.prefs.putBoolean("IS_CHART_EXCHANGE_TIME_ZONE_SETTING_SET_BY_USER", value);
    }

    @Override
    public void setLastReadBulletin(SortSetting bulletin) {
        // Calls getId before anything is written, so a null bulletin throws and leaves both prefs
        // and the field unchanged.
        String id = bulletin.getId();
        this.prefs.putString("LAST_READ_BULLETIN_ID", id);
        this.lastReadBulletin = bulletin;
    }

    @Override
    public SortSetting getZoomState() {
        // Returns the in-memory bulletin kept in step with LAST_READ_BULLETIN_ID by
        // setLastReadBulletin.
        return this.lastReadBulletin;
    }

    @Override
    public int getPosition() {
        // Defaults to 10 when nothing is stored; setPosition writes the same key.
        return this.prefs.getInt("OPTION_EXERCISE_EXPIRING_IN_DAYS", 10);
    }

    @Override
    public String getFilterId() {
        // Falls back to the id of OptionFilter's default when no filter id is stored.
        return this.prefs.getString("OPTION_EXERCISE_SELECTED_FILTER_ID", OptionFilter.Companion.getDefault().getId());
    }

    @Override
    public void setPosition(int days) {
        this.prefs.putInt("OPTION_EXERCISE_EXPIRING_IN_DAYS", days);
    }

    @Override
    public LinkedHashSet getStores() {
        // In-memory only; setStores does not save, so a saveSectionOrder call is needed before the
        // order reaches prefs.
        return this.sectionStore.getOrderedSections();
    }

    @Override
    public void setStores(LinkedHashSet linkedHashSet) {
        this.sectionStore.setOrderedSections(linkedHashSet);
    }

    @Override
    public boolean showsColumns() {
        // Alias for the simplified watchlist table mode, default true.
        return isSimplifiedWatchlistTableMode();
    }

    @Override
    public void setShowsColumns(boolean showsColumns) {
        setSimplifiedWatchlistTableMode(showsColumns);
    }

    @Override
    public void setMuted(boolean underlyingTabSelected) {
        // Shares CD_MKT_DATA_UNDERLYING_TAB with isInstalled, default false.
        this.prefs.putBoolean("CD_MKT_DATA_UNDERLYING_TAB", underlyingTabSelected);
    }

    @Override
    public boolean isInstalled() {
        return this.prefs.getBoolean("CD_MKT_DATA_UNDERLYING_TAB", false);
    }

    @Override
    public LinkedHashSet<String> expandedSections() {
        // Stored as comma-joined ids, so an id that holds a comma comes back split into two.
        return readIds("EXPANDED_CD_SECTIONS");
    }

    @Override
    public void setExpandedSections(LinkedHashSet<String> ids) {
        // Joins in set order, for example {"a","b"} becomes "a,b"; an empty set stores an empty
        // string, which reads back as an empty set.
        this.prefs.putString("EXPANDED_CD_SECTIONS", String.join(",", ids));
    }

    @Override
    public LinkedHashSet<String> expandedPartitionSections() {
        return readIds("EXPANDED_CD_PARTITION_SECTIONS");
    }

    @Override
    public void setExpandedPartitionSections(LinkedHashSet<String> ids) {
        this.prefs.putString("EXPANDED_CD_PARTITION_SECTIONS", String.join(",", ids));
    }

    /**
     * Splits the stored text on commas and skips empty parts, so "" gives an empty set and
     * "a,,b,a" gives {a, b}; duplicates collapse and first-seen order is kept.
     */
    private LinkedHashSet<String> readIds(String key) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        String joined = this.prefs.getString(key, "");
        for (String id : joined.split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Override
    public void save() {
        // Delegates to saveSectionOrder, which writes in a StartupManager task.
        saveSectionOrder();
    }

    @Override
    public String getVendor() {
        // Same ALERTS_SORT_TYPE key as getAlertsSortType and setAlertsSortType.
        return this.prefs.getString("ALERTS_SORT_TYPE", null);
    }

    @Override
    public void setVendor(String alertsSortType) {
        this.prefs.putString("ALERTS_SORT_TYPE", alertsSortType);
    }

    @Override
    public boolean isWatching() {
        // Shares OPTIONS_TOOLS_OPENED with setWatching, default false.
        return this.prefs.getBoolean("OPTIONS_TOOLS_OPENED", false);
    }

    public boolean hasPref(String key) {
        // A null or empty key is treated as absent without asking prefs.
        return StringUtils.isNotEmpty(key) && this.prefs.contains(key);
    }

    @Override
    public void setWatching(boolean value) {
        this.prefs.putBoolean("OPTIONS_TOOLS_OPENED", value);
    }

    @Override
    public long getIdleTime() {
        // Defaults to 0 when never set.
        return this.prefs.getLong("LAST_FYI_RESET_TIME", 0L);
    }

    @Override
    public void setIdleTime(long time) {
        this.prefs.putLong("LAST_FYI_RESET_TIME", time);
    }

    @Override
    public void setPendingTasksShownTime(long time) {
        // Only written here; no getter for PENDING_TASKS_SHOWN_TIME appears among these methods.
        this.prefs.putLong("PENDING_TASKS_SHOWN_TIME", time);
    }

    @Override
    public boolean isZoomed() {
        // Shares PORTFOLIO_RIBBON_DROPDOWN_OPENED with setZoomed, default false.
        return this.prefs.getBoolean("PORTFOLIO_RIBBON_DROPDOWN_OPENED", false);
    }

    @Override
    public void setZoomed(boolean value) {
        this.prefs.putBoolean("PORTFOLIO_RIBBON_DROPDOWN_OPENED", value);
    }

    public String getWeb2Sections(String group) {
        // Key is the fixed prefix plus the group; migrateWebSection fills these from the older
        // web-section keys.
        return this.prefs.getString("CD4_WEB_2_SECTIONS_" + group);
    }

    @Override
    public void setWeb2Sections(String group, String sections) {
        this.prefs.putString("CD4_WEB_2_SECTIONS_" + group, sections);
    }

    @Override
    public void setSiblingsSections(String group, String sections) {
        this.prefs.putString("CD4_SIBLINGS_SECTIONS_" + group, sections);
    }

    public final String getWebSections(String group) {
        // Old-format key: the group is appended with no separator, which is why
        // stripWebSectionPrefix can recover it by removing the prefix.
        return this.prefs.getString("CD4_WEB_SECTIONS" + group);
    }

    /**
     * Copies the given pages, works out which watchlists and scanners disappeared from the current
     * quotePages and which copied pages changed, sends both to WatchlistToCcpStorageMgr at once on
     * the calling thread, then writes the local state in a StartupManager task.
     */
    public void saveQuotePages2(List list, final boolean saveOnUpgrade, final Runnable runnable) {
        Logger.debug("  UserPersistentStorage.saveQuotePages(saveOnUpgrade=" + saveOnUpgrade + ")... items=" + list);
        // Builds a new WatchlistItem from each given item so the list that is saved and later
        // installed is a separate list from the caller's.
        final ChangeTrackingList changeTrackingList = new ChangeTrackingList();
        for (WatchlistItem item : (List<WatchlistItem>) list) {
            changeTrackingList.add(new WatchlistItem(item));
        }
        Logger.debug("   pagesCopy=" + changeTrackingList);
        // A current watchlist counts as removed when the new list does not contain it and it is
        // not predefined, so predefined watchlists are never sent for removal.
        List removedWatchlists = BaseUIUtil.filter(this.quotePages, new RowFilter() {
            public boolean matches(CloudQuotePage cloudQuotePage) {
                return cloudQuotePage.getType() == QuotePageType.WATCHLIST && !changeTrackingList.contains(cloudQuotePage) && !cloudQuotePage.isPredefined();
            }

            @Override
            public boolean accept(Object o) {
                return matches((CloudQuotePage) o);
            }
        });
        // Scanners get no predefined check: any current scanner missing from the new list is
        // removed.
        List removedScanners = BaseUIUtil.filter(this.quotePages, new RowFilter() {
            public boolean matches(CloudQuotePage cloudQuotePage) {
                return cloudQuotePage.getType() == QuotePageType.SCANNER && !changeTrackingList.contains(cloudQuotePage);
            }

            @Override
            public boolean accept(Object o) {
                return matches((CloudQuotePage) o);
            }
        });
        List changedWatchlists = new ArrayList();
        List changedScanners = new ArrayList();
        // Only pages that are both changed and syncable are prepared and queued; pages of any type
        // other than WATCHLIST or SCANNER are prepared but sent nowhere.
        for (WatchlistItem item : (Iterable<WatchlistItem>) changeTrackingList) {
            if (item.isChanged() && item.isSyncable()) {
                item.prepareForSync();
                QuotePageType type = item.getType();
                if (type == QuotePageType.WATCHLIST) {
                    changedWatchlists.add(item);
                } else if (type == QuotePageType.SCANNER) {
                    changedScanners.add(item);
                }
            }
        }
        // Clears the list's own change flag after collecting, so the list that becomes quotePages
        // starts out unchanged.
        changeTrackingList.resetChanged();
        WatchlistToCcpStorageMgr.saveWatchlists(changedWatchlists, saveOnUpgrade);
        WatchlistToCcpStorageMgr.saveScanners(changedScanners);
        WatchlistToCcpStorageMgr.removeWatchlists(removedWatchlists, null);
        WatchlistToCcpStorageMgr.removeScanners(removedScanners);
        // Inside the task the dirty marker is updated before "quotes" is overwritten, because
        // persistQuotePages compares the new text with the stored one; swapping the order would
        // make that comparison always equal. The list swap and the callback come last.
        StartupManager.instance().execute(new Runnable() {
            @Override
            public void run() {
                String serialized = WatchlistItem.serialize(changeTrackingList);
                Logger.debug("    saveQuotePages().run() toWrite=" + serialized);
                UserPersistentStorage.persistQuotePagesFor(UserPersistentStorage.this, serialized, changeTrackingList);
                UserPersistentStorage.getPrefs(UserPersistentStorage.this).putString("quotes", serialized);
                UserPersistentStorage.this.touchWatchListChangeTimestamp();
                UserPersistentStorage.setQuotePages(UserPersistentStorage.this, changeTrackingList);
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Wall-clock time, unlike quotes_dirty, which uses elapsedRealtime.
     */
    public void touchWatchListChangeTimestamp() {
        this.prefs.putLong("WATCH_LIST_CHANGE_TIMESTAMP", System.currentTimeMillis());
    }

    @Override
    public void putMapFor(String name, Map map) {
        this.mapStore.putEntries(getPrefs(), name, map);
    }

    @Override
    public boolean isSecure() {
        return this.prefs.getBoolean("DO_NOT_SHOW_CHART_EXCHANGE_TIME_ZONE_BANNER_UNTIL_NEXT_LOGIN", false);
    }

    @Override
    public void setShowTips(boolean value) {
        this.prefs.putBoolean("DO_NOT_SHOW_CHART_EXCHANGE_TIME_ZONE_BANNER_UNTIL_NEXT_LOGIN", value);
    }

    @Override
    public boolean isShowAll() {
        return this.prefs.getBoolean("display_cash_rows", true);
    }

    @Override
    public int getUpdateCount() {
        return this.prefs.getInt("BOTTOM_MENU_HINT_COUNTER", 0);
    }

    @Override
    public void setYellowFlag(boolean value) {
        this.prefs.putBoolean("display_cash_rows", value);
    }

    @Override
    public void setUpdateCount(int count) {
        this.prefs.putInt("BOTTOM_MENU_HINT_COUNTER", count);
    }

    @Override
    public boolean isWatchlistRegionDefaultsImported() {
        return this.prefs.getBoolean("WATCHLIST_REGION_DEFAULTS_IMPORTED", false);
    }

    @Override
    public void setWatchlistRegionDefaultsImported(boolean value) {
        this.prefs.putBoolean("WATCHLIST_REGION_DEFAULTS_IMPORTED", value);
    }

    @Override
    public boolean checkMatch(boolean onlyIfStale) {
        // quotes_dirty absent reads as -1, so a storage with nothing pending returns false
        // whatever onlyIfStale is.
        long dirtyTime = this.prefs.getLong("quotes_dirty", -1L);
        return dirtyTime > 0 && (!onlyIfStale || isQuotesDirtyStale(dirtyTime));
    }

    // Stale once a minute has passed, or when the clock went backwards
    public final boolean isQuotesDirtyStale(long dirtyTime) {
        // elapsedRealtime restarts at boot, so a marker saved before a reboot gives a negative
        // difference and counts as stale. Example: marker 100000 ms, now 130000 gives 30000 and is
        // not stale; now 170000 gives 70000 and is stale.
        long elapsed = SystemClock.elapsedRealtime() - dirtyTime;
        return elapsed < 0 || elapsed >= 60000L;
    }

    public void touchQuotesDirty() {
        // Stores elapsedRealtime, the clock isQuotesDirtyStale compares against.
        this.prefs.putLong("quotes_dirty", SystemClock.elapsedRealtime());
    }

    public void clearQuotesDirty() {
        this.prefs.remove("quotes_dirty");
    }

    /**
     * Returns true for an empty list, which makes persistQuotePages clear the marker.
     */
    public final boolean allPagesSynced(List list) {
        for (WatchlistItem item : (List<WatchlistItem>) list) {
            if (!item.isSynced()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Three cases: all pages synced clears the marker; no marker yet sets one only if the
     * serialised text differs from what "quotes" holds; an existing marker is refreshed to now,
     * which restarts the one-minute staleness window.
     */
    public final void persistQuotePages(String serialized, List list) {
        if (allPagesSynced(list)) {
            clearQuotesDirty();
        } else if (!checkMatch(false)) {
            if (!StringUtils.areEqual(serialized, this.prefs.getString("quotes"))) {
                touchQuotesDirty();
            }
        } else {
            touchQuotesDirty();
        }
    }

    @Override
    public boolean isUnlocked() {
        // Shares its key with setNewUser, default true; clearExistingUserFlagForNewUser writes
        // false for new users.
        return this.prefs.getBoolean("WAS_EXISTING_USER_BEFORE_CHART_EXCHANGE_TIME_ZONE_BANNER_ADDED", true);
    }

    @Override
    public void setNewUser(boolean value) {
        this.prefs.putBoolean("WAS_EXISTING_USER_BEFORE_CHART_EXCHANGE_TIME_ZONE_BANNER_ADDED", value);
    }

    @Override
    public boolean isAutoLogin() {
        // Shares ORDANYMD_SEEN with setAutoLogin, default false.
        return this.prefs.getBoolean("ORDANYMD_SEEN", false);
    }

    @Override
    public void setAutoLogin(boolean value) {
        this.prefs.putBoolean("ORDANYMD_SEEN", value);
    }

    @Override
    public boolean isFormat() {
        // Default false; init forces it to true while isHighlighted is true.
        return this.prefs.getBoolean("SIMPLIFIED_ORDER_ENTRY_MODE", false);
    }

    @Override
    public void setFormat(boolean value) {
        this.prefs.putBoolean("SIMPLIFIED_ORDER_ENTRY_MODE", value);
    }

    @Override
    public String getJsonField(String key) {
        // Both JSON field methods go to pageStorage, not straight to prefs.
        return this.pageStorage.getValue(key);
    }

    @Override
    public void putJsonField(String key, String value, Long time) {
        this.pageStorage.putValue(key, value, time);
    }

    @Override
    public long getMaxAge() {
        // Default -1 when no time is stored.
        return this.prefs.getLong("LAST_SHOWN_TOAST_PENDING_TASKS", -1L);
    }

    @Override
    public void setMaxAge(long time) {
        this.prefs.putLong("LAST_SHOWN_TOAST_PENDING_TASKS", time);
    }

    @Override
    public String getNewsDefaultLanguage() {
        return this.prefs.getString("NEWS2_DEFAULT_LANGUAGE");
    }

    @Override
    public void setNewsDefaultLanguage(String newsLanguage) {
        this.prefs.putString("NEWS2_DEFAULT_LANGUAGE", newsLanguage);
    }

    @Override
    public String getLastTradeSortId() {
        // Falls back to the id of TradeSortMethod's default when no sort id is stored.
        return this.prefs.getString("LAST_TRADE_SORT_ID", TradeSortMethod.Companion.getDefault().getId());
    }

    @Override
    public boolean isBackupEnabled() {
        // Shares UNLIMITED_TRADES_GROUP_BY_ID with setUnlimitedTradesGroupById, default true.
        return this.prefs.getBoolean("UNLIMITED_TRADES_GROUP_BY_ID", true);
    }

    @Override
    public void setUnlimitedTradesGroupById(boolean value) {
        this.prefs.putBoolean("UNLIMITED_TRADES_GROUP_BY_ID", value);
    }

    @Override
    public boolean isUnlimitedTradesGroupByAccount() {
        // Default false, unlike the group-by-id flag.
        return this.prefs.getBoolean("UNLIMITED_TRADES_GROUP_BY_ACCOUNT", false);
    }

    @Override
    public void setUnlimitedTradesGroupByAccount(boolean value) {
        this.prefs.putBoolean("UNLIMITED_TRADES_GROUP_BY_ACCOUNT", value);
    }

    @Override
    public void setTrialMode(boolean value) {
        // isTrialMode reads this key, default false.
        this.prefs.putBoolean("TRADING_PERMISSION_OPTIONS_TAPPED", value);
    }

    @Override
    public void setContractClarificationTimeStamp(String clarificationTimeStamp) {
        this.prefs.putString("CONTRACT_CLARIFICATION_TIME_STAMP", clarificationTimeStamp);
    }

    @Override
    public boolean isBound() {
        // Shares HAS_TRIED_OUT_ATWS_SIMPLIFIED_WATCHLIST with setBound, default false.
        return this.prefs.getBoolean("HAS_TRIED_OUT_ATWS_SIMPLIFIED_WATCHLIST", false);
    }

    @Override
    public void setBound(boolean value) {
        this.prefs.putBoolean("HAS_TRIED_OUT_ATWS_SIMPLIFIED_WATCHLIST", value);
    }

    @Override
    public void resetCounters() {
        // Clears pageStorage, the store getJsonField and getWebUrl read from.
        this.pageStorage.clear();
    }

    @Override
    public boolean isEmailEnabled() {
        // Shares BOTTOM_MENU_HAS_TRANSACTIONS with setEmailEnabled, default false.
        return this.prefs.getBoolean("BOTTOM_MENU_HAS_TRANSACTIONS", false);
    }

    @Override
    public void setEmailEnabled(boolean value) {
        this.prefs.putBoolean("BOTTOM_MENU_HAS_TRANSACTIONS", value);
    }

    /**
     * Writes a default only when no chart time-zone id is stored: a new user outside the impact
     * app type gets EXCHANGE, everyone else LOCAL; for example an upgrading user gets LOCAL even
     * outside impact.
     */
    public final void initChartTimeZone() {
        if (getChartTimeZoneTypeId() != null) {
            return;
        }
        setChartTimeZoneTypeId((BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER && !AppType.impact() ? ChartTimeZoneType.EXCHANGE : ChartTimeZoneType.LOCAL).getId());
    }

    /**
     * For a new user writes false under the existing-user banner key, whose default is true.
     */
    public final void clearExistingUserFlagForNewUser() {
        if (!BaseTwsPlatform.UpgradeState.isNewUser()) {
            return;
        }
        setNewUser(false);
    }

    /**
     * Runs once per user: the first time ALLOW_SCREENSHOTS is absent it writes true both here and
     * in the app-wide PersistentSettings; once the key exists neither is touched again.
     */
    public final void initScreenshots() {
        if (hasPref("ALLOW_SCREENSHOTS")) {
            return;
        }
        setAllowScreenshots(true);
        PersistentSettings.instance.setAllowScreenshots(true);
    }

    @Override
    public boolean isShowFilledOrdersOnOrdersScreen() {
        // Default true; migrateOrderFilters may have written a value from the app-wide flag.
        return this.prefs.getBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", true);
    }

    @Override
    public void setShowFilledOrdersOnOrdersScreen(boolean value) {
        this.prefs.putBoolean("SHOW_FILLED_ORDERS_ON_ORDERS_SCREEN", value);
    }

    @Override
    public boolean isShowCancelledOrdersOnOrdersScreen() {
        return this.prefs.getBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", true);
    }

    @Override
    public void setShowCancelledOrdersOnOrdersScreen(boolean value) {
        this.prefs.putBoolean("SHOW_CANCELLED_ORDERS_ON_ORDERS_SCREEN", value);
    }

    @Override
    public boolean isFirstRun() {
        // Shares SHOWN_MIDPRICE_HELP with setFirstRun, default false.
        return this.prefs.getBoolean("SHOWN_MIDPRICE_HELP", false);
    }

    @Override
    public void setFirstRun(boolean value) {
        this.prefs.putBoolean("SHOWN_MIDPRICE_HELP", value);
    }

    @Override
    public long getTimeout() {
        // Default -1 when nothing is stored.
        return this.prefs.getLong("LAST_SUCCESS_CQE_PORTAL_PENDING_TASKS", -1L);
    }

    @Override
    public void setTimeout(long time) {
        this.prefs.putLong("LAST_SUCCESS_CQE_PORTAL_PENDING_TASKS", time);
    }

    @Override
    public void setWatchlistListJson(String watchlistListJson) {
        // Stored as given; getWatchlistListJson returns the same text without parsing it.
        this.prefs.putString("WATCHLIST_LIST_RESPONSE_JSON", watchlistListJson);
    }

    @Override
    public String getWatchlistListJson() {
        return this.prefs.getString("WATCHLIST_LIST_RESPONSE_JSON");
    }

    @Override
    public void setBottomMenuItems(String bottomMenuId) {
        this.prefs.putString("BOTTOM_MENU_ID", bottomMenuId);
    }

    @Override
    public String getBottomMenuItems() {
        // Upper-case key, distinct from the lower-case bottom_menu_id used by getList and setList.
        return this.prefs.getString("BOTTOM_MENU_ID");
    }

    @Override
    public long getGlobalCount() {
        // -1 until setCreatedAt writes a time; resetUpdates removes the key again.
        return this.prefs.getLong("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS", -1L);
    }

    @Override
    public void setCreatedAt(long time) {
        this.prefs.putLong("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS", time);
    }

    @Override
    public void setHighlight(boolean value) {
        // Read by hasOptionPermission, default true.
        this.prefs.putBoolean("has_option_permission", value);
    }

    @Override
    public boolean hasOptionPermission() {
        return this.prefs.getBoolean("has_option_permission", true);
    }

    @Override
    public void setChartTimeZoneTypeId(String chartTimeZoneTypeId) {
        this.prefs.putString("CHART_TIME_ZONE_TYPE_ID", chartTimeZoneTypeId);
    }

    @Override
    public String getChartTimeZoneTypeId() {
        // initChartTimeZone tests this value for null to decide whether to write a default.
        return this.prefs.getString("CHART_TIME_ZONE_TYPE_ID");
    }

    @Override
    public float getScale() {
        // Default 1.0 when no zoom is stored.
        return this.prefs.getFloat("CHART_ZOOM", 1.0f);
    }

    @Override
    public void setScale(float scale) {
        this.prefs.putFloat("CHART_ZOOM", scale);
    }

    @Override
    public void setLogEnabled(boolean value) {
        this.prefs.putBoolean("IS_CHART_EXCHANGE_TIME_ZONE_BANNER_DISMISSED_BY_USER", value);
    }

    @Override
    public boolean isActive() {
        // Shares its key with setLogEnabled, default false.
        return this.prefs.getBoolean("IS_CHART_EXCHANGE_TIME_ZONE_BANNER_DISMISSED_BY_USER", false);
    }

    @Override
    public String getAllocationGroupsExpandState() {
        return this.prefs.getString("ALLOCATION_GROUPS_EXPAND_STATE");
    }

    @Override
    public void setAllocationGroupsExpandState(String expandState) {
        // notNull is applied before the write.
        this.prefs.putString("ALLOCATION_GROUPS_EXPAND_STATE", StringUtils.notNull(expandState));
    }

    @Override
    public String getList() {
        return this.prefs.getString("bottom_menu_id");
    }

    @Override
    public void setList(String bottomMenuId) {
        this.prefs.putString("bottom_menu_id", bottomMenuId);
    }

    @Override
    public String getLastActiveFragmentExtra() {
        return this.prefs.getString("LAST_ACTIVE_FRAGMENT_EXTRA");
    }

    @Override
    public void setLastActiveFragmentExtra(String lastActiveFragmentExtra) {
        this.prefs.putString("LAST_ACTIVE_FRAGMENT_EXTRA", lastActiveFragmentExtra);
    }

    @Override
    public String getTradeLaunchpadWatchlist() {
        return this.prefs.getString("TRADE_LAUNCHPAD_WATCHLIST");
    }

    @Override
    public void setTradeLaunchpadWatchlist(String launchpadWatchlist) {
        this.prefs.putString("TRADE_LAUNCHPAD_WATCHLIST", launchpadWatchlist);
    }

    @Override
    public void setListItems(LinkedHashSet linkedHashSet) {
        // In-memory only, like setStores; the list items reach prefs only through
        // saveSectionOrder.
        this.sectionStore.setListItems(linkedHashSet);
    }

    @Override
    public LinkedHashSet getListItems() {
        return this.sectionStore.getListItems();
    }

    @Override
    public Map getSectionStates() {
        return this.sectionStore.getStates();
    }

    @Override
    public void setSectionStates(Map map) {
        // Unlike setStores and setListItems, this also schedules saveSectionOrder.
        this.sectionStore.putStates(map);
        saveSectionOrder();
    }

    @Override
    public void saveSectionOrder() {
        // Serialises sectionStore when the task runs, so changes made between this call and the
        // task are saved too.
        StartupManager.instance().execute(new Runnable() {
            @Override
            public void run() {
                String serialized = UserPersistentStorage.getSectionStore(UserPersistentStorage.this).serialize();
                UserPersistentStorage.getPrefs(UserPersistentStorage.this).putString("ORDERED_CD_SECTIONS", serialized);
            }
        });
    }

    @Override
    public void preloadItems(final List list, final Runnable runnable) {
        StartupManager.instance().execute(new Runnable() {
            @Override
            public void run() {
                UserPersistentStorage.this.setQuotePagesCopy(list, runnable);
            }
        });
    }

    /**
     * Writes "quotes" and the change timestamp before installing the list, then calls the runnable
     * unconditionally, so it must not be null.
     */
    public final void setQuotePagesCopy(List list, Runnable runnable) {
        this.prefs.putString("quotes", WatchlistItem.serialize(list));
        touchWatchListChangeTimestamp();
        this.quotePages = new ChangeTrackingList(list);
        runnable.run();
    }

    /**
     * Snapshots the current pages at call time and applies the removal later, inside the task.
     */
    @Override
    public void removeQuotePages(List list, Runnable runnable) {
        ChangeTrackingList pagesCopy = new ChangeTrackingList();
        for (WatchlistItem item : (Iterable<WatchlistItem>) this.quotePages) {
            pagesCopy.add(new WatchlistItem(item));
        }
        StartupManager.instance().execute(() -> applyQuotePagesRemoval(pagesCopy, list, runnable));
    }

    /**
     * Drops every page whose id matches a page in the list, then writes "quotes", the timestamp
     * and the new list; for example current ids [w1, w2, s1] with list ids [w2] leave [w1, s1]. No
     * cloud calls are made and the runnable must be non-null.
     */
    public final void applyQuotePagesRemoval(ChangeTrackingList pages, List list, Runnable runnable) {
        pages.removeIf(page -> hasSamePageId(list, (WatchlistItem) page));
        this.prefs.putString("quotes", WatchlistItem.serialize(pages));
        touchWatchListChangeTimestamp();
        this.quotePages = pages;
        runnable.run();
    }

    @Override
    public void clearPages() {
        // Clears memory only; the "quotes" value in prefs is untouched.
        this.pageCache.clear();
        this.quotePages.clear();
    }

    @Override
    public void clearSession() {
        // After this, isHighlighted returns false and init stops forcing simplified order entry.
        this.prefs.putBoolean("userstate", false);
    }

    @Override
    public int count() {
        // No default is passed for quote_page_index.
        return this.prefs.getInt("quote_page_index");
    }

    @Override
    public void setOffset(long time) {
        this.prefs.putLong("LAST_SHOWN_CQE_LOGIN_MESSAGES", time);
    }

    @Override
    public long getOffset() {
        // Default -1 when nothing is stored.
        return this.prefs.getLong("LAST_SHOWN_CQE_LOGIN_MESSAGES", -1L);
    }

    @Override
    public void loadItems(List list, Runnable runnable) {
        saveQuotePages2(list, false, runnable);
    }

    @Override
    public void setEnabled(boolean value) {
        this.prefs.putBoolean("RECURRING_INVESTMENT", value);
    }

    @Override
    public void putItemConfig(String storageKey, ManageableItemConfig manageableItemConfig) {
        this.prefs.putString(storageKey, ManageableItemsStore.serializeConfig(manageableItemConfig));
    }

    @Override
    public ManageableItemConfig getItemConfig(String storageKey) {
        // An absent key gives null without calling parseConfig.
        String value = this.prefs.getString(storageKey);
        if (value == null) {
            return null;
        }
        return ManageableItemsStore.parseConfig(value);
    }

    @Override
    public void setItemClass(Class cls) {
        // getLoaderClass resolves this name back with Class.forName.
        this.prefs.putString("LAST_ACTIVE_ACTIVITY", cls.getName());
    }

    @Override
    public void setNotificationClass(Class cls) {
        this.prefs.putString("LAST_ACTIVE_FRAGMENT", cls.getName());
    }

    @Override
    public String getWebUrl() {
        // Delegates to pageStorage.
        return this.pageStorage.getUrl();
    }

    @Override
    public void setCounters(String counters) {
        this.prefs.putString("COUNTERS", counters);
    }

    @Override
    public String getCounters() {
        return this.prefs.getString("COUNTERS");
    }

    @Override
    public void invalidate() {
        // An empty serialisation leaves the earlier "layouts" value in place.
        String serialized = BaseLayoutManager.getInstance().serialize();
        if (StringUtils.isNotEmpty(serialized)) {
            this.prefs.putString("layouts", serialized);
        }
    }

    @Override
    public void runWhenReady(Runnable runnable) {
        // Pages are only saved when the list or one of its pages changed
        if (!this.quotePages.isChanged()) {
            boolean pageChanged = false;
            Iterator it = this.quotePages.iterator();
            while (it.hasNext()) {
                if (((WatchlistItem) it.next()).isChanged()) {
                    pageChanged = true;
                    break;
                }
            }
            // With nothing changed, the runnable (if any) runs here and no storage is touched.
            if (!pageChanged) {
                if (runnable != null) {
                    runnable.run();
                }
                return;
            }
        }
        // Saves the current list through loadItems, that is saveQuotePages2 with saveOnUpgrade
        // false.
        loadItems(this.quotePages, runnable);
    }

    public static void migrateWebSections() {
        // First copies this user's TIME_ZONE into the app-wide settings, but only when those
        // settings have none and a user instance exists.
        AppSettingsStore appSettingsStore = SharedPersistentStorage.instance();
        if (instance != null && StringUtils.isEmpty(appSettingsStore.getTimeZone())) {
            appSettingsStore.setTimeZone(instance.prefs.getString("TIME_ZONE"));
        }
        final UserPersistentStorage userPersistentStorage = instance;
        if (userPersistentStorage == null) {
            return;
        }
        // Keys are collected into a list before any are removed, so migrateWebSection can delete
        // keys while the loop goes over the collected names.
        List list = (List) userPersistentStorage.prefs.getAll().keySet().stream().filter(new Predicate() {
            @Override
            public boolean test(Object obj) {
                return UserPersistentStorage.isWebSectionKey((String) obj);
            }
        }).collect(Collectors.toList());
        if (list.isEmpty()) {
            return;
        }
        list.stream().map(new Function() {
            @Override
            public Object apply(Object obj) {
                return UserPersistentStorage.stripWebSectionPrefix((String) obj);
            }
        }).forEach(new Consumer() {
            @Override
            public void accept(Object obj) {
                UserPersistentStorage.migrateWebSection(userPersistentStorage, (String) obj);
            }
        });
    }

    @Override
    public boolean isCcpCloudMigrateDone() {
        // Shares ccp_cloud_migrate_done with setCcpCloudMigrateDone, default false.
        return this.prefs.getBoolean("ccp_cloud_migrate_done", false);
    }

    @Override
    public void setCcpCloudMigrateDone(boolean value) {
        this.prefs.putBoolean("ccp_cloud_migrate_done", value);
    }

    @Override
    public boolean isImpactWatchlistNotificationShown() {
        // Default true when no value is stored.
        return this.prefs.getBoolean("SHOWN_IMPACT_WATCHLIST_NOTIFICATION", true);
    }

    @Override
    public void setImpactWatchlistNotificationShown(boolean value) {
        this.prefs.putBoolean("SHOWN_IMPACT_WATCHLIST_NOTIFICATION", value);
    }

    @Override
    public void setFilterId(String selectedFilterId) {
        this.prefs.putString("OPTION_EXERCISE_SELECTED_FILTER_ID", selectedFilterId);
    }

    @Override
    public String getContractClarificationTimeStamp() {
        return this.prefs.getString("CONTRACT_CLARIFICATION_TIME_STAMP");
    }

    @Override
    public Map getZones() {
        // Returns mapStore's zones; setZones passes prefs in so the change is written through.
        return this.mapStore.getZones();
    }

    @Override
    public void setZones(Map map) {
        this.mapStore.setZones(getPrefs(), map);
    }

    @Override
    public Map getDefaultZones() {
        return this.mapStore.getDefaultZones();
    }

    @Override
    public void setDefaultZones(Map map) {
        this.mapStore.setDefaultZones(getPrefs(), map);
    }

    @Override
    public boolean isHighlighted() {
        // Default true; only clearSession writes false here.
        return this.prefs.getBoolean("userstate", true);
    }

    @Override
    public void setLimit(int index) {
        // Same key count reads and setSelectedPageIndex writes.
        this.prefs.putInt("quote_page_index", index);
    }

    @Override
    public String getSessionToken() {
        String value = this.prefs.getString("SEARCH_FILTER");
        // Only an absent key gives the serialised defaults; a stored empty string is returned
        // unchanged.
        return value == null ? SecurityType.serialize(SecurityType.defaults()) : value;
    }

    @Override
    public void setSearchFilterEnabled(SecurityType type, boolean enabled) {
        // The contains checks keep the list free of duplicates; the full list is written back on
        // every call, even when nothing changed.
        if (enabled && !this.searchFilters.contains(type)) {
            this.searchFilters.add(type);
        }
        if (!enabled && this.searchFilters.contains(type)) {
            this.searchFilters.remove(type);
        }
        this.prefs.putString("SEARCH_FILTER", SecurityType.serialize(this.searchFilters));
    }

    @Override
    public boolean isSearchFilterEnabled(SecurityType type) {
        return this.searchFilters.contains(type);
    }

    @Override
    public String getSetting(String typeName) {
        // Key is the fixed prefix followed directly by the type name, with no separator.
        return this.prefs.getString("SCANNER_FILTERS" + typeName);
    }

    @Override
    public void setSetting(String typeName, String selectedOptions) {
        this.prefs.putString("SCANNER_FILTERS" + typeName, selectedOptions);
    }

    @Override
    public boolean isCcpScannersCloudMigrateDone() {
        // Read without a default, unlike isCcpCloudMigrateDone.
        return this.prefs.getBoolean("ccp_scanners_cloud_migrate_done");
    }

    @Override
    public void setCcpScannersCloudMigrateDone(boolean value) {
        this.prefs.putBoolean("ccp_scanners_cloud_migrate_done", value);
    }

    @Override
    public BasePersistentStorage getPrefs() {
        return this.prefs;
    }

    /** The user's settings as one JSON text (load takes the same text back). */
    @Override
    public String dump() {
        // Puts every entry of prefs.getAll into one JSONObject; load reads this same text back.
        return new JSONObject(this.prefs.getAll()).toString();
    }

    @SneakyThrows
    @Override
    public void load(String persistentRepresentation) {
        // Malformed text throws JSONException, passed out unchecked by SneakyThrows; keys missing
        // from the JSON are left as they are, not removed.
        JSONObject json = new JSONObject(persistentRepresentation);
        Map current = this.prefs.getAll();
        for (Iterator keys = json.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            Object value = json.get(key);
            Object existing = current == null ? null : current.get(key);
            // Picks the stored type from the JSON value and any existing value: 5 over an existing
            // Long is written as long 5, 5 for a new key as int, 1.5 as float because JSON
            // decimals parse as Double, and anything else, such as a nested object, as its
            // String.valueOf text.
            if (value instanceof Boolean) {
                this.prefs.putBoolean(key, (Boolean) value);
            } else if (value instanceof Number && (existing instanceof Long || value instanceof Long)) {
                this.prefs.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number && (existing instanceof Float || value instanceof Double)) {
                this.prefs.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof Integer) {
                this.prefs.putInt(key, (Integer) value);
            } else {
                this.prefs.putString(key, String.valueOf(value));
            }
        }
    }

    @Override
    public boolean isTrading() {
        // Default 1, so the check passes until clearCache has decremented the counter; one
        // clearCache from the default gives 0 and false.
        return this.prefs.getInt("ibbot_userstate", 1) > 0;
    }

    @Override
    public boolean isTrialMode() {
        return this.prefs.getBoolean("TRADING_PERMISSION_OPTIONS_TAPPED", false);
    }

    @Override
    public String getSimplifiedWatchlistSelectedMetric() {
        // Shares SIMPLIFIED_WATCHLIST_SELECTED_METRIC_2 with its setter.
        return this.prefs.getString("SIMPLIFIED_WATCHLIST_SELECTED_METRIC_2");
    }

    @Override
    public void setSimplifiedWatchlistSelectedMetric(String selectedMetric) {
        this.prefs.putString("SIMPLIFIED_WATCHLIST_SELECTED_METRIC_2", selectedMetric);
    }

    @Override
    public boolean isBottomHelpPopupShown() {
        return this.prefs.getBoolean("BOTTOM_HELP_POPUP_SHOWN", false);
    }

    @Override
    public boolean extendedFieldsEnabled() {
        // Default false; no setter for CD_EXTENDED_FIELDS appears among these methods.
        return this.prefs.getBoolean("CD_EXTENDED_FIELDS", false);
    }

    @Override
    public void setBottomHelpPopupShown(boolean value) {
        this.prefs.putBoolean("BOTTOM_HELP_POPUP_SHOWN", value);
    }

    @Override
    public boolean isYearly() {
        // Tests only presence, so any stored time, 0 included, gives true.
        return this.prefs.contains("FIRST_TIME_USER_SEEN_CHART_EXCHANGE_TIME_ZONE_BANNER_UTC_MILLIS");
    }

    /**
     * Rewrites the old comma list for a group as one id:flag entry per known section, then removes
     * the old key; for example old "a,c" with sections [a, b, c] gives "a:1,b:0,c:1". If either
     * the old value or sectionsFor is null, the old key stays.
     */
    public static void migrateWebSection(UserPersistentStorage userPersistentStorage, String group) {
        final String webSections = userPersistentStorage.getWebSections(group);
        Collection sectionIds = WebSection.sectionsFor(group);
        if (webSections != null && sectionIds != null) {
            final List enabledSections = Arrays.asList(webSections.split(","));
            userPersistentStorage.setWeb2Sections(group, (String) sectionIds.stream().map(new Function() {
                @Override
                public Object apply(Object obj) {
                    return UserPersistentStorage.formatSectionFlag(enabledSections, (String) obj);
                }
            }).collect(Collectors.joining(",")));
            userPersistentStorage.removeWebSectionIfPresent("CD4_WEB_SECTIONS" + group);
        }
    }

    /**
     * Writes "1" when the section id is in the enabled list and "0" otherwise, for example "b:0".
     */
    public static String formatSectionFlag(List list, String sectionId) {
        return new StringBuilder().append(sectionId).append(":").append(list.contains(sectionId) ? "1" : "0").toString();
    }

    /**
     * Keys written by setWeb2Sections start "CD4_WEB_2_" and so do not match this prefix, which
     * keeps migrated values from being migrated again.
     */
    public static boolean isWebSectionKey(String key) {
        return key.startsWith("CD4_WEB_SECTIONS");
    }

    public void removeWebSectionIfPresent(String key) {
        // Checks presence first so absent keys are never removed.
        if (hasPref(key)) {
            this.prefs.remove(key);
        }
    }

    @Override
    public void resetSettings() {
        // Current wall-clock time; getExpiry returns it while the key exists.
        this.prefs.putLong("WEB_MSG_MUTE_TIME", System.currentTimeMillis());
    }

    @Override
    public void clearCache() {
        BasePersistentStorage basePersistentStorage = this.prefs;
        // Decrements from a default of 1, so the first call on an empty storage stores 0 and
        // isTrading turns false.
        basePersistentStorage.putInt("ibbot_userstate", basePersistentStorage.getInt("ibbot_userstate", 1) - 1);
    }

    @Override
    public Long getExpiry() {
        // Returns null when no mute time was ever stored.
        if (this.prefs.contains("WEB_MSG_MUTE_TIME")) {
            return new Long(this.prefs.getLong("WEB_MSG_MUTE_TIME"));
        }
        return null;
    }

    @Override
    public boolean isPrivacyModeSnackbarMuted() {
        return this.prefs.getBoolean("PRIVACY_MODE_SNACKBAR_MUTED", false);
    }

    @Override
    public void setPrivacyModeSnackbarMuted(boolean value) {
        this.prefs.putBoolean("PRIVACY_MODE_SNACKBAR_MUTED", value);
    }

    @Override
    public String getUserAccessRightsData() {
        return this.prefs.getString("USER_ACCESS_RIGHTS_DATA");
    }

    @Override
    public void setUserAccessRightsData(String accessRightsData) {
        this.prefs.putString("USER_ACCESS_RIGHTS_DATA", accessRightsData);
    }

    @Override
    public void setWatchlistReservedIdsImported(boolean value) {
        this.prefs.putBoolean("WATCHLIST_RESERVED_IDS_IMPORTED", value);
    }

    @Override
    public void setPaperAccountNoLongerPreviewAccepted(boolean value) {
        this.prefs.putBoolean("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", value);
    }

    @Override
    public boolean isPaperAccountNoLongerPreviewAccepted() {
        // Shares PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED with its setter, default false.
        return this.prefs.getBoolean("PAPER_ACCOUNT_NO_LONGER_PREVIEW_ACCEPTED", false);
    }

    @Override
    public void setPaperUserLoggedInAsApplicant(boolean value) {
        // Only written here; no reader for this key appears among these methods.
        this.prefs.putBoolean("PAPER_USER_LOGGED_IN_AS_APPLICANT", value);
    }

    @Override
    public void setUnderlyingTabSelected(boolean value) {
        this.prefs.putBoolean("CD4_MKT_DATA_PANEL_UNDER_LYING_TAB_SELECTED", value);
    }

    @Override
    public boolean isUnderlyingTabSelected() {
        // Key distinct from CD_MKT_DATA_UNDERLYING_TAB, which setMuted and isInstalled use.
        return this.prefs.getBoolean("CD4_MKT_DATA_PANEL_UNDER_LYING_TAB_SELECTED", false);
    }

    @Override
    public void setScannerMessageSeen(boolean value) {
        this.prefs.putBoolean("SCANNER_MSG_SEEN", value);
    }

    @Override
    public boolean isScannerMessageSeen() {
        return this.prefs.getBoolean("SCANNER_MSG_SEEN", false);
    }

    @Override
    public void setTradeActionsExpanded(boolean value) {
        this.prefs.putBoolean("TRADE_ACTIONS_EXPANDED", value);
    }

    @Override
    public boolean isTradeActionsExpanded() {
        // Default true when nothing is stored.
        return this.prefs.getBoolean("TRADE_ACTIONS_EXPANDED", true);
    }

    @Override
    public boolean isPricePanelExpanded() {
        // Default true when nothing is stored.
        return this.prefs.getBoolean("IMPACT_ORDER_ENTRY_PRICE_PANEL_EXPANDED", true);
    }

    @Override
    public void setPricePanelExpanded(boolean value) {
        this.prefs.putBoolean("IMPACT_ORDER_ENTRY_PRICE_PANEL_EXPANDED", value);
    }

    @Override
    public boolean isPushNotificationsEnabled() {
        // Default true, so notifications count as enabled until false is written.
        return this.prefs.getBoolean("push_notifications_enabled", true);
    }

    @Override
    public void setPushNotificationsEnabled(boolean value) {
        this.prefs.putBoolean("push_notifications_enabled", value);
    }

    @Override
    public boolean isUserStorage() {
        // Always true for this class.
        return true;
    }

    @Override
    public Stream getPortfolioPages() {
        // Each stored entry must be "id:flag"; "p1:true,p2:false" gives pairs (p1, true) and (p2,
        // false), and any flag text other than true ignoring case gives false. An empty value
        // gives an empty stream.
        String value = this.prefs.getString("PORTFOLIO_PAGES");
        if (StringUtils.isEmpty(value)) {
            return Stream.empty();
        }
        return Arrays.stream(value.split(",")).map(page -> parsePortfolioPage(page));
    }

    /**
     * Formats each pair as "id:flag" and joins with commas; an empty stream leaves reduce empty,
     * so nothing is written and the old PORTFOLIO_PAGES value stays.
     */
    @Override
    public void setPortfolioPages(Stream stream) {
        ((Stream<Pair>) stream).map(pair -> formatPortfolioPage(pair))
                .reduce((builder, other) -> joinWithComma(builder, other))
                .ifPresent(builder -> savePortfolioPages(builder));
    }

    /**
     * Called only when at least one page was formatted.
     */
    public final void savePortfolioPages(StringBuilder builder) {
        this.prefs.putString("PORTFOLIO_PAGES", builder.toString());
    }

    /**
     * Splits on ":" and takes the first two parts, so an entry without a colon throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Pair parsePortfolioPage(String page) {
        String[] parts = page.split(":");
        return new Pair<>(parts[0], Boolean.valueOf(parts[1]));
    }

    public static StringBuilder formatPortfolioPage(Pair pair) {
        return new StringBuilder().append((String) pair.first).append(":").append(pair.second);
    }

    /**
     * Appends into the left builder and returns it, so reduce builds one StringBuilder for the
     * whole stream.
     */
    public static StringBuilder joinWithComma(StringBuilder builder, StringBuilder other) {
        builder.append(",");
        builder.append(other);
        return builder;
    }

    /**
     * Null or empty keys give false. A key with no stored choice takes the feature value for
     * upgrade or new users and is saved, so later calls read the stored one; for other users the
     * missing case goes to Logger.booleanValue with false as fallback.
     */
    @Override
    public boolean isOpenFocusedOrderEntryByDefault(String key) {
        if (StringUtils.isEmpty(key)) {
            return false;
        }
        Boolean bool = (Boolean) this.openFocusedDefaults.get(key);
        if (bool == null && BaseTwsPlatform.UpgradeState.isUpgradeOrNewUser()) {
            bool = Boolean.valueOf(FeaturesHelper.instance().isOpenFocusedOrderEntry());
            setOpenFocusedOrderEntryByDefault(key, bool.booleanValue());
            Logger.log(String.format("UserPersistentStorage: based on A/B feature %s->%s OE by default", key, bool.booleanValue() ? "'focused' " : "complex"), true);
        }
        return Logger.booleanValue(bool, false);
    }

    @Override
    public void setOpenFocusedOrderEntryByDefault(String key, boolean value) {
        // Empty keys are ignored; otherwise the whole map is saved as JSON right away.
        if (StringUtils.isNotEmpty(key)) {
            this.openFocusedDefaults.put(key, Boolean.valueOf(value));
            saveOpenFocusedDefaults();
        }
    }

    /**
     * Replaces the map with the stored JSON; a parse failure is logged and leaves the map empty as
     * constructed.
     */
    public final void initOpenFocusedDefaults() {
        try {
            String value = this.prefs.getString("OPEN_FOCUSED_ORDER_ENTRY_BY_DEFAULT");
            if (StringUtils.isEmpty(value)) {
                return;
            }
            Map map = (Map) new Gson().fromJson(value, new TypeToken<Map<String, Boolean>>() {
            }.getType());
            this.openFocusedDefaults.clear();
            this.openFocusedDefaults.putAll(map);
        } catch (Throwable th) {
            Logger.error("Failed", th);
        }
    }

    /**
     * An empty map writes nothing, so earlier stored JSON would stay.
     */
    public final void saveOpenFocusedDefaults() {
        if (StringUtils.isNullOrEmpty(this.openFocusedDefaults)) {
            return;
        }
        this.prefs.putString("OPEN_FOCUSED_ORDER_ENTRY_BY_DEFAULT", new Gson().toJson(this.openFocusedDefaults));
    }

    /**
     * Matches by id alone, through isSamePage.
     */
    public static boolean hasSamePageId(List list, final WatchlistItem page) {
        return list.stream().anyMatch(other -> isSamePage(page, (WatchlistItem) other));
    }

    /**
     * Calls equals on other's id, so that page must have a non-null id.
     */
    public static boolean isSamePage(WatchlistItem page, WatchlistItem other) {
        return other.getId().equals(page.getId());
    }
}
