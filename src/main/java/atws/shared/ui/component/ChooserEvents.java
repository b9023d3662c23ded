package atws.shared.ui.component;

/** What a chooser tells the screen that hosts it. */
public final class ChooserEvents {
    private ChooserEvents() {
    }

    /** The user picked an entry of an account screen's page chooser, by its name. */
    public interface AccountChangeListener {
        void onAccountChanged(String key);
    }
}
