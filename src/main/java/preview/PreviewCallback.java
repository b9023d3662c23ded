package preview;

import orders.OrderSubmitError;

/**
 * Receives the impact a what-if request (OrderPreviewResult) got, or why there is none: an error
 * with what explains it, a failure (no answer, timeout), or previews being disabled.
 */
public interface PreviewCallback {
    void onResult(OrderPreviewResult.ImpactResponse response);

    void onError(String message, OrderSubmitError payload);

    default void onFailure(String message) {
        onError(message, null);
    }

    default void disabled(String errorId) {
        onError(errorId, null);
    }
}
