/*
 * Maps touch sources onto a single onTouched telemetry callback. Spinner touches and spinner
 * selections both report Spinner, so an implementation cannot tell them apart.
 */
package atws.shared.activity.orders;

import control.OrderEntryTelemetryManager;

public interface TouchCallback {

    default void onKeyboardTouched() { onTouched( OrderEntryTelemetryManager.TouchedBy.Keyboard ); }

    default void onSpinnerTouched() { onTouched( OrderEntryTelemetryManager.TouchedBy.Spinner ); }

    default void onSpinnerSelected() { onTouched( OrderEntryTelemetryManager.TouchedBy.Spinner ); }


    void onTouched( OrderEntryTelemetryManager.TouchedBy touchedBy );
}
