/*
 * A quotes page adapter for scanner results that keeps its QuotesFromScannerFragment and drops the
 * scanner-excluded column from the inherited column list.
 */
package atws.activity.quotes;

import atws.activity.base.ActivityCallbacks;

import columns.ColumnIds;

import java.util.List;

import app.quotes.QuotesSubscription;

import watchlist.QuotesPageListener;
import watchlist.QuotesPage;

public class ScannerAdapter extends BaseRegularQuotesFragment.QuotesPageAdapter {

    public final QuotesFromScannerFragment fragment;

    public ScannerAdapter(QuotesFromScannerFragment fr, ActivityCallbacks callbacks, QuotesPage rowsProvider, boolean ownTable,
            QuotesPageListener chooserHolder, QuotesSubscription subscription, String subscriptionName) {
        // QuotesPageAdapter is an inner class of BaseRegularQuotesFragment, so fr is passed as its
        // enclosing instance.
        fr.super(callbacks, rowsProvider, ownTable, chooserHolder, subscription, subscriptionName);
        this.fragment = fr;
    }

    // scanner results hide this column
    @Override
    public List getColumns() {
        List result = super.getColumns();
        result.remove(ColumnIds.SCANNER_EXCLUDED);
        return result;
    }

}
