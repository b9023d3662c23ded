/*
 * Declares the callbacks through which order-entry events are reported: record selection, loading
 * and changes, order sending, price changes with their input source, focus and touch changes,
 * messages and dismissal.
 */
package atws.shared.activity.orders;

import app.contract.SecurityType;

import control.OrderEntryTelemetryManager;
import control.Record;

import orders.OrderRequest;

public interface OrderEntryTelemetryListener {
    void onDismissed();

    void onRecordSelected(Record record);

    void onOrderSent(OrderRequest order, Record record, String page);

    void onUserTouched(OrderEntryTelemetryManager.TouchedBy touchedBy);

    void onPriceChanged(SecurityType securityType, boolean accept_bid_ask_price_alert, boolean viaKeyboard);

    void onMessage(String message);

    void onRecordChanged(Record record);

    void onFocusChanged(boolean focused);

    void onRecordLoaded(Record record);

    void onTouchedByChanged(OrderEntryTelemetryManager.TouchedBy touchedBy);
}
