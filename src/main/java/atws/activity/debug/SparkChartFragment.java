/*
 * Debug screen that drives spark-line chart streams from the "hmds" service in ServiceRegistry.
 * Three buttons control one main chart: two subscribe it to fixed conids and the third drops it,
 * while currentConid records the open stream so cancelSparkSubscription can undo it. Below it, a
 * RecyclerView lists a fixed set of instruments held by SparkChartSubscription. Binding a row that
 * has no data yet starts that instrument's stream; each sample that arrives is stored on the
 * instrument, and a full adapter refresh is posted to the UI thread so the row rebinds with its
 * chart. When the subscription is unsubscribed, every instrument still flagged as subscribed is
 * released.
 */
package atws.activity.debug;

import atws.app.R;
import app.contract.SecurityType;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.chart.sparkline.SparklineChartView;
import atws.shared.chart.sparkline.SparklineData;
import atws.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import utils.Logger;

import ws.WebSocketConnection;
import ws.services.BaseWebSocketService;
import ws.services.HmdsService;
import ws.services.ServiceRegistry;

/**
 * The type argument makes getSubscription() return SparkChartSubscription, which holds the
 * instrument list the adapter shows.
 */
public class SparkChartFragment extends BaseFragment<SparkChartFragment.SparkChartSubscription> {
    /**
     * Main chart view, also read by the stream listener through getChartView when a sample
     * arrives.
     */
    public SparklineChartView chartView;
    /**
     * Conid of the open main-chart stream, or 0 when none is open; cancelSparkSubscription treats
     * 0 as nothing to release.
     */
    public int currentConid;
    public RecyclerView recyclerView;

    /**
     * Nothing to prepare before the view exists; all wiring happens in onViewCreatedGuarded.
     */
    @Override public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override public View createViewGuarded(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spark_chart_page, container, false);
    }

    /**
     * Every destroy drops the main chart stream: a new instance, as after a configuration change,
     * starts with currentConid 0 and could not cancel it.
     */
    @Override public void onBeforeDestroy() {
        super.onBeforeDestroy();
        cancelSparkSubscription();
    }

    @Override public void onRestoreHook() {
        super.onRestoreHook();
        // Moves focus to a fixed view id from the inflated layout after a restore.
        findViewById(2131429485).requestFocus();
    }

    @Override public void onViewCreatedGuarded(View view, Bundle savedIns) throws JSONException {
        super.onViewCreatedGuarded(view, savedIns);
        // The view found under each button id is passed to its bind method, which installs the
        // click handler.
        BaseUIUtil.findViewAndConsume(view, R.id.spark_1_btn, this::bindFirstButton);
        BaseUIUtil.findViewAndConsume(view, R.id.spark_2_btn, this::bindSecondButton);
        BaseUIUtil.findViewAndConsume(view, R.id.spark_3_btn, this::bindThirdButton);

        chartView = view.findViewById(R.id.theSparkChart);
        // requireViewById throws if the list is missing from the layout, whereas findViewById
        // above would leave chartView null.
        recyclerView = view.requireViewById(R.id.spark_chart_list);
        List<SparkChartSubscription.SparkInstrument> instruments = getSubscription().getInstruments();
        // The adapter gets the subscription's own list, not a copy, so data stored on an
        // instrument shows up on that row's next bind.
        SparkChartAdapter adapter = new SparkChartAdapter(instruments);
        recyclerView.setAdapter(adapter);
    }

    public final void notifyAdapterChanged() {
        // Rebinds every row, and bindItem then either draws stored data or requests a stream; this
        // touches views, so it is reached through postAdapterRefresh.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    @NonNull @Override public SparkChartSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... params) {
        return new SparkChartSubscription(key);
    }

    private void bindFirstButton(View btn) {
        btn.setOnClickListener(this::onFirstButtonClick);
    }

    public final void onFirstButtonClick(View v) {
        // Fixed conid for the main chart; subscribeSparkChart closes any stream already open
        // before opening this one.
        subscribeSparkChart(265598);
    }

    public final void bindSecondButton(View view) {
        view.setOnClickListener(this::onSecondButtonClick);
    }

    public final void onSecondButtonClick(View view) {
        subscribeSparkChart(76792991);
    }

    private void bindThirdButton(View view) {
        view.setOnClickListener(this::onThirdButtonClick);
    }

    private void onThirdButtonClick(View view) {
        // Closes the main stream and blanks the chart without opening another.
        unsubscribeSparkChart();
    }

    // Utility function to notify RecyclerView items of changes
    public final void postAdapterRefresh() {
        // Stream samples arrive through listener callbacks, so the refresh goes through runOnUi
        // before the RecyclerView is touched.
        runOnUi(this::notifyAdapterChanged);
    }

    public final void subscribeSparkChart(int conid) {
        Logger.info("subscribeSparkChart conid=" + conid);
        // Cancel first so at most one main stream is open; otherwise the old conid would be lost
        // when currentConid is overwritten below.
        cancelSparkSubscription();
        // Clears the previous line so it does not linger while the new instrument loads.
        chartView.clearChart();
        HmdsService service = (HmdsService) ServiceRegistry.get("hmds");
        // The main chart always uses SMART and the stock type, and cancelSparkSubscription must
        // pass the same pair to unsubscribe.
        service.subscribe(conid, "SMART", SecurityType.STOCK, 0L, new HmdsService.Listener() {
            @Override public void onError(String requestId, String errorMessage) {
                Logger.error("onError: requestId=" + requestId + "; errorMessage=" + errorMessage);
            }

            @Override
            public void onServiceStatusChanged(BaseWebSocketService service, BaseWebSocketService.State state,
                    WebSocketConnection.ErrorType errorType) {
                Logger.info("onServiceStatusChanged: service=" + service + "; state=" + state);
            }

            @Override public void onSparkline(String requestId, SparklineData data) {
                Logger.info("onSparkline data=" + data);
                // The sample redraws a view, so it is applied on the UI thread.
                runOnUi(() -> applyData(data));
            }

            public final void applyData(SparklineData data) {
                // Reads chartView from the fragment at delivery time, so the sample goes to
                // whatever view is bound then.
                getChartView(SparkChartFragment.this).setChartData(data);
            }
        });
        // Recorded after the subscribe call; the next cancel unsubscribes this conid.
        currentConid = conid;
    }

    public final void cancelSparkSubscription() {
        // With 0 meaning no open stream, repeated calls do nothing: for example, onBeforeDestroy
        // after the third button finds 0 and skips the unsubscribe.
        if (currentConid != 0) {
            HmdsService service = (HmdsService) ServiceRegistry.get("hmds");
            service.unsubscribe(currentConid, "SMART", SecurityType.STOCK);
            currentConid = 0;
        }
    }

    public final void unsubscribeSparkChart() {
        Logger.info("unsubscribeSparkChart coni=" + currentConid);
        cancelSparkSubscription();
        chartView.clearChart();
    }

    @Override public String toString() {
        return "SparkChart";
    }

    /**
     * Looks up a row's title and chart once per inflated row instead of on every bind.
     */
    public static class SparkViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final SparklineChartView chartView;

        public SparkViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.theSparkTitle);
            chartView = itemView.findViewById(R.id.theSparkChart);
        }
    }

    public static class SparkChartAdapter extends RecyclerView.Adapter<SparkViewHolder> {
        public final List<SparkChartSubscription.SparkInstrument> items;

        public SparkChartAdapter(List<SparkChartSubscription.SparkInstrument> list) {
            this.items = list;
        }

        @NonNull @Override public SparkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.spark_chart_item, parent, false);
            return new SparkViewHolder(view);
        }

        /**
         * Draws stored data if a sample has arrived, otherwise asks the instrument to start its
         * stream. Rows rebound before data comes keep calling requestSubscription, and its
         * subscribed flag stops a second stream from opening.
         */
        public void bindItem(SparkViewHolder holder, int position) {
            SparkChartSubscription.SparkInstrument item = items.get(position);
            holder.titleView.setText(SparkChartSubscription.SparkInstrument.getName(item));

            // Cleared first because holders are recycled and could still show another instrument's
            // line.
            holder.chartView.clearChart();
            SparklineData sparklineData = item.sparklineData;
            if (sparklineData != null) {
                holder.chartView.setChartData(sparklineData);
            } else {
                item.requestSubscription();
            }
        }

        @Override public int getItemCount() {
            return items.size();
        }

        @Override public void onBindViewHolder(@NonNull SparkViewHolder holder, int position) {
            bindItem(holder, position);
        }
    }

    /**
     * Builds the instrument list once in its constructor and releases open instrument streams in
     * onUnsubscribe.
     */
    public static class SparkChartSubscription extends ActionHelper {
        public final List<SparkInstrument> instruments;

        public SparkChartSubscription(BaseSubscription.SubscriptionKey subscriptionKey) {
            super(subscriptionKey);
            instruments = createInstruments();
        }

        public final List<SparkInstrument> createInstruments() {
            // Anonymous ArrayList subclass filled in its initializer; each entry gives display
            // name, conid, exchange and security type, in that order.
            return new ArrayList<>() {{
                add(new SparkInstrument("BMW", 14094, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("AMZN", 3691937, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("SOFI", 494162724, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("LSE", 39234929, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("F", 9599491, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("GOOG", 208813720, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("IBKR", 43645865, "SMART", SecurityType.STOCK));
                add(new SparkInstrument("IBKR@MEXI", 385588577, "MEXI", SecurityType.STOCK));
                add(new SparkInstrument("NDX index", 416843, "NASDAQ", SecurityType.IND));
                add(new SparkInstrument("BTC@PAXOS", 479624278, "PAXOS", SecurityType.CRYPTO));
                add(new SparkInstrument("EUR.USD", 12087792, "IDEALPRO", SecurityType.CASH));
                add(new SparkInstrument("VIX fut", 744598200, "CFE", SecurityType.FUT));
                add(new SparkInstrument("XAUUSD cmdty", 69067924, "SMART", SecurityType.CMDTY));
            }};
        }

        @Override public void onSubscribe() {
            Logger.info("onSubscribe");
        }

        @Override public void onUnsubscribe() {
            Logger.info("onUnsubscribe");
            HmdsService service = (HmdsService) ServiceRegistry.get("hmds");
            // Only flagged instruments are released, and clearing the flag lets a later bind of a
            // row whose data is still null subscribe again; rows that already hold data keep
            // showing it and do not resubscribe.
            for (SparkInstrument instrument : instruments) {
                if (SparkInstrument.isSubscribed(instrument)) {
                    SparkInstrument.setSubscribed(instrument, false);
                    service.unsubscribe(SparkInstrument.getConid(instrument), SparkInstrument.getExchange(instrument),
                            SparkInstrument.getSecType(instrument));
                }
            }
        }

        public List<SparkInstrument> getInstruments() {
            return instruments;
        }

        /**
         * Static bridge used by SparkInstrument.requestSubscription to reach this subscription.
         */
        public static void subscribeInstrument(SparkChartSubscription subscription, SparkInstrument instrument) {
            subscription.subscribeInstrumentData(instrument);
        }

        /**
         * Opens one instrument's stream with its own conid, exchange and type; the subscribed flag
         * is set by the caller, not here.
         */
        public final void subscribeInstrumentData(SparkInstrument instrument) {
            int conid = SparkInstrument.getConid(instrument);
            String exchange = SparkInstrument.getExchange(instrument);
            SecurityType secType = SparkInstrument.getSecType(instrument);
            Logger.info(" subscribeFor conid=" + conid + "; exchange=" + exchange);
            HmdsService service = (HmdsService) ServiceRegistry.get("hmds");
            service.subscribe(conid, exchange, secType, 0L, new HmdsService.Listener() {
                @Override public void onError(String requestId, String errorMessage) {
                    Logger.error("onError: conid=" + conid + ";" +
                            " exchange=" + exchange + "; requestId=" + requestId + "; errorMessage=" + errorMessage);
                }

                @Override
                public void onServiceStatusChanged(BaseWebSocketService service,
                        BaseWebSocketService.State state, WebSocketConnection.ErrorType errorType) {
                    Logger.info("onServiceStatusChanged: service=" + service + "; state=" + state);
                }

                @Override public void onSparkline(String requestId, SparklineData data) {
                    Logger.info("onSparkline: conid=" + conid + "; exchange=" + exchange + ";  data=" + data);
                    // The latest sample replaces the stored one and is drawn on the row's next
                    // bind.
                    instrument.sparklineData = data;
                    // getFragment can return null when no fragment is attached; the sample stays
                    // on the instrument and is drawn by a later bind.
                    SparkChartFragment fragment = (SparkChartFragment) getFragment();
                    if (fragment != null) {
                        requestAdapterRefresh(fragment);
                    }
                }
            });
        }

        /**
         * Non-static inner class so requestSubscription can reach its enclosing
         * SparkChartSubscription. subscribed and sparklineData are its only mutable state, written
         * by list binding, the stream listener and onUnsubscribe.
         */
        public class SparkInstrument {
            public final String name;
            public final SecurityType secType;
            public final int conid;
            public final String exchange;
            public boolean subscribed;
            public SparklineData sparklineData;

            public SparkInstrument(String name, int conid, String exchange, SecurityType secType) {
                this.name = name;
                this.secType = secType;
                this.conid = conid;
                this.exchange = exchange;
            }

            public static int getConid(SparkInstrument t) {
                return t.conid;
            }

            public static String getExchange(SparkInstrument t) {
                return t.exchange;
            }

            public static String getName(SparkInstrument t) {
                return t.name;
            }

            public static SecurityType getSecType(SparkInstrument t) {
                return t.secType;
            }

            public static boolean isSubscribed(SparkInstrument t) {
                return t.subscribed;
            }

            public static void setSubscribed(SparkInstrument t, boolean f) {
                t.subscribed = f;
            }

            public void requestSubscription() {
                // The flag is set before subscribing, so repeated binds of a row open a single
                // stream until onUnsubscribe clears the flag.
                if (!subscribed) {
                    subscribed = true;
                    SparkChartSubscription.subscribeInstrument(SparkChartSubscription.this, this);
                }
            }
        }
    }

    /**
     * Static entry point so the nested subscription can refresh the fragment it gets from
     * getFragment.
     */
    public static void requestAdapterRefresh(SparkChartFragment fragment) {
        fragment.postAdapterRefresh();
    }

    public static SparklineChartView getChartView(SparkChartFragment t) {
        return t.chartView;
    }

}
