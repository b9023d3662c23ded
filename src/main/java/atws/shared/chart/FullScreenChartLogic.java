/*
 * Drives a full-screen chart screen. It builds the chart view holder, keeps a header panel of
 * price, change, market data and instrument fields in step with the instrument record, and opens
 * order editing when a trader line is touched. initialize must run first because it stores the
 * host and creates headerPanel, which onRecordChanged and the time zone broadcast handler use. It
 * also installs a RecordCallback with the header's columns when the controller has none.
 * updateFromRecord posts its view changes to the UI thread through the host activity, and
 * createDialog builds the chart settings dialog for id 40 and the time zone dialog for id 86.
 */
package atws.shared.chart;

import app.contract.Contract;

import app.ids.ColorIds;
import app.ids.StringIds;
import app.ids.StringIds2;
import app.ids.ViewIds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import atws.shared.activity.base.ChartScreenLogic;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;

import control.FeatureFlags;
import control.OrderSide;
import control.OrderTypes;
import control.Record;

import java.util.Arrays;

import kotlin.Unit;

import columns.ActionBarConfig;
import columns.ColumnIds;

import orders.OrderInfo;

import records.RecordCallback;

import resources.ResourceStrings;

import chartdata.TimeSeriesKey;

import common.StringUtils;

import utils.Logger;
import utils.TwsLocalBroadcastObserver;

public abstract class FullScreenChartLogic extends BaseChartLogic {

    /**
     * Base columns for the subscription; initialize builds a new config from this one before
     * adding any columns.
     */
    public static final ActionBarConfig actionBarConfig = new ActionBarConfig(ColumnIds.LAST_PRICE, ColumnIds.PRICE_CHANGE, ColumnIds.CHANGE_PERCENT, ColumnIds.MARKET_DATA_STATUS);

    /**
     * Added to the subscription's columns only when isChartAvailable() is true.
     */
    public static final ActionBarConfig extraConfig = new ActionBarConfig(
            ColumnIds.OPEN,
            ColumnIds.HIGH,
            ColumnIds.LOW,
            ColumnIds.CLOSE,
            ColumnIds.VOLUME);

    /**
     * Set in initialize; the methods that reach the activity or the controller go through it and
     * throw if it is still null.
     */
    public ChartActivityHost host;
    public ChartHeaderPanel headerPanel;
    /**
     * Text sizes read in initialize; updateFromRecord chooses one of them for the change fields.
     */
    public int smallTextSize;
    public int mediumTextSize;
    public int largeTextSize;
    public int labelTextSize;
    public int axisTextSize;
    public ChartController controller;

    /**
     * Both the feature flag and the user's persistent setting must be on.
     */
    public static boolean isChartAvailable() {
        return FeatureFlags.isTradingViewChartEnabled() && PersistentSettings.instance.isTradingViewChart();
    }

    public final void runOnUiThread3(final Runnable r) {
        host.getActivity().runOnUiThread(r);
    }

    public void applyChartState() {
        if (getChartHolder() != null) {  // check that chart context already initialized and we can apply a new state
            Bundle params = getChartActivity().getChartParams();
            getChartHolder().applyState(params);
        }
    }

    @Override
    public ChooserHolder createChartView(ViewGroup parent) {
        final ChartScreenLogic chartCallbacks = getChartActivity();
        // The permission mode is read once, when the holder is built.
        ChartView.Mode mode = chartCallbacks.getPermissionController().getPermissionMode();
        ChooserHolder holder = new ChooserHolder(host.getActivity(), parent, true, chartCallbacks, mode, getChartConfig()) {
            @Override
            public void onPermissionRequested() {
                // Looks the logic up again at request time and skips the request if it returns
                // null.
                ChartScreenLogic chartCallbacks = getChartScreenLogic();
                if (chartCallbacks != null) {
                    chartCallbacks.getPermissionController().requestPermission();
                }
            }

            @Override
            public void onDataReceived(TimeSeriesKey tsKey, TimeSeriesResponse tsData) {
                super.onDataReceived(tsKey, tsData);
                boolean dataLoaded = tsData.isComplete();
                String descriptionString = tsData.getStatusText();
                // Orders are refreshed once the response is complete, or when it has status text
                // that no longer contains "loading"; an incomplete response with null status text
                // refreshes nothing, since && binds tighter than ||.
                if (dataLoaded || descriptionString != null && !descriptionString.contains("loading")) {  // data loaded or no longer loading
                    host.refreshOrders();
                }
            }

            @Override
            public void onTraderLineTouched(final ChartTraderLine line, MotionEvent event) {
                ChartView chart = getChartView();

                // Hands the line, event and chart to TraderLineTouchHandler, which calls back
                // onOrderSelected to open the host's order editor and context() to get a Context.
                TraderLineTouchHandler.handle(new TraderLineTouchHandler.Callback() {
                    @Override
                    public void onOrderSelected(Double trailAmt, OrderInfo orderRecord, Long orderId, OrderSide newOrderSide) {
                        // The details are logged only when request logging is enabled.
                        if (RequestBundles.isLogEnabled()) {
                            Logger.info("FullScreenChartActLogic.openOrderEditActivity: price=" + trailAmt + "; orderId=" + orderId + "; orderRecord=" + orderRecord +
                                    "; newOrderSide=" + newOrderSide);
                        }
                        host.openOrderEditor(trailAmt, orderRecord, newOrderSide);
                    }

                    @Override
                    public Context context() {
                        return host.getActivity();
                    }
                }, line, event, chart);
            }
        };
        // The close button finishes the whole host activity.
        holder.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeChart();
            }
        });
        return holder;
    }

    @Override
    public ChartScreenLogic getChartActivity() {
        // Resolved through the host's controller on each call, so it returns whatever logic the
        // controller holds at that moment.
        return host.getChartController().getChartActivity();
    }

    @Override
    public void onRecordChanged(Record rec) {
        // Base handling runs first, then the header is refreshed from the same record.
        super.onRecordChanged(rec);

        headerPanel.updateFromRecord(rec);
    }

    public void closeChart() {
        host.getActivity().finish();
    }

    public void initialize(ChartActivityHost host, View v) {
        // host must be assigned before the header panel is built, because that constructor reaches
        // the record through getChartActivity.
        this.host = host;

        Activity a = host.getActivity();

        Contract instrument = getContract(a, v);

        smallTextSize = BaseUIUtil.getThemeColor(a, StringIds.smallText);
        mediumTextSize = BaseUIUtil.getThemeColor(a, StringIds.mediumText);
        largeTextSize = BaseUIUtil.getThemeColor(a, StringIds.largeText);
        labelTextSize = BaseUIUtil.getThemeColor(a, StringIds.labelText);
        axisTextSize = BaseUIUtil.getThemeColor(a, StringIds.axisText);

        // The constructor also reads the time zone from the screen logic's record, so that record
        // must already exist.
        headerPanel = new ChartHeaderPanel(a, instrument);

        controller = host.getChartController();
        // An existing subscription is kept, so these columns are chosen only the first time a
        // subscription is created for this controller.
        if (controller.getChartSubscription() == null) {
            ActionBarConfig config = new ActionBarConfig(actionBarConfig);
            if (isChartAvailable()) {
                config.addAll(extraConfig);
            }

            if (FeatureFlags.isExchangeTimeZoneEnabled()) {
                config.add(ColumnIds.TIME_ZONE);
            }

            // The host serves as the record listener for the new callback.
            controller.setChartSubscription(new RecordCallback(host, config));
        }

        // If the holder does not exist yet, the header is not registered as the chart listener
        // here.
        if (getChartHolder() != null) {
            getChartHolder().getChartView().setChartListener(headerPanel);
        }
        ((FragmentActivity) host.getActivity()).getLifecycle().addObserver(new TwsLocalBroadcastObserver(Arrays.asList(
                "atws.CHART_TIME_ZONE_SETTING_CHANGED",
                "atws.CHART_EXCHANGE_TIMEZONE_AVAILABILITY_CHANGED"
        ), this::onTimeZoneSettingChanged));
    }

    /**
     * Called for each of the two time zone broadcasts registered in initialize, through an
     * observer added to the activity lifecycle; it returns Unit because the observer takes a
     * Kotlin function.
     */
    private Unit onTimeZoneSettingChanged(Context c, Intent i) {
        headerPanel.refreshTimeZone();

        return Unit.INSTANCE;
    }

    public Dialog createDialog(int id, Bundle params) {
        Activity a = host.getActivity();

        // Returns null for id 40 when no chart holder exists yet, and for any other id.
        if (id == 40) {
            if (getChartHolder() != null) {
                return new ChartSettingsDialog(a, getChartHolder(), getChartConfig(), controller.getFragmentActivity(), host.isChartActive());
            }
        } else if (id == 86) {
            return ChartTimeZoneUtils.createTimeZoneDialog(params, a);
        }

        return null;
    }

    public static void prepareDialog(int id, Dialog dialog) {
        // Only settings dialogs are prepared; other dialogs are left as they are.
        if (dialog instanceof ChartSettingsDialog) {
            ((ChartSettingsDialog) dialog).prepare();
        }
    }

    public void refreshChart() {
        ChooserHolder v = getChartHolder();
        // Does nothing until the chart holder exists; otherwise it reloads with fresh parameters
        // from the screen logic.
        if (v != null) {
            v.reload(getChartActivity().getChartParams());
        }
    }

    /**
     * Header views found in the activity window; as the ChartListener, it lets the chart toggle
     * the price block and supply hover price and time.
     */
    public class ChartHeaderPanel implements ChartView.ChartListener {
        public final Contract instrument;
        public final View headerView;
        public final View priceBlock;
        public final View placeholderView;
        public final TextView lastPriceView;
        public final TextView changeView;
        public final TextView changePercentView;
        public final TextView availabilityView;
        public final TextView priceView;
        public final TextView timeView;
        public final TextView contractView;
        public final TextView symbolView;
        public final TextView exchangeView;
        public final TextView timeZoneView;

        public final int defaultTextColor;
        public final int accentColor;

        public ChartHeaderPanel(Activity a, Contract instrument) {
            this.instrument = instrument;

            Window w = a.getWindow();

            // Views are looked up in the whole window, so these ids must exist in the activity
            // layout; a missing TextView makes the calls below throw.
            priceBlock = w.findViewById(ViewIds.priceBlock);
            placeholderView = w.findViewById(ViewIds.placeholder);

            lastPriceView = (TextView) w.findViewById(ViewIds.lastPrice);
            BaseUIUtil.setAccessibilityLabel(lastPriceView, StringIds2.lastPriceLabel, "LAST_PRICE");
            // The layout's own text colour is kept as the fallback foreground for price direction
            // colouring.
            defaultTextColor = lastPriceView.getCurrentTextColor();
            accentColor = ResourceStrings.getColor(ColorIds.lastPriceBackground);

            changeView = (TextView) w.findViewById(ViewIds.changePrice);
            BaseUIUtil.setAccessibilityLabel(changeView, StringIds2.changePriceLabel, "CHANGE_PRICE");
            changePercentView = (TextView) w.findViewById(ViewIds.changePercent);
            BaseUIUtil.setAccessibilityLabel(changePercentView, StringIds2.changePercentLabel, "CHANGE_PERCENT");
            availabilityView = (TextView) w.findViewById(ViewIds.mdAvailability);
            BaseUIUtil.setAccessibilityLabel(availabilityView, StringIds2.mdAvailabilityLabel, "MD_AVAILABILITY");

            headerView = w.findViewById(ViewIds.windowHeader);
            BaseUIUtil.setAccessibilityText(headerView, null, "WINDOW_HEADER_LAYOUT");
            priceView = (TextView) w.findViewById(ViewIds.price);
            BaseUIUtil.setAccessibilityLabel(priceView, StringIds2.priceLabel, "PRICE");
            timeView = (TextView) w.findViewById(ViewIds.time);
            BaseUIUtil.setAccessibilityLabel(timeView, StringIds2.timeLabel, "TIME");
            timeZoneView = (TextView) w.findViewById(ViewIds.timeZone);
            BaseUIUtil.setAccessibilityLabel(timeZoneView, StringIds2.timeZoneLabel, "TIME_ZONE");

            contractView = (TextView) w.findViewById(ViewIds.contractName);
            symbolView = (TextView) w.findViewById(ViewIds.symbol);
            exchangeView = (TextView) w.findViewById(ViewIds.exchange);

            // With no record yet, the contract name view is left untouched and only the symbol and
            // exchange are set.
            updateInstrumentViews(null);

            // The hover price block starts hidden, with the placeholder shown in its place.
            setHeaderVisible(false);

            lastPriceView.setText("");
            changeView.setText("");
            changePercentView.setText("");
            availabilityView.setText("");
            priceView.setText("");
            timeView.setText("");

            refreshTimeZone();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            setHeaderVisible(visible);
            headerView.requestLayout();
        }

        @Override
        public void setHoverValues(BarGraphPainter.HoverValues hoverValues) {
            priceView.setText(hoverValues.getPrice());
            timeView.setText(hoverValues.getTime());
        }

        /**
         * The price block and the placeholder are always shown opposite each other.
         */
        public final void setHeaderVisible(boolean visible) {
            BaseUIUtil.setVisible(priceBlock, visible);
            BaseUIUtil.setVisible(placeholderView, !visible);
        }

        public final void updateInstrumentViews(Record rec) {
            String cName = null;
            if (rec != null) {
                cName = rec.getContractName();
                BaseUIUtil.setTextAndVisibility(contractView, cName);
            }

            String symbol = instrument.getSymbol();

            symbolView.setText(BaseUIUtil.wrapLtr(symbol));
            BaseUIUtil.setAccessibilityText(symbolView, symbol, "SYMBOL");

            String exchange = instrument.getExchange();
            // The exchange is cleared only when it is non-empty and equals the contract name, for
            // example contract name ABC on exchange ABC; otherwise it is shown.
            if (!StringUtils.isNotEmpty(exchange) || !StringUtils.areEqual(exchange, cName)) {
                exchangeView.setText(exchange);
                BaseUIUtil.setAccessibilityText(exchangeView, exchange, "EXCHANGE");
            } else {
                exchangeView.setText(null);
                BaseUIUtil.setAccessibilityText(exchangeView, null, "EXCHANGE");
            }
        }

        public void updateFromRecord(final Record rec) {
            // The record is captured and read on the UI thread when the runnable runs.
            runOnUiThread3(new Runnable() {
                @Override
                public void run() {
                    // The price direction yields one colour code, used for both the background and
                    // the text of the last price.
                    int convertedUIColor = BaseUIUtil.convertColor(rec, rec.getPriceDirection(), false);

                    lastPriceView.setBackgroundColor(BaseUIUtil.getBackgroundColor(convertedUIColor, accentColor, true, lastPriceView.getContext()));
                    lastPriceView.setTextColor(BaseUIUtil.getForegroundColor(convertedUIColor, defaultTextColor, true, lastPriceView.getContext()));

                    int numDecimals = rec.getNumDecimals();

                    lastPriceView.setText(BaseUIUtil.formatPrice(BaseUIUtil.adjustPrice(numDecimals, rec.getLastPrice()), numDecimals));

                    String priceChange = rec.getChange();

                    boolean isOptionRelated = OrderTypes.isOptionRelated(rec.getSecType());
                    // Change text size: a zero change uses largeTextSize; a positive change uses
                    // axisTextSize for option-related sec types and smallTextSize otherwise; any
                    // other change uses labelTextSize for options and mediumTextSize otherwise.
                    int priceChangeTextSize = BaseUIUtil.isZeroChange(priceChange) ? largeTextSize : BaseUIUtil.isPositiveChange(priceChange) ? (isOptionRelated ? axisTextSize : smallTextSize) :
                            isOptionRelated ? labelTextSize : mediumTextSize;

                    BaseUIUtil.setColoredText(BaseUIUtil.formatPrice(priceChange, numDecimals), changeView, priceChangeTextSize);
                    // Hidden when the change string is empty.
                    BaseUIUtil.setVisible(changeView, StringUtils.isNotEmpty(priceChange));

                    String changePercent = StringUtils.nullToEmpty(rec.getChangePercent());
                    if (StringUtils.isNotEmpty(changePercent)) {
                        // For example 1.25% becomes (1.25%); an empty value stays empty and hides
                        // the view.
                        changePercent = "(" + BaseUIUtil.wrapLtr(changePercent) + ")";
                    }

                    BaseUIUtil.setColoredText(changePercent, changePercentView, priceChangeTextSize);
                    BaseUIUtil.setVisible(changePercentView, StringUtils.isNotEmpty(changePercent));

                    availabilityView.setText(BaseUIUtil.getMarketDataAvailability(rec, true));

                    updateInstrumentViews(rec);

                    headerView.requestLayout();
                }
            });
        }

        public final void refreshTimeZone() {
            ChartScreenLogic cb = getChartActivity();
            // The cast assumes the screen logic's record is a Record; a null record throws on the
            // next line.
            Record rec = (Record) cb.getRecord();
            timeZoneView.setText(ChartTimeZoneUtils.getTimeZoneLabel(rec.getTimeZone()));
        }
    }
}
