package atws.shared.orders;

import app.ids.DrawableIds;

import java.util.Locale;

/**
 * The states an order goes through, by the id the server sends in ORDER_STATUS: waiting to be
 * sent on (PendingSubmit), accepted but not working yet (PreSubmitted), working (Submitted), a
 * cancel asked for (PendingCancel), and the done states Filled, Cancelled and Inactive (refused or
 * expired).
 */
public enum OrderStatus {
    PENDING_SUBMIT("PendingSubmit", "Pending Submit"),
    PRE_SUBMITTED("PreSubmitted", "Pre-Submitted"),
    SUBMITTED("Submitted", "Submitted"),
    PENDING_CANCEL("PendingCancel", "Pending Cancel"),
    CANCELLED("Cancelled", "Cancelled"),
    FILLED("Filled", "Filled"),
    INACTIVE("Inactive", "Inactive"),
    UNKNOWN("", "");

    public final String id;
    public final String displayName;

    OrderStatus(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getHsbcIconResId() {
        switch (this) {
            case FILLED:
                return DrawableIds.status_bg_filled;
            case CANCELLED:
            case INACTIVE:
                return DrawableIds.status_bg_cancelled;
            default:
                return DrawableIds.status_bg_active;
        }
    }

    /** The state with this id (case and spaces ignored); UNKNOWN for another one. */
    public static OrderStatus getById(String id) {
        String key = id != null ? id.replace(" ", "").replace("_", "").toLowerCase(Locale.US) : "";
        for (OrderStatus s : values()) {
            if (s != UNKNOWN && s.id.toLowerCase(Locale.US).equals(key)) {
                return s;
            }
        }
        return UNKNOWN;
    }

    /** Filled, cancelled or inactive: nothing more happens to the order. */
    public static boolean orderDone(String status) {
        OrderStatus s = getById(status);
        return s == FILLED || s == CANCELLED || s == INACTIVE;
    }

    public static boolean doneOrCancelled(String status) {
        return orderDone(status) || getById(status) == PENDING_CANCEL;
    }

    public static boolean orderFilled(String status) {
        return getById(status) == FILLED;
    }

    /** A working order, or one not working yet, may be cancelled. */
    public static boolean cancellationAllowed(String status) {
        OrderStatus s = getById(status);
        return s == PENDING_SUBMIT || s == PRE_SUBMITTED || s == SUBMITTED;
    }

    public static boolean isCancellable(String status) {
        return cancellationAllowed(status);
    }

    public static boolean isPreSubmitted(String status) {
        return getById(status) == PRE_SUBMITTED;
    }

    /** An order answer with an error text failed. */
    public static boolean isFailed(String errorMessage) {
        return errorMessage != null && !errorMessage.trim().isEmpty();
    }
}
