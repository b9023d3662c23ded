package atws.shared.activity.orders;

/**
 * Single hook that implementations use to react when an order changes, with what the order views
 * may do there: select orders, edit them, and leave an edit.
 */
public interface OrderViewCallback {
    void onOrderChanged();

    default boolean isSelectionEnabled() {
        return true;
    }

    default boolean isEditEnabled() {
        return false;
    }

    /** Leaves the edit under way (the editing screen drops its message). */
    default void cancelEdit() {
    }
}
