package watchlist;

import java.util.ArrayList;
import java.util.List;

import app.contract.Contract;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.WatchlistItem;
import common.StringUtils;
import utils.ResultCallback;

/**
 * The quotes pages of one quotes screen and which of them is shown. The pages come from the user's
 * stored pages; changes of a page are stored back (and reach the cloud storage through the store).
 * The shown page's index is stored too, so the screen opens on it again.
 */
public class QuotesPageManager implements app.quotes.PageTracker {
    public static final int MAX_PAGES = 30;
    public static final int MAX_PAGE_COUNT = MAX_PAGES;

    public final String name;
    public final List<QuotesPage> pages = new ArrayList<>();
    public final List<Runnable> changeListeners = new ArrayList<>();
    public int currentIndex;
    public boolean loaded;
    public boolean dirty;

    public QuotesPageManager(String name) {
        this.name = name;
        reload();
    }

    public String getName() {
        return name;
    }

    // ---- the user's stored pages

    public static List<WatchlistItem> storedPages() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        List<WatchlistItem> list = new ArrayList<>();
        if (storage != null) {
            for (Object item : storage.getQuotePages()) {
                list.add((WatchlistItem) item);
            }
        }
        return list;
    }

    /** Stores the pages as the user's pages; the store sends the changed ones to the cloud. */
    public static void storePages(List<? extends WatchlistItem> list, Runnable done) {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null) {
            storage.saveQuotePages2(new ArrayList<>(list), false, done);
        } else if (done != null) {
            done.run();
        }
    }

    /** Puts the page in the place of the stored page with its id, or after the others when new. */
    public static void savePage(QuotesPage page) {
        List<WatchlistItem> list = storedPages();
        int index = list.indexOf(page);
        if (index >= 0) {
            list.set(index, new WatchlistItem(page));
        } else {
            list.add(new WatchlistItem(page));
        }
        page.setChanged(false);
        storePages(list, null);
    }

    /** The pages are the user's stored ones (a search's results keep their pages to themselves). */
    public boolean isPersistent() {
        return true;
    }

    /** Stores the pages that changed and the page choice. */
    public void persist() {
        for (QuotesPage page : pages) {
            if (page.isChanged()) {
                savePage(page);
            }
        }
        storeIndex();
    }

    private void storeIndex() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        if (storage != null && isPersistent()) {
            storage.setLimit(currentIndex);
        }
    }

    // ---- loading

    public void reload() {
        reload(true);
    }

    /**
     * Loads the pages again from the stored ones. A page shown before keeps its screen state. With
     * no pages stored and addDefaultPageIfNothingSelected, an empty watchlist is made the first page.
     */
    public void reload(boolean addDefaultPageIfNothingSelected) {
        if (!isPersistent()) {
            // Nothing is stored for these pages: they stay as they are (a first, empty one when asked).
            if (pages.isEmpty() && addDefaultPageIfNothingSelected) {
                QuotesPage page = new QuotesPage(name, false, null);
                page.setLoaded(true);
                pages.add(page);
            }
            loaded = true;
            fireChanged();
            return;
        }
        String currentId = getCurrentPage() != null ? getCurrentPage().getId() : null;
        List<QuotesPage> old = new ArrayList<>(pages);
        pages.clear();
        for (WatchlistItem item : storedPages()) {
            if (item.isHidden()) {
                continue;
            }
            QuotesPage page = findPage(old, item.getId());
            if (page == null) {
                page = new QuotesPage(item);
            } else {
                page.update(item);
            }
            pages.add(page);
        }
        if (pages.isEmpty() && addDefaultPageIfNothingSelected) {
            QuotesPage page = new QuotesPage(name, false, null);
            page.setLoaded(true);
            pages.add(page);
            savePage(page);
        }
        int index = currentId != null ? indexOfPage(currentId) : storedIndex();
        setCurrentIndex(index >= 0 ? index : 0);
        loaded = true;
        fireChanged();
    }

    private static QuotesPage findPage(List<QuotesPage> list, String id) {
        for (QuotesPage page : list) {
            if (page.getId() != null && page.getId().equals(id)) {
                return page;
            }
        }
        return null;
    }

    private static int storedIndex() {
        UserPersistentStorage storage = UserPersistentStorage.getInstance();
        return storage != null ? storage.count() : 0;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void clearPages() {
        if (!isPersistent()) {
            // A search's pages are its own: nothing would load them again.
            return;
        }
        pages.clear();
        currentIndex = 0;
        loaded = false;
    }

    /** Marks the pages changed here (true), or clean again (false): then they are the stored ones. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        if (!dirty) {
            reload(false);
        }
    }

    // ---- pages

    public List<QuotesPage> getPages() {
        return pages;
    }

    public int getTotalItemCount() {
        return pages.size();
    }

    public QuotesPage getPageAt(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    public QuotesPage getCurrentPage() {
        return getPageAt(currentIndex);
    }

    public QuotesPage getPage() {
        return getCurrentPage();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPageIndex() {
        return currentIndex;
    }

    public int getSelectedIndex() {
        return currentIndex;
    }

    /** Goes back to the stored page choice (shown pages may have changed meanwhile). */
    public void resetCurrentIndex(boolean notify) {
        setCurrentIndex(storedIndex());
        if (notify) {
            fireChanged();
        }
    }

    /** Takes the name for the shown page (the page name dialog's rename); false when another page has it. */
    public boolean addPageByName(String pageName) {
        int index = indexOfTitle(pageName);
        return StringUtils.isNotEmpty(pageName) && (index < 0 || index == currentIndex);
    }

    /** Shows the page at the index and stores the choice (unless the pages are not persistent). */
    public void setCurrentIndex(int index) {
        currentIndex = pages.isEmpty() ? 0 : Math.max(0, Math.min(index, pages.size() - 1));
        storeIndex();
    }

    public void setCurrentPageIndex(int index) {
        setCurrentIndex(index);
    }

    public boolean hasNextPage() {
        return currentIndex + 1 < pages.size();
    }

    public boolean hasPrevPage() {
        return currentIndex > 0;
    }

    /** The index of the page with this id (or, failing that, this name), or -1. */
    public int indexOfPage(String idOrName) {
        for (int i = 0; i < pages.size(); i++) {
            if (StringUtils.equals(pages.get(i).getId(), idOrName)) {
                return i;
            }
        }
        return indexOfTitle(idOrName);
    }

    public int indexOfTitle(String title) {
        for (int i = 0; i < pages.size(); i++) {
            if (StringUtils.equals(getPageTitle(pages.get(i)), title)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first page that holds the contract, or -1. */
    public int indexOfContract(Contract contract) {
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).containsContract(contract)) {
                return i;
            }
        }
        return -1;
    }

    public String getPageName(QuotesPage page) {
        return page != null ? page.getName() : null;
    }

    public String getPageTitle(QuotesPage page) {
        return getPageName(page);
    }

    /** Renames the shown page; the new name is stored and sent to the cloud. */
    public void renameCurrentPage(String newName) {
        QuotesPage page = getCurrentPage();
        if (page != null && StringUtils.isNotEmpty(newName)) {
            page.setName(newName);
            page.save();
            fireChanged();
        }
    }

    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    /** The pages or their rows changed. */
    public void fireChanged() {
        for (Runnable listener : new ArrayList<>(changeListeners)) {
            listener.run();
        }
    }

    public void notifyPagesChanged() {
        fireChanged();
    }

    // ---- page edits

    /** Adds the contract to the page and stores the page; false when it had it or is full. */
    public static boolean addContract(QuotesPage page, Contract contract) {
        if (page == null || !page.addContract(contract)) {
            return false;
        }
        page.save();
        return true;
    }

    public static boolean addContractToPage(QuotesPage page, Contract contract) {
        return addContract(page, contract);
    }

    public static boolean removeContract(QuotesPage page, Contract contract) {
        if (page == null || !page.removeContract(contract)) {
            return false;
        }
        page.save();
        return true;
    }

    public static boolean containsContract(QuotesPage page, Contract contract) {
        return page != null && page.containsContract(contract);
    }

    /**
     * Removes the page from the user's pages (and from the cloud storage); the callback gets the
     * name of the removed page.
     */
    public static void fetchPage(QuotesPage page, ResultCallback callback) {
        if (page == null) {
            callback.onError("no page");
            return;
        }
        List<WatchlistItem> list = storedPages();
        if (!list.remove(page)) {
            callback.onError("no page " + page.getName());
            return;
        }
        final String oldName = page.getName();
        storePages(list, () -> callback.onSuccess(oldName));
    }

    /**
     * Keeps the results of a scanner page as a watchlist of their own: a new watchlist with the
     * page's contracts, under the page's name. The callback gets the new watchlist's name.
     */
    public static void importPage(QuotesPage page, ResultCallback callback) {
        if (page == null || page.getContracts().isEmpty()) {
            callback.onFailure("nothing to import");
            return;
        }
        List<WatchlistItem> list = storedPages();
        if (list.size() >= MAX_PAGES) {
            callback.onFailure("too many pages");
            return;
        }
        QuotesPage watchlist = new QuotesPage(uniqueName(list, page.getName()), false, null);
        for (Contract contract : page.getContracts()) {
            watchlist.addContract(new Contract(contract));
        }
        list.add(new WatchlistItem(watchlist));
        final String newName = watchlist.getName();
        storePages(list, () -> callback.onSuccess(newName));
    }

    /** The name, or the name with the first free number after it. */
    public static String uniqueName(List<WatchlistItem> list, String name) {
        String base = StringUtils.isNotEmpty(name) ? name : "Watchlist";
        String candidate = base;
        for (int n = 2; nameTaken(list, candidate); n++) {
            candidate = base + " " + n;
        }
        return candidate;
    }

    private static boolean nameTaken(List<WatchlistItem> list, String name) {
        for (WatchlistItem item : list) {
            if (name.equalsIgnoreCase(item.getName())) {
                return true;
            }
        }
        return false;
    }
}
