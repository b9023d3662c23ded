package control;

import java.util.concurrent.atomic.AtomicBoolean;

import columns.ColumnIds;

/**
 * The event-contract (forecast) part of a record: which side (YES or NO) the record's contract is,
 * the event date and the strike. A record is an event contract when the server sends its EVENT_SIDE.
 */
public class EventContractData {
    /** A debug switch (DebugActions) that makes the NO contract of an event count as missing. */
    public static final Flag forceMissingContractNo = new Flag();

    public enum Side {
        YES("Y"), NO("N");

        private final String m_key;

        Side(String key) {
            m_key = key;
        }

        public String key() {
            return m_key;
        }

        public Side inverse() {
            return this == YES ? NO : YES;
        }

        /** The side of a key ("Y"/"N", or the name); null for anything else. */
        public static Side fromKey(String key) {
            for (Side s : values()) {
                if (s.m_key.equalsIgnoreCase(key) || s.name().equalsIgnoreCase(key)) {
                    return s;
                }
            }
            return null;
        }

        /** true is YES, false NO, null none. */
        public static Side fromBoolean(Boolean yes) {
            return yes == null ? null : yes ? YES : NO;
        }

        public static Side side(Boolean yes) {
            return fromBoolean(yes);
        }
    }

    /** A boolean switch that debug actions flip. */
    public static class Flag {
        private final AtomicBoolean m_value = new AtomicBoolean();

        public boolean get() {
            return m_value.get();
        }

        public void set(boolean value) {
            m_value.set(value);
        }
    }

    private final Side m_side;
    private final String m_date;
    private final String m_strike;
    private String m_title;

    public EventContractData(Side side, String date, String strike) {
        m_side = side;
        m_date = date;
        m_strike = strike;
    }

    /** The event data of a record, or null when the record is no event contract. */
    public static EventContractData fromRecord(Record record) {
        Side side = record == null ? null : Side.fromKey(record.value(ColumnIds.EVENT_SIDE));
        if (side == null) {
            return null;
        }
        EventContractData data = new EventContractData(side, record.value(ColumnIds.EXPIRY), record.value(ColumnIds.STRIKE));
        data.m_title = record.value(ColumnIds.EVENT_TITLE);
        return data;
    }

    public Side getSide() {
        return m_side;
    }

    public String getDate() {
        return m_date;
    }

    public String getStrike() {
        return m_strike;
    }

    /** The event's title (what a row shows for the contract); null when the record has none. */
    public String title() {
        return m_title;
    }
}
