package atws.shared.util;

/**
 * Told when the dialog or popup it belongs to goes away (onDismissed, also called onDismiss), or
 * when its owner goes away for good (destroy: what it holds is released).
 */
public interface DismissCallback {
    default void onDismissed() {
    }

    default void onDismiss() {
        onDismissed();
    }

    default void destroy() {
    }
}
