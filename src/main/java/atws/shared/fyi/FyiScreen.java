package atws.shared.fyi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import atws.shared.ui.table.ScrollControlListView;
import atws.shared.util.ColumnSpec;

/**
 * Interface defining the contract for FYI screen fragments.
 */
public interface FyiScreen {

    /**
     * Passes the given column spec to the FYI screen.
     * @param columnSpec the column spec
     */
    public void setCallback(ColumnSpec columnSpec);

    /**
     * Returns the associated activity.
     * @return the activity instance
     */
    Activity getScreenActivity();

    /**
     * Gets the title of the FYI section.
     * @return the section title
     */
    public String getSectionTitle();

    /**
     * Gets the root view of the FYI screen.
     * @return the root view
     */
    public View getView();

    /**
     * Gets the scrollable list view for FYI items.
     * @return the scroll control list view
     */
    public ScrollControlListView getListView();

    /**
     * Restores the saved state of the FYI screen.
     * @param savedInstanceState the bundle containing saved state
     */
    void restoreState(Bundle savedInstanceState);

    /**
     * Gets the model containing FYI data.
     * @return the FYI model
     */
    FyiModel getFyiModel();
}
