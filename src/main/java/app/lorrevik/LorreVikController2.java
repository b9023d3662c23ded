/*
 * Runs a screen that attaches a profit order and a loss order to a parent order or position and
 * draws them on a chart. The shared subscription object (strategyParent) holds both attach sides,
 * the order rules, the chart state and the result intent. initialize must run first: it stores the
 * activity, registers a record callback if none exists, builds both rows, pushes the exit orders
 * and binds the buttons. Each PriceRow changes one side's price through its editor, hold-to-repeat
 * buttons or chart-line drags, limits the new price, refreshes its labels and pushes the orders
 * back. loadParentOrder sets activeSize and symbol, which every row uses for its amount text.
 */
package app.lorrevik;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import atws.activity.contractdetails.ContractDetailsSectionHolder;
import atws.activity.orders.LorreVikActivity;
import atws.activity.orders.LorreVikPriceEditor;
import atws.shared.activity.base.ChartCallbacks;
import atws.shared.activity.orders.AttachOrderBuilder;
import atws.shared.activity.orders.ExchangeRowController;
import atws.shared.activity.orders.OrderParamAccessor;
import atws.shared.chart.BaseChartLogic;
import atws.shared.chart.ChooserHolder;
import atws.shared.chart.ChartState;
import atws.shared.chart.ChartTraderLine;
import atws.shared.chart.ChartTraderLinePriceType;
import atws.shared.chart.ChartView;
import atws.shared.chart.PriceHelper;
import atws.shared.orders.OrderStatus;
import atws.shared.ui.component.TriangleDrawable;
import atws.shared.ui.editor.PriceSpinnerAdapter;
import atws.shared.ui.editor.TwsSpinnerEditor;
import atws.shared.util.BaseUIUtil;

import columns.ActionBarConfig;
import columns.ColumnIds;

import control.FeatureFlags;
import control.OrderSide;
import control.OrderTypes;
import control.PriceRule;
import control.Record;

import contractdetails.ContractDetailsData;

import dialogs.ConfigDialogFactory;

import java.text.NumberFormat;

import orders.OrderInfo;
import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.RootFragment;


import portfolio.TagSet;

import probability.PriceProbability;

import records.RecordCallback;

import resources.ResourceStrings;

import common.StringUtils;

import utils.Logger;
import utils.NumberUtils;

/**
 * Chart logic for the screen; createChartView and getChartActivity plug the holder and the
 * subscription into BaseChartLogic.
 */
public class LorreVikController2 extends BaseChartLogic {
    private LorreVikActivity activity;
    private LorreVikSubscription strategyParent;
    /**
     * Zero means no existing order: loadParentOrder then reads the size from the record, and price
     * changes are pushed away from the other side instead of being held off the last price.
     */
    private long orderId;
    /**
     * Field key passed to resolveFieldValue to read the position size from the record when there
     * is no order.
     */
    private String allocation;
    private ExchangeRowController previewController;
    private PriceRow profitRow;
    private PriceRow lossRow;
    private View tooltipAnchor;
    public View okButton;
    public View previewButton;
    private View previewContainer;
    /**
     * Empty until loadParentOrder finds a value; shown next to the amount in each row.
     */
    private String symbol = "";
    /**
     * Size that each row multiplies by its price offset to get the amount shown.
     */
    private double activeSize;
    private View.OnClickListener chartClickListener;
    /**
     * Extra columns requested together with createOrderConfig for the record callback built in
     * initialize.
     */
    private static final TagSet portfolioColumns = new TagSet("fp", "p", "ap");
    private static final NumberFormat priceFormat = NumberFormat.getNumberInstance(NumberUtils.locale);

    static {
        priceFormat.setMinimumFractionDigits(2);
        priceFormat.setMaximumFractionDigits(2);
    }

    public static NumberFormat getPriceFormat() {
        return priceFormat;
    }

    /**
     * Column set for the record subscription; the list is fixed except for one extra column.
     */
    public static ActionBarConfig createOrderConfig() {
        ActionBarConfig config = new ActionBarConfig(
                        ColumnIds.y,
                        ColumnIds.d,
                        ColumnIds.o0,
                        ColumnIds.I0,
                        ColumnIds.Q0,
                        ColumnIds.e,
                        ColumnIds.f,
                        ColumnIds.g,
                        ColumnIds.h,
                        ColumnIds.i,
                        ColumnIds.j,
                        ColumnIds.m,
                        ColumnIds.n,
                        ColumnIds.s,
                        ColumnIds.t,
                        ColumnIds.Y,
                        ColumnIds.v,
                        ColumnIds.r,
                        ColumnIds.w,
                        ColumnIds.z1,
                        ColumnIds.A1,
                        ColumnIds.Z0,
                        ColumnIds.o,
                        ColumnIds.q,
                        ColumnIds.D2,
                        ColumnIds.V1,
                        ColumnIds.t2
        );
        // The extra column is added only while the feature flag is on.
        if (FeatureFlags.isEnabled()) {
            config.add(ColumnIds.X1);
        }
        return config;
    }

    /**
     * Creates the preview row once and then reuses it; it is called from initialize and from every
     * onRecordChanged, so activate can run more than once on the same controller.
     */
    private void ensurePreviewController() {
        if (previewController == null) {
            // previewContainer and chartClickListener must already be set here, which is why
            // initialize assigns them first.
            previewController = new OrderExchangeRow(
                    activity,
                    previewContainer,
                    chartClickListener,
                    OrderTypes.isActive(getRecord().getOrderStatus()),
                    getRecord()
            );
        }
        if (hasActiveOrder()) {
            previewController.activate();
        }
    }

    /**
     * Order matters: the rows read their sides from strategyParent, so the subscription must be
     * fetched first, and loadParentOrder refreshes the rows, so it must run after they exist.
     */
    public void initialize(LorreVikActivity activity, View chartLayout, long orderId, String allocation) {
        var controller = this;
        this.activity = activity;
        this.orderId = orderId;
        this.allocation = allocation;

        strategyParent = activity.getSubscription();
        // A callback is installed only when the subscription has no chart data yet; otherwise the
        // existing one is reused.
        if (strategyParent.getChartData() == null) {
            RecordCallback callback = new RecordCallback(activity, createOrderConfig(), portfolioColumns) {
                @Override
                public void onRecordUpdate(Record r) {
                    // The base handling runs first, then the rules are reloaded, so the rules
                    // track each record update.
                    super.onRecordUpdate(r);
                    strategyParent.refreshRules();
                }
            };
            strategyParent.setChartData(callback);
        }

        profitRow = new PriceRow(chartLayout, true);
        lossRow = new PriceRow(chartLayout, false);
        // Called after both rows exist so the parent gets their initial state.
        strategyParent.pushExitOrders();

        previewContainer = chartLayout.findViewById(2131428367);
        chartClickListener = view -> controller.onEditClick(activity, view);
        ensurePreviewController();

        tooltipAnchor = chartLayout.findViewById(2131428822);
        tooltipAnchor.setOnClickListener(view -> controller.onHintClick(view));

        okButton = chartLayout.findViewById(2131427774);
        okButton.setOnClickListener(view -> controller.onOkClick(view));

        previewButton = chartLayout.findViewById(2131428628);
        previewButton.setOnClickListener(view -> controller.onPreviewButtonClick(view));

        loadParentOrder();
        // Posted so the preview update runs after the layout pass instead of during initialize.
        chartLayout.post(() -> controller.onParentUpdated());
    }

   /**
    * With an active order the parent restarts price updates; otherwise the configuration dialog
    * opens for the current record.
    */
   private void onEditClick(LorreVikActivity activity, View view) {
       if (hasActiveOrder()) {
           strategyParent.startPriceUpdates();
       } else {
           ConfigDialogFactory.show(activity, getRecord());
       }
   }

    private void onHintClick(View view) {
        BaseUIUtil.showTooltip(tooltipAnchor, ResourceStrings.getString(2132083524));
    }

   private void onOkClick(View view) {
       submitOrder();
   }

    private void onPreviewButtonClick(View view) {
        showPreviewDialog();
    }

    /**
     * Copies the parent's order record into the preview row.
     */
    private void onParentUpdated() {
        updatePreviewRecord(strategyParent.getOrderRecord());
    }

    /**
     * Does nothing until the chart holder exists; otherwise it copies the subscription's chart
     * mode into the view and then redraws both rows.
     */
    private void refreshChartLines() {
        ChooserHolder chart = getChartHolder();
        if (chart != null) {
            chart.getChartView().setMode(strategyParent.getSubscription().getChartState().getMode());
            profitRow.refreshRow();
            lossRow.refreshRow();
        }
    }

    private void updatePreviewRecord(Record r) {
        if (previewController != null) {
            previewController.update(r);
        }
    }

   /**
    * Returns RESULT_OK with the parent's intent when one is built and RESULT_CANCELED otherwise,
    * then closes through onBackPressed.
    */
   private void submitOrder() {
       Intent intent = strategyParent.buildResultIntent();
       if (intent != null) {
           activity.setResult(Activity.RESULT_OK, intent);
       } else {
           activity.setResult(Activity.RESULT_CANCELED);
       }
       activity.onBackPressed();
   }

   /**
    * Gets size and symbol from one of two sources. If the parent has an order, its active size and
    * currency are used; a null size keeps the previous activeSize. If there is no order and
    * orderId is 0, the record's allocation field is parsed and its absolute value used, so "-200"
    * gives 200. If neither applies, nothing changes.
    */
   public void loadParentOrder() {
       RootFragment order = strategyParent.getCurrentOrderValue();
       if (order != null) {
           Number size = order.getActiveSize();
           if (size != null) {
               activeSize = size.doubleValue();
           } else {
           Logger.warning("onParentOrderLoaded: null order ActiveSize");
       }
           symbol = order.getCurrency();
           profitRow.refreshRow();
           lossRow.refreshRow();
       } else if (orderId == 0L) {
        Record data = getRecord();
        String raw = ContractDetailsSectionHolder.resolveFieldValue(data, allocation);
        Double value = NumberUtils.parseDoubleOrNull(raw);
           if (value != null) {
               // The absolute value makes a short position give a positive size for the amount
               // text.
               activeSize = Math.abs(value.doubleValue());
               symbol = data.persistentEntries();
               profitRow.refreshRow();
               lossRow.refreshRow();
           } else {
               Logger.warning("no position in record/allocation");
           }
       }
   }

    /** The record of the contract the screen's intent names: the record the exit strategy is built for. */
    public Record getChartModel() {
        return ContractDetailsData.fromIntent(activity.getIntent()).getRecord();
    }

    /**
     * Posts the redraw to the UI thread so it can be called from any thread.
     */
    public void scheduleChartRefresh() {
        var controller = this;
        activity.runOnUiThread(() -> controller.refreshChartLines());
    }

    /**
     * Asks the parent for price probabilities; the rows call this after their price changes.
     */
    public void refresh() {
        strategyParent.requestProbabilityIfNeeded();
    }

    /**
     * Chart state is saved only once the holder exists; before that nothing is written to the
     * bundle.
     */
    public void saveState(Bundle outState) {
        if (getChartHolder() != null) {
            getChartHolder().saveStates(outState);
        }
    }

    public void restoreState(Bundle savedInstanceState) {
        if (getChartHolder() != null) {
            getChartHolder().restoreStates(savedInstanceState);
        }
    }

    /**
     * Takes focus off both price editors, then opens dialog 175 only once the parent reports both
     * rules loaded; otherwise the click only logs a warning.
     */
    private void showPreviewDialog() {
        profitRow.clearPriceFocus();
        lossRow.clearPriceFocus();
        if (strategyParent.hasBothRules()) {
            activity.showDialog(175);
        } else {
            Logger.warning("preview click ignored - OrderRulesLoaded not yet loaded");
        }
    }

    /**
     * True when the current record's order status counts as active.
     */
    private boolean hasActiveOrder() {
        return OrderTypes.isActive(getRecord().getOrderStatus());
    }

    /**
     * Decides whether the user can attach and submit. It starts false and stays false while the
     * parent has no order data. Otherwise it is true unless the order has a row id, is cancelled
     * and has a null or zero quantity, or neither side is enabled. Example: cancelled with
     * quantity 100 and one side on gives true; cancelled with quantity 0 gives false. The result
     * enables or disables both switches and both buttons.
     */
    public void updateButtons() {
        boolean hasParent = false;
        OrderParamAccessor orderParam = strategyParent.getOrderData();
        if (orderParam == null) {
            Logger.warning("updateButtons ignored: lorreVikParent not yet initialized");
        } else {
            RootFragment order = strategyParent.getCurrentOrderValue();
            hasParent = true;
            if (orderParam.getRowId() != null) {
                boolean isCanceled = StringUtils.areEqual(OrderStatus.CANCELLED.getId(), order.getOrderStatus());
                boolean hasActiveSize = order.getQuantity() != null && order.getQuantity().doubleValue() != 0.0;
                if (isCanceled && !hasActiveSize) {
                    hasParent = false;
                }
            }
            if (hasParent && !strategyParent.getProfitTakerSideValue().isEnabled()
                    && !strategyParent.getStopLossSideValue().isEnabled()) {
                hasParent = false;
            }
        }
        profitRow.setAttachEnabled(hasParent);
        lossRow.setAttachEnabled(hasParent);
        okButton.setEnabled(hasParent);
        previewButton.setEnabled(hasParent);
    }

    public void disposePreview() {
        if (previewController != null) {
            previewController.dispose();
        }
    }

    /**
     * Builds the holder with the subscription's current mode and record, and sends each touched
     * trader line to a row: a limit-type line goes to the profit row, any other type to the loss
     * row.
     */
    @Override
    public ChooserHolder createChartView(ViewGroup parent) {
        ChartCallbacks subscription = activity.getSubscription().getSubscription();
        var controller = this;
        ChartView.Mode mode = subscription.getChartState().getMode();
        return new ChooserHolder(activity, parent, true, subscription, mode, getRecord()) {

            @Override
            public void onTraderLineTouched(ChartTraderLine line, MotionEvent event) {
                PriceRow controls = line.getPriceType() == ChartTraderLinePriceType.limit
                        ? controller.profitRow
                        : controller.lossRow;
                controls.onChartLineMoved(line);
            }
        };
    }

    @Override
    public ChartCallbacks getChartActivity() {
        return strategyParent.getSubscription();
    }

    /**
     * Runs the base handling first, makes sure the preview exists, stops price updates once the
     * order is active (onEditClick starts them), then refreshes the preview from the parent's
     * order record.
     */
    @Override
    public void onRecordChanged(Record r) {
        super.onRecordChanged(r);
        ensurePreviewController();
        if (OrderTypes.isActive(r.getOrderStatus())) {
            strategyParent.stopPriceUpdates();
        }
        updatePreviewRecord(strategyParent.getOrderRecord());
    }

    /**
     * One editable price row for one attach side, taken from strategyParent.getSideFor; the profit
     * row and the loss row differ only in views, colors and labels.
     */
    public class PriceRow {
        private final View rowView;
        private final AttachOrderBuilder orderRow;
        private final SwitchCompat attachSwitch;
       private final TextView labelText;
       private final TextView priceText;
       private final TextView offsetText;
       private final View triangleView;
       private final TriangleDrawable triangleDrawable;
       private final View separator;
       private final LorreVikPriceEditor priceEditor;
       private final View increaseButton;
       private final View decreaseButton;
       private final View parabolaRow;
       private final TextView parabolaText;
        // Set while the editor value is changed from code, so the selection callback does not apply it back
        private boolean ignoreSelection;
        /**
         * Built lazily once the rules arrive and never rebuilt after that.
         */
        private PriceSpinnerAdapter priceAdapter;
        private final int textColor;

       /**
        * isProfit picks the row's views, color and texts. The layout refresh is posted so it runs
        * once the row is measured.
        */
       public PriceRow(View root, boolean isProfit) {
           var row = this;
           rowView = root.findViewById(isProfit ? 2131430882 : 2131431507);
           rowView.post(row::onLayoutReady);
           int colorAttr = isProfit ? 2130969997 : 2130969906;
           textColor = BaseUIUtil.getThemeColor(root, colorAttr);
           orderRow = strategyParent.getSideFor(isProfit);
           boolean initial = orderRow.isEnabled();
           attachSwitch = rowView.findViewById(2131427904);
           // The checked state is set before the listener is attached, so this first value does
           // not trigger onAttachChecked.
           attachSwitch.setChecked(initial);
           tintSwitch();
           attachSwitch.setOnCheckedChangeListener((button, value) -> row.onAttachChecked(button, value));
           TextView toggleText = rowView.findViewById(2131431580);
           int resId = isProfit ? 2132085475 : 2132085928;
           toggleText.setText(ResourceStrings.getString(resId));
           toggleText.setOnClickListener(view -> row.onToggleClick(view));
           labelText = rowView.findViewById(2131430875);
           resId = isProfit ? 2132085472 : 2132084835;
           labelText.setText(ResourceStrings.getString(resId));
           priceText = rowView.findViewById(2131430876);
           priceText.setTextColor(textColor);
           offsetText = rowView.findViewById(2131430845);
           offsetText.setTextColor(textColor);
           triangleView = rowView.findViewById(2131431846);
           triangleDrawable = new TriangleDrawable(textColor);
           triangleView.setBackground(triangleDrawable);
           separator = rowView.findViewById(2131430841);
           priceEditor = rowView.findViewById(2131430851);
           priceEditor.setEditable(true);
           priceEditor.setOnItemSelectedListener((spinner, position) -> row.onPriceItemSelected(spinner, position));
           priceEditor.setListener(value -> row.onPriceTextSelected(value));
           increaseButton = rowView.findViewById(2131430850);
           increaseButton.setOnTouchListener(new RepeatTouchListener(true));
           decreaseButton = rowView.findViewById(2131430837);
           decreaseButton.setOnTouchListener(new RepeatTouchListener(false));
           parabolaRow = rowView.findViewById(2131430871);
           parabolaText = rowView.findViewById(2131430872);
           refreshRow();
       }

        // Steps the price while the button is held; the repeat gets faster and the step larger over time
        private final class RepeatTouchListener implements View.OnTouchListener {
            private boolean increase;
            private Handler handler;
            private double repeatDelay;
            private double step;
            private Runnable repeatTask;
            private View pressedView;

            /**
             * The Handler is bound to the Looper of the thread that builds the row, so repeats run
             * on that thread.
             */
            public RepeatTouchListener(boolean increase) {
                this.handler = new Handler();
                this.repeatDelay = 400.0;
                this.step = 1.0;
                this.increase = increase;
                // Each repeat stops if the button was released or disabled. Otherwise it shrinks
                // the delay by 20% down to a 50 ms floor and posts itself again before applying
                // the step. The step then grows 7% and is cast to int, so delays go 320, 256, 204
                // ms and so on, and the step stays 1 tick until the 12th repeat, where 1.07^11 is
                // about 2.1.
                this.repeatTask = new Runnable() {
                    @Override
                    public void run() {
                        if (pressedView == null || !pressedView.isEnabled()) {
                            return;
                        }
                        repeatDelay = Math.max(repeatDelay * 0.8, 50.0);
                        handler.postDelayed(this, (long) repeatDelay);
                        addDeltaToPrice(RepeatTouchListener.this.increase, (int) RepeatTouchListener.this.step);
                        step *= 1.07;
                    }
                };
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                var listener = this;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        listener.step = 1.0;
                        listener.repeatDelay = 400.0;
                        listener.handler.removeCallbacks(listener.repeatTask);
                        listener.handler.postDelayed(listener.repeatTask, 400L);
                        listener.pressedView = view;
                        view.setPressed(true);
                        addDeltaToPrice(listener.increase, (int) listener.step);
                        return true;
                    }

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        listener.handler.removeCallbacks(listener.repeatTask);
                        if (listener.pressedView != null) {
                            listener.pressedView.setPressed(false);
                            listener.pressedView = null;
                        }
                        return true;
                    }

                    // Leaving the button's bounds stops the repeats and clears the pressed look
                    // but keeps pressedView, so the later release still resets it.
                    case MotionEvent.ACTION_MOVE: {
                        if (isTouchOutside(view, event)) {
                            listener.handler.removeCallbacks(listener.repeatTask);
                            if (listener.pressedView != null) {
                                listener.pressedView.setPressed(false);
                            }
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }
        }

        /**
         * Parses the side's current price and moves it by multiplier ticks, using the tick size at
         * that price. Nothing changes if the price does not parse or the rules are not loaded. The
         * result is then limited, formatted and stored as a modified price, checked against the
         * other side when there is no order, redrawn and pushed to the parent.
         */
        private void addDeltaToPrice(boolean increase, int multiplier) {
            PriceHelper helper = strategyParent.getSubscription().getChartState().getPriceHelper();
            String priceStr = orderRow.getOrderKey();
            Double price = helper.parse(priceStr);
            if (price == null) {
                Logger.error("addDeltaToPrice ignored: invalid attachOrderPriceStr=" + priceStr);
                return;
            }

            Double lastPrice = helper.parse(strategyParent.getOrderData().getCurrentText());
            double tick = helper.tickSize(price);

            double current;
            if (increase) {
                current = price + tick * multiplier;
            } else {
                current = price - tick * multiplier;
            }

            OrderRulesResponse rules = strategyParent.getRulesValue();
            if (rules == null) {
                Logger.warning("addDeltaToPrice ignored: order rules not yet loaded");
                return;
            }
            var rule = rules.getPriceRule();
            // Negative prices become 0 unless the rule is rounded; a 0 then becomes one tick
            // unless the rule is forced or rounded.
            if (current < 0.0 && !rule.getRounded()) {
                current = 0.0;
            }
            if (current == 0.0 && !rule.getForced() && !rule.getRounded()) {
                current = helper.tickSize(price);
            }

            // With an existing order and a known last price, a step may not bring the price closer
            // to the last price than half a step; it is held one tick away. Example: last 100,
            // tick 0.05, price 100.10, down by 2 gives 100.00, which is within 0.05, so it becomes
            // 100.05.
            if (orderId != 0L && lastPrice != null) {
                if (price > lastPrice) {
                    if (!increase && (current - lastPrice < (tick * multiplier) / 2.0)) {
                        current = lastPrice + helper.tickSize(price);
                    }
                } else if (increase && (lastPrice - current < (tick * multiplier) / 2.0)) {
                    current = lastPrice - helper.tickSize(price);
                }
            }

            String newText = helper.format(current);
            orderRow.setPriceText(newText);
            orderRow.setPriceModified(true);
            if (orderId == 0L) {
                adjustPriceToMarket();
            }
            refreshRow();
            strategyParent.pushExitOrders();
        }

        /**
         * Compares against the opposite side, only when that side is enabled and all three prices
         * parse. A profit sell or loss buy is kept at least one tick (at the other side's price)
         * above the other side, and any other case at least one tick below. Example: profit sell
         * at 99, loss at 100, tick 0.01 gives 100.01.
         */
        private void adjustPriceToMarket() {
            AttachOrderBuilder order;
            if (orderRow.isProfitTaker()) {
                order = strategyParent.getStopLossSideValue();
            } else {
                order = strategyParent.getProfitTakerSideValue();
            }

            if (order.isEnabled()) {
                PriceHelper helper = strategyParent.getSubscription().getChartState().getPriceHelper();
                Double attachPrice = helper.parse(orderRow.getOrderKey());
                Double sidePrice = helper.parse(order.getOrderKey());
                Double lastPrice = helper.parse(strategyParent.getOrderData().getCurrentText());
                if (attachPrice != null && sidePrice != null && lastPrice != null) {
                    double spread = helper.tickSize(sidePrice);
                    if ((orderRow.isProfitTaker() && OrderSide.fromCode(orderRow.getOrder().getRightChar()) == OrderSide.SELL)
                            || (!orderRow.isProfitTaker() && OrderSide.fromCode(orderRow.getOrder().getRightChar()) == OrderSide.BUY)) {

                        if (attachPrice < sidePrice + spread) {
                            double adjusted = sidePrice + spread;
                            orderRow.setPriceText(helper.format(adjusted));
                        }
                    } else if (attachPrice > sidePrice - spread) {
                        double adjusted = sidePrice - spread;
                        orderRow.setPriceText(helper.format(adjusted));
                    }
                }
            }
        }

        public void clearPriceFocus() {
            priceEditor.clearFocus();
        }

        /**
         * Needs the rules. The interval comes from the price rule at the side's parsed price, or
         * 0.01 if the side has no order.
         */
        private void updatePriceEditorAdapter() {
            if (priceAdapter == null) {
                OrderRulesResponse rules = strategyParent.getRulesValue();
                if (rules != null) {
                    PriceRule rule = rules.getPriceRule();
                    OrderInfo order = orderRow.getOrder();
                    double defaultInterval = 0.01;
                    if (order != null) {
                        defaultInterval = rule.forPrice(rules.parsePrice(order.getClientTag())).getIncrement();
                    }
                    priceAdapter = new PriceSpinnerAdapter(activity, rule, defaultInterval);
                    priceEditor.setAdapter(priceAdapter);
                }
            }
        }

        /**
         * Axes 0 and 1 are X and Y relative to the view, so any point outside 0..width or
         * 0..height counts as outside.
         */
        private boolean isTouchOutside(View view, MotionEvent event) {
            int height = view.getMeasuredHeight();
            int width = view.getMeasuredWidth();
            float x = event.getAxisValue(0);
            float y = event.getAxisValue(1);
            return x < 0.0F || x > (float) width || y < 0.0F || y > (float) height;
        }

       private void onLayoutReady() {
           refreshRow();
       }

       /**
        * Turns the side on or off, checks it against the other side for a new order, recomputes
        * the button state, pushes the orders and redraws.
        */
       private void onAttachChecked(CompoundButton button, boolean value) {
           orderRow.setEnabled(value);
           if (orderId == 0L) {
               adjustPriceToMarket();
           }
           updateButtons();
           strategyParent.pushExitOrders();
           refreshRow();
       }

       private void onToggleClick(View view) {
           attachSwitch.toggle();
       }

       /**
        * Applies the chosen price, closes the drop-down and editor focus, then asks the controller
        * for fresh probabilities.
        */
       private void onPriceItemSelected(TwsSpinnerEditor spinner, int position) {
           Logger.log("onItemSelected: " + spinner.getSelection(), true);
           applySelectedPrice();
           priceEditor.dismissDropDown();
           priceEditor.clearFocus();
           refresh();
       }

       /**
        * Closes the editor and redraws the row; this does not write the typed text into the side's
        * price itself.
        */
       private void onPriceTextSelected(CharSequence text) {
           Logger.log("onNonAdapterValueSelected: " + text, true);
           priceEditor.dismissDropDown();
           priceEditor.clearFocus();
           refreshRow();
       }

       /**
        * Copies the dragged line's price into the side with the chart's PriceHelper, then redraws
        * and requests probabilities.
        */
       public void onChartLineMoved(ChartTraderLine line) {
           PriceHelper helper = strategyParent.getSubscription().getChartState().getPriceHelper();
           orderRow.updateFromLine(line, helper);
           refreshRow();
           refresh();
        }

        /**
         * Skipped while setEditorValue is running and when there is no selection. The price is
         * formatted with the chart's helper before it is stored.
         */
        private void applySelectedPrice() {
            if (ignoreSelection) {
                return;
            }
            Double price = priceEditor.getSelection();
            if (price == null) {
                return;
            }
            PriceHelper helper = strategyParent.getSubscription().getChartState().getPriceHelper();
            String priceStr = helper.format(price);
            orderRow.setPriceText(priceStr);
            orderRow.setPriceModified(true);
            if (orderId == 0L) {
                adjustPriceToMarket();
            }
            refreshRow();
            strategyParent.pushExitOrders();
        }

        public void setAttachEnabled(boolean enabled) {
            attachSwitch.setEnabled(enabled);
        }

        /**
         * The flag only covers callbacks that arrive during setSelection; it is cleared straight
         * after.
         */
        private void setEditorValue(String value) {
            ignoreSelection = true;
            priceEditor.setSelection(value);
            ignoreSelection = false;
        }

        /**
         * The state order matters: unchecked comes first, then checked. The checked thumb uses the
         * row color and the checked track blends that color halfway with the unchecked track
         * color.
         */
        private void tintSwitch() {
            int[][] states = new int[][] {
                    new int[] {-android.R.attr.state_checked},
                    new int[] {android.R.attr.state_checked}
            };

            int[] thumbColors = new int[] {
                    -0x777778,
                    textColor
            };
            int[] trackColors = new int[] {
                    -0x333334,
                    ColorUtils.blendARGB(textColor, -0x333334, 0.5f)
            };

            Drawable thumb = DrawableCompat.wrap(attachSwitch.getThumbDrawable());
            DrawableCompat.setTintList(thumb, new ColorStateList(states, thumbColors));

            Drawable track = DrawableCompat.wrap(attachSwitch.getTrackDrawable());
            DrawableCompat.setTintList(track, new ColorStateList(states, trackColors));
        }

        /**
         * Does nothing if the side has no order. The row is shown only when the side has a price
         * text and is enabled.
         */
        private void refreshRow() {
            OrderInfo order = orderRow.getOrder();
            if (order == null) {
                return;
            }

            updatePriceEditorAdapter();
            String priceStr = order.getClientTag();
            ChartState chart = strategyParent.getSubscription().getChartState();
            boolean visible = StringUtils.isNotEmpty(priceStr) && orderRow.isEnabled();
            PriceProbability parab = null;
            // The probability line is left out in the no-parabola chart mode. When the row is
            // shown without a probability it is kept INVISIBLE so it holds its space; a hidden row
            // makes it GONE.
            if (chart.getMode() != ChartView.Mode.lorreVikNoParabola) {
                parab = orderRow.getProbability();
            }

            if (visible && parab != null) {
                parabolaText.setText(parab.getLabel());
                parabolaRow.setVisibility(View.VISIBLE);
            } else if (visible) {
                parabolaRow.setVisibility(View.INVISIBLE);
            } else {
                parabolaRow.setVisibility(View.GONE);
            }

            BaseUIUtil.setVisible(triangleView, visible);
            BaseUIUtil.setVisible(priceText, visible);
            BaseUIUtil.setVisible(offsetText, visible);
            BaseUIUtil.setVisible(priceEditor, visible);
            BaseUIUtil.setVisible(increaseButton, visible);
            BaseUIUtil.setVisible(decreaseButton, visible);
            increaseButton.setEnabled(true);
            decreaseButton.setEnabled(true);
            BaseUIUtil.setVisible(labelText, visible);
            BaseUIUtil.setVisible(separator, visible);

            OrderParamAccessor strategyOrder = strategyParent.getOrderData();
            // Sets the editor through the guard, then derives the offset from the parent's current
            // price. For a buy, a price above the parent counts as profit; for a sell, a price
            // below counts as profit, because of the XOR with isSell. Example: buy at 100, attach
            // 105, size 200 gives a profit label, an upward triangle, offset 5 and amount 1000.
            if (strategyOrder != null && visible) {
                setEditorValue(priceStr);

                PriceHelper helper = chart.getPriceHelper();
                Double basePrice = helper.parse(strategyOrder.getCurrentText());
                Double attachPrice = helper.parse(priceStr);
                if (basePrice != null && attachPrice != null) {
                    double diff = attachPrice - basePrice;
                    boolean profit = OrderSide.fromCode(strategyOrder.getShortcut()).isSell();
                    profit ^= diff >= 0.0;

                    TriangleDrawable.Direction direction = diff >= 0.0
                            ? TriangleDrawable.Direction.NORTH
                            : TriangleDrawable.Direction.SOUTH;
                    triangleDrawable.setDirection(direction);
                    triangleView.invalidate();
                    int resId = profit ? 2132085472 : 2132084835;
                    labelText.setText(ResourceStrings.getString(resId));

                    double magnitude = Math.abs(diff);
                    String offsetStr = helper.format(magnitude);
                    offsetText.setText(offsetStr);

                    double calculated = activeSize * magnitude;
                    String priceDisplay = priceFormat.format(calculated);
                    // The strip only matches when the locale uses "." as its decimal separator.
                    if (priceDisplay.endsWith(".00")) {
                        priceDisplay = priceDisplay.substring(0, priceDisplay.length() - 3);
                    }

                    String text;
                    // For right-to-left layouts the symbol is put before the amount instead of
                    // after it.
                    if (BaseUIUtil.isRtl()) {
                        text = symbol + " " + priceDisplay;
                    } else {
                        text = priceDisplay + " " + symbol;
                    }

                    priceText.setText(text);
                    orderRow.setOverride(profit, text);
                    // Attaching stays enabled only when the order's clearing intent equals the
                    // limit type key.
                    orderRow.setAttachEnabled(StringUtils.areEqual(order.getClearingIntent(), OrderTypeToken.LIMIT.getKey()));
                }
            }

            // Visibility changes above need a new layout pass.
            rowView.requestLayout();
        }
    }
}
