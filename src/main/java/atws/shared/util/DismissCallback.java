package atws.shared.util;

/**
 * Told when the dialog or popup it belongs to goes away.
 */
public interface DismissCallback {
    void onDismissed();
}
