package atws.shared.activity.combo;

import android.app.Activity;

import app.contract.Contract;
import app.contract.SecurityType;

import atws.shared.activity.base.ActionHelper;

import chain.ChainHost;
import chain.ChainListener;
import chain.ChainModel;
import chain.ChainRequest;
import chain.ChainSettings;
import chain.OptionChain;

import commands.BaseCommand;

import contract.ColumnSpec;

import contractdetails.ContractDetailsData;

import control.ControlRegistry;
import control.OrderSide;
import control.Record;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import market.TickerField;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import orders.OrderParams;

import quotes.OptionQuote;
import quotes.QuoteGroup;

import records.RecordCallback;

import utils.Logger;
import utils.NumberUtils;
import utils.StringList;

/**
 * The work of an option chain's subscription, kept across re-creation of its screen (the screen is
 * its host). It asks the server for the chain of the underlying (message "OC" as chain.OptionChain
 * sends it, JSON {conidEx, symbol}); the answer names the options' security type and, per expiry, the strikes with the
 * call's and the put's contract ({secType, expiries: [{expiry, strikes: [{strike, call, put}]}]},
 * or {error}). Each expiry becomes a page (a ChainModel) of rows, one row a strike; a row's key
 * (its symbol) is its strike. The quotes of the rows the table shows are asked for as the table
 * asks (requestSymbols: a row's symbol, or "first-last" for a run of rows), and each change of a
 * quote goes to the host. Paused (screen hidden) the quotes are let go and asked again on resume.
 */
public class OptionChainSubscriptionLogic implements QuoteGroup.Listener {

    /** What the chain does when the server can't give it: the host is told (by default its status shows the reason). */
    public interface OnFailAction {
        void onFail(String reason);
    }

    public final ActionHelper subscription;
    public ChainHost host;
    public final String symbol;
    public final String conid;
    public final String displayName;
    public final Record underlying;
    /** The contracts the user picked in the chain (handed on by onContractsSelected). */
    public final List<Contract> selectedContracts = new ArrayList<>();

    private final QuoteGroup m_quotes = new QuoteGroup(this);
    private final ChainSettings m_settings = new ChainSettings();
    private final List<ChainPage> m_pages = new ArrayList<>();
    private int m_currentPage;
    private String m_secType;
    private String m_status;
    private boolean m_requested;
    private boolean m_silent;
    private boolean m_shown = true;
    private RecordCallback m_recordCallback;
    private RecordCallback m_secondaryRecordCallback;
    private BaseCommand m_command;
    private final OnFailAction m_onFailAction = reason -> {
        m_status = reason;
        ChainHost h = host;
        if (h != null) {
            h.runOnUi(() -> {
                h.hideLoading();
                h.updateStatus();
            });
        }
    };

    public OptionChainSubscriptionLogic(ActionHelper subscription, ChainHost host, String symbol, String conid, String displayName,
                                        Record initialData) {
        this.subscription = subscription;
        this.host = host;
        this.symbol = symbol;
        this.conid = conid;
        this.displayName = displayName;
        this.underlying = initialData != null ? initialData : conid != null ? ControlRegistry.getInstance().getRecord(conid) : null;
    }

    /** One expiry of the chain: its strikes as rows. */
    public final class ChainPage implements ChainModel {
        private final String m_expiry;
        private final List<OptionChainRow> m_rows;
        private int m_firstVisibleRow;
        private ChainListener m_listener;

        ChainPage(String expiry, List<OptionChainRow> rows) {
            m_expiry = expiry;
            m_rows = rows;
        }

        @Override
        public String getExpiry() {
            return m_expiry;
        }

        @Override
        public List<OptionChainRow> getRows() {
            return m_rows;
        }

        /** The row at the money: the strike nearest the underlying's last price (-1 without a price). */
        @Override
        public int getSelectedRowIndex() {
            Double price = underlyingPrice();
            int best = -1;
            double distance = Double.MAX_VALUE;
            for (int i = 0; price != null && i < m_rows.size(); i++) {
                Double strike = NumberUtils.parseDoubleOrNull(m_rows.get(i).getStrike());
                if (strike != null && Math.abs(strike - price) < distance) {
                    distance = Math.abs(strike - price);
                    best = i;
                }
            }
            return best;
        }

        @Override
        public String getSelectedSymbol() {
            int index = getSelectedRowIndex();
            return index >= 0 ? m_rows.get(index).getSymbol() : null;
        }

        @Override
        public void onScrolled(int firstVisibleRow) {
            m_firstVisibleRow = firstVisibleRow;
        }

        public int getFirstVisibleRow() {
            return m_firstVisibleRow;
        }

        @Override
        public ChainListener getListener() {
            return m_listener;
        }

        @Override
        public void setListener(ChainListener listener) {
            m_listener = listener;
        }

        OptionChainRow rowOf(String rowSymbol) {
            for (OptionChainRow row : m_rows) {
                if (row.getSymbol().equals(rowSymbol)) {
                    return row;
                }
            }
            return null;
        }
    }

    // ---- hooks of the subscription that owns this logic

    public void logPerformance(String message) {
        Logger.debug(message);
    }

    /** The user picked contracts of the chain. */
    public void onContractsSelected(ContractDetailsData[] dataArr) {
    }

    // ---- the screen

    public void setHost(ChainHost host) {
        this.host = host;
    }

    /** A screen was created for the chain: the chain is asked for unless it is here already. */
    public void attach(Activity activity) {
        if (!m_requested) {
            requestChain(new ChainRequest());
        }
    }

    /** A (re-created) screen shows the chain: it is given what is here. */
    public void bind(Activity activity) {
        attach(activity);
        ChainHost h = host;
        if (h != null && hasData()) {
            h.onRowsLoaded(null, getCurrentRows());
            h.updateTitle();
            h.updateExpiries();
        }
    }

    public void onShow() {
        m_shown = true;
        resume();
    }

    public void onHide() {
        m_shown = false;
        pause();
    }

    public void pause() {
        m_quotes.pause();
    }

    public void resume() {
        m_quotes.resume();
    }

    public boolean isActive() {
        return m_requested && m_shown && !m_quotes.isPaused();
    }

    public boolean isConnected() {
        return ControlRegistry.getInstance().isConnected();
    }

    public boolean isReady() {
        return hasData();
    }

    public boolean hasData() {
        return !m_pages.isEmpty();
    }

    /** The reason the chain could not be had, or null. */
    public String getStatus() {
        return m_status;
    }

    public String getTitle() {
        ChainPage page = getCurrentPage();
        return page != null ? displayName + " " + page.getExpiry() : displayName;
    }

    /** The options' security type: as the server names it, else futures options for a future's chain. */
    public String getSecurityType() {
        if (m_secType != null) {
            return m_secType;
        }
        boolean future = underlying != null && SecurityType.FUTURE.getCode().equals(underlying.getSecType());
        return future ? SecurityType.FUTURES_OPTION.toString() : SecurityType.OPTION.toString();
    }

    public ChainSettings getDalbeDex() {
        return m_settings;
    }

    public QuoteGroup getQuoteGroup() {
        return m_quotes;
    }

    public OnFailAction getOnFailAction() {
        return m_onFailAction;
    }

    public void setSilent(boolean silent) {
        m_silent = silent;
    }

    /** The underlying's record callback (its changes show in the screen's header). */
    public RecordCallback getRecordCallback() {
        return m_recordCallback;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        if (underlying != null && m_recordCallback != null) {
            underlying.unsubscribe(m_recordCallback);
        }
        m_recordCallback = recordCallback;
        if (underlying != null && recordCallback != null) {
            underlying.subscribe(recordCallback);
        }
    }

    public RecordCallback getSecondaryRecordCallback() {
        return m_secondaryRecordCallback;
    }

    public void setSecondaryRecordCallback(RecordCallback recordCallback) {
        m_secondaryRecordCallback = recordCallback;
    }

    // ---- the chain

    public List<ChainPage> getPages() {
        return Collections.unmodifiableList(m_pages);
    }

    public ChainPage getCurrentPage() {
        return m_currentPage < m_pages.size() ? m_pages.get(m_currentPage) : null;
    }

    private List<OptionChainRow> getCurrentRows() {
        ChainPage page = getCurrentPage();
        return page != null ? page.getRows() : Collections.emptyList();
    }

    /** The row at the money of the page shown, or null. */
    public OptionChainRow getSelectedRow() {
        ChainPage page = getCurrentPage();
        int index = page != null ? page.getSelectedRowIndex() : -1;
        return index >= 0 ? page.getRows().get(index) : null;
    }

    /** The actions of the chain are its expiries: one shows that expiry's page. */
    public boolean canHandle(String action) {
        return pageOf(action) >= 0;
    }

    public void onAction(String action) {
        int index = pageOf(action);
        if (index >= 0 && index != m_currentPage) {
            m_quotes.clear();
            m_currentPage = index;
            ChainHost h = host;
            if (h != null) {
                h.onRowsLoaded(null, getCurrentRows());
                h.updateTitle();
            }
        }
    }

    private int pageOf(String expiry) {
        for (int i = 0; expiry != null && i < m_pages.size(); i++) {
            if (expiry.equals(m_pages.get(i).getExpiry())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A tap on an option of the page of expiry: the option (params' key, on the calls' or the puts'
     * side) is picked to sell or to buy, or unpicked when it was picked so already. A pick in
     * selection mode hands the option to the screen that asked for it (onContractsSelected). True
     * when a pick changed.
     */
    public boolean applyOrderChange(OrderParams params, ColumnSpec right, String expiry, boolean sell) {
        int index = pageOf(expiry);
        String key = params.getKey();
        OptionQuote quote = null;
        for (int i = 0; index >= 0 && quote == null && i < m_pages.get(index).getRows().size(); i++) {
            OptionQuote candidate = m_pages.get(index).getRows().get(i).getQuote(right.isCall());
            if (candidate != null && key != null && key.equals(candidate.getConidEx())) {
                quote = candidate;
            }
        }
        if (quote == null) {
            return false;
        }
        OrderSide side = sell ? OrderSide.SELL : OrderSide.BUY;
        quote.setSide(quote.getSide() == side ? null : side);
        ChainHost h = host;
        if (quote.getSide() != null && h != null && h.isSelectionMode()) {
            Record record = quote.getRecord() != null ? quote.getRecord() : ControlRegistry.getInstance().getRecord(key);
            onContractsSelected(new ContractDetailsData[]{ContractDetailsData.fromRecord(record)});
        }
        return true;
    }

    /** Asks the server for the chain of the underlying. */
    public void requestChain(ChainRequest request) {
        if (conid == null) {
            m_onFailAction.onFail(null);
            return;
        }
        m_requested = true;
        m_status = null;
        ChainHost h = host;
        if (h != null) {
            h.runOnUi(h::showLoading);
        }
        cancelRequest();
        m_command = new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                onChain(request, json);
            }

            @Override
            public void onMessage(String message) {
                m_onFailAction.onFail(message);
            }
        };
        try {
            JSONObject payload = new JSONObject().put("conidEx", conid).put("symbol", symbol);
            FixMessage message = new FixMessage(OptionChain.TYPE);
            message.addNewId();
            message.addField(FieldDefs.JSON_PAYLOAD.create(payload.toString()));
            logPerformance("option chain requested: " + conid);
            ControlRegistry.getInstance().sendMessage(message, m_command);
        } catch (JSONException e) {
            m_onFailAction.onFail(e.getMessage());
        }
    }

    /** The chain again: the rows of the given symbols of the page shown get their quotes. */
    public void updateChain(ChainRequest request, StringList stringList) {
        ChainPage page = getCurrentPage();
        if (page != null && stringList != null) {
            requestSymbols(page, stringList);
        }
    }

    void onChain(ChainRequest request, JSONObject json) {
        if (json == null || json.has("error")) {
            m_onFailAction.onFail(json != null ? json.optString("error") : null);
            return;
        }
        List<ChainPage> pages = new ArrayList<>();
        JSONArray expiries = json.optJSONArray("expiries");
        for (int i = 0; expiries != null && i < expiries.length(); i++) {
            JSONObject expiry = expiries.optJSONObject(i);
            JSONArray strikes = expiry != null ? expiry.optJSONArray("strikes") : null;
            List<OptionChainRow> rows = new ArrayList<>();
            for (int j = 0; strikes != null && j < strikes.length(); j++) {
                JSONObject strike = strikes.optJSONObject(j);
                String price = strike.optString("strike");
                rows.add(new OptionChainRow(price, price, new OptionQuote(strike.optString("call")), new OptionQuote(strike.optString("put"))));
            }
            pages.add(new ChainPage(expiry.optString("expiry"), rows));
        }
        m_secType = json.optString("secType", null);
        Runnable apply = () -> {
            m_quotes.clear();
            m_pages.clear();
            m_pages.addAll(pages);
            m_currentPage = 0;
        };
        logPerformance("option chain received: " + pages.size() + " expiries");
        ChainHost h = host;
        if (h == null) {
            apply.run();
        } else {
            h.runOnUi(() -> {
                apply.run();
                h.hideLoading();
                h.onRowsLoaded(request, getCurrentRows());
                h.updateExpiries();
                h.updateTitle();
                h.updateMenu();
            });
        }
    }

    /**
     * The table shows these rows: their call and put are followed. A symbol is a row's (its strike)
     * or a run of rows, "first-last".
     */
    public void requestSymbols(ChainModel model, List<String> symbols) {
        if (!(model instanceof ChainPage)) {
            return;
        }
        ChainPage page = (ChainPage) model;
        List<OptionChainRow> rows = page.getRows();
        for (String rowSymbol : symbols) {
            int dash = rowSymbol.indexOf('-', 1);
            OptionChainRow first = page.rowOf(dash > 0 ? rowSymbol.substring(0, dash) : rowSymbol);
            OptionChainRow last = dash > 0 ? page.rowOf(rowSymbol.substring(dash + 1)) : first;
            if (first == null || last == null) {
                continue;
            }
            for (int i = rows.indexOf(first); i <= rows.indexOf(last); i++) {
                OptionChainRow row = rows.get(i);
                row.setUnderlyingPrice(underlyingPrice());
                m_quotes.subscribe(row.getQuote(true));
                m_quotes.subscribe(row.getQuote(false));
                if (row.getState() == OptionChainRow.STATE.NOT_REQUESTED) {
                    row.setState(OptionChainRow.STATE.REQUESTED);
                }
            }
        }
    }

    /** Whether the row of the symbol (on the page shown) has its quotes followed. */
    public boolean isSubscribed(String rowSymbol) {
        ChainPage page = getCurrentPage();
        OptionChainRow row = page != null ? page.rowOf(rowSymbol) : null;
        return row != null && row.getState() != OptionChainRow.STATE.NOT_REQUESTED && m_quotes.contains(row.getQuote(true));
    }

    @Override
    public void onQuoteUpdate(OptionQuote quote, Record record) {
        for (OptionChainRow row : getCurrentRows()) {
            if (row.getQuote(true) == quote || row.getQuote(false) == quote) {
                row.setState(OptionChainRow.STATE.RECEIVED);
                row.setUnderlyingPrice(underlyingPrice());
            }
        }
        onQuoteUpdate(quote, null, null, false);
    }

    /** A quote changed: the host shows it (unless the chain is silent). */
    public boolean onQuoteUpdate(OptionQuote quote, TickerField field, String columnTag, boolean updateWithVolatileTicker) {
        ChainHost h = host;
        if (h == null) {
            return false;
        }
        boolean publish = !m_silent;
        h.runOnUi(() -> h.onQuoteUpdate(quote, field, columnTag, publish));
        return true;
    }

    private Double underlyingPrice() {
        return underlying != null ? NumberUtils.parseDoubleOrNull(underlying.getLast()) : null;
    }

    /** The rows are drawn again. */
    public void refresh() {
        ChainHost h = host;
        if (h != null) {
            h.runOnUi(h::refreshTable);
        }
    }

    /** The connection came back: the chain is asked for again. */
    public void reconnect() {
        requestChain(new ChainRequest());
    }

    /** The screen is left: the quotes stop (the chain is kept for its return). */
    public boolean onExit(boolean volatileStatusExit) {
        unsubscribe(true);
        return false;
    }

    /** The quotes stop; without keepData the chain is dropped too (asked again at the next attach). */
    public void unsubscribe(boolean keepData) {
        cancelRequest();
        m_quotes.clear();
        if (!keepData) {
            m_pages.clear();
            m_requested = false;
        }
    }

    private void cancelRequest() {
        if (m_command != null) {
            ControlRegistry.getInstance().unsetCommand(m_command);
            m_command = null;
        }
    }

    public void release() {
        unsubscribe(false);
        setRecordCallback(null);
    }

    public void cleanup() {
        release();
        host = null;
    }
}
