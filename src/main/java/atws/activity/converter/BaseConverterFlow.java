package atws.activity.converter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import account.Account;
import account.AccountDataCallback;
import account.AccountListener;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import commands.BaseCommand;

import control.ControlRegistry;

import conversion.ConversionTracker;

import currency.BaseCurrencyProvider;
import currency.Currency;

import custom.CustomMessage;

import fix.message.ServerResponse;

import prefs.Preferences;

/**
 * The currency converter's data, kept across the screen's recreation: the currencies of the account that
 * can be converted from (its cash balances above zero, from the account's "cash" page) and into (those and
 * every currency the server has a pair for: message "FXC", action "currencies"), the chosen pair and
 * amounts, the conversion's status and the notice box. The converter screen hears of each change through
 * its listeners; a new account loads the lists again.
 */
public abstract class BaseConverterFlow extends ActionHelper {
    public static final String MESSAGE_TYPE = "FXC";
    public static final String ALERT_NOTICE = "converter_alert";

    /** The converter's data changed: the screen shows its pair, amounts and status again. */
    public interface RefreshListener {
        void onRefresh();
    }

    /** One side's list of currencies changed. */
    public interface CurrencyListListener {
        void onListChanged();
    }

    /** The notice box of the converter: shown until dismissed, its details open or closed. */
    public static class AlertDetails {
        private boolean m_expanded;
        private boolean m_dismissed;

        public boolean isExpanded() {
            return m_expanded;
        }

        public void setExpanded(boolean expanded) {
            m_expanded = expanded;
        }

        public boolean isDismissed() {
            return m_dismissed;
        }

        public void setDismissed(boolean dismissed) {
            m_dismissed = dismissed;
        }
    }

    private final List<Currency> m_fromList = new ArrayList<>();
    private final List<Currency> m_toList = new ArrayList<>();
    private final AlertDetails m_alert = new AlertDetails();
    private final AccountListener m_accountListener = new AccountListener() {
        @Override
        public void accountSelected(Account account) {
            onAccountSelected(account);
        }
    };
    private Currency m_fromCurrency;
    private Currency m_toCurrency;
    private Double m_fromAmount;
    private Double m_toAmount;
    private ConversionTracker.Status m_status;
    private boolean m_manualOrderAllowed;
    private Long m_manualOrder;
    private boolean m_resetRequested;

    protected BaseConverterFlow(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        ControlRegistry.getInstance().addAccountListener(m_accountListener);
        requestCurrencies(ControlRegistry.getInstance().getCurrentAccount());
    }

    @Override
    public void onUnsubscribe() {
        ControlRegistry.getInstance().removeAccountListener(m_accountListener);
        super.onUnsubscribe();
    }

    protected ConverterFragment converterFragment() {
        ActivityCallbacks fragment = getFragment();
        return fragment instanceof ConverterFragment ? (ConverterFragment) fragment : null;
    }

    // ---- lists

    public synchronized Collection<Currency> getFromList() {
        return new ArrayList<>(m_fromList);
    }

    public synchronized Collection<Currency> getToList() {
        return new ArrayList<>(m_toList);
    }

    private void onAccountSelected(Account account) {
        synchronized (this) {
            m_fromList.clear();
            m_toList.clear();
            m_fromCurrency = null;
            m_toCurrency = null;
            m_fromAmount = null;
            m_toAmount = null;
        }
        onPairChanged();
        ConverterFragment fragment = converterFragment();
        if (fragment != null) {
            fragment.updateAccount(account);
        }
        requestCurrencies(account);
    }

    /** Loads the account's balances, then the currencies the server can convert. */
    public void requestCurrencies(Account account) {
        if (account == null) {
            return;
        }
        ControlRegistry.getInstance().sendAccountMessage(account, BaseCurrencyProvider.CASH_PAGE, new AccountDataCallback() {
            @Override
            public void onData(JSONObject data) {
                if (isCurrent(account)) {
                    requestPairCurrencies(balances(data));
                }
            }

            @Override
            public void onFail(String error) {
                logger().error("converter: no cash balances: " + error);
            }
        });
    }

    private static boolean isCurrent(Account account) {
        return account != null && account.equals(ControlRegistry.getInstance().getCurrentAccount());
    }

    private static Map<String, Double> balances(JSONObject data) {
        Map<String, Double> balances = new TreeMap<>();
        JSONObject values = data.optJSONObject("values");
        if (values != null) {
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String currency = it.next();
                balances.put(currency, values.optDouble(currency));
            }
        }
        return balances;
    }

    private void requestPairCurrencies(Map<String, Double> balances) {
        final Account account = ControlRegistry.getInstance().getCurrentAccount();
        send("currencies", new JSONObject(), new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                if (!isCurrent(account)) {
                    return;
                }
                JSONArray codes = json != null ? json.optJSONArray("currencies") : null;
                Map<String, Double> all = new TreeMap<>(balances);
                for (int i = 0; codes != null && i < codes.length(); i++) {
                    all.putIfAbsent(codes.optString(i), 0.0);
                }
                setLists(balances, all);
            }

            @Override
            public void onMessage(String message) {
                logger().warning("converter: no currency pairs: " + message);
                if (isCurrent(account)) {
                    setLists(balances, balances);
                }
            }
        });
    }

    private void setLists(Map<String, Double> balances, Map<String, Double> all) {
        synchronized (this) {
            m_fromList.clear();
            for (Map.Entry<String, Double> balance : balances.entrySet()) {
                if (balance.getValue() != null && balance.getValue() > 0) {
                    m_fromList.add(new Currency(balance.getKey(), balance.getValue()));
                }
            }
            m_toList.clear();
            for (Map.Entry<String, Double> currency : all.entrySet()) {
                m_toList.add(new Currency(currency.getKey(), currency.getValue() != null ? currency.getValue() : 0));
            }
            // a chosen currency is kept with its new balance, or dropped when the account lost it
            m_fromCurrency = m_fromCurrency != null ? Currency.fromCode(m_fromCurrency.getCode(), m_fromList) : null;
            m_toCurrency = m_toCurrency != null ? Currency.fromCode(m_toCurrency.getCode(), m_toList) : null;
        }
        ConverterFragment fragment = converterFragment();
        if (fragment != null) {
            fragment.getFromListListener().onListChanged();
            fragment.getToListListener().onListChanged();
        }
    }

    // ---- pair and amounts

    public synchronized Currency getFromCurrency() {
        return m_fromCurrency;
    }

    public synchronized Currency getToCurrency() {
        return m_toCurrency;
    }

    public void setFromCurrency(Currency currency) {
        synchronized (this) {
            m_fromCurrency = currency;
            m_toAmount = null;
        }
        onPairChanged();
    }

    public void setToCurrency(Currency currency) {
        synchronized (this) {
            m_toCurrency = currency;
            m_toAmount = null;
        }
        onPairChanged();
    }

    /** The pair changed: its rate is no longer known. */
    protected abstract void onPairChanged();

    public synchronized Double getFromAmount() {
        return m_fromAmount;
    }

    public synchronized Double getToAmount() {
        return m_toAmount;
    }

    /** An amount to convert from; the other side's amount follows from the rate. */
    public synchronized void setFromAmount(Double amount) {
        m_fromAmount = amount;
        m_toAmount = null;
    }

    /** An amount to receive; the amount converted from follows from the rate. */
    public synchronized void setToAmount(Double amount) {
        m_toAmount = amount;
        m_fromAmount = null;
    }

    // ---- status

    public synchronized boolean hasStatus() {
        return m_status != null;
    }

    public synchronized ConversionTracker.Status getStatus() {
        return m_status;
    }

    public void resetStatus() {
        setStatus(ConversionTracker.Status.IDLE);
    }

    protected void setStatus(ConversionTracker.Status status) {
        synchronized (this) {
            m_status = status;
        }
        ConverterFragment fragment = converterFragment();
        if (fragment != null) {
            fragment.onRateChanged(status);
        }
    }

    public synchronized boolean isConverting() {
        return m_status == ConversionTracker.Status.IN_PROGRESS;
    }

    // ---- manual order

    public synchronized void setManualOrderAllowed(boolean allowed) {
        m_manualOrderAllowed = allowed;
    }

    /** The manual order's time (ManualOrderController.getOrder), sent with the conversion. */
    public synchronized void setManualOrder(Long orderTime) {
        m_manualOrder = orderTime;
    }

    protected synchronized Long manualOrderTime() {
        return m_manualOrderAllowed ? m_manualOrder : null;
    }

    // ---- the notice box

    /** The notice, unless the user asked not to see it again. */
    public AlertDetails getAlert() {
        return Preferences.getInstance().isDontShowAgain(ALERT_NOTICE) ? null : m_alert;
    }

    public AlertDetails getAlertDetails() {
        return getAlert();
    }

    // ---- reset

    public synchronized void setResetRequested(boolean resetRequested) {
        m_resetRequested = resetRequested;
    }

    /** A requested reset clears the amounts and the status; the screen shows the converter again. */
    public void notifyStateChanged() {
        boolean reset;
        synchronized (this) {
            reset = m_resetRequested;
            m_resetRequested = false;
            if (reset) {
                m_fromAmount = null;
                m_toAmount = null;
            }
        }
        if (reset) {
            resetStatus();
            requestCurrencies(ControlRegistry.getInstance().getCurrentAccount());
        }
        ConverterFragment fragment = converterFragment();
        if (fragment != null) {
            fragment.getRefreshListener().onRefresh();
        }
    }

    /** Sends the converter's message with the action; false when there is no connection. */
    protected boolean send(String action, JSONObject params, BaseCommand answer) {
        try {
            params.put("action", action);
        } catch (org.json.JSONException e) {
            answer.onMessage(e.getMessage());
            return false;
        }
        if (ControlRegistry.getInstance().sendMessage(new CustomMessage(MESSAGE_TYPE, params.toString()), answer) == null) {
            answer.onMessage("not connected");
            return false;
        }
        return true;
    }
}
