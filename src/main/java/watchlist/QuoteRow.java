package watchlist;

import app.contract.ConidExchange;
import app.contract.Contract;
import app.quotes.QuotesFieldProvider;
import common.StringUtils;
import control.ContractRecord;
import control.ControlRegistry;
import control.Record;
import control.RecordListener;
import rows.QuoteRowItem;

/**
 * The row of one contract of a quotes page. Its record carries the contract's market data: while
 * the row is in the visible frame of the list, the record is subscribed for the page's fields;
 * rows out of the frame keep only the fields the page needs of them hidden. Record updates are
 * handed to the row's listener.
 */
public class QuoteRow extends QuoteRowItem {
    public final Contract contract;
    public Record record;
    public QuotesPageListener listener;
    /** In the frame of rows the list subscribes: visible on screen or close to it. */
    public boolean inFrame = true;
    public boolean subscribed;
    public Object tag;

    public QuoteRow(Contract contract) {
        this.contract = contract;
        ConidExchange conidEx = contract != null ? contract.getConidExchange() : null;
        this.record = conidEx != null && !ConidExchange.isEmpty(conidEx) ? ControlRegistry.getInstance().getRecord(conidEx) : null;
    }

    @Override
    public Contract getContract() {
        return contract;
    }

    @Override
    public Record getRecord() {
        return record;
    }

    public ContractRecord getRecordRef() {
        return record;
    }

    public Record getDataRecord() {
        return record;
    }

    public ConidExchange getConidExchange() {
        return contract != null ? contract.getConidExchange() : null;
    }

    @Override
    public String getKey() {
        return contract != null ? contract.getConidKey() : super.getKey();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void bindListener(QuotesPageListener listener) {
        this.listener = listener;
    }

    /** A row without a contract stands in for one (the placeholder at the end of a page). */
    public boolean isFakeRow() {
        return contract == null;
    }

    public boolean isVisible() {
        return inFrame && !isFakeRow();
    }

    public void setInFrame(boolean inFrame) {
        this.inFrame = inFrame;
    }

    /** Whether the row's fields are to be subscribed visible (true) or hidden (false); null for a row without a record. */
    public Boolean getSubscribedFlag() {
        return record == null ? null : inFrame;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getSubscriptionState() {
        return !subscribed ? "none" : inFrame ? "visible" : "hidden";
    }

    /** The contract can't be traded here: the record has restrictions. */
    public boolean isRestricted() {
        return record != null && StringUtils.isNotEmpty(record.getRestrictions());
    }

    /** Subscribes the record for the page's fields. */
    public void subscribeFields(QuotesFieldProvider provider, boolean trackFlags) {
        if (record != null) {
            record.subscribe(provider, trackFlags);
            subscribed = true;
        }
    }

    public void unsubscribeFields(QuotesFieldProvider provider, boolean trackFlags) {
        if (record != null) {
            record.unsubscribe(provider, trackFlags);
            subscribed = false;
        }
    }

    /** Subscribes the underlying of the record for the fields the page needs of rows not shown. */
    public void subscribeHiddenFields(RecordListener listener, boolean trackFlags) {
        Record underlying = record != null ? record.getUnderlyingRecord() : null;
        if (underlying != null) {
            underlying.subscribe(listener, trackFlags);
        }
    }

    public void unsubscribeHiddenFields(RecordListener listener, boolean trackFlags) {
        Record underlying = record != null ? record.getUnderlyingRecord() : null;
        if (underlying != null) {
            underlying.unsubscribe(listener, trackFlags);
        }
    }

    /** Subscribes the row when the page is loading, and tells the server. */
    public void attachPage(QuotesFieldProvider provider, boolean subscribe) {
        if (subscribe && record != null) {
            subscribeFields(provider, true);
            ControlRegistry.getInstance().propagateRecord(record);
        }
    }

    /** A new state of the row's record: kept, and told to the listener when asked. */
    public void updateRecord(Record record, boolean notify) {
        if (record != null && (this.record == null || this.record == record)) {
            this.record = record;
            setPlaceholder(false);
            if (notify && listener != null) {
                listener.onRowUpdate(this);
            }
        }
    }

    /** The contract takes the security type the record reports. */
    public void updateSecType() {
        if (record != null && contract != null && StringUtils.isEmpty(contract.getSecType())) {
            contract.setSecType(record.getSecType());
        }
    }

    @Override
    public String toString() {
        return "QuoteRow[" + getKey() + "]";
    }
}
