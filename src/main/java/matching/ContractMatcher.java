package matching;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.contract.Contract;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.WatchlistItem;
import common.StringUtils;

/**
 * Finds contracts in the user's watchlists and edits them: a contract matches a watchlist row with
 * the same conid and exchange (its conid key). The watchlists are the quote pages of the user's
 * storage; an edited page is marked changed and stored, which also sends it to the cloud.
 */
public final class ContractMatcher {

    /** The columns of a new watchlist page. */
    public static final String DEFAULT_PAGE_CONFIG = "WATCHLIST";
    public static final String defaultMatch = DEFAULT_PAGE_CONFIG;

    private static ContractMatcher s_instance;

    private ContractMatcher() {
    }

    public static synchronized ContractMatcher instance() {
        if (s_instance == null) {
            s_instance = new ContractMatcher();
        }
        return s_instance;
    }

    public static ContractMatcher getInstance() {
        return instance();
    }

    /** A new session starts without the previous user's matcher. */
    public static synchronized void reset() {
        s_instance = null;
    }

    // ---- the store

    public static UserPersistentStorage storageOrNull() {
        return UserPersistentStorage.getInstance();
    }

    public static UserPersistentStorage storage() {
        return UserPersistentStorage.requireInstance();
    }

    public static UserPersistentStorage settings() {
        return storage();
    }

    public static UserPersistentStorage watchlistStore() {
        return storageOrNull();
    }

    public static UserPersistentStorage getPersistentStorage() {
        return storage();
    }

    /** The user's store, or null before a user's storage is open. */
    public static UserPersistentStorage getPersistentStore() {
        return storageOrNull();
    }

    /** The user's watchlist pages (no scanners, no hidden pages), in their order. */
    public List<WatchlistItem> watchlists() {
        List<WatchlistItem> list = new ArrayList<>();
        UserPersistentStorage storage = storageOrNull();
        if (storage != null) {
            for (Object o : storage.getQuotePages()) {
                WatchlistItem item = (WatchlistItem) o;
                if (item.getPageType() == QuotePageType.WATCHLIST && !item.isHidden()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    public List<WatchlistItem> getWatchlistItems() {
        return watchlists();
    }

    // ---- matching

    /** Whether the rows (contracts, or their conid keys) hold the contract. */
    public static boolean containsContract(Contract contract, Collection<?> rows) {
        String key = contract != null ? contract.getConidKey() : null;
        if (key == null || rows == null) {
            return false;
        }
        for (Object row : rows) {
            String rowKey = row instanceof Contract ? ((Contract) row).getConidKey() : row instanceof String ? (String) row : null;
            if (key.equals(rowKey)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsQuote(Contract quote, Collection<?> quotes) {
        return containsContract(quote, quotes);
    }

    public static boolean matches(Contract contract, Collection<?> quotes) {
        return containsContract(contract, quotes);
    }

    public static boolean matchesAccount(Contract contract, Collection<?> quotes) {
        return containsContract(contract, quotes);
    }

    /** Whether the stored watchlist holds the contract; null when the watchlist isn't stored. */
    public static Boolean matchWatchlist(Contract contract, WatchlistItem watchlist) {
        WatchlistItem stored = resolvePage(watchlist);
        return stored != null ? containsContract(contract, stored.getContracts()) : null;
    }

    // ---- the stored pages

    /** The stored page with the same id (or, failing that, the same name); null if none. */
    public static WatchlistItem resolvePage(WatchlistItem page) {
        UserPersistentStorage storage = storageOrNull();
        if (page == null || storage == null) {
            return null;
        }
        WatchlistItem named = null;
        for (Object o : storage.getQuotePages()) {
            WatchlistItem item = (WatchlistItem) o;
            if (item == page || (page.getId() != null && StringUtils.equals(page.getId(), item.getId()))) {
                return item;
            }
            if (named == null && StringUtils.equals(page.getName(), item.getName())) {
                named = item;
            }
        }
        return named;
    }

    public static WatchlistItem resolveItem(WatchlistItem item) {
        return resolvePage(item);
    }

    /**
     * Adds the quotes that the page lacks, as many as fit; the number added, or -1 when the page
     * didn't change.
     */
    public static int addQuotes(WatchlistItem page, List<Contract> quotes) {
        int added = 0;
        for (Contract quote : quotes) {
            if (page.contracts.size() >= QUOTES_LIMIT) {
                break;
            }
            if (!containsContract(quote, page.contracts)) {
                page.contracts.add(quote);
                added++;
            }
        }
        return store(page, added);
    }

    /** Removes the quotes from the page; the number removed, or -1 when the page didn't change. */
    public static int removeQuotes(WatchlistItem page, List<Contract> quotes) {
        int removed = 0;
        for (Contract quote : quotes) {
            for (int i = page.contracts.size() - 1; i >= 0; i--) {
                if (StringUtils.equals(page.contracts.get(i).getConidKey(), quote.getConidKey())) {
                    page.contracts.remove(i);
                    removed++;
                }
            }
        }
        return store(page, removed);
    }

    private static final int QUOTES_LIMIT = watchlist.QuotesPage.MAX_QUOTES_COUNT;

    private static int store(WatchlistItem page, int changes) {
        if (changes == 0) {
            return -1;
        }
        page.setChanged(true);
        UserPersistentStorage storage = storageOrNull();
        if (storage != null) {
            storage.saveQuotePages2(new ArrayList<Object>(storage.getQuotePages()), false, null);
        }
        return changes;
    }
}
