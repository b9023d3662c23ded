package atws.shared.activity.orders;

import android.app.Activity;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import control.Record;

import contractdetails.ContractDetailsData;

import orders.OrderRequest;
import orders.OrderRulesResponse;

import preview.OrderPreviewResult;

/**
 * Callbacks for an order screen. Every method here has a no-op, null, false or empty default
 * except applyOrderChange, createOrderRequest, openEditor and onOrderRules, so an implementer overrides
 * only what it uses.
 */
public interface OrderActivityCallbacks extends OrderEntryCallbacks {
    void applyOrderChange(OrderPreviewResult.ImpactResponse impactResponse);

    default Record getRecord() {
        return null;
    }

    default ActivityResultLauncher registerLauncher(ActivityResultCallback callback) {
        return null;
    }

    default void showMessage(String message) {
    }

    default ContractDetailsData getPreset() {
        return null;
    }

    OrderRequest createOrderRequest(OrderDataProvider provider);

    default void onShow() {
    }

    default void onHide() {
    }

    default void onRefresh() {
    }

    default void onClear() {
    }

    /**
     * Defaults to false, so no request counts as pending unless an implementer tracks one.
     */
    default boolean isRequestPending() {
        return false;
    }

    void openEditor(Activity root, Long specialType, String editorName);

    default void onResume() {
    }

    void onOrderRules(OrderRulesResponse rules, char selectedSide);

    default void onPreviewClosed() {
    }

    /** The order the screen follows changed (it arrived, or the server sent a new state of it). */
    default void onOrderChanged() {
    }

    /** The order the screen asked for could not be had. */
    default void orderRequestFailed(String reason) {
    }

    /**
     * The default only logs a warning and shows nothing. Screens that offer the schedule have to
     * override it.
     */
    default void showOvernightTradingSchedule() {
        utils.Logger.warn("onOvernightTradingSchedule implementation is missing");
    }

    default boolean canPreview() {
        return false;
    }

    default String getHint() {
        return "";
    }
}
