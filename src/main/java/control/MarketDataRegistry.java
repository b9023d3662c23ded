/*
 * Keeps market-data records in two concurrent maps, one keyed by contract, display exchange and
 * underComp, the other by each record's server id. getOrCreateRecord is the only method here that
 * fills them, and it fills both together. Incoming snapshots are split per server id and routed to
 * a record here or in the other registries that ControlRegistry supplies; each routed message then
 * either wipes or updates that record. Other methods turn records into MarketRequest lists or
 * reset every record under the live flag, and several public methods only forward to
 * getOrCreateRecord.
 */
package control;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.contract.ConidExchange;

import columns.ColumnIds;


import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ProtocolUtils;

import mktdata.MarketRequest;

import protocol.ColumnSet;
import marketdata.MarketDataMessage;

import utils.Logger;

/**
 * Registry of market data records, indexed by key and by server id.
 */
public class MarketDataRegistry {
    /**
     * Guards only record creation, so two threads asking for the same new key get a single record.
     */
    public final Object lock = new Object();
    public final Map recordsByKey = new ConcurrentHashMap();
    public final Map recordsByServerId = new ConcurrentHashMap();

    /**
     * Parses text like "7:1/2,3/4" into server id 7 and the ordered map {1=2, 3=4}, then hands
     * both to ControlRegistry. Empty text is ignored, and so is text like "7:" whose split leaves
     * no data part; anything after a second colon is dropped.
     */
    public static void applyMarketDataMap(String mapStr) {
        if (!Logger.isNotEmpty(mapStr)) {
            return;
        }
        String[] tmpArr = mapStr.split(":");
        if (tmpArr.length <= 1) {
            return;
        }
        String serverId = tmpArr[0];
        String dataStr = tmpArr[1];

        Map m = new LinkedHashMap();
        String[] entries = dataStr.split(",");
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            String[] strings = entry.split("/");
            // Entries without a slash, or with an empty side, are skipped; a third slash-separated
            // part is ignored.
            if (strings.length <= 1) {
                continue;
            }
            String pair1 = strings[0];
            String pair2 = strings[1];
            if (Logger.isNotEmpty(pair1) && Logger.isNotEmpty(pair2)) {
                m.put(pair1, pair2);
            }
        }
        // Called even when every entry was skipped, in which case the map is empty.
        ControlRegistry.getInstance().addContractLinks(serverId, m);
    }

    public void setAllEnabled(boolean enabled) {
        // Every record gets the same flag; what reset does with it is up to Record.
        for (Iterator iter = recordsByKey.values().iterator(); iter.hasNext();) {
            Record i = (Record) iter.next();
            i.reset(enabled);
        }
    }

    /**
     * Despite the name, each record only sends its pending changes; reset is not called.
     */
    public void resetAll() {
        for (Iterator iter = recordsByKey.values().iterator(); iter.hasNext();) {
            Record i = (Record) iter.next();
            i.sendPendingChanges();
        }
    }

    /**
     * Returns at most one request: the record's own built one, else a default-column request when
     * the record has a conidEx, else none. An unknown server id logs a warning and gives an empty
     * list.
     */
    public List getMarketRequests(String serverId) {
        List result = new ArrayList();
        Record r = (Record) recordsByServerId.get(serverId);
        if (r != null) {
            MarketRequest req = r.buildMarketRequest();
            if (req != null) {
                result.add(req);
            } else if (Logger.isNotEmpty(r.getConidEx())) {
                MarketRequest mktRequest = new MarketRequest(serverId, r.getConidEx(), ColumnSet.DEFAULT, null,
                        null, r.getRequestFlags());
                mktRequest.setExtraData(r.getExtraData());
                result.add(mktRequest);
            }
        } else {
            Logger.warning("Unable to find record serverId for add mkt data:" + serverId);
        }
        return result;
    }

    /**
     * Unlike getActiveRequests, every record yields a request, falling back to default columns, so
     * the result has the input's size and order. A null override clears the override on each
     * request.
     */
    public List buildRequests(List records, ConidExchange contractOverride) {
        List result = new ArrayList();
        for (Iterator iter = records.iterator(); iter.hasNext();) {
            Record record = (Record) iter.next();
            MarketRequest req = record.buildMarketRequest();
            if (req == null) {
                req = new MarketRequest(record.getServerId(), record.getConidEx(), ColumnSet.DEFAULT, null, null, record.getRequestFlags());
            }
            req.setContractOverride(contractOverride != null ? contractOverride.getConidExString() : null);
            result.add(req);
        }
        return result;
    }

    /**
     * Records whose buildMarketRequest returns null are left out, with no default fallback.
     */
    public List getActiveRequests() {
        List list = new ArrayList();
        for (Iterator iter = recordsByKey.values().iterator(); iter.hasNext();) {
            Record rec = (Record) iter.next();
            MarketRequest req = rec.buildMarketRequest();
            if (req != null) {
                list.add(req);
            }
        }
        return list;
    }

    /**
     * Creates new instance of a record, not adding it to internal indices.
     */
    public Record createRecord(ConidExchange conidEx) {
        return new Record(conidEx);
    }

    /**
     * Returns existing record for a given conid, creates new record linked to this
     * registry if needed.
     *
     * @param displayExchange
     *            - may be null.
     */
    public Record getOrCreateRecord(ConidExchange conidEx, ConidExchange displayExchange, String underComp) {
        // Builds the index key: "conid|displayConidEx" when the display exchange differs, else the
        // conidEx's own string, plus ":underComp" when one is given. So one contract with and
        // without an underComp gets two separate records.
        String key;
        if (displayExchange != null) {
            if (displayExchange.differsFrom(conidEx)) {
                key = Integer.toString(conidEx.getConid()) + '|' + displayExchange.getConidExString();
            } else {
                key = conidEx.getConidExString();
            }
        } else {
            key = conidEx.getConidExString();
        }
        if (Logger.isNotEmpty(underComp)) {
            key += ":" + underComp;
        }
        // A lock-free read serves existing records; the second read under the lock stops a racing
        // thread from making a duplicate.
        Record result = (Record) recordsByKey.get(key);
        if (result == null) {
            synchronized (lock) {
                result = (Record) recordsByKey.get(key);
                if (result == null) {
                    result = createRecord(conidEx);
                    // The record is fully set up before it is put in the maps, so readers that
                    // find it through either map see its underComp and display exchange.
                    result.setUnderComp(underComp);
                    result.setDisplayExchange(displayExchange);
                    recordsByKey.put(key, result);
                    recordsByServerId.put(result.getServerId(), result);
                }
            }
        }
        return result;
    }

    public Record getRecordByServerId(String serverId) {
        return (Record) recordsByServerId.get(serverId);
    }


    public void applyMarketDataUpdates(MarketDataMessage snapshot) {
        // Splits the snapshot into one message per server id tag; messages without a non-empty id
        // are skipped, their map field included.
        List l = ProtocolUtils.extractMessages(FieldDefs.SERVER_ID.getTag(), snapshot);
        for (int i = 0, len = l.size(); i < len; i++) {
            FixMessage m = (FixMessage) l.get(i);
            String reqId = (String) FieldDefs.SERVER_ID.getValue(m);
            if (Logger.isNotEmpty(reqId)) {
                String mapStr = (String) FieldDefs.MARKET_DATA_MAP.getValue(m);
                // The contract map is applied before the record lookup, so it takes effect even
                // when no record is found.
                applyMarketDataMap(mapStr);
                Record record = (Record)recordsByServerId.get(reqId);
                if (record == null) {
                    ControlRegistry registry = ControlRegistry.getInstance();
                    MarketDataRegistry sq = registry.getOrCreatePrimaryFilter();
                    // Records absent from this registry are looked up in the quotes registry, then
                    // in the snapshot registry.
                    record = sq.getRecordByServerId(reqId);
                    if (record == null) {
                        SnapshotRecordsState sm = registry.getOrCreateOrderMonitor();
                        record = sm.getRecordByServerId(reqId);
                    }
                }
                if (record != null) {
                    Boolean wipe =  (Boolean) FieldDefs.WIPE_MARKET_DATA.getValue(m);
                    // A true wipe flag calls reset(false) on records that RowPredicate.isSnapshot
                    // rejects and is only logged for snapshot records. A null or false flag sends
                    // the message to the record through a fresh FieldFilter.
                    if (wipe != null && wipe.booleanValue()) {
                        boolean snapshotRecord = RowPredicate.isSnapshot(record);
                        if (!snapshotRecord) {
                            Logger.log("wipe market data requested for (serverId=" + record.getServerId() + ") " + record);
                            record.reset(false);
                        } else {
                            Logger.debug("wipe market data ignored for snapshot(serverId=" + record.getServerId() + ") for " + record);
                        }
                    } else {
                        record.processMessage(m, new FieldFilter());
                    }
                }
            }
        }
    }

    /**
     * Volatile so that a value written by setLive is seen by onAccountChanged running on another
     * thread.
     */
    private volatile boolean m_live = true;

    /** The record of a conidEx (with its bridge and symbol), made and indexed when missing. */
    public Record getOrCreate(ConidExchange conidEx, ConidExchange bridgeConidEx, String symbol) {
        Record rec = getOrCreateRecord(conidEx, bridgeConidEx, null);
        // A null symbol leaves the record's symbol as it was, and so does a record that already
        // has one.
        if (symbol != null && rec.symbol() == null) {
            rec.setValue(ColumnIds.SYMBOL, symbol, null);
        }
        return rec;
    }

    public Record lookup(ConidExchange conidEx, ConidExchange displayExchange, String underComp) {
        // Creates the record when it is missing, like getOrCreateRecord, so the result is never
        // null.
        return getOrCreateRecord(conidEx, displayExchange, underComp);
    }

    /** The record of a conidEx text (its plain key), made and kept here when missing; null for none. */
    public Record find(String conidEx) {
        // Only a null argument gives null; any other text creates a record when none exists.
        return conidEx == null ? null : getOrCreateRecord(new ConidExchange(conidEx), null, null);
    }

    /** The market-data request of the record under a key: at most one item. */
    public List itemsFor(String key) {
        Record r = find(key);
        return r != null ? getMarketRequests(r.getServerId()) : new ArrayList();
    }

    /** The requests of the given leg records, each priced for the combo's conidEx. */
    public List legItems(List records, ConidExchange comboConidEx) {
        return buildRequests(records, comboConidEx);
    }

    /** The requests of every kept record. */
    public List allItems() {
        return getActiveRequests();
    }

    public void onMarketData(MarketDataMessage message) {
        applyMarketDataUpdates(message);
    }

    /** Another account's positions differ: the kept values are dropped until the server sends new ones. */
    public void onAccountChanged() {
        // Resets every record with the current live flag: true while live, false while paused.
        setAllEnabled(m_live);
    }

    /** Live (streaming) or not: the records are wiped and stop telling listeners of changes while not live. */
    public void setLive(boolean live) {
        m_live = live;
        setAllEnabled(live);
    }

    public boolean isLive() {
        return m_live;
    }

    /** Streams again after a pause (setLive(false)): the records tell their listeners of changes. */
    public void resume() {
        setLive(true);
    }

    /** The record of a contract, made and kept here when missing. */
    public Record getRecord(ConidExchange conidEx, ConidExchange displayExchange, String underComp) {
        return getOrCreateRecord(conidEx, displayExchange, underComp);
    }

    public Record findContract(ConidExchange conidEx, ConidExchange displayExchange, String underComp) {
        return getOrCreateRecord(conidEx, displayExchange, underComp);
    }
}
