package atws.shared.activity.orders;

import java.util.Map;

/**
 * A screen or subscription that takes part in entering an order (it builds the ticket's
 * OrderEntryBuilder). The order screens' subscriptions answer these; the others ignore them.
 */
public interface OrderInteractionListener {

    /** The order's cancel was refused: its message shows. */
    default void showCancelError(String message) {
    }

    /** The screen shows that it waits for the order. */
    default void showLoading() {
    }

    /** The order came back with warnings (by key) to confirm before it counts as placed. */
    default void onOrderWarnings(Map warnings, Long id, Long serverId, String status, String errorMessage) {
    }
}
