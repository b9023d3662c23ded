package chain;

import java.util.List;

import atws.shared.activity.combo.OptionChainRow;

/**
 * One page of an option chain: the strikes of one expiry as rows, the row (or symbol) to keep in
 * sight, and the view that shows the page (its listener).
 */
public interface ChainModel {
    String getExpiry();

    List<OptionChainRow> getRows();

    /** The row to show in the middle of the page, or -1 to look it up by getSelectedSymbol. */
    int getSelectedRowIndex();

    String getSelectedSymbol();

    /** The table scrolled: its first visible row is firstVisibleRow. */
    void onScrolled(int firstVisibleRow);

    ChainListener getListener();

    void setListener(ChainListener listener);
}
