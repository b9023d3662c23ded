package atws.activity.contractdetails;

import android.view.View;
import android.widget.ListView;

import atws.activity.base.ActivityExtension;
import atws.shared.ui.table.TableAdapter;

/**
 * What the legacy contract details screen tells of itself to its page parts: its toolbar and
 * title, its contract's title and where it was opened from, its sections and its tables.
 */
public interface ContractDetailsCallbacks {
    /** The screen refreshes its data itself (no pull to refresh). */
    boolean allowsRefresh();

    ActivityExtension pageExtension();

    /** The sections' toggle (a web section's switch) changed. */
    void onToggleChanged(boolean checked);

    /** The screen shows the default contract details (not a redirected page). */
    boolean isDefaultContractDetails();

    boolean usesCollapsingToolbar();

    int getToolbarLayoutId();

    View.OnClickListener getTitleClickListener();

    /** The contract's title as the toolbar shows it. */
    CharSequence contractTitle();

    /** Where the screen was opened from (the intent's source). */
    String getSource();

    void onContractChanged();

    void onSectionsChanged();

    /** The view id of the screen's orders table. */
    int getTableViewId();

    void attachAdapter(ListView list, TableAdapter adapter);

    void detachAdapter(TableAdapter tableAdapter);
}
