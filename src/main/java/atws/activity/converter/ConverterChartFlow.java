package atws.activity.converter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import atws.app.R;
import atws.shared.activity.base.BaseSubscription;

import commands.BaseCommand;

import control.ControlRegistry;

import conversion.ConversionTracker;

import currency.Currency;

import fix.message.ServerResponse;

import fx.ConversionInfo;
import fx.CurrencyRate;

import fxui.ScreenerCriteriaState;

import resources.ResourceStrings;

import account.Account;

/**
 * The converter's flow with its chart: the chosen pair's rate (message "FXC", action "rate": the pair's
 * bid and ask now), which the screen's chart and rate label show, and the conversion itself. Convert asks
 * the user to confirm (dialog 16); the confirmation sends the conversion (action "convert": the account,
 * the pair, the amount to convert from and a manual order's time), an order the server fills through the
 * pair's market. Its result, or the server's refusal, is told in dialog 13; then the balances are loaded
 * again.
 */
public class ConverterChartFlow extends BaseConverterFlow {
    public static final String ORDER_ORIGIN = "Converter";

    /** Hears each rate of the chosen pair. */
    public interface ChartCallback {
        void onRateUpdate(CurrencyRate currencyRate);
    }

    private ScreenerCriteriaState m_criteria;
    private CurrencyRate m_rate;
    private String m_chartPair;
    private int m_rateRequest;
    private String m_message;

    public ConverterChartFlow(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    public synchronized ScreenerCriteriaState getCriteria() {
        return m_criteria;
    }

    public synchronized void setCriteria(ScreenerCriteriaState criteria) {
        m_criteria = criteria;
    }

    public synchronized CurrencyRate getRate() {
        return m_rate;
    }

    @Override
    protected void onPairChanged() {
        synchronized (this) {
            m_rate = null;
        }
    }

    /** Both currencies are chosen and differ: the pair's rate is asked for, and an amount can be converted. */
    public boolean canConvert() {
        Currency from = getFromCurrency();
        Currency to = getToCurrency();
        return from != null && to != null && !from.getCode().equals(to.getCode());
    }

    /** The amount of the FROM currency: as entered, or what the entered TO amount costs at the rate. */
    private Double amountToConvert() {
        Double amount = getFromAmount();
        if (amount == null && getToAmount() != null && getRate() != null && getToCurrency() != null) {
            amount = getRate().convert(getToAmount(), getToCurrency());
        }
        return amount;
    }

    // ---- the rate of the chosen pair

    /** The chart follows the pair: its rate is asked for (again when the pair changed). */
    public void subscribeChart(Currency from, Currency to) {
        String pair = from.getCode() + "." + to.getCode();
        int request;
        synchronized (this) {
            if (pair.equals(m_chartPair) && m_rate != null) {
                return;
            }
            m_chartPair = pair;
            request = ++m_rateRequest;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("from", from.getCode()).put("to", to.getCode());
        } catch (JSONException e) {
            return;
        }
        send("rate", params, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                if (json == null || !isCurrent(request)) {
                    return;
                }
                onRate(new CurrencyRate(json.optString("base"), json.optString("quote"), json.optDouble("bid"), json.optDouble("ask"), json.optString("conidEx", null)));
            }

            @Override
            public void onMessage(String message) {
                if (isCurrent(request)) {
                    ConversionInfo.INSTANCE.setError(message);
                    refreshScreen();
                }
            }
        });
    }

    public void unsubscribeChart() {
        synchronized (this) {
            m_chartPair = null;
            m_rateRequest++;
        }
    }

    private synchronized boolean isCurrent(int request) {
        return request == m_rateRequest;
    }

    private void onRate(CurrencyRate rate) {
        synchronized (this) {
            m_rate = rate;
        }
        ConversionInfo.INSTANCE.clearError();
        ConverterFragment fragment = converterFragment();
        Activity activity = getActivity();
        if (fragment != null && activity != null) {
            activity.runOnUiThread(() -> fragment.getChartListener().onRateUpdate(rate));
            fragment.getRefreshListener().onRefresh();
        }
    }

    private void refreshScreen() {
        ConverterFragment fragment = converterFragment();
        if (fragment != null) {
            fragment.getRefreshListener().onRefresh();
        }
    }

    // ---- the conversion

    /** Asks the user to confirm the conversion. */
    public void convert() {
        if (!canConvert() || getRate() == null || amountToConvert() == null || isConverting()) {
            reloadSlider();
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            // made anew each time: the amounts change between conversions
            activity.removeDialog(16);
            activity.showDialog(16);
        }
    }

    public Dialog createConfirmDialog() {
        Activity activity = getActivity();
        Currency from = getFromCurrency();
        Currency to = getToCurrency();
        Double amount = amountToConvert();
        if (activity == null || from == null || to == null || amount == null || getRate() == null) {
            return null;
        }
        Double received = getRate().convert(amount, from);
        String text = String.format(Locale.US, "%s: %s %s -> %s %s", ResourceStrings.getString(R.string.CONVERT_CURRENCY),
                format(amount), from.getCode(), format(received), to.getCode());
        return new AlertDialog.Builder(activity)
                .setMessage(text)
                .setPositiveButton(R.string.OK, (dialog, which) -> confirmConversion())
                .setNegativeButton(R.string.CANCEL, (dialog, which) -> reloadSlider())
                .setOnCancelListener(dialog -> reloadSlider())
                .create();
    }

    /** Sends the conversion: an order of the pair for the amount, which the server fills. */
    public void confirmConversion() {
        Account account = ControlRegistry.getInstance().getCurrentAccount();
        Currency from = getFromCurrency();
        Currency to = getToCurrency();
        Double amount = amountToConvert();
        if (account == null || from == null || to == null || amount == null || isConverting()) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("account", account.getAccountId()).put("from", from.getCode()).put("to", to.getCode())
                    .put("amount", amount).put("origin", ORDER_ORIGIN);
            Long orderTime = manualOrderTime();
            if (orderTime != null) {
                params.put("orderTime", orderTime);
            }
        } catch (JSONException e) {
            return;
        }
        setStatus(ConversionTracker.Status.IN_PROGRESS);
        send("convert", params, new BaseCommand() {
            @Override
            public void onResponse(JSONObject json, ServerResponse response) {
                onConverted(json);
            }

            @Override
            public void onMessage(String message) {
                onFailed(message);
            }
        });
    }

    private void onConverted(JSONObject json) {
        String text = json == null ? "" : String.format(Locale.US, "%s %s -> %s %s",
                json.optString("amountFrom"), json.optString("from"), json.optString("amountTo"), json.optString("to"));
        synchronized (this) {
            m_message = text;
        }
        setStatus(ConversionTracker.Status.DONE);
        setResetRequested(true);
        notifyStateChanged();
        showInfo();
    }

    private void onFailed(String message) {
        synchronized (this) {
            m_message = message;
        }
        ConversionInfo.INSTANCE.setError(message);
        setStatus(ConversionTracker.Status.ERROR);
        reloadSlider();
        showInfo();
    }

    private void showInfo() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> {
                activity.removeDialog(13);
                activity.showDialog(13);
            });
        }
    }

    /** The conversion's result or the server's refusal. */
    public Dialog createInfoDialog() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        String message;
        synchronized (this) {
            message = m_message;
        }
        return new AlertDialog.Builder(activity)
                .setTitle(getStatus() == ConversionTracker.Status.ERROR ? R.string.CONVERT_CURRENCY_ERROR_TITLE : R.string.CONVERT_CURRENCY)
                .setMessage(message)
                .setPositiveButton(R.string.OK, (dialog, which) -> onErrorAcknowledged())
                .create();
    }

    /** The user read the result: the converter is ready for the next conversion. */
    public void onErrorAcknowledged() {
        ConversionInfo.INSTANCE.clearError();
        resetStatus();
        refreshScreen();
    }

    private void reloadSlider() {
        ConverterFragment fragment = converterFragment();
        if (fragment != null) {
            fragment.reloadChart();
        }
    }

    private static String format(Double amount) {
        return amount == null ? "" : String.format(Locale.US, "%.2f", amount);
    }
}
