/*
 * Decides which quote columns a market data subscription asks for and passes record updates back
 * to the rows of the attached quotes page. Two listeners share the page reference. The provider
 * itself requests the full column set plus the page's column flags. The nested listener requests
 * the minimal set plus the page-only fields. When no page is attached, each falls back to a buffer
 * filled by earlier refreshFields calls, so refreshFields must run while a page is attached for
 * detached requests to carry page fields.
 */
package app.quotes;

import common.StringUtils;

import app.contract.ContractDetailsOpener;

import atws.activity.quotes.longpresspopup.WatchlistLongPressPopupItem;

import app.contract.Contract;

import control.Record;
import control.RecordListener;
import control.ControlRegistry;

import watchlist.QuoteRow;

import java.util.List;

import columns.ActionBarConfig;
import columns.ColumnIds;

/**
 * Provides the market data fields requested for quotes.
 */
public final class QuotesFieldProvider implements RecordListener {
    /**
     * All quote columns.
     */
    static final public ActionBarConfig fullFieldSet = new ActionBarConfig(
            ColumnIds.SYMBOL,
            ColumnIds.CONTRACT_ID,
            ColumnIds.SEC_TYPE,
            ColumnIds.EXCHANGE,
            ColumnIds.CURRENCY,
            ColumnIds.MARKET_DATA_STATUS,
            ColumnIds.DESCRIPTION,
            ColumnIds.LAST_PRICE,
            ColumnIds.BID_PRICE,
            ColumnIds.ASK_PRICE,
            ColumnIds.PRICE_INCREMENT,
            ColumnIds.BID_SIZE,
            ColumnIds.ASK_SIZE,
            ColumnIds.CHANGE,
            ColumnIds.CHANGE_PERCENT,
            ColumnIds.VOLUME,
            ColumnIds.HIGH,
            ColumnIds.LOW,
            ColumnIds.CLOSE,
            ColumnIds.OPEN,
            ColumnIds.POSITION,
            ColumnIds.MARKET_VALUE,
            ColumnIds.AVERAGE_PRICE,
            ColumnIds.UNREALIZED_PNL,
            ColumnIds.REALIZED_PNL,
            ColumnIds.DAILY_PNL
    );
    
    /**
     * Minimal set of quote columns.
     */
    static final public ActionBarConfig minimalFieldSet = new ActionBarConfig(
            ColumnIds.SYMBOL,
            ColumnIds.CONTRACT_ID,
            ColumnIds.DESCRIPTION,
            ColumnIds.SEC_TYPE,
            ColumnIds.MARKET_DATA_STATUS,
            ColumnIds.EXCHANGE,
            ColumnIds.CURRENCY,
            ColumnIds.PRICE_INCREMENT,
            ColumnIds.POSITION,
            ColumnIds.MARKET_VALUE,
            ColumnIds.AVERAGE_PRICE
    );
    
    /**
     * Filled by refreshFields with the page's column flags; getFields merges it in when no page is
     * attached.
     */
    public final ActionBarConfig fieldsBuffer = new ActionBarConfig();   
    /**
     * Filled by refreshFields with page-only fields; the nested listener's getFields merges it in
     * when no page is attached.
     */
    public final ActionBarConfig hiddenFieldsBuffer = new ActionBarConfig();   

    /**
     * May be null. Each use copies it into a local first, so the null check and the later calls
     * see the same adapter.
     */
    public QuotesAdapter page;
    
    public  QuotesFieldProvider(QuotesAdapter page) {
        this.page = page;
    }

    /**
     * Second listener for the page's own fields. On an update it applies the record, with false as
     * the second argument, to the first row whose contract id matches. It stops at that row, so
     * later rows for the same contract stay unchanged, and unlike the outer listener it does not
     * refresh or notify the page.
     */
    public final RecordListener listener = new RecordListener() {
        @Override
        public void onRecordUpdate(final Record record) {
            final QuotesAdapter page = QuotesFieldProvider.this.page;
            if (page != null) {
                page.postUpdate(new Runnable() {
                    @Override
                    public void run() {
                        for (QuoteRow row : (List<QuoteRow>) page.getRows()) {
                            Contract contract = row.getContract();
                            if (contract != null && StringUtils.equals(record.getContractId(), contract.getContractId())) {
                                row.updateRecord(record, false);
                                break;
                            }
                        }
                    }
                });
            }
        }
        
        @Override
        public ActionBarConfig getFields() {
            // Builds a new config from the minimal set on each call.
            ActionBarConfig cfg = new ActionBarConfig(minimalFieldSet);
            
            final QuotesAdapter page = QuotesFieldProvider.this.page;
            if (page != null) {
                addPageFields(cfg, page);
            } else {
                cfg.merge(hiddenFieldsBuffer);
            }
            
            return cfg;
        }
    };

    /**
     * Finds the record's row inside a task posted to the page. It applies the record with true,
     * then disables the row if the record is disabled or refreshes it otherwise, and finally
     * notifies the page. A record with no matching row is dropped.
     */
    @Override public void onRecordUpdate(final Record record) {
        final QuotesAdapter page = this.page;
        if (page != null) {
            page.postUpdate(new Runnable() {
                @Override
                public void run() {
                    final QuoteRow row = page.findRow(record);
                    if (row != null) {
                        row.updateRecord(record, true);
                        if (record.isDisabled()) {
                            page.disableRow(row);
                        } else {
                            page.updateRow(row);
                        }
                        page.notifyRowsChanged();
                    }
                }
            });
        }
    }

    /** Returns new config, which contains all quotes columns. */
    @Override public ActionBarConfig getFields() {
        // Example: for a page using the long-press popup, the result is the full set plus the
        // popup's required flags and the page's column fields, then the extended field if the user
        // setting enables it, then the contract-details market data fields.
        ActionBarConfig cfg = new ActionBarConfig(fullFieldSet);
        final QuotesAdapter controller = page;
        if (controller != null) {
            addFlagsFor(cfg, controller);
        } else {
            // Without a page, only what earlier refreshFields calls put into the buffer is added.
            cfg.merge(fieldsBuffer);
        }

        if(ControlRegistry.getInstance().getUserSettings().isExtendedFieldsEnabled()) {
            cfg.add(ColumnIds.EXTENDED_FIELD);
        }
        
        cfg.merge(ContractDetailsOpener.getMarketDataFields());
        return cfg;
    }

    public QuotesAdapter getPageValue() {
        return page;
    }

    public void setPage(QuotesAdapter page) {
        this.page = page;
    }

    /** Adds any flags required for submission to market data subscription request. */
    public final void addFlagsFor(ActionBarConfig flags, final QuotesAdapter page) {
        // Popup items need extra market data flags to check whether they are allowed, so these are
        // requested only for pages that show the popup.
        if (page.usesLongPressPopup()) {
            flags.addAll(WatchlistLongPressPopupItem.getRequiredMktDataFlagsForItemAllowedCheck());
        }

        flags.addAll(page.getColumnFields());
    }

    public final void addPageFields(ActionBarConfig flags, final QuotesAdapter page){
        flags.addAll(page.getPageFields());
    }

    /**
     * Adds the current page's fields to both buffers, on top of what they already hold, so both
     * getFields methods keep them after setPage(null). Does nothing without a page.
     */
    public void refreshFields() {
        final QuotesAdapter controller = page;
        if (controller != null) {
            addFlagsFor(fieldsBuffer, controller);
            addPageFields(hiddenFieldsBuffer, controller);
        }
    }

    /**
     * Public method to get fields into Market Data Listening.
     *
     * @return listener to process events
     */
    public RecordListener getListener() {
        return listener;
    }
}
