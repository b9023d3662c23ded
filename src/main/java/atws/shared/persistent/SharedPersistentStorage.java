/*
 * Keeps the app's persisted state in memory and stores each part as one encoded string under its
 * own key in a single BasePersistentStorage. The parts are watchlist quotes, message and dialog
 * flags, data-availability entries, SSL acceptance records, misc URLs, known users, web-app file
 * names, intro data and four prefixed or secure key-value stores. The constructor loads them in a
 * fixed order, most through decodeStorage, which reads a key and passes the text to that part's
 * decoder. Saves go back through saveStorage and saveString; several are wrapped in a Runnable
 * handed to StartupManager.post instead of running inline. File data (web-app files, cached images
 * and videos, shared images) lives in subdirectories of the app files dir, and fileInDir rejects
 * names that resolve outside them.
 */
package atws.shared.persistent;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import app.contract.ConidExchange;
import app.contract.Contract;

import atws.shared.app.BaseClient;
import atws.shared.app.BaseTwsPlatform;
import atws.shared.app.RequestRegistry;
import atws.shared.app.StartupManager;
import atws.shared.ui.PricePanelLayout;
import atws.shared.ui.table.BaseLayoutManager;

import com.connection.auth2.LoadedToken;

import constants.StoragePrefixes;

import intro.NewIntroStore;

import keyvalue.Decoder;
import keyvalue.Encoder;
import keyvalue.KeyValueProperties;

import messages.MessageCenter;
import messages.MessageHandler;

import common.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import utils.ChangeTrackingList;
import utils.ExceptionFormatter;
import utils.Logger;
import utils.UriSchemes;

/**
 * Base class which actually deals with persistence, i.e.
 * reading and writing configuration to/from file storage.
 * This class contains all necessary logic to manage persistence
 * for WatchList, Settings and Permanent dialogs, Seccond factor prompt.
 */
public abstract class SharedPersistentStorage extends PersistentStorageBase implements AppSettingsStore {
    /**
     * Persisted under "feature_intro", but only through loadFeatureIntro and saveFeatureIntro; the
     * constructor does not load it.
     */
    public final FeatureIntroManager appStorage = FeatureIntroManager.getInstance();

    public final Context context;

    /**
     * Not final: loadItems swaps in a fresh list from its posted task. The list's changed flag
     * decides whether runWhenReady runs its callback directly or persists first.
     */
    public ChangeTrackingList quotes = new ChangeTrackingList();

    /**
     * Raw cache from asset key to the Contract built by findItem; only clearItems empties it.
     */
    public final Map lookupCache = new HashMap();

    /**
     * Persisted under "messages". isEnabled tests only whether a key is present, getString reads
     * its value, and putString and deleteItem save the whole map after each write.
     */
    public final KeyValueProperties messages = new KeyValueProperties() {

        @Override
        public KeyValueProperties.Parser2 getParser() {
            return KeyValueProperties.PARSER;
        }
    };

    /**
     * Persisted under "dialogs"; setLastUser adds names as keys with empty values and containsKey
     * checks them.
     */
    public final KeyValueProperties dialogs = new KeyValueProperties() {

        @Override
        public KeyValueProperties.Parser2 getParser() {
            return KeyValueProperties.PARSER;
        }

    };

    public final KeyValueProperties preCheckedDialogs = new KeyValueProperties() {

        @Override
        public KeyValueProperties.Parser2 getParser() {
            return KeyValueProperties.PARSER;
        }

    };

    /**
     * Changed in memory by putStringWithFlag and written under "data_availability" only by flush.
     */
    public final DataAvailabilityStore dataAvailability = new DataAvailabilityStore();

    /**
     * Saved after each registerRequest and after resetConmanSsl.
     */
    public final ConmanSslStore conmanSsl = new ConmanSslStore();

    public final MiscUrlsStore miscUrls = new MiscUrlsStore();

    public final KnownUsersStorage knownUsers = new KnownUsersStorage();

    public final NewIntroStore newIntro = new NewIntroStore();

    /**
     * Holds the name and content-type pairs put by saveWebAppFileInternal; the whole map is
     * re-encoded under "web_app_files" on each save.
     */
    public final KeyValueProperties webAppFiles = new KeyValueProperties() {
        @Override
        public KeyValueProperties.Parser2 getParser() {
            return KeyValueProperties.PARSER;
        }
    };

    /**
     * The Runnable handed to each prefixed store writes that store back under its own key, here
     * "tst". It reaches the field through the static getter on the enclosing instance.
     */
    public final PrefixedStorage tstStorage = new PrefixedStorage("TST: ", new Runnable() {
        @Override
        public void run() {
            saveStorage(getTstStorage(SharedPersistentStorage.this), "tst");
        }
    });

    public final PrefixedStorage stStorage = new PrefixedStorage(StoragePrefixes.ST_PREFIX, new Runnable() {
        @Override
        public void run() {
            saveStorage(getStStorage(SharedPersistentStorage.this), "st_storage");
        }
    });

    /**
     * Secure store saved under "pst_storage". loadPstStorage also moves a legacy raw_data key file
     * into it, clearAll empties it, and getSortOrder returns it.
     */
    public final SecureStorage pstStorage = new SecureStorage("PST: ", new Runnable() {
        @Override
        public void run() {
            saveStorage(getPstStorage(SharedPersistentStorage.this), "pst_storage");
        }
    });

    public final PrefixedStorage sstStorage = new PrefixedStorage("SST: ", new Runnable() {
        @Override
        public void run() {
            saveStorage(getSstStorage(SharedPersistentStorage.this), "sst_storage");
        }
    });

    /**
     * Single backing store; every section key ("quotes", "messages", "layouts", "TIME_ZONE", etc.)
     * lives here.
     */
    public final BasePersistentStorage storage;

    /**
     * The constructor does not assign this. It is set through setInstance and nulled by destroy,
     * so getInstance and instance() may return null.
     */
    public static SharedPersistentStorage instance;

    public static SharedPersistentStorage getInstance() {
        return instance;
    }

    /**
     * Order matters. PersistentSettings.init comes first because loadPstStorage and
     * migrateTradeButtonSetting read PersistentSettings.instance, and storage must exist before
     * any loader runs. applyNewUserDefaults follows loadMessages and loadDialogs because it writes
     * into both maps and saves them. cleanupSocialSharedStorage empties the shared-image directory
     * on every construction.
     */
    public SharedPersistentStorage(Context context) {
        this.context = context;
        PersistentSettings.init(context);
        storage = new BasePersistentStorage("atws.app.persistance.storage", context);
        loadQuotes();
        loadMessages();
        loadDialogs();
        applyNewUserDefaults();
        loadPreCheckedDialogs();
        loadDataAvailability();
        loadConmanSsl();
        loadLayouts();
        loadMiscUrls();
        loadKnownUsers();
        loadWebAppFiles();
        loadTstStorage();
        loadStStorage();
        loadPstStorage();
        loadSstStorage();
        migrateTradeButtonSetting();
        loadNewIntro();
        cleanupSocialSharedStorage();
    }

    /**
     * Static accessors used by the anonymous save runnables to reach this instance's stores.
     */
    public static KnownUsersStorage getKnownUsers(SharedPersistentStorage s) {
        return s.knownUsers;
    }

    public static PrefixedStorage getStStorage(SharedPersistentStorage s) {
        return s.stStorage;
    }

    public static PrefixedStorage getSstStorage(SharedPersistentStorage s) {
        return s.sstStorage;
    }

    public static MiscUrlsStore getMiscUrls(SharedPersistentStorage s) {
        return s.miscUrls;
    }

    public static SecureStorage getPstStorage(SharedPersistentStorage s) {
        return s.pstStorage;
    }

    public static PrefixedStorage getTstStorage(SharedPersistentStorage s) {
        return s.tstStorage;
    }

    public static NewIntroStore getNewIntroStorage(SharedPersistentStorage s) {
        return s.newIntro;
    }

    public final void loadMessages() {
        decodeStorage(messages, "messages");
    }

    /**
     * Writes the messages map back under "messages"; putString, deleteItem and
     * clearMessagesAndDialogs rely on it to persist.
     */
    @Override
    public void reloadItems() {
        saveStorage(messages, "messages");
    }

    /**
     * Merges the map into miscUrls right away and posts the write under "miscUrls" to
     * StartupManager, so the in-memory URLs are updated before the save is handed off.
     */
    @Override
    public void loadAll(Map map) {
        miscUrls.loadAll(map);
        StartupManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveStorage(getMiscUrls(SharedPersistentStorage.this), "miscUrls");
            }
        });
    }

    /**
     * Each call re-encodes and stores the whole messages map, not just this key.
     */
    @Override
    public void putString(String key, String value) {
        messages.put(key, value);
        reloadItems();
    }

    /**
     * Note the argument order: saveString takes the encoded value first and the key second.
     */
    public void saveStorage(Encoder encoder, String storageId) {
        saveString(encoder.encode(), storageId);
    }

    /**
     * A missing or empty value is only logged, leaving the section as it was before. Decode
     * exceptions are caught and logged, so one corrupt section does not stop the constructor from
     * loading the rest.
     */
    public void decodeStorage(Decoder decoder, String storageId) {
        String value = storage.getString(storageId);
        if (StringUtils.isNotEmpty(value)) {
            try {
                decoder.decode(value);
            } catch (Exception e) {
                Logger.logError(String.format("Failed to decode \"%s\"", storageId), e);
            }
        } else {
            Logger.log("'" + storageId + "' storage is empty", true);
        }
    }

    /**
     * In memory only; the entry reaches storage when flush runs.
     */
    @Override
    public void putStringWithFlag(String key, String value, boolean flag) {
        dataAvailability.add(new DataAvailabilityEntry(key, value, flag));
    }

    /**
     * Writes an empty value through putString rather than removing the key, then saves the
     * messages map.
     */
    @Override
    public void deleteItem(String key) {
        putString(key, "");
    }

    @Override
    public boolean containsKey(String key) {
        return dialogs.containsKey(key);
    }

    @Override
    public boolean isEnabled(String key) {
        return messages.containsKey(key);
    }

    @Override
    public String getString(String key) {
        return (String) messages.get(key);
    }

    @Override
    public BasePersistentStorage getStorage() {
        return storage;
    }

    /**
     * Fallback chain: with no instance, it uses MiscUrlsStore's default; if the chosen URL is
     * null, it uses getDefaultLogUploadTarget. For example, a stored "log_upload" URL wins;
     * otherwise a public-network setting selects LOG_TARGET_PUBLIC.
     */
    public static String getLogUploadTarget() {
        SharedPersistentStorage atwsStorage = instance();
        String logUploadTarget = atwsStorage != null ? atwsStorage.miscUrls.getMiscUrl("log_upload") : MiscUrlsStore.getDefaultMiscUrl();
        return logUploadTarget != null ? logUploadTarget : getDefaultLogUploadTarget();
    }

    /**
     * With no PersistentSettings instance, or when not on a public network, it returns
     * LOG_TARGET_DEFAULT.
     */
    public static String getDefaultLogUploadTarget() {
        PersistentSettings settings = PersistentSettings.instance;
        return settings != null && settings.isPublicNetwork() ? ExceptionFormatter.LOG_TARGET_PUBLIC : ExceptionFormatter.LOG_TARGET_DEFAULT;
    }

    public void saveConmanSsl() {
        saveStorage(conmanSsl, "conman_ssl");
    }

    public void resetConmanSsl() {
        conmanSsl.clear();
        saveConmanSsl();
    }

    /**
     * Uses the platform default charset, the same one getWebAppFile uses to turn the bytes back
     * into text.
     */
    public void saveWebAppFileText(String name, String contentType, String text) {
        saveWebAppFileInternal(name, contentType, text.getBytes());
    }

    public void loadFeatureIntro() {
        decodeStorage(appStorage, "feature_intro");
    }

    @Override
    public void saveFeatureIntro() {
        saveStorage(appStorage, "feature_intro");
    }

    public String getMiscUrlsRaw() {
        return miscUrls.raw();
    }

    public String getMiscUrl(String key) {
        return miscUrls.getMiscUrl(key);
    }

    public String getMiscUrlsSnapshot() {
        return miscUrls.snapshot();
    }

    @Override
    public Map getMiscUrlMap() {
        return miscUrls.getUrls();
    }

    public final void loadMiscUrls() {
        decodeStorage(miscUrls, "miscUrls");
    }

    public final void loadTstStorage() {
        decodeStorage(tstStorage, "tst");
    }

    public final void loadStStorage() {
        decodeStorage(stStorage, "st_storage");
    }

    public final void loadSstStorage() {
        decodeStorage(sstStorage, "sst_storage");
    }

    /**
     * First decodes and loads the secure store, then handles a legacy raw_data file. If the file
     * exists and the store is empty, it reads the bytes and needs the last RO user name to load a
     * token into the store. If the bytes or the name are missing, it only warns and names which
     * one is missing. If the store already has data, the leftover file is deleted. Throwable is
     * caught so a failure here does not abort the constructor.
     */
    public final void loadPstStorage() {
        decodeStorage(pstStorage, "pst_storage");
        pstStorage.load();

        try {
            File rawDataFile = new File(context.getFilesDir().getAbsolutePath() + "/raw_data");
            if (rawDataFile.exists() && pstStorage.hasData() == false) {
                byte[] data = readFileBytes(rawDataFile);

                String lastRoUser = PersistentSettings.instance.getRoUname();
                // When lastRoUser is empty, the warning reports the missing user even if the data
                // is missing too.
                if (data == null || data.length <= 0 || !StringUtils.isNotEmpty(lastRoUser)) {
                    String msg = "file exists but data is missing";
                    if (StringUtils.isEmpty(lastRoUser)) {
                        msg = "RO user is missing";
                    }

                    Logger.warn(String.format("SharedPersistentStorage.initPstStorage: failed to migrate PST key - %s", msg));
                } else {
                    LoadedToken keyStoreKey = BaseClient.instance().getAppSettings().loadToken(data, lastRoUser, "");
                    pstStorage.store(keyStoreKey);
                    Logger.info(String.format("SharedPersistentStorage.initPstStorage: successfully migrated \"%s\" into key store.", keyStoreKey));
                }
            } else if (rawDataFile.exists()) {
                rawDataFile.delete();
            }
        } catch (Throwable t) {
            Logger.logError("SharedPersistentStorage.initPstStorage: failed to migrate PST key due file reading error", t);
        }
    }

    public final void loadKnownUsers() {
        decodeStorage(knownUsers, "known_users");
    }

    public final void loadConmanSsl() {
        decodeStorage(conmanSsl, "conman_ssl");
    }

    /**
     * Reads the whole file through a 128-byte buffer, for example a 300-byte file in reads of up
     * to 128 bytes until -1. try-with-resources closes both streams. A missing file surfaces as
     * FileNotFoundException, an IOException.
     */
    public static byte[] readFileBytes(File file) throws IOException {
        byte[] apiKey;
        byte[] buffer = new byte[128];
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {

            int length = 0;
            while ((length = input.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            apiKey = output.toByteArray();
        }

        return apiKey;
    }

    public final void loadDataAvailability() {
        decodeStorage(dataAvailability, "data_availability");
    }

    public final void loadDialogs() {
        decodeStorage(dialogs, "dialogs");
    }

    public final void loadPreCheckedDialogs() {
        decodeStorage(preCheckedDialogs, "pre_checked_dialogs");
    }

    /**
     * BaseLayoutManager is cleared first, so a missing or empty "layouts" value leaves no layouts
     * from earlier.
     */
    public void loadLayouts() {
        BaseLayoutManager.clearAll();
        String layouts = storage.getString("layouts");
        if (!StringUtils.isEmpty(layouts)) {
            BaseLayoutManager.restore(layouts);
        } else {
            Logger.log("'" + "layouts" + "' storage is empty", true);
        }
    }

    /**
     * An empty serialization is not written, so the previously stored layouts stay.
     */
    @Override
    public void saveLayouts() {
        String layouts = BaseLayoutManager.getInstance().serialize();
        if (StringUtils.isNotEmpty(layouts)) {
            storage.putString("layouts", layouts);
        }
    }

    /**
     * resetChanged after the bulk add marks the freshly loaded list as unchanged, so runWhenReady
     * can run its callback directly without a save.
     */
    private void loadQuotes() {
        quotes.clear();
        String quotesStr = storage.getString("quotes");
        if (!StringUtils.isEmpty(quotesStr)) {
            List items = WatchlistItem.parse(quotesStr);
            quotes.addAll(items);
            quotes.resetChanged();
        } else {
            Logger.log("'" + "quotes" + "' storage is empty", true);
        }
    }

    public static SharedPersistentStorage instance() {
        return instance;
    }

    public static void setInstance(SharedPersistentStorage instance) {
        Logger.log("SharedPersistentStorage.instance(): " + instance, true);
        SharedPersistentStorage.instance = instance;
    }

    public static void destroy() {
        Logger.log("SharedPersistentStorage.destroy(): " + instance, true);
        instance = null;
    }

    /**
     * The only place the data-availability entries are written to storage.
     */
    @Override
    public void flush() {
        saveStorage(dataAvailability, "data_availability");
        logDataAvailability("MD Availability delayed data acceptance save:");
    }

    /**
     * Only logs the current data-availability keys; nothing is reset here.
     */
    @Override
    public void resetDefaults() {
        logDataAvailability("MD Availability delayed data acceptance state:");
    }

    /**
     * Joins entry keys with commas after msg with no separator, since callers end msg with a
     * colon. For example, keys a and b give "...save:a,b", and no entries gives "...save:empty".
     */
    public final void logDataAvailability(String msg) {
        StringBuilder sb = new StringBuilder();
        for (DataAvailabilityEntry entry : (Collection<DataAvailabilityEntry>) dataAvailability.getAll()) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(entry.getKey());
        }

        Logger.log(msg + (sb.length() > 0 ? sb.toString() : "empty"), true);
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. listFiles
     * returns null for a plain file, which ends the recursion. File.delete reports failure by
     * returning false, so the catch only sees thrown exceptions such as SecurityException.
     */
    public final void deleteRecursively(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        try {
            fileOrDirectory.delete();
        } catch (Exception e) {
            Logger.error("SharedPersistentStorage.deleteFilesRecursively can't delete file: " + fileOrDirectory + ". Cause: " + e.getMessage());
        }
    }

    /** The underlying (its conidEx) kept for the symbol on the exchange by an earlier lookup, or null. */
    public String findUnderlying(String exchange, String symbol) {
        return storage.getString("underlying." + exchange + "." + symbol);
    }

    /**
     * Key shape is "underlying.<exchange>.<symbol>", for example "underlying.EX.SYM", the same key
     * findUnderlying reads.
     */
    public void putUnderlying(String exchange, String symbol, String conidEx) {
        storage.putString("underlying." + exchange + "." + symbol, conidEx);
    }

    public void saveString(String value, String key) {
        storage.putString(key, value);
    }

    /**
     * getCount and setVersion share the int key "SECOND_FACTOR_SMS_DIALOG".
     */
    @Override
    public int getCount() {
        return storage.getIntValue("SECOND_FACTOR_SMS_DIALOG");
    }

    @Override
    public void setVersion(int count) {
        storage.putInt("SECOND_FACTOR_SMS_DIALOG", count);
    }

    /**
     * setLimit and count share PersistentSettings' quotes page index.
     */
    @Override
    public void setLimit(int count) {
        PersistentSettings.instance.setQuotesPageIndex(count);
    }

    /**
     * With nothing stored, the panel defaults to expanded at position 0.
     */
    @Override
    public PricePanelLayout.PricePanelState getLayoutMode() {
        boolean expanded = storage.getBoolean("scrollable_price_panel_expanded", true);
        int position = storage.getInt("scrollable_price_panel_position", 0);
        return new PricePanelLayout.PricePanelState(expanded, position);
    }

    @Override
    public void setLayoutMode(PricePanelLayout.PricePanelState state) {
        storage.putBoolean("scrollable_price_panel_expanded", state.expanded);
        storage.putInt("scrollable_price_panel_position", state.position);
    }

    @Override
    public String getTimeZone() {
        return storage.getString("TIME_ZONE");
    }

    @Override
    public void setTimeZone(String timeZone) {
        storage.putString("TIME_ZONE", timeZone);
    }

    /**
     * For a new user only, it adds "US_STOCKS_IN_SHARES" as a dialogs key and writes an empty
     * messages value under the same key, saving both maps.
     */
    public final void applyNewUserDefaults() {
        if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
            setLastUser("US_STOCKS_IN_SHARES");
            deleteItem("US_STOCKS_IN_SHARES");
        }
    }

    public static File getStorageDir(Context context, String storageId) throws IOException {
        return ensureStorageDir(context, storageId, true);
    }

    /**
     * With allowCreate false, it returns the directory even if it does not exist. The exception
     * message reports the root files dir, not the subdirectory.
     */
    public static File ensureStorageDir(Context context, String storageId, boolean allowCreate) throws IOException {
        File rootDir = context.getFilesDir();
        File dir = new File(rootDir, storageId);
        if (!dir.exists() && allowCreate && !dir.mkdirs()) {
            throw new IOException("unable to create storage dir: " + rootDir.getCanonicalPath());
        }
        return dir;
    }

    /**
     * A null or empty key returns null and is not cached. Otherwise the key is parsed once into
     * conid and exchange, and the resulting Contract is reused until clearItems.
     */
    @Override
    public Contract findItem(String assetKey) {
        if (StringUtils.isEmpty(assetKey)) {
            return null;
        }
        Contract result = (Contract) lookupCache.get(assetKey);
        if (result == null) {
            int conid = ConidExchange.parseConid(assetKey);
            String exchange = ConidExchange.parseExchange(assetKey);
            result = new Contract(new ConidExchange(conid, exchange));
            lookupCache.put(assetKey, result);
        }
        return result;
    }

    @Override
    public int count() {
        return PersistentSettings.instance.getQuotesPageIndex();
    }

    /**
     * Clears the secure store and then drops the saved RO user name and read-only login flag.
     */
    @Override
    public void commitChanges() {
        clearAll();
        PersistentSettings.instance.setRoUname(null);
        PersistentSettings.instance.setEnableReadOnlyLogin(false);
    }

    /**
     * Returns the live list; after loadItems swaps in a new list, a previously returned reference
     * no longer reflects quotes.
     */
    @Override
    public List getItems() {
        return quotes;
    }

    @Override
    public void clearItems() {
        lookupCache.clear();
    }

    /**
     * Clears the permanent storage if it holds any data
     */
    @Override
    public void clearAll() {
        // Records whether data existed, since that is what the log line reports.
        boolean permanentWasCleared = pstStorage.hasData();
        if (permanentWasCleared) {
            pstStorage.clear();
        }

        Logger.log("Permanent cleared:" + permanentWasCleared, true);
    }

    /**
     * Clears the three maps, saves each, then resets the current message handler if there is one.
     * Any exception is logged and not rethrown, so a failure part way can leave some maps saved
     * and others not.
     */
    public void clearMessagesAndDialogs() {
        try {
            messages.clear();
            dialogs.clear();
            preCheckedDialogs.clear();
            reloadItems();
            saveDialogs();
            savePreCheckedDialogs();
            MessageHandler handler = MessageCenter.current();
            if (handler != null) {
                handler.reset();
            }
        } catch (Exception e) {
            ExceptionFormatter.logException(e);
        }
    }

    /**
     * Reads the whole file and decodes it with the platform default charset. fileInDir throws
     * IOException for names that escape the directory.
     */
    public String getWebAppFile(String fileName) throws IOException {
        File dir = getStorageDir(context, "atws.app.web_app_storage");
        File file = fileInDir(dir, fileName);
        byte[] bytes = readFileBytes(file);
        return new String(bytes);
    }

    /**
     * If quotes is unchanged, r runs now on the caller's thread. Otherwise loadItems copies and
     * persists quotes, and r runs from its posted task.
     */
    @Override
    public void runWhenReady(Runnable r) {
        if (!quotes.isChanged()) {
            if (r != null) {
                r.run();
            }
        } else {
            loadItems(quotes, r);
        }
    }


    /**
     * Each item is copied with the WatchlistItem copy constructor, so later edits to the passed
     * list do not reach quotes. A non-WatchlistItem element throws ClassCastException. The posted
     * task swaps quotes, stores the serialized text only if it is non-empty, and then runs
     * callback; if the serialization is empty, the old "quotes" value stays in storage.
     */
    @Override
    public void loadItems(List items, Runnable callback) {
        final ChangeTrackingList quotesList = new ChangeTrackingList();
        for (Iterator iterator = items.iterator(); iterator.hasNext(); ) {
            WatchlistItem item = (WatchlistItem) iterator.next();
            quotesList.add(new WatchlistItem(item));
        }
        quotesList.resetChanged();

        StartupManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                quotes = quotesList;
                String quotesStr = WatchlistItem.serialize(quotes);
                if (StringUtils.isNotEmpty(quotesStr)) {
                    storage.putString("quotes", quotesStr);
                }
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }


    /**
     * The file is written before the name is recorded, so an IOException, including a name outside
     * the directory, is logged and leaves webAppFiles and "web_app_files" untouched.
     */
    public void saveWebAppFileInternal(String name, String contentType, byte[] bytes) {
        try {
            File dir = getStorageDir(context, "atws.app.web_app_storage");
            writeFileBytes(bytes, fileInDir(dir, name));
            webAppFiles.put(name, contentType);
            String s = webAppFiles.encode();
            storage.putString("web_app_files", s);
        } catch (IOException e) {
            Logger.logError("Error saving file: name=" + name + ": " + e, e);
        }
    }

    /**
     * A missing or empty value leaves webAppFiles as it is.
     */
    public final void loadWebAppFiles() {
        String s = storage.getString("web_app_files");
        if (StringUtils.isNotEmpty(s)) {
            webAppFiles.decode(s);
        }
    }

    public String getWebAppFileName(String contentType) {
        return (String) webAppFiles.get(contentType);
    }

    public boolean isKnownUserAbsent(KnownUsersStorage.KnownUser knownUser) {
        return knownUsers.findMatchingUser(knownUser) == null;
    }

    /**
     * The user is added in memory immediately; the write under "known_users" is posted to
     * StartupManager.
     */
    public void saveKnownUser(final KnownUsersStorage.KnownUser knownUser) {
        knownUsers.addUser(knownUser);
        StartupManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                saveStorage(getKnownUsers(SharedPersistentStorage.this), "known_users");
            }
        });
    }

    public void savePreCheckedDialogs() {
        saveStorage(preCheckedDialogs, "pre_checked_dialogs");
    }

    /**
     * Clears the list returned by items() now and posts a write of an empty string under
     * "known_users", which decodeStorage later reports as empty storage.
     */
    public void clearKnownUsers() {
        knownUsers.items().clear();
        StartupManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                clearKnownUsersStorage();
            }
        });
    }

    public final void clearKnownUsersStorage() {
        saveString("", "known_users");
    }

    @Override
    public String getActiveProfile() {
        return conmanSsl.getActiveProfile();
    }

    /**
     * Saves after every registration, so each request record is persisted right away.
     */
    @Override
    public void registerRequest(long reqId, String url, RequestRegistry.Request request) {
        conmanSsl.register(reqId, url, request);
        saveConmanSsl();
    }

    /**
     * A primary user gets DEFAULT_ENTRY whatever the arguments. With no user storage, it returns
     * null, which hasValue turns into false.
     */
    @Override
    public DataAvailabilityEntry getEntry(String userName, String token) {
        PersistentState userPersistentStorage = UserPersistentStorage.getStorageApi();
        if (userPersistentStorage == null) {
            Logger.warn("Error: no UserPersistentStorage");
            return null;
        }

        if (userPersistentStorage.isPrimary()) {
            return DataAvailabilityEntry.DEFAULT_ENTRY;
        } else {
            return dataAvailability.get(userName, token);
        }
    }

    @Override
    public ConmanSslStore.Entry getEntryById(String reqId) {
        return conmanSsl.findEntry(reqId);
    }

    /**
     * A null host or no matching entry counts as not accepted.
     */
    public boolean isSslAccepted(String host) {
        if (host == null) {
            return false;
        }
        ConmanSslStore.Entry entry = conmanSsl.findEntry(host);
        if (entry != null) {
            return entry.getState().isAccepted();
        }
        return false;
    }

    /**
     * Only supported schemes qualify; the URI's normalized path must start with the web-app
     * storage path. getStorageDir creates that directory as a side effect, and any failure yields
     * false.
     */
    public boolean isWebAppUri(Uri uri) {
        if (!UriSchemes.isSupported(uri.getScheme())) {
            return false;
        }
        try {
            File appDir = getStorageDir(context, "atws.app.web_app_storage");
            return StringUtils.normalize(uri.getPath()).startsWith(appDir.getPath());
        } catch (Throwable t) {
            Logger.logError("Failed to detect webapp storage", t);
        }

        return false;
    }

    public String getWebAppFileUrl(String fileName) {
        try {
            File appDir = getStorageDir(context, "atws.app.web_app_storage");
            File localFile = fileInDir(appDir, fileName);
            if (localFile.exists()) {
                return "file://" + localFile.getAbsolutePath();
            }
        } catch (IOException e) {
            Logger.logError("error loading image: " + e, e);
        }
        return null;
    }

    /**
     * getStorageDir creates the directory if needed, so it normally exists and is removed with its
     * contents, then mkdir recreates it empty.
     */
    public void cleanupSocialSharedStorage() {
        try {
            File dir = getStorageDir(context, "atws.app.social_shared");
            if (dir.exists()) {
                deleteRecursively(dir);
            }
            dir.mkdir();
        } catch (Exception e) {
            Logger.logError("SharedPersistentStorage.cleanupSocialSharedStorage can't cleanup directory", e);
        }
    }

    /**
     * Splits at the first comma; the extension is taken from the header between the first "/" and
     * the first ";". Example: "data:image/jpeg;base64,AAAA" gives ".jpeg". Text with no comma is
     * decoded whole as ".png". A header without "/" or ";", or bad Base64, throws and returns
     * null. The file is named by the current time in milliseconds, and the result is a content URI
     * from FileProvider.
     */
    public Uri saveSocialSharedImage(String imageDataUrl) {
        try {
            String[] parts = imageDataUrl.split(",", 2);
            String imageBase64;
            String extension = ".png"; // default
            if (parts.length == 2) {
                imageBase64 = parts[1];
                // data:image/jpeg;base64
                extension = "." + parts[0].substring(parts[0].indexOf("/") + 1, parts[0].indexOf(";"));
            } else {
                imageBase64 = parts[0];
            }

            byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
            File localImage = new File(getStorageDir(context, "atws.app.social_shared"), System.currentTimeMillis() + extension);

            writeFileBytes(imageBytes, localImage);
            return FileProvider.getUriForFile(context, "atws.fileprovider", localImage);

        } catch (Exception e) {
            Logger.logError("SharedPersistentStorage.saveDataIntoSocialSharedStorage can't save file", e);
            return null;
        }
    }

    /**
     * The trade-button setting is seeded from the A/B feature flag only when no value is stored,
     * so a user's choice is kept. New users also get the nav-menu flag set true on every
     * construction while the upgrade state is NEW_USER.
     */
    public void migrateTradeButtonSetting() {
        if (!PersistentSettings.instance.containsKey("TRADE_BUTTON_SELL_BUY")) {
            boolean isEnabledNormalInswing = PersistentSettings.instance.isAbFeatureEnabled("830.a-928");
            PersistentSettings.instance.setTradeButtonSellBuy(isEnabledNormalInswing);
        }
        if (BaseTwsPlatform.getUpgradeState() == BaseTwsPlatform.UpgradeState.NEW_USER) {
            PersistentSettings.instance.setLorvaViaInNavmenu(true);
        }
    }

    public final void loadNewIntro() {
        String newIntroStorage = storage.getString("NEW_INTRO_STORAGE_ID");
        Logger.info("UserPersistentStorage.initNewIntro() content=" + newIntroStorage);
        if (!StringUtils.isEmpty(newIntroStorage)) {
            newIntro.decode(newIntroStorage);
        }
    }

    /**
     * Items are set in memory now. The posted task encodes them under "NEW_INTRO_STORAGE_ID"; its
     * local newIntro string shadows the field, so the store is reached through the static getter.
     */
    public void saveNewIntro(final List items) {
        newIntro.setItems(items);
        StartupManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String newIntro = getNewIntroStorage(SharedPersistentStorage.this).encode();
                Logger.info("Saving saveNewIntro: " + newIntro);
                storage.putString("NEW_INTRO_STORAGE_ID", newIntro);
            }
        });
    }

    /**
     * In memory only; nothing is written until saveNewIntro.
     */
    public void updateNewIntro(final List items) {
        newIntro.update(items);
    }

    /**
     * Reports pending changes whenever the reset-quotes flag is off.
     */
    @Override
    public boolean hasPendingChanges() {
        return !PersistentSettings.instance.isResetQuotes();
    }

    @Override
    public void clearResetQuotes() {
        PersistentSettings.instance.setResetQuotes(false);
    }

    @Override
    public boolean hasRoUser() {
        return StringUtils.isNotEmpty(PersistentSettings.instance.getRoUname());
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    /**
     * Stores the name as a dialogs key with an empty value and saves, so containsKey(userName)
     * then returns true.
     */
    @Override
    public void setLastUser(String userName) {
        dialogs.put(userName, "");
        saveDialogs();
    }

    /**
     * The key becomes the file name under "cached_image_storage"; fileInDir rejects keys that
     * resolve outside it.
     */
    public void saveCachedImage(String key, byte[] bytes) throws IOException {
        File imagesDir = getStorageDir(context, "cached_image_storage");
        writeFileBytes(bytes, fileInDir(imagesDir, key));
    }

    public byte[] getCachedImage(String key) throws IOException {
        File imagesDir = getStorageDir(context, "cached_image_storage");
        return readFileBytes(fileInDir(imagesDir, key));
    }

    /**
     * Returns File.delete's result, so a missing file gives false rather than an exception.
     */
    public boolean deleteCachedImage(String key) throws IOException {
        File imagesDir = getStorageDir(context, "cached_image_storage");
        return fileInDir(imagesDir, key).delete();
    }

    public void saveDialogs() {
        saveStorage(dialogs, "dialogs");
    }

    /**
     * Compares canonical paths so ".." and symlinks are resolved. For example, "../x" resolves
     * outside and throws, while "sub/a.png" passes. Requiring base plus a separator rejects the
     * directory itself and sibling directories whose names start with the same text.
     */
    private static File fileInDir(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath();
        if (!file.getCanonicalPath().startsWith(base + File.separator)) {
            throw new IOException("file is outside of storage dir: " + name);
        }
        return file;
    }

    /**
     * Overwrites any existing file instead of appending; the stream is closed in finally even when
     * write fails.
     */
    public static void writeFileBytes(byte[] bytes, File fileName) throws IOException {
        FileOutputStream output = new FileOutputStream(fileName);
        try {
            output.write(bytes);
            output.flush();
        } finally {
            output.close();
        }
    }

    /**
     * Interface accessors map to the stores: shared to sst, backup to tst, st to st, and sort
     * order to the secure pst store.
     */
    @Override
    public PrefixedStorage getSharedSettings() {
        return sstStorage;
    }

    @Override
    public PrefixedStorage getBackupSettings() {
        return tstStorage;
    }

    @Override
    public PrefixedStorage getStSettings() {
        return stStorage;
    }

    @Override
    public SecureStorage getSortOrder() {
        return pstStorage;
    }

    /**
     * Passes key and value to getEntry as user name and token; a missing entry counts as
     * unavailable.
     */
    @Override
    public boolean hasValue(String key, String value) {
        DataAvailabilityEntry entry = getEntry(key, value);
        if (entry != null) {
            return entry.isAvailable();
        }

        return false;
    }

    /**
     * Stores the bytes as a file named by key under "cached_video_storage", guarded by fileInDir
     * like the image cache.
     */
    public void saveCachedVideo(String key, byte[] bytes) throws IOException {
        File file = getStorageDir(context, "cached_video_storage");
        writeFileBytes(bytes, fileInDir(file, key));
    }

    public boolean deleteCachedVideo(String key) throws IOException {
        File dir = getStorageDir(context, "cached_video_storage");
        return fileInDir(dir, key).delete();
    }

}
