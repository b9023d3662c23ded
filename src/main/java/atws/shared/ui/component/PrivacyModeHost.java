package atws.shared.ui.component;

/**
 * A screen that can hide amounts (privacy mode), each instance with its own switch.
 */
public interface PrivacyModeHost {
    boolean isPrivacyModeOn();

    void setPrivacyMode(boolean isPrivacyModeOn);
}
