package atws.shared.persistent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import app.contract.ConidExchange;
import app.contract.Contract;
import atws.shared.activity.quotes.QuotePageType;
import ccpcloud.CloudQuotePage;
import ccpcloud.WatchlistStorageMessage;
import ccpcloud.WatchlistSubscription;
import utils.ChangeTrackingList;

/**
 * One quotes page as the user's storage keeps it: a watchlist (its contracts) or a scanner (its
 * definition), under an id that stays with the page everywhere (locally and in the cloud storage)
 * and a name the user gives it. The page knows whether it changed since it was stored, and whether
 * the cloud storage holds it.
 */
public class WatchlistItem implements CloudQuotePage, WatchlistSubscription {
    public static final AtomicLong idCounter = new AtomicLong(System.currentTimeMillis());

    public String id;
    public String name;
    public QuotePageType type = QuotePageType.WATCHLIST;
    /** The definition of a scanner page, as text. */
    public String content;
    /** The layout key of the page's columns. */
    public String config;
    public boolean readOnly;
    public boolean predefined;
    public boolean hidden;
    /** The cloud storage holds the page under its id. */
    public boolean inCcp;
    public boolean changed;
    public final ChangeTrackingList<Contract> contracts = new ChangeTrackingList<>();

    public WatchlistItem() {
        this.id = newId();
    }

    public WatchlistItem(String id, String name, QuotePageType type) {
        this.id = id != null ? id : newId();
        this.name = name;
        this.type = type != null ? type : QuotePageType.WATCHLIST;
    }

    /** A copy of another page, the change flags included. */
    public WatchlistItem(WatchlistItem other) {
        update(other);
    }

    public static String newId() {
        return "W" + Long.toString(idCounter.incrementAndGet(), 36).toUpperCase();
    }

    /** Takes all of another page's state. */
    public void update(WatchlistItem other) {
        id = other.id;
        name = other.name;
        type = other.type;
        content = other.content;
        config = other.config;
        readOnly = other.readOnly;
        predefined = other.predefined;
        hidden = other.hidden;
        inCcp = other.inCcp;
        changed = other.changed;
        contracts.clear();
        for (Contract contract : other.contracts) {
            contracts.add(new Contract(contract));
        }
        if (!other.contracts.isChanged()) {
            contracts.resetChanged();
        }
    }

    // ---- identity

    @Override
    public String getId() {
        return id;
    }

    public String getPageId() {
        return id;
    }

    public String pageId() {
        return id;
    }

    public String localId() {
        return id;
    }

    public String getLocalId() {
        return id;
    }

    /** The id a REST watchlist is known by on the server. */
    public String getSymbol() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String pageName() {
        return name;
    }

    public void setName(String name) {
        if (name != null && !name.equals(this.name)) {
            this.name = name;
            changed = true;
        }
    }

    public String getIdOrName() {
        return id != null ? id : name;
    }

    public String pageIdOrName() {
        return getIdOrName();
    }

    public String pageNameOrId() {
        return name != null ? name : id;
    }

    @Override
    public QuotePageType getType() {
        return type;
    }

    public QuotePageType pageType() {
        return type;
    }

    public QuotePageType getPageType() {
        return type;
    }

    public boolean isWatchlist() {
        return type == QuotePageType.WATCHLIST;
    }

    public boolean isScanner() {
        return type == QuotePageType.SCANNER;
    }

    public boolean isScannerPage() {
        return isScanner();
    }

    @Override
    public boolean isPredefined() {
        return predefined;
    }

    public boolean isReadOnly() {
        return readOnly || predefined;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isHiddenPage() {
        return hidden;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        if (content == null ? this.content != null : !content.equals(this.content)) {
            this.content = content;
            changed = true;
        }
    }

    public String getScannerDefinition() {
        return isScanner() ? content : null;
    }

    public String getConfig() {
        return config;
    }

    // ---- contracts

    public ChangeTrackingList<Contract> getContracts() {
        return contracts;
    }

    public List<Contract> quotes() {
        return contracts;
    }

    public List<Contract> getQuotes() {
        return contracts;
    }

    /** The stored rows: the conid@exchange of each contract. */
    @Override
    public List getRows() {
        List<String> rows = new ArrayList<>();
        for (Contract contract : contracts) {
            rows.add(contract.getConidKey());
        }
        return rows;
    }

    // ---- cloud state

    public boolean hasCcpId() {
        return inCcp;
    }

    public boolean isInCcp() {
        return inCcp;
    }

    /** The id the cloud storage keeps the page under; null while only this device has it. */
    public String cloudId() {
        return inCcp ? id : null;
    }

    public void setInCcp(boolean inCcp) {
        this.inCcp = inCcp;
    }

    public boolean isChanged() {
        return changed || contracts.isChanged();
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
        if (!changed) {
            contracts.resetChanged();
        }
    }

    /** The cloud storage holds the page as it is now. */
    public boolean isSynced() {
        return inCcp && !isChanged();
    }

    /** Pages the user made go to the cloud storage; the server's own pages don't. */
    public boolean isSyncable() {
        return !predefined && !hidden;
    }

    /** Readies a copy of the page to be sent: it will be in the cloud once sent. */
    public void prepareForSync() {
        inCcp = true;
    }

    // ---- text form

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("type", type.code);
            json.putOpt("content", content);
            json.putOpt("config", config);
            json.put("readOnly", readOnly);
            json.put("predefined", predefined);
            json.put("hidden", hidden);
            json.put("inCcp", inCcp);
            JSONArray rows = new JSONArray();
            for (Contract contract : contracts) {
                rows.put(contractToJson(contract));
            }
            json.put("rows", rows);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static JSONObject contractToJson(Contract contract) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("conidEx", contract.getConidKey());
        row.putOpt("symbol", contract.getSymbol());
        row.putOpt("secType", contract.getSecType());
        row.putOpt("currency", contract.getCurrency());
        WatchlistStorageMessage.WatchlistRowType rowType = contract.getRowType();
        if (rowType != null && rowType != WatchlistStorageMessage.WatchlistRowType.CONTRACT) {
            row.put("rowType", rowType.code);
        }
        return row;
    }

    public static Contract contractFromJson(JSONObject row) {
        Contract contract = new Contract(new ConidExchange(row.optString("conidEx")), row.optString("symbol", null),
                row.optString("secType", null), row.optString("currency", null));
        if (row.has("rowType")) {
            contract.setRowType(WatchlistStorageMessage.WatchlistRowType.fromCode(row.optString("rowType")));
        }
        return contract;
    }

    public static WatchlistItem fromJson(JSONObject json) {
        WatchlistItem item = new WatchlistItem(json.optString("id", null), json.optString("name", null), QuotePageType.fromCode(json.optString("type")));
        item.content = json.optString("content", null);
        item.config = json.optString("config", null);
        item.readOnly = json.optBoolean("readOnly");
        item.predefined = json.optBoolean("predefined");
        item.hidden = json.optBoolean("hidden");
        item.inCcp = json.optBoolean("inCcp");
        JSONArray rows = json.optJSONArray("rows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                item.contracts.add(contractFromJson(rows.optJSONObject(i)));
            }
        }
        item.setChanged(false);
        return item;
    }

    /** The stored text of a list of pages. */
    public static String serialize(List list) {
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(((WatchlistItem) item).toJson());
        }
        return array.toString();
    }

    /** The pages of a stored text; an unreadable text gives no pages. */
    public static List<WatchlistItem> parse(String text) {
        List<WatchlistItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                items.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            utils.Logger.err("WatchlistItem.parse: unreadable pages: " + e.getMessage());
        }
        return items;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WatchlistItem && id != null && id.equals(((WatchlistItem) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " '" + name + "' " + type + " rows=" + contracts.size() + (isChanged() ? " changed" : "") + "]";
    }
}
