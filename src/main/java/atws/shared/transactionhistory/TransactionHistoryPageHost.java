package atws.shared.transactionhistory;

import atws.shared.activity.configmenu.PageConfigContext;

import java.util.List;

/**
 * The screen that hosts the transaction history's pages: whether it offers search and a configuration
 * menu, the menu's entries (the current page's), and opening the orders page.
 */
public interface TransactionHistoryPageHost {
    boolean showsSearch();

    boolean supportsConfigMenu();

    List<PageConfigContext> getConfigContexts();

    void openOrders();
}
