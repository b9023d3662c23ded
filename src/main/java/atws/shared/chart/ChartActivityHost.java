package atws.shared.chart;

import android.app.Activity;

import atws.shared.activity.base.ChartScreenLogic;

import control.OrderSide;

import orders.OrderInfo;

import control.RecordListener;

/**
 * The activity side of the full-screen chart. It also acts as the OCA view.
 */
public interface ChartActivityHost extends ChartScreenLogic.Callback, RecordListener {
    void openOrderEditor(Double trailAmt, OrderInfo orderRecord, OrderSide newOrderSide);

    Activity getActivity();

    void refreshOrders();

    boolean isChartActive();

    ChartController getChartController();

    /** Whether the chart fills the screen (the full-screen chart) or is part of a page. */
    boolean isChartFullScreen();

    /** Runs before the screen goes, while its chart and subscription are still there. */
    void onBeforeDestroy();
}
