package atws.shared.util;

/**
 * Told when a data model changed; events says what changed (the model's own type).
 */
public interface UpdateListener {
    void onUpdate(Object events);
}
