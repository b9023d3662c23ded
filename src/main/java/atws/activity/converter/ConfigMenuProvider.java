package atws.activity.converter;

import account.Account;
import account.AccountDataCallback;
import account.AccountListener;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;

import control.ControlRegistry;

import currency.BaseCurrencyProvider;
import currency.CurrencyBalance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The close-currencies list's subscription: the cash balance of each currency of the selected account
 * (the account's "cash" data page: {"account", "baseCurrency", "values": {currency: amount ...}}), the
 * balances the user selected to close, and the list fragment's listener, told when loading starts and
 * ends, when the balances change and when the account changes (then the balances are asked again).
 */
public class ConfigMenuProvider extends ActionHelper {

    /** What the close-currencies list hears from its subscription. */
    public interface SubscriptionListener {
        void onLoadingChanged(boolean isLoading);

        void onBalancesUpdated();

        void onAccountChanged(Account account);
    }

    private final List<CurrencyBalance> m_balances = new ArrayList<>();
    private final List<CurrencyBalance> m_selected = new ArrayList<>();
    private final AccountListener m_accountListener = new AccountListener() {
        @Override
        public void accountSelected(Account account) {
            onAccountSelected(account);
        }
    };

    public ConfigMenuProvider(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    @Override
    public void onSubscribe() {
        ControlRegistry.getInstance().addAccountListener(m_accountListener);
        requestBalances(ControlRegistry.getInstance().getCurrentAccount());
    }

    @Override
    public void onUnsubscribe() {
        ControlRegistry.getInstance().removeAccountListener(m_accountListener);
    }

    public synchronized List<CurrencyBalance> getBalances() {
        return new ArrayList<>(m_balances);
    }

    public synchronized List<CurrencyBalance> getSelectedBalances() {
        return new ArrayList<>(m_selected);
    }

    /** The selection is kept across reloads for the currencies that still have a balance. */
    public synchronized void setSelectedBalances(List selected) {
        m_selected.clear();
        if (selected != null) {
            for (Object o : selected) {
                m_selected.add((CurrencyBalance) o);
            }
        }
    }

    private SubscriptionListener listener() {
        ActivityCallbacks fragment = getFragment();
        return fragment instanceof BaseCloseCurrenciesFragment ? ((BaseCloseCurrenciesFragment) fragment).getListener() : null;
    }

    /** Asks for the balances again (the orders of the close sheet have moved them). */
    public void reload() {
        requestBalances(ControlRegistry.getInstance().getCurrentAccount());
    }

    private void onAccountSelected(Account account) {
        synchronized (this) {
            m_balances.clear();
            m_selected.clear();
        }
        SubscriptionListener listener = listener();
        if (listener != null) {
            listener.onAccountChanged(account);
        }
        requestBalances(account);
    }

    private void requestBalances(Account account) {
        if (account == null) {
            return;
        }
        setLoading(true);
        ControlRegistry.getInstance().sendAccountMessage(account, BaseCurrencyProvider.CASH_PAGE, new AccountDataCallback() {
            @Override
            public void onData(JSONObject data) {
                onBalances(data);
            }

            @Override
            public void onFail(String error) {
                logger().error("close currencies: no cash balances: " + error);
                setLoading(false);
            }
        });
    }

    private void onBalances(JSONObject data) {
        String baseCurrency = data.optString("baseCurrency", null);
        JSONObject values = data.optJSONObject("values");
        List<CurrencyBalance> balances = new ArrayList<>();
        if (values != null) {
            for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                String currency = it.next();
                double amount = values.optDouble(currency);
                balances.add(new CurrencyBalance(currency, amount, currency.equals(baseCurrency)));
            }
        }
        Collections.sort(balances, (a, b) -> a.getCurrency().compareTo(b.getCurrency()));
        synchronized (this) {
            m_balances.clear();
            m_balances.addAll(balances);
            List<CurrencyBalance> selected = new ArrayList<>();
            for (CurrencyBalance balance : balances) {
                if (m_selected.contains(balance)) {
                    selected.add(balance);
                }
            }
            m_selected.clear();
            m_selected.addAll(selected);
        }
        setLoading(false);
        SubscriptionListener listener = listener();
        if (listener != null) {
            listener.onBalancesUpdated();
        }
    }

    private void setLoading(boolean loading) {
        SubscriptionListener listener = listener();
        if (listener != null) {
            listener.onLoadingChanged(loading);
        }
    }
}
