package atws.activity.contractdetails;

import android.view.View;

/**
 * The trade panel at the bottom of the legacy contract details screen, as the screen uses it: its
 * view (the floating button keeps clear of it), whether it shows, and a refresh after the record
 * changed.
 */
public interface ButtonsPanel {
    View getView();

    boolean isVisible();

    void update();
}
