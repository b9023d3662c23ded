/*
 * Quotes adapter base that, after each row update, stores the record's symbol on the quotes page
 * as the displayed symbol and redraws the current row.
 */
package app.quotes;

import atws.activity.base.ActivityCallbacks;

import control.Record;

import watchlist.QuoteRow;
import watchlist.QuotesPage;
import watchlist.QuotesPageListener;

import common.StringUtils;

import rows.TableRow;

/**
 * Base class for all subscriptions which have the standard Quotes adapter.
 */
public abstract class QuotesSubscriptionBase extends QuotesAdapter {

    public QuotesSubscriptionBase(ActivityCallbacks activity, QuotesPage model, boolean profit, QuotesPageListener listener, QuotesSubscription subscription, String filterKey) {
        super(activity, model, profit, listener, subscription, filterKey);
    }

    public QuotesSubscriptionBase(ActivityCallbacks activity, QuotesPage model, boolean profit, QuotesPageListener listener, QuotesSubscription subscription, int rid, int actId, int rowHeight, String filterKey) {
        super(activity, model, profit, listener, subscription, rid, actId, rowHeight, filterKey);
    }

    /** Remembers the displayed symbol. */
    @Override
    public void updateRow(TableRow tr) {
        // Every row update goes through applyRecord. applyRecord calls the parent updateRow
        // directly, which keeps it from recursing into this override.
        QuoteRow qRow = (QuoteRow) tr;
        applyRecord(qRow);
    }

    public void applyRecord(QuoteRow qRow) {
        super.updateRow(qRow);

        // remember the displayed symbol
        Record displayedRecord = qRow.getRecord();
        // Rows without a record, or with an empty symbol, leave the displayed symbol unchanged and
        // the current row is not redrawn.
        if (displayedRecord != null) {
            String symbol = displayedRecord.getSymbol();
            if (StringUtils.isNotEmpty(symbol)) {
                getQuotesPage().setDisplayedSymbol(symbol);
                // The current row is redrawn through the parent method once the displayed symbol
                // is set.
                super.updateRow(getCurrentRow());
            }
        }
    }
}
