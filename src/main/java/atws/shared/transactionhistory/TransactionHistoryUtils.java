package atws.shared.transactionhistory;

import android.os.Bundle;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

/**
 * Reads the transaction history screen's arguments (the extras of TransactionHistoryIntentBuilder and
 * the search and filter arguments the screen puts in its pages) and lays out its tabs.
 */
public final class TransactionHistoryUtils {
    /** TransactionHistoryIntentBuilder's prefix and tab extra (the builder waits in excluded-sources for the screens). */
    private static final String PREFIX = "atws.activity.transactionhistory.";
    private static final String DESTINATION_TAB = PREFIX + "destination.tab";
    public static final String SEARCH_TEXT = "atws.selectcontract.local_search_text";
    public static final String CONIDEX = "atws.activity.conidExchange";
    public static final String ACCOUNT = PREFIX + "account";
    public static final String PERIOD = PREFIX + "period";
    public static final String TRANSACTION_HISTORY = PREFIX + "transaction_history";
    public static final String ORDERS_ONLY = PREFIX + "orders_only";
    public static final String LEGACY_TRADES = PREFIX + "legacy_trades";
    /** More tabs than this scroll instead of sharing the width. */
    private static final int MAX_FIXED_TABS = 3;

    private TransactionHistoryUtils() {
    }

    private static boolean has(Bundle args, String key) {
        return args != null && args.get(key) != null;
    }

    public static boolean isContractScoped(Bundle args) { return has(args, CONIDEX); }

    public static boolean isAccountScoped(Bundle args) { return has(args, ACCOUNT); }

    public static boolean isPeriodScoped(Bundle args) { return has(args, PERIOD); }

    public static boolean hasTransactionHistoryFlag(Bundle args) { return args != null && args.getBoolean(TRANSACTION_HISTORY); }

    public static boolean hasOrdersOnlyFlag(Bundle args) { return args != null && args.getBoolean(ORDERS_ONLY); }

    public static boolean isLegacyTradesRequested(Bundle args) { return args != null && args.getBoolean(LEGACY_TRADES); }

    public static boolean hasSearchArgs(Bundle args) {
        return args != null && args.getString(SEARCH_TEXT) != null && !args.getString(SEARCH_TEXT).isEmpty();
    }

    /** A filter: the history narrowed to a contract, an account or a period. */
    public static boolean hasFilterArgs(Bundle args) {
        return isContractScoped(args) || isAccountScoped(args) || isPeriodScoped(args);
    }

    /** Drops the search and filter arguments (a null bundle is left alone). */
    public static void clearFilterArgs(Bundle args) {
        if (args != null) {
            args.remove(SEARCH_TEXT);
            args.remove(CONIDEX);
            args.remove(ACCOUNT);
            args.remove(PERIOD);
        }
    }

    /** The tab the screen opens at, or null for the default. */
    public static TransactionHistoryPageType getDestinationPage(Bundle args) {
        return args == null ? null : TransactionHistoryPageType.byCodeName(args.getString(DESTINATION_TAB));
    }

    public static void updateTabMode(TabLayout tabLayout, int pageCount) {
        if (tabLayout != null) {
            tabLayout.setTabMode(pageCount > MAX_FIXED_TABS ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        }
    }

    /** As updateTabMode; a single page shows no tabs. */
    public static void configureTabs(TabLayout tabLayout, int pageCount) {
        if (tabLayout != null) {
            updateTabMode(tabLayout, pageCount);
            tabLayout.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);
        }
    }
}
