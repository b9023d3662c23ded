package watchlist;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.common.ScrollPosition;
import app.contract.Contract;
import atws.shared.activity.quotes.QuotePageType;
import atws.shared.persistent.WatchlistItem;
import utils.ChangeTrackingList;

/**
 * A quotes page as the quotes screen shows it: a stored page (its name, its contracts) together
 * with where the screen was on it (the list's layout and scroll position, the symbol shown last).
 * save() puts the page back into the user's pages.
 */
public class QuotesPage extends WatchlistItem {
    /** The most contracts a watchlist holds. */
    public static final int MAX_ITEMS = 200;
    public static final int MAX_CONTRACTS = MAX_ITEMS;
    public static final int MAX_QUOTES_COUNT = MAX_ITEMS;
    public static final int maxRows = MAX_ITEMS;

    public Parcelable layoutState;
    public ScrollPosition scrollPosition;
    public String displayedSymbol;
    public boolean loaded;
    public final List<QuotesPageListener> listeners = new ArrayList<>();

    /** A new watchlist of this name. */
    public QuotesPage(String name, boolean readOnly, String config) {
        this(name, readOnly, false, null, null, false, config);
    }

    /** A new page: a watchlist, or a scanner of the given definition. */
    public QuotesPage(String name, boolean readOnly, boolean scanner, String id, String content, boolean hidden, String config) {
        super(id, name, scanner ? QuotePageType.SCANNER : QuotePageType.WATCHLIST);
        this.readOnly = readOnly;
        this.content = content;
        this.hidden = hidden;
        this.config = config;
        this.changed = true;
    }

    /** The page of a stored item. */
    public QuotesPage(WatchlistItem item) {
        super(item);
        loaded = true;
    }

    /** The key the page is known by on the screen: its id. */
    public String getKey() {
        return getId();
    }

    public String getExternalName() {
        return getName();
    }

    /** The key of the page's column layout. */
    public String getColumnsKey() {
        return config != null ? config : isScanner() ? "SCANNER" : "WATCHLIST";
    }

    public String getScannerJson() {
        return getScannerDefinition();
    }

    public String getScanType() {
        return isScanner() ? "STK" : null;
    }

    /** A page the user fills himself (not a scanner's results). */
    public boolean isUserList() {
        return isWatchlist() && !isReadOnly();
    }

    /** Rows can be added to and removed from a watchlist page (not a scanner's, not a server's). */
    public boolean isEditable() {
        return isWatchlist() && !predefined;
    }

    /** The user set the page read-only: its rows stay as they are. */
    public boolean isLocked() {
        return readOnly;
    }

    /** The server's own pages, shown as they are. */
    public boolean isSpecial() {
        return predefined;
    }

    public boolean isSelectable() {
        return !hidden;
    }

    public boolean isValid() {
        return getId() != null && getName() != null;
    }

    public boolean isEmpty() {
        return contracts.isEmpty();
    }

    /** A page of the overnight session: it has contracts and each routes to the overnight exchange. */
    public boolean isOvernight() {
        List<Contract> contracts = getContracts();
        for (Contract contract : contracts) {
            if (contract.getConidExchange() == null || !contract.getConidExchange().isOvernight()) {
                return false;
            }
        }
        return !contracts.isEmpty();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean hasRollColumn() {
        for (Contract contract : contracts) {
            if ("FUT".equals(contract.getSecType())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ChangeTrackingList<Contract> getContracts() {
        return contracts;
    }

    /** Adds the contract unless the page has it already or is full; true when added. */
    public boolean addContract(Contract contract) {
        if (contract == null || containsContract(contract) || contracts.size() >= MAX_ITEMS) {
            return false;
        }
        contracts.add(contract);
        return true;
    }

    public boolean containsContract(Contract contract) {
        return indexOfContract(contract) >= 0;
    }

    /** The index of the contract with the same conid and exchange, or -1. */
    public int indexOfContract(Contract contract) {
        String key = contract != null ? contract.getConidKey() : null;
        if (key == null) {
            return -1;
        }
        for (int i = 0; i < contracts.size(); i++) {
            if (key.equals(contracts.get(i).getConidKey())) {
                return i;
            }
        }
        return -1;
    }

    public boolean removeContract(Contract contract) {
        int index = indexOfContract(contract);
        if (index >= 0) {
            contracts.remove(index);
            return true;
        }
        return false;
    }

    public void clearRows() {
        contracts.clear();
    }

    public List<Contract> getRowsList() {
        return contracts;
    }

    public Parcelable getLayoutState() {
        return layoutState;
    }

    public void setLayoutState(Parcelable layoutState) {
        this.layoutState = layoutState;
    }

    public ScrollPosition getScrollPosition() {
        return scrollPosition;
    }

    public void setScrollPosition(ScrollPosition scrollPosition) {
        this.scrollPosition = scrollPosition;
    }

    public String getDisplayedSymbol() {
        return displayedSymbol;
    }

    public void setDisplayedSymbol(String symbol) {
        this.displayedSymbol = symbol;
    }

    public void addListener(QuotesPageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(QuotesPageListener listener) {
        listeners.remove(listener);
    }

    /** Tells the page's listeners that its rows changed. */
    public void notifyChanged() {
        for (QuotesPageListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateComplete();
        }
    }

    /** Puts the page back among the user's stored pages (in its place, or last when new). */
    public void save() {
        QuotesPageManager.savePage(this);
    }
}
