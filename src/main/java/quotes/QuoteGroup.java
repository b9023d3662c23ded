package quotes;

import columns.ActionBarConfig;
import columns.ColumnIds;

import control.ControlRegistry;
import control.Record;
import control.RecordListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The option quotes an option chain follows: the calls and puts of the rows in sight. Each quote's
 * record is subscribed with the chain's columns (prices, sizes, change and the greeks the chain
 * shows); a change of a record is handed to the listener with its quote. Paused, the records are let
 * go but the quotes are kept, so resume asks for the same quotes again.
 */
public class QuoteGroup {
    /** The columns of an option of the chain (OptionChainRow reads these). */
    public static final ActionBarConfig COLUMNS = new ActionBarConfig(ColumnIds.SYMBOL, ColumnIds.LAST, ColumnIds.CHANGE,
            ColumnIds.CHANGE_PERCENT, ColumnIds.BID, ColumnIds.BID_SIZE, ColumnIds.ASK, ColumnIds.ASK_SIZE,
            ColumnIds.DELTA, ColumnIds.GAMMA, ColumnIds.THETA, ColumnIds.VEGA, ColumnIds.MARKET_DATA_STATUS);

    /** Hears a change of a followed option. */
    public interface Listener {
        void onQuoteUpdate(OptionQuote quote, Record record);
    }

    private final Listener m_listener;
    private final Map<String, Follower> m_followers = new LinkedHashMap<>();
    private boolean m_paused;

    public QuoteGroup(Listener listener) {
        m_listener = listener;
    }

    /** The record listener of one quote. */
    private final class Follower implements RecordListener {
        final OptionQuote quote;
        Record record;

        Follower(OptionQuote quote) {
            this.quote = quote;
        }

        void start() {
            record = ControlRegistry.getInstance().getRecord(quote.getConidEx());
            if (record != null) {
                quote.setRecord(record);
                if (record.subscribe(this)) {
                    ControlRegistry.getInstance().propagateRecordOnly(record);
                }
            }
        }

        void stop() {
            if (record != null) {
                record.unsubscribe(this);
                record = null;
            }
        }

        @Override
        public void onRecordUpdate(Record record) {
            m_listener.onQuoteUpdate(quote, record);
        }

        @Override
        public ActionBarConfig getActionConfig() {
            return COLUMNS;
        }
    }

    public synchronized boolean contains(OptionQuote quote) {
        return quote != null && m_followers.containsKey(quote.getConidEx());
    }

    /** Follows the quote (again nothing when it is followed already). */
    public synchronized void subscribe(OptionQuote quote) {
        if (quote == null || quote.getConidEx() == null || m_followers.containsKey(quote.getConidEx())) {
            return;
        }
        Follower follower = new Follower(quote);
        m_followers.put(quote.getConidEx(), follower);
        if (!m_paused) {
            follower.start();
        }
    }

    public synchronized void unsubscribe(OptionQuote quote) {
        Follower follower = quote != null ? m_followers.remove(quote.getConidEx()) : null;
        if (follower != null) {
            follower.stop();
        }
    }

    /** Lets all quotes go. */
    public synchronized void clear() {
        for (Follower follower : m_followers.values()) {
            follower.stop();
        }
        m_followers.clear();
    }

    /** The records are let go; the quotes stay for resume. */
    public synchronized void pause() {
        m_paused = true;
        for (Follower follower : m_followers.values()) {
            follower.stop();
        }
    }

    public synchronized void resume() {
        if (m_paused) {
            m_paused = false;
            for (Follower follower : m_followers.values()) {
                follower.start();
            }
        }
    }

    public synchronized boolean isPaused() {
        return m_paused;
    }
}
