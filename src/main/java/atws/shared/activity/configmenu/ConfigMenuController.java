package atws.shared.activity.configmenu;

import android.util.Pair;

import java.util.List;

/**
 * The page menu while it shows (a dialog or sheet of PageConfigContext rows).
 */
public interface ConfigMenuController {

    /**
     * Rebuilds the rows from the screen's items.
     */
    void reload();

    /**
     * Shows or hides rows by title: pairs of (String title, Boolean visible).
     */
    void updateProperties(List<Pair<?, ?>> properties);

    default void refresh() {
        reload();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    default void setItemStates(List states) {
        updateProperties(states);
    }
}
