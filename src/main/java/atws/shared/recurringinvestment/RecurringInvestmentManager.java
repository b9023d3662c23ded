package atws.shared.recurringinvestment;

import android.content.Context;
import android.content.Intent;

import account.Account;
import account.InvestmentListener;
import account.UpdateListener;

import atws.shared.util.BaseUIUtil;
import atws.shared.util.WebAppArgsReader;
import atws.shared.web.WebAppContext;

import commands.BaseCommand;

import control.ControlRegistry;

import fields.FieldDefs;

import fix.message.FixMessage;
import fix.message.ServerResponse;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseUrlBuilder;
import utils.InstructionFormatter;
import utils.Logger;
import utils.ResultCallback;

/**
 * The user's recurring investments, as the server lists them (message RECURRING_TYPE, JSON
 * {"action": "list"} -> {"enabled", "etf", "investments": [...]}), and the way to the web app that
 * creates, modifies and deletes them (RecurringInvestmentCreateActivity). Listeners of any of the
 * callers' kinds hear each change of the list.
 */
public class RecurringInvestmentManager {
    public static final String RECURRING_TYPE = "RI";
    private static final String CREATE_ACTIVITY = "atws.activity.recurringinvesttment.RecurringInvestmentCreateActivity";
    private static final String WEB_APP_URL = "https://www.broker.example/recurring-investment";
    private static final RecurringInvestmentManager INSTANCE = new RecurringInvestmentManager();

    private final List<Object> m_listeners = new CopyOnWriteArrayList<>();
    private volatile List<RecurringInvestment> m_investments = Collections.emptyList();
    private volatile boolean m_pending;
    private volatile boolean m_loaded;
    private volatile boolean m_enabled;
    private volatile boolean m_etf;

    public static RecurringInvestmentManager getInstance() { return INSTANCE; }

    public static RecurringInvestmentManager instance() { return INSTANCE; }

    public static RecurringInvestmentManager get() { return INSTANCE; }

    // --- listeners
    public void addListener(RecurringChangeListener l) { m_listeners.add(l); }

    public void addListener(InvestmentListener l) { m_listeners.add(l); }

    public void addListener(UpdateListener l) { m_listeners.add(l); }

    public void addListener(Runnable l) { m_listeners.add(l); }

    public void removeListener(Object l) { m_listeners.remove(l); }

    public void registerListener(RecurringChangeListener l) { addListener(l); }

    public void unregisterListener(RecurringChangeListener l) { removeListener(l); }

    /** On the main thread, so a listener's reload never runs beside a screen's own (which doubled its rows). */
    private void notifyListeners() {
        if (!BaseUIUtil.isMainThread()) {
            BaseUIUtil.runOnMainThread(this::notifyListeners);
            return;
        }
        for (Object l : m_listeners) {
            if (l instanceof RecurringChangeListener) {
                ((RecurringChangeListener) l).onRecurringInvestmentsChanged();
            } else if (l instanceof InvestmentListener) {
                ((InvestmentListener) l).onInvestmentsChanged();
            } else if (l instanceof UpdateListener) {
                ((UpdateListener) l).onUpdate();
            } else if (l instanceof Runnable) {
                ((Runnable) l).run();
            }
        }
    }

    // --- requests
    /** Asks for the list once; later calls leave a loaded or pending list as it is. */
    public void init(Context context) {
        if (!m_loaded && !m_pending) {
            refresh(context);
        }
    }

    /** Asks the server for the list again. */
    public void refresh(Context context) {
        JSONObject request = new JSONObject();
        try {
            request.put("action", "list");
        } catch (JSONException e) {
            return;
        }
        m_pending = send(request, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                onList(json);
            }

            @Override
            public void onMessage(String message) {
                Logger.warning("RecurringInvestmentManager: list failed: " + message);
                m_pending = false;
                notifyListeners();
            }
        });
    }

    public void update(Context context) { refresh(context); }

    public void requestUpdate(Context context) { refresh(context); }

    /** Reads a list answer; called with each answer of the server. */
    public void onList(JSONObject json) {
        List<RecurringInvestment> list = new ArrayList<>();
        if (json != null) {
            m_enabled = json.optBoolean("enabled");
            m_etf = json.optBoolean("etf");
            JSONArray items = json.optJSONArray("investments");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item != null) {
                    list.add(new RecurringInvestment(item));
                }
            }
        }
        m_investments = Collections.unmodifiableList(list);
        m_loaded = true;
        m_pending = false;
        notifyListeners();
    }

    /** The id of the recurring investment that placed a trade (null: none); asked of the server. */
    public void requestRecurringInvestmentId(Context context, Object tradeId, final ResultCallback<Integer> callback) {
        JSONObject request = new JSONObject();
        try {
            request.put("action", "trade").put("trade", String.valueOf(tradeId));
        } catch (JSONException e) {
            callback.onFail(e.getMessage());
            return;
        }
        boolean sent = send(request, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                callback.onSuccess(json != null && json.has("id") ? json.optInt("id") : null);
            }

            @Override
            public void onMessage(String message) {
                callback.onFail(message);
            }
        });
        if (!sent) {
            callback.onFail("not connected");
        }
    }

    private static boolean send(JSONObject request, BaseCommand command) {
        FixMessage message = new FixMessage(RECURRING_TYPE);
        message.addNewId();
        message.addField(FieldDefs.JSON_PAYLOAD.create(request.toString()));
        return ControlRegistry.getInstance().sendMessage(message, command) != null;
    }

    // --- state
    /** Enabled when the session's allowed features name them (as the list's answer says too). */
    public boolean isEnabled() { return m_enabled || ControlRegistry.getInstance().getAllowedFeatures().has("recurringInvestment"); }

    public boolean isAvailable() { return m_enabled; }

    public boolean isActive() { return getActiveCount() > 0; }

    public boolean isEtf() { return m_etf; }

    public boolean isPending() { return m_pending; }

    public boolean isRequestPending() { return m_pending; }

    public boolean isEmpty() { return m_investments.isEmpty(); }

    public int getCount() { return m_investments.size(); }

    public int getInvestmentCount() { return getCount(); }

    /** The investments with a next run scheduled. */
    public int getActiveCount() {
        int n = 0;
        for (RecurringInvestment r : m_investments) {
            if (r.isSet()) {
                n++;
            }
        }
        return n;
    }

    /** An account may invest when it is a single account (not an aggregate of several). */
    public boolean isEligibleAccount(Account account) {
        return account != null && !account.isAggregated();
    }

    /** The investments of all accounts. */
    public List<RecurringInvestment> aggregatedInvestments() { return m_investments; }

    /** The investments of the current account. */
    public List<RecurringInvestment> accountInvestments() {
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        List<RecurringInvestment> out = new ArrayList<>();
        for (RecurringInvestment r : m_investments) {
            if (account != null && account.accountId().equals(r.account())) {
                out.add(r);
            }
        }
        return out;
    }

    public List<RecurringInvestmentRow> getInvestments(int conid) {
        List<RecurringInvestmentRow> out = new ArrayList<>();
        for (RecurringInvestment r : m_investments) {
            if (r.conid() == conid) {
                out.add(r);
            }
        }
        return out;
    }

    public List<RecurringInvestmentRow> actionsFor(int conid) { return getInvestments(conid); }

    public RecurringInvestmentRow findRow(int conid) {
        List<RecurringInvestmentRow> rows = getInvestments(conid);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public RecurringInvestmentRow findByConid(int conid) { return findRow(conid); }

    public RecurringInvestmentRow getRowByConid(int conid) { return findRow(conid); }

    // --- texts
    /** "100.00 USD, MONTHLY". */
    public static String describe(RecurringInvestmentRow row) {
        return row == null ? "" : InstructionFormatter.describe(row);
    }

    public static String formatNextOccurrence(RecurringInvestmentRow row) {
        return row != null && row.hasNextDate() ? DateFormat.getDateInstance(DateFormat.MEDIUM).format(row.nextDate()) : "";
    }

    public static String webAppUrl() { return WEB_APP_URL; }

    public static String helpTopic() { return WEB_APP_URL + "/help"; }

    public static String getIntroPage() { return WEB_APP_URL + "/intro"; }

    public static String getIntroLink() { return getIntroPage(); }

    // --- the web app (create, modify, delete)
    private static void open(Context context, Integer id, Integer conid, String account, String data) {
        Intent intent = new Intent().setClassName(context, CREATE_ACTIVITY);
        // the page (a Gen2 web view) loads this URL as it is: the investment's id, contract and account go in it
        StringBuilder url = new StringBuilder(WEB_APP_URL);
        BaseUrlBuilder.appendParam(url, "id", id != null ? id.toString() : null);
        BaseUrlBuilder.appendParam(url, "conid", conid != null ? conid.toString() : null);
        BaseUrlBuilder.appendParam(url, "acctId", account);
        intent.putExtra(WebAppArgsReader.WEB_APP_DATA, new WebAppContext().setUrl(url.toString()));
        context.startActivity(intent);
    }

    public static void createOrModify(Context context, int conid, String accountId) {
        RecurringInvestmentRow row = INSTANCE.findRow(conid);
        open(context, row != null ? row.id() : null, conid, accountId, row != null ? row.details() : null);
    }

    public static void openCreate(Context context, int conid) { open(context, null, conid, null, null); }

    public static void openNew(Context context, int conid) { openCreate(context, conid); }

    public static void openExisting(Context context, int id, String data) { open(context, id, null, null, data); }

    public static void openExisting(Context context, int id, int conid) { open(context, id, conid, null, null); }

    public static void openRecurringInvestment(Context context, int id, String details) { openExisting(context, id, details); }

    public static void openInvestment(Context context, int id, String details) { openExisting(context, id, details); }

    public static void openDetails(Context context, int id, String name) { open(context, id, null, null, null); }

    public static void showRecurringInvestment(Context context, int id, String name) { openDetails(context, id, name); }
}
