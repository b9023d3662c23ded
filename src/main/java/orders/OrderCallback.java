/*
 * Receives view messages, data with order and message ids plus status or error text, status
 * changes, and completion. getId identifies the callback.
 */
package orders;

import atws.shared.ui.RequestStateViewHolder;

import java.util.Map;

public interface OrderCallback {
    void onMessage(RequestStateViewHolder holder);

    void onData(Map data, Long orderId, Long messId, String statusMsg, String errorMsg);

    void onComplete();

    void onStatus(String status);

    Long getId();
}
