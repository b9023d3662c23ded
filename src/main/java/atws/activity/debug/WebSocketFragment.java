/*
 * Runs a debug screen for aggregated trade data and the web socket. Buttons request trades for a
 * day, week or month range, request details for the first trade received, drop the socket
 * connection, set the socket's break-SSO flag, or clear or copy the log. Service output goes to
 * the log view through a blue DebugLogSink and socket output through a red one. Both sinks are
 * attached on each trade request and detached in onBeforeDestroy. Request keys are kept without
 * duplicates, saved and restored with the state, and cancelled when the fragment is destroyed.
 */
package atws.activity.debug;

import atws.app.R;
import common.ILogger;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;

import control.ControlRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import ws.WebSocketConnection;
import ws.services.AggTradeDataService;
import app.navigation.ServiceLocator;

public class WebSocketFragment extends BaseFragment<BaseSubscription> implements DebugLogger {
    /**
     * Stays null until onViewCreatedGuarded runs; appendLog, clearLog and log do nothing while it
     * is null.
     */
    public TextView logView;

    /**
     * Keys of issued requests, each stored once. They are saved with the state and each is
     * cancelled in onBeforeDestroy.
     */
    final public ArrayList<String> requestKeys = new ArrayList<>();

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {

    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; finding views and wiring buttons happen in
        // onViewCreatedGuarded.
        View v = inflater.inflate(R.layout.web_socket_main_page, container, false);
        return v;
    }

    private void onClearClicked(View view) {
        clearLog();
    }

    private void bindClearButton(View view) {
        view.setOnClickListener(this::onClearClicked);
    }

    private static void copyLogToClipboard(TextView logView, View view) {
        // Copies the log text as it is at the moment of the click, under the clipboard label
        // "Log", then shows a short toast.
        BaseUIUtil.copyToClipboard(logView.getContext(), logView.getText().toString(), "Log");
        Toast.makeText(logView.getContext(), "Log copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    private static void bindCopyLog(TextView logView, View view) {
        view.setOnClickListener(it -> copyLogToClipboard(logView, it));
    }

    private void onDropClicked(View view) {
        // The black line is appended before dropConnection is called.
        appendLog("Dropping connection");
        ControlRegistry.getInstance().getOrCreateWebSocket().dropConnection();
    }

    private void bindDrop(View view) {
        view.setOnClickListener(this::onDropClicked);
    }

    private void onBreakSsoClicked(View view) {
        // breakSso is a static field, so the setting belongs to WebSocketConnection as a whole and
        // not to this fragment.
        WebSocketConnection.breakSso = true;
        appendLog("SSO will be broken on a next connection.");
    }

    private void bindBreakSso(View view) {
        view.setOnClickListener(this::onBreakSsoClicked);
    }

    @Override
    public void onBeforeDestroy() {
        AggTradeDataService service = (AggTradeDataService) ServiceLocator.getService("agg-trade-data");
        // Each stored key is cancelled. Both sinks are then removed, using the same instances that
        // were added, before the base teardown runs.
        requestKeys.forEach(service::cancelRequest);

        service.getLogListeners().removeLogger(blueLog);

        ControlRegistry.getInstance().getOrCreateWebSocket().getLogListeners().removeLogger(redLog);

        super.onBeforeDestroy();
    }

    @Override
    public void saveInstanceGuarded(Bundle outState) {
        super.saveInstanceGuarded(outState);
        // These bundle keys must match the ones read back in onViewCreatedGuarded.
        outState.putString("Bundle.Key.Log", ((TextView) requireViewById(R.id.log)).getText().toString());
        outState.putStringArrayList("Requests.Keys", requestKeys);
    }

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... objects) {
        // No subscription is used; this screen calls the services directly.
        return BaseSubscription.NO_SUBSCRIPTION;
    }

    @Override
    public void onViewCreatedGuarded(View parentView, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(parentView, savedInstanceState);

        // View.requireViewById throws IllegalArgumentException if the layout has no R.id.log.
        TextView logView = parentView.requireViewById(R.id.log);
        this.logView = logView;

        // Restore data from persisted state
        if (savedInstanceState != null) {
            logView.setText(savedInstanceState.getString("Bundle.Key.Log"));
            ArrayList<String> oldRequestKeys = savedInstanceState.getStringArrayList("Requests.Keys");
            if (oldRequestKeys != null) {
                // A bundle without the key list leaves requestKeys unchanged.
                requestKeys.addAll(oldRequestKeys);
            }
        }

        BaseUIUtil.findViewAndConsume(parentView, R.id.clear, this::bindClearButton);
        BaseUIUtil.findViewAndConsume(parentView, R.id.copy_log, it -> bindCopyLog(logView, it));

        BaseUIUtil.findViewAndConsume(parentView, R.id.drop , this::bindDrop);
        BaseUIUtil.findViewAndConsume(parentView, R.id.break_sso , this::bindBreakSso);

        // Initialize date ranges
        Calendar cal = Calendar.getInstance();
        // The dates are computed once, when the view is created. Later clicks reuse these fixed
        // values, however long the screen stays open.
        Date now = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, -7);
        Date weekAgo = cal.getTime();
        // This add starts from weekAgo, so monthAgo lies 37 days before now. For example, if now
        // is day 100 of the year, weekAgo is day 93 and monthAgo is day 63.
        cal.add(Calendar.DAY_OF_YEAR, -30);
        Date monthAgo = cal.getTime();

        BaseUIUtil.findViewAndConsume(parentView, R.id.day_range, it -> bindDayRange(now, it));
        BaseUIUtil.findViewAndConsume(parentView, R.id.week_range, it -> bindWeekRange(weekAgo, now, it));
        BaseUIUtil.findViewAndConsume(parentView, R.id.month_range, it -> bindMonthRange(monthAgo, now, it));

        BaseUIUtil.findViewAndConsume(parentView, R.id.trade_details, this::bindTradeDetails);
    }

    public final void requestTradesDay(Date now, View view) {
        // The day range passes the same instant as both from and to.
        requestTrades(now, now);
    }

    public final void bindDayRange(Date now, View view) {
        view.setOnClickListener(it -> requestTradesDay(now, it));
    }

    public final void requestTradesWeek(Date weekAgo, Date now, View view) {
        requestTrades(weekAgo, now);
    }

    public final void requestTradesMonth(Date monthAgo, Date now, View view) {
        requestTrades(monthAgo, now);
    }

    public final void bindWeekRange(Date weekAgo, Date now, View view) {
        view.setOnClickListener(it -> requestTradesWeek(weekAgo, now, it));
    }

    public final void bindMonthRange(Date monthAgo, Date now, View view) {
        view.setOnClickListener(it -> requestTradesMonth(monthAgo, now, it));
    }

    public final void requestTrades(Date from, Date to) {
        AggTradeDataService service = (AggTradeDataService) ServiceLocator.getService("agg-trade-data");

        // Attached on every request and removed only in onBeforeDestroy. Service output is blue,
        // socket output red.
        service.getLogListeners().addLogger(blueLog);

        ControlRegistry.getInstance().getOrCreateWebSocket().getLogListeners().addLogger(redLog);

        // Every trade field is requested.
        List<AggTradeDataService.AggTradeDataFields> fields = AggTradeDataService.AggTradeDataFields.allFields();

        // Cleared before each request, so the trade-details button does nothing until onTrades
        // delivers a non-empty list.
        selectedTrade = null;
        String requestKey = service.requestTrades(from, to, fields, tradesCallback);
        // A null key is not stored. The contains check keeps each key once, so it is cancelled
        // only once.
        if (requestKey != null && !requestKeys.contains(requestKey)) {
            requestKeys.add(requestKey);
        }
    }

    /**
     * Written by tradesCallback.onTrades and read by onTradeDetailsClicked.
     */
    public AggTradeDataService.AggTrade selectedTrade;

    public final AggTradeDataService.AggTradesListener tradesCallback = new AggTradeDataService.AggTradesListener() {
        @Override
        public void onError(String requestId, Date from, Date to, String message, boolean isRecoverable, String accountCode) {
            logger().log(".requestTrades.onError message=" + message);
        }

        @Override
        public void onTrades(String requestId, Date from, Date to, List<AggTradeDataService.AggTrade> listOfTrades, boolean hasMore, boolean isEof, boolean isHistorical, String pnlBaseCurrency, Map<String, String> codeDescriptionsMap, String accountCode) {
            logger().log(".requestTrades.onTrades listOfTrades(size=" + listOfTrades.size() + ")=" + listOfTrades + "; hasMore=" + hasMore + "; pnlBaseCurrency" + pnlBaseCurrency + "; codeDescriptionsMap" + codeDescriptionsMap);
            // Each batch replaces the previous selection with its first trade, and an empty batch
            // resets it to null. With hasMore, a later batch overwrites the one before.
            selectedTrade = listOfTrades.isEmpty() ? null : listOfTrades.get(0);
        }
    };

    public final void onTradeDetailsClicked(View view) {
        String tradeId;
        // The assignment inside the condition reads the id once. Clicks do nothing, and log
        // nothing, when there is no trade or the trade has no id.
        if (selectedTrade != null && (tradeId = selectedTrade.getTradeId()) != null) {
            logger().log("requestTradeDetails for tradeId=" + tradeId + "...");

            AggTradeDataService service = (AggTradeDataService) ServiceLocator.getService("agg-trade-data");
            // Each click creates a new TradeDetailsCallback, which logs through this fragment.
            String requestKey = service.requestTradeDetails(tradeId, AggTradeDataService.AggTradeDetailsFields.allFields(), new TradeDetailsCallback(this));
            if (requestKey != null && !requestKeys.contains(requestKey)) {
                requestKeys.add(requestKey);
            }
        }
    }

    public final void bindTradeDetails(View view) {
        view.setOnClickListener(this::onTradeDetailsClicked);
    }

    public void appendLog(String text) {
        if (logView != null) {
            // Local messages are always black and pass true as the flag; log passes false with the
            // sink's color.
            DebugLogger.appendLog(logView, text, true, Color.BLACK);
        }
    }

    public void clearLog() {
        if (logView != null) {
            logView.setText("");
        }
    }

    @Override
    public void log(String text, int color) {
        if (logView != null) {
            DebugLogger.appendLog(logView, text, false, color);
        }
    }

    /**
     * Built when the fragment is constructed and never replaced, so removeLogger in
     * onBeforeDestroy gets the exact objects that requestTrades added.
     */
    public final ILogger redLog = new DebugLogSink(this, Color.RED);
    public final ILogger blueLog = new DebugLogSink(this, Color.BLUE);

    @Override
    public String toString() {
        // Gives "Web Socket" as this fragment's text.
        return "Web Socket";
    }
}
