/*
 * Reacts to quote row updates. It refreshes watchlist flags, recomputes the row's security type
 * and, for symbols with an underlying that is not yet stored, requests that underlying's data. UI
 * work is posted to the fragment's activity, and each step first checks the fragment, which
 * setFragment may replace or clear.
 */
package app.quotes;

import common.StringUtils;

import marketdata.MarketDataMessage;

import app.attrs.AppContext;

import atws.activity.quotes.BaseQuotesFragment;
import atws.shared.persistent.SharedPersistentStorage;

import control.OrderTypes;

import watchlist.QuoteRow;
import watchlist.QuotesPageListener;

/**
 * Listener for quote row updates.
 */
public class QuotesUpdateListener implements QuotesPageListener {

    public BaseQuotesFragment fragment;
    
    public QuotesUpdateListener(BaseQuotesFragment fragment) {
        super();
        this.fragment = fragment;
    }
    
    public Runnable m_refreshRunnable  = new Runnable() {
        @Override public void run() {
            if(fragment != null) {
                fragment.refreshWatchlistFlags();
            }
        }
    };
    
    @Override public void onRowUpdate(final QuoteRow row) {
        final String localSymbol = row.getRecord().getLocalSymbol();

        
        // Rows without a local symbol are skipped entirely, including the flag refresh.
        if (localSymbol != null) {

            if (AppContext.getInstance().isFlagsColumnEnabled() ) {
                if (fragment != null) {
                    // The same runnable is posted once per update, so a burst of updates queues
                    // one flag refresh for each.
                    fragment.getActivity().runOnUiThread(m_refreshRunnable);
                }
            }
            
            // Example: if the local symbol has an underlying and both the underlying exchange and
            // symbol are present, the sec type is updated. If lookup is also enabled and storage
            // has no entry for that pair, requestUnderlying runs for this row. If either value is
            // empty, nothing happens, not even the sec type update.
            if(OrderTypes.hasUnderlying(localSymbol)) {
                final String undPrimExchId = row.getContract().getUnderlyingExchange();
                final String undSymbol  = row.getContract().getUnderlyingSymbol();
                if(StringUtils.isNotEmpty(undPrimExchId) && StringUtils.isNotEmpty(undSymbol)) {
                    row.updateSecType();
                
                    if(AppContext.getInstance().isUnderlyingLookupEnabled() && SharedPersistentStorage.getInstance().findUnderlying(undPrimExchId, undSymbol) == null) {
                        // the underlying is not stored yet, so request it
                        if(fragment != null) {
                            fragment.getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment is checked again because it may have been
                                    // cleared between posting and running.
                                    if(fragment != null) {
                                        fragment.requestUnderlying(row.getRowId(), new MarketDataMessage(undSymbol, undPrimExchId));
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                row.updateSecType();
            }
            
        }
        
    }

    @Override public void onUpdateComplete() {
        if(fragment != null) {
            fragment.onQuotesUpdated();
        }
    }

    public void setFragment(BaseQuotesFragment fragment) {
        this.fragment = fragment;
    }
}
