package marketdata;

import java.util.List;

import com.connection.fix.FixUtils;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerMessage;

import mktdata.MarketRequest;

/**
 * Market data on the wire (message type "M").
 *
 * A request names the account (ACCOUNT), what it asks (REQUEST_TYPE: 1 stream these records, 2 one
 * snapshot of them, 3 a snapshot stamped with the session's time) and, for each record, a group of
 * SERVER_ID (the record's id), CONID_EX (the contract), COLUMNS (the column ids wanted, comma
 * separated) and, when it is priced for a combo, EXCHANGE (the combo's conidEx). It carries an ID;
 * the server answers under that ID, now and at each later change of a streamed record.
 *
 * An answer holds one group per record: SERVER_ID, then a field per changed column whose tag is the
 * column id (columns.ColumnIds) and whose value is its text. WIPE_MARKET_DATA=1 in a group drops the
 * record's data; MARKET_DATA_MAP may link a server id to other contracts. control.MarketDataRegistry
 * applies the groups to the records.
 */
public class MarketDataMessage extends FixMessage {
    public static final String TYPE = "M";
    public static final int STREAM = 1;
    public static final int SNAPSHOT = 2;
    public static final int SNAPSHOT_TIMESTAMPED = 3;

    public MarketDataMessage() {
        super(TYPE);
    }

    /** The contract named by symbol on exchange (an underlying looked up by them: BaseQuotesFragment.requestUnderlying). */
    public MarketDataMessage(String symbol, String exchange) {
        super(TYPE);
        addField(FieldDefs.SYMBOL.create(symbol));
        addField(FieldDefs.EXCHANGE.create(exchange));
    }

    /** An answer from the server, its fields in the order they came (repeated tags kept). */
    public MarketDataMessage(ServerMessage message) {
        super(TYPE);
        String body = message.body != null ? message.body : "";
        for (String field : body.split(FixUtils.FIELD_SEPARATOR)) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                int tag = Integer.parseInt(field.substring(0, eq));
                if (tag != FixUtils.TAG_MSG_TYPE) {
                    addField(FieldDefs.keyForTag(tag).create(field.substring(eq + 1)));
                }
            } catch (NumberFormatException ignored) {
                // not a tag=value field
            }
        }
    }

    private static MarketDataMessage request(String account, List items, int kind, String contractOverride) {
        MarketDataMessage m = new MarketDataMessage();
        m.addNewId();
        m.addField(FieldDefs.ACCOUNT.create(account));
        m.addField(FieldDefs.REQUEST_TYPE.create(kind));
        for (Object o : items) {
            MarketRequest r = (MarketRequest) o;
            m.addField(FieldDefs.SERVER_ID.create(r.getServerId()));
            m.addField(FieldDefs.CONID_EX.create(r.getConidEx()));
            m.addField(FieldDefs.COLUMNS.create(r.getColumns().encode()));
            String override = r.getContractOverride() != null ? r.getContractOverride() : contractOverride;
            if (override != null) {
                m.addField(FieldDefs.EXCHANGE.create(override));
            }
        }
        return m;
    }

    /** Streams the records of the items (MarketRequest) for the account. */
    public static MarketDataMessage create(String account, List items) {
        return request(account, items, STREAM, null);
    }

    /** Streams leg records; with legs, each is priced for its combo (the item's contract override). */
    public static MarketDataMessage createForConidEx(String account, List items, boolean legs) {
        return request(account, items, STREAM, null);
    }

    /** One snapshot of the items' records; timestamped ones carry the session code as well. */
    public static MarketDataMessage createSnapshot(String account, List items, boolean timestamped, String sessionCode) {
        MarketDataMessage m = request(account, items, timestamped ? SNAPSHOT_TIMESTAMPED : SNAPSHOT, null);
        if (timestamped && sessionCode != null) {
            m.addField(FieldDefs.SUB_TYPE.create(sessionCode));
        }
        return m;
    }

    /** The record groups of an answer, each a message of its own starting with its SERVER_ID. */
    public List records() {
        return fix.message.ProtocolUtils.extractMessages(FieldDefs.SERVER_ID.getTag(), this);
    }
}
