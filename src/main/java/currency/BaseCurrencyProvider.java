package currency;

import account.Account;
import account.AccountDataCallback;

import control.ControlRegistry;

import java.util.Collections;

import org.json.JSONObject;

/**
 * The base currency of the selected account: asked from the server with the account's cash page
 * ("baseCurrency" of its answer) and kept once known, so that texts can name it.
 */
public class BaseCurrencyProvider {
    /** The account data page with the account's cash by currency and its base currency. */
    public static final String CASH_PAGE = "cash";

    public static final BaseCurrencyProvider instance = new BaseCurrencyProvider();

    /** The answer of a request: the account's base currencies (a list of codes), or why there is none. */
    public abstract static class Callback {
        public abstract void onSuccess(Object baseCurrencies);

        public abstract void onFailure(String reason);
    }

    private volatile String m_baseCurrency;

    public boolean hasBaseCurrency() {
        return m_baseCurrency != null && !m_baseCurrency.isEmpty();
    }

    public String baseCurrency() {
        return m_baseCurrency;
    }

    public void requestBaseCurrencies(final Callback callback) {
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        if (account == null) {
            callback.onFailure("no account selected");
            return;
        }
        ControlRegistry.getInstance().sendAccountMessage(account, CASH_PAGE, new AccountDataCallback() {
            @Override
            public void onData(JSONObject data) {
                String base = data.optString("baseCurrency", "");
                if (base.isEmpty()) {
                    callback.onFailure("no base currency for " + account.code());
                    return;
                }
                m_baseCurrency = base;
                callback.onSuccess(Collections.singletonList(base));
            }

            @Override
            public void onFail(String error) {
                callback.onFailure(error);
            }
        });
    }
}
