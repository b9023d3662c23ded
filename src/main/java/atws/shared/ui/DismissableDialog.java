package atws.shared.ui;

/**
 * A dialog that the content it shows can close.
 */
public interface DismissableDialog {
    void dismiss();
}
