package atws.shared.transactionhistory;

import atws.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.manageitems.TransactionHistoryPagesStore;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.manageitems.ManageableItemConfig;

import control.AppType;

import resources.ResourceStrings;

/** The tabs of the transaction history screen, each shown in one mode. */
public enum TransactionHistoryPageType {
    ORDERS("orders", TransactionHistoryMode.ORDER_MANAGEMENT, R.string.ORDERS),
    TRADES("trades", TransactionHistoryMode.ORDER_MANAGEMENT, R.string.TRADES),
    RECURRING("recurring", TransactionHistoryMode.ORDER_MANAGEMENT, R.string.HISTORY_RECURRING),
    TRANSACTIONS("transactions", TransactionHistoryMode.TRANSFER_HISTORY, R.string.HISTORY_TRANSACTIONS),
    DIRECT_DEBITS("direct_debits", TransactionHistoryMode.TRANSFER_HISTORY, R.string.HISTORY_DIRECT_DEBITS),
    CHECK_HISTORY("check_history", TransactionHistoryMode.TRANSFER_HISTORY, R.string.HISTORY_CHECK_HISTORY),
    /** The carbon offsets bought: only the Impact history has a page for them (ImpactCarbonTransactionHistoryFragment). */
    CARBON_TRANSACTIONS("carbon_transactions", TransactionHistoryMode.TRANSFER_HISTORY, R.string.CARBON_OFFSETS);

    private final String m_codeName;
    private final TransactionHistoryMode m_mode;
    private final int m_titleRes;

    TransactionHistoryPageType(String codeName, TransactionHistoryMode mode, int titleRes) {
        m_codeName = codeName;
        m_mode = mode;
        m_titleRes = titleRes;
    }

    /** The tab's title. */
    public String title() {
        return ResourceStrings.getString(m_titleRes);
    }

    public String codeName() {
        return m_codeName;
    }

    public static TransactionHistoryPageType byCodeName(String codeName) {
        for (TransactionHistoryPageType type : values()) {
            if (type.m_codeName.equals(codeName)) {
                return type;
            }
        }
        return null;
    }

    /**
     * The tabs of a mode, in order. A screen opened for given pages (hasPageArgs) shows the
     * mode's tabs the same way.
     */
    public static List<TransactionHistoryPageType> getPages(boolean hasPageArgs, TransactionHistoryMode mode) {
        TransactionHistoryMode pagesMode = mode != null ? mode : TransactionHistoryMode.getDefaultMode();
        List<TransactionHistoryPageType> pages = new ArrayList<>();
        for (TransactionHistoryPageType type : userOrder()) {
            if (type != null && type.m_mode == pagesMode && (type != CARBON_TRANSACTIONS || AppType.impact())) {
                pages.add(type);
            }
        }
        return pages;
    }

    /** The pages the user keeps shown, in the user's order (the manage tabs screen's store); all without one. */
    private static List<TransactionHistoryPageType> userOrder() {
        PersistentState storage = UserPersistentStorage.getStorageApi();
        ManageableItemConfig config = storage != null ? storage.getItemConfig(TransactionHistoryPagesStore.STORAGE_KEY) : null;
        if (config == null) {
            return Arrays.asList(values());
        }
        List<TransactionHistoryPageType> order = new ArrayList<>();
        for (String codeName : config.visibleItems()) {
            order.add(byCodeName(codeName));
        }
        return order;
    }

    public static int pagesQty(TransactionHistoryMode mode) {
        return getPages(false, mode).size();
    }

    /** The tab at that position in the mode, or null past its end. */
    public static TransactionHistoryPageType byPosition(int position, TransactionHistoryMode mode) {
        List<TransactionHistoryPageType> pages = getPages(false, mode);
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    /** The position of the named tab in the mode; 0 when it isn't one of them. */
    public static int resolvePageNameToIndex(String codeName, TransactionHistoryMode mode) {
        int index = getPages(false, mode).indexOf(byCodeName(codeName));
        return Math.max(index, 0);
    }
}
