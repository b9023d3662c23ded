package atws.shared.ccpcloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import app.contract.Contract;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.WatchlistItem;
import ccpcloud.CloudCommand;
import ccpcloud.ScannerStorageAction;
import ccpcloud.WatchlistStorageMessage;
import ccpcloud.WatchlistStorageMessage.WatchlistStorageAction;
import ccpcloud.WatchlistSubscription;
import common.StringUtils;
import control.ControlRegistry;
import upload.UploadResult;
import utils.Logger;
import utils.ResultCallback;

/**
 * Keeps the user's quotes pages in the cloud storage of the server, so that they are the same on
 * every device. After login the list of stored pages is asked for once (the initial list action);
 * pages the cloud has replace the local ones of the same id, local pages the cloud lacks are sent
 * to it. Later changes go out as they are saved. A watchlist on screen is subscribed: its rows come
 * from the cloud and changes made elsewhere come back.
 */
public final class WatchlistToCcpStorageMgr {
    public static final int MAX_NAME_LENGTH = 30;
    public static final int EDITBOX_INPUT_LENGTH = MAX_NAME_LENGTH;
    public static final int STORAGE_VERSION = 1;

    /** The library of watchlists to pick from: the user's own, or the ones the server offers. */
    public enum LibraryTab { USER, SYSTEM }

    /** The state of a listener waiting for the initial list. */
    public enum SyncState { IDLE, PENDING, SYNCING, DONE }

    /** Told about the pages the cloud storage sends. */
    public interface IWatchlistFromCcpListener {
        void onScannersUpdate(ScannerStorageAction action, List list);

        void onScannerAction(ScannerStorageAction action);

        void onScannerFailed(ScannerStorageAction action, String error);

        void onWatchlistUpdate(WatchlistStorageAction action, List watchlist);

        void onWatchlistFailed(WatchlistStorageAction action, String error);

        void onWatchlistsChanged();

        void onLibraryTabSelected(LibraryTab tab);
    }

    /** Told how a storage request ended. */
    public interface StorageCallback {
        void onWatchlistStorageList(WatchlistStorageAction action, List<WatchlistItem> watchlistItems);

        void onWatchlistStorageFailed(WatchlistStorageAction action, String message);

        void onWatchlistStorageDone(WatchlistStorageAction action);

        void onScannerStorageList(ScannerStorageAction action, List<?> scannerItems);

        void onScannerStorageDone(ScannerStorageAction action);

        void onScannerStorageFailed(ScannerStorageAction action, String message);

        void onCancelled();

        void onLibraryTabRequested(LibraryTab libraryTab);
    }

    /** Told when the initial list of the session has been merged with the local pages. */
    public abstract static class MigrationListener {
        public abstract void onMigrationDone(boolean success, boolean fromCcp);

        /** Reports at once when the list came already. */
        public void checkState() {
            if (listActionFinished) {
                removeListener(this);
                onMigrationDone(true, true);
            }
        }
    }

    /**
     * Waits for the initial list of the session: onCcpSyncFinished is told, once, whether the
     * watchlists or the scanners changed with it.
     */
    public static class CcpListSync implements IWatchlistFromCcpListener {
        public volatile SyncState state = SyncState.IDLE;
        public boolean watchlistsChanged;
        public boolean scannersChanged;

        /** Reports at once when the list came already: the pages are the list's. */
        public void start() {
            state = listActionFinished ? SyncState.DONE : SyncState.SYNCING;
            syncListeners.addIfAbsent(this);
            if (listActionFinished) {
                onCcpSyncFinished(true, false);
            }
        }

        public void stop() {
            syncListeners.remove(this);
            state = SyncState.IDLE;
        }

        public void waitForSync() {
            if (state != SyncState.SYNCING) {
                state = SyncState.PENDING;
            }
            syncListeners.addIfAbsent(this);
        }

        public void onCcpSyncFinished(boolean watchlistChanged, boolean scannersSymbolsChanged) {
        }

        @Override
        public void onScannersUpdate(ScannerStorageAction action, List list) {
            scannersChanged = true;
        }

        @Override
        public void onScannerAction(ScannerStorageAction action) {
        }

        @Override
        public void onScannerFailed(ScannerStorageAction action, String error) {
        }

        @Override
        public void onWatchlistUpdate(WatchlistStorageAction action, List watchlist) {
            watchlistsChanged = true;
            if (action != null && action.initialListAction()) {
                state = SyncState.DONE;
            }
        }

        @Override
        public void onWatchlistFailed(WatchlistStorageAction action, String error) {
            if (action != null && action.initialListAction()) {
                state = SyncState.DONE;
                onCcpSyncFinished(false, false);
            }
        }

        @Override
        public void onWatchlistsChanged() {
        }

        @Override
        public void onLibraryTabSelected(LibraryTab tab) {
        }
    }

    public static volatile boolean listActionFinished;
    public static volatile boolean pendingImport;
    /** The rows of each watchlist as the cloud storage last sent them, by page id. */
    public static final Map<String, List<String>> cloudRows = new ConcurrentHashMap<>();
    public static final CopyOnWriteArrayList<CcpListSync> syncListeners = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<MigrationListener> migrationListeners = new CopyOnWriteArrayList<>();
    public static final Map<String, IWatchlistFromCcpListener> subscriptions = new ConcurrentHashMap<>();

    private WatchlistToCcpStorageMgr() {
    }

    // ---- state

    /** An import of watchlists waits for the user (the import dialog's answer clears it). */
    public static boolean watchlistsEnabled() {
        return pendingImport;
    }

    public static boolean scannersEnabled() {
        return watchlistsEnabled();
    }

    public static boolean isListActionFinished() {
        return listActionFinished;
    }

    public static void setListActionFinished(boolean finished) {
        listActionFinished = finished;
    }

    public static SyncState getState(CcpListSync listener) {
        return listener.state;
    }

    public static boolean isPending(SyncState state) {
        return state == SyncState.PENDING;
    }

    public static boolean isSyncing(CcpListSync listener) {
        return listener.state == SyncState.SYNCING;
    }

    public static void clearPendingImport() {
        pendingImport = false;
    }

    public static void addListener(MigrationListener listener) {
        migrationListeners.addIfAbsent(listener);
    }

    public static void removeListener(MigrationListener listener) {
        migrationListeners.remove(listener);
    }

    /** The rows of the watchlist as the cloud last sent them; null when it sent none. */
    public static List<String> getWatchlistRows(String id) {
        return id != null ? cloudRows.get(id) : null;
    }

    // ---- the local pages

    public static List<WatchlistItem> localPages() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        List<WatchlistItem> pages = new ArrayList<>();
        if (storage != null) {
            for (Object item : storage.getQuotePages()) {
                pages.add((WatchlistItem) item);
            }
        }
        return pages;
    }

    public static List<WatchlistItem> getPagesFromLocalStorage(QuotePageType type) {
        List<WatchlistItem> pages = new ArrayList<>();
        for (WatchlistItem item : localPages()) {
            if (item.getType() == type) {
                pages.add(item);
            }
        }
        return pages;
    }

    /** The local pages with this id (or, failing that, this name). */
    public static List<WatchlistItem> getWatchlists(String idOrName) {
        List<WatchlistItem> pages = new ArrayList<>();
        for (WatchlistItem item : localPages()) {
            if (StringUtils.equals(item.getId(), idOrName)) {
                pages.add(item);
            }
        }
        if (pages.isEmpty()) {
            for (WatchlistItem item : localPages()) {
                if (StringUtils.equals(item.getName(), idOrName)) {
                    pages.add(item);
                }
            }
        }
        return pages;
    }

    public static List<WatchlistItem> getWatchlists(WatchlistItem page) {
        return getWatchlists(page.getId());
    }

    public static List<WatchlistItem> pagesForWatchlist(String id) {
        return getWatchlists(id);
    }

    public static void storeLocally(List<WatchlistItem> pages, Runnable done) {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null) {
            storage.saveQuotePages2(pages, false, done);
        } else if (done != null) {
            done.run();
        }
    }

    // ---- the initial list

    /** The task run after login: asks for the stored pages and merges them with the local ones. */
    public static Runnable createTask(MigrationListener listener) {
        return () -> requestList(WatchlistStorageAction.LIST_ON_START);
    }

    public static void startTask(Runnable task) {
        listActionFinished = false;
        task.run();
    }

    public static void requestList(final WatchlistStorageAction action) {
        send(action, new JSONObject(), new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
                List<WatchlistItem> cloudPages = itemsOf(json);
                final List<WatchlistItem> merged = merge(localPages(), cloudPages);
                storeLocally(merged, () -> finishList(action, merged, true));
            }

            @Override
            public void onFail(String message) {
                Logger.err("WatchlistToCcpStorageMgr.requestList failed: " + message);
                finishList(action, null, false);
            }
        });
    }

    /**
     * The pages after the cloud's list: a page the cloud has takes the cloud's state, local pages
     * the cloud doesn't know stay (and are marked changed, so they are sent), pages the cloud had
     * before but dropped are gone.
     */
    public static List<WatchlistItem> merge(List<WatchlistItem> local, List<WatchlistItem> cloud) {
        List<WatchlistItem> merged = new ArrayList<>();
        for (WatchlistItem item : local) {
            int index = cloud.indexOf(item);
            if (index >= 0) {
                merged.add(cloud.get(index));
            } else if (!item.isInCcp() || !item.isSyncable()) {
                WatchlistItem copy = new WatchlistItem(item);
                copy.setChanged(item.isSyncable());
                merged.add(copy);
            }
        }
        for (WatchlistItem item : cloud) {
            if (!merged.contains(item)) {
                merged.add(item);
            }
        }
        return merged;
    }

    private static void finishList(WatchlistStorageAction action, List<WatchlistItem> pages, boolean success) {
        listActionFinished = true;
        for (CcpListSync listener : syncListeners) {
            if (success) {
                listener.onWatchlistUpdate(action, pages);
                listener.state = SyncState.DONE;
                listener.onCcpSyncFinished(listener.watchlistsChanged, listener.scannersChanged);
            } else {
                listener.onWatchlistFailed(action, null);
            }
        }
        for (MigrationListener listener : migrationListeners) {
            removeListener(listener);
            listener.onMigrationDone(success, success);
        }
    }

    public static void runWhenLoaded(Collection<WatchlistItem> pages, Runnable runnable) {
        if (listActionFinished) {
            runnable.run();
        } else {
            addListener(new MigrationListener() {
                @Override
                public void onMigrationDone(boolean success, boolean fromCcp) {
                    runnable.run();
                }
            });
        }
    }

    // ---- sending pages

    public static void saveWatchlists(List<WatchlistItem> pages, boolean saveOnUpgrade) {
        if (!pages.isEmpty()) {
            saveToCloud(pages, null);
        }
    }

    /** Sends the pages to the cloud; the callback gets the stored pages (an UploadResult). */
    public static void saveToCloud(List<WatchlistItem> pages, final ResultCallback callback) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("items", jsonOf(pages));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(WatchlistStorageAction.SAVE, payload, new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
                List<WatchlistItem> stored = itemsOf(json);
                if (callback != null) {
                    callback.onSuccess(new UploadResult(stored));
                }
            }

            @Override
            public void onFail(String message) {
                Logger.err("WatchlistToCcpStorageMgr.save failed: " + message);
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    public static void saveWatchlist(List<WatchlistItem> pages, ResultCallback callback, boolean showErrors) {
        saveToCloud(pages, callback);
    }

    public static void saveScanners(List<WatchlistItem> pages) {
        saveWatchlists(pages, false);
    }

    public static void removeWatchlists(List<WatchlistItem> pages, ResultCallback callback) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        JSONObject payload = new JSONObject();
        JSONArray ids = new JSONArray();
        for (WatchlistItem page : pages) {
            if (page.isInCcp()) {
                ids.put(page.getId());
                cloudRows.remove(page.getId());
            }
        }
        if (ids.length() == 0) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }
        try {
            payload.put("ids", ids);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        send(WatchlistStorageAction.REMOVE, payload, new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFail(String message) {
                Logger.err("WatchlistToCcpStorageMgr.remove failed: " + message);
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    public static void removeScanners(List<WatchlistItem> pages) {
        removeWatchlists(pages, null);
    }

    /**
     * Stores the changed pages locally and in the cloud, then runs the callback. The pages replace
     * the local pages of the same id.
     */
    public static void updateWatchlists(List<WatchlistItem> pages, Runnable done) {
        List<WatchlistItem> local = localPages();
        for (WatchlistItem page : pages) {
            int index = local.indexOf(page);
            if (index >= 0) {
                local.set(index, page);
            }
        }
        storeLocally(local, done);
    }

    /**
     * Adds the contract of the symbol (conid@exchange) to the shown watchlist, or takes it off;
     * the callback is told which.
     */
    public static void updateWatchlist(String conidEx, String secType, boolean add, ResultCallback callback) {
        List<WatchlistItem> local = localPages();
        int index = UserPersistentStorage.getInstance() != null ? UserPersistentStorage.getInstance().count() : 0;
        WatchlistItem page = index >= 0 && index < local.size() ? local.get(index) : null;
        if (page == null || page.isReadOnly()) {
            callback.onFail(conidEx);
            return;
        }
        Contract contract = new Contract(conidEx);
        contract.setSecType(secType);
        boolean changed = false;
        if (add) {
            boolean present = false;
            for (Contract c : page.getContracts()) {
                present |= StringUtils.equals(c.getConidKey(), contract.getConidKey());
            }
            if (!present) {
                page.getContracts().add(contract);
                changed = true;
            }
        } else {
            changed = page.getContracts().removeIf(c -> StringUtils.equals(c.getConidKey(), contract.getConidKey()));
        }
        if (!changed) {
            callback.onFail(conidEx);
            return;
        }
        storeLocally(local, () -> callback.done(conidEx));
    }

    /**
     * Creates an empty watchlist of this name, locally and in the cloud. A name taken already (any
     * case) fails; the callback gets the new page.
     */
    public static void createWatchlist(String name, final ResultCallback callback) {
        createWatchlist(name, callback, true);
    }

    public static void createWatchlist(String name, final ResultCallback callback, boolean showErrors) {
        if (StringUtils.isEmpty(name) || name.length() > MAX_NAME_LENGTH) {
            callback.onFail(name);
            return;
        }
        final List<WatchlistItem> local = localPages();
        for (WatchlistItem item : local) {
            if (name.equalsIgnoreCase(item.getName())) {
                callback.onFail(name);
                return;
            }
        }
        final WatchlistItem page = new WatchlistItem(null, name, QuotePageType.WATCHLIST);
        page.setChanged(true);
        local.add(page);
        storeLocally(local, () -> callback.onSuccess(page));
    }

    /** Fetches the rows the cloud has of the page into it, then tells the callback. */
    public static void requestStorage(final WatchlistItem page, final StorageCallback callback) {
        subscribeOnce(page.getId(), new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
                List<WatchlistItem> items = itemsOf(json);
                if (!items.isEmpty()) {
                    page.update(items.get(0));
                }
                callback.onWatchlistStorageList(WatchlistStorageAction.GET_AND_SUBSCRIBE, items);
            }

            @Override
            public void onFail(String message) {
                callback.onWatchlistStorageFailed(WatchlistStorageAction.GET_AND_SUBSCRIBE, message);
            }
        });
    }

    // ---- subscriptions

    /** Follows the watchlist's rows in the cloud; returns the id of the subscription. */
    public static String subscribe(final WatchlistSubscription watchlist, final IWatchlistFromCcpListener listener) {
        JSONObject payload = idPayload(watchlist.getId());
        String requestId = send(WatchlistStorageAction.GET_AND_SUBSCRIBE, payload, new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
                List<WatchlistItem> items = itemsOf(json);
                listener.onWatchlistUpdate(WatchlistStorageAction.GET_AND_SUBSCRIBE, items.isEmpty() ? Collections.emptyList() : items.get(0).getRows());
            }

            @Override
            public void onFail(String message) {
                listener.onWatchlistFailed(WatchlistStorageAction.GET_AND_SUBSCRIBE, message);
            }

            @Override
            public boolean isSubscription() {
                return true;
            }
        });
        if (requestId != null) {
            subscriptions.put(watchlist.getId(), listener);
        }
        return requestId;
    }

    public static void unsubscribe(WatchlistSubscription watchlist) {
        if (subscriptions.remove(watchlist.getId()) != null) {
            send(WatchlistStorageAction.UNSUBSCRIBE, idPayload(watchlist.getId()), null);
        }
    }

    private static void subscribeOnce(String id, CloudCommand.Callback callback) {
        send(WatchlistStorageAction.GET_AND_SUBSCRIBE, idPayload(id), new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
                if (!subscriptions.containsKey(id)) {
                    send(WatchlistStorageAction.UNSUBSCRIBE, idPayload(id), null);
                }
                callback.onResult(json);
            }

            @Override
            public void onFail(String message) {
                callback.onFail(message);
            }
        });
    }

    // ---- the wire

    private static JSONObject idPayload(String id) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("ids", new JSONArray().put(id));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return payload;
    }

    public static JSONArray jsonOf(List<WatchlistItem> pages) {
        JSONArray array = new JSONArray();
        for (WatchlistItem page : pages) {
            array.put(page.toJson());
        }
        return array;
    }

    /** The pages of an answer; their rows are kept as the cloud's rows. */
    public static List<WatchlistItem> itemsOf(JSONObject json) {
        List<WatchlistItem> items = new ArrayList<>();
        JSONArray array = json != null ? json.optJSONArray("items") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            WatchlistItem item = WatchlistItem.fromJson(array.optJSONObject(i));
            item.setInCcp(true);
            cloudRows.put(item.getId(), item.getRows());
            items.add(item);
        }
        return items;
    }

    private static String send(WatchlistStorageAction action, JSONObject payload, CloudCommand.Callback callback) {
        ControlRegistry registry = ControlRegistry.getInstance();
        if (registry == null || !registry.isConnected()) {
            if (callback != null) {
                callback.onFail("not connected");
            }
            return null;
        }
        return registry.sendWatchlistMessage(new WatchlistStorageMessage(action, payload), callback != null ? callback : new CloudCommand.Callback() {
            @Override
            public void onResult(JSONObject json) {
            }

            @Override
            public void onFail(String message) {
                Logger.err("WatchlistToCcpStorageMgr." + action + " failed: " + message);
            }
        });
    }
}
