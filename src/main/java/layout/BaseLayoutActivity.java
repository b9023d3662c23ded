package layout;

import android.widget.ListView;

import atws.activity.base.FragmentHostActivity;
import atws.shared.ui.table.FixedTableModelView;

/**
 * A screen that hosts its main fragment and whose layout holds a list of rows (its table, in the list view android.R.id.list):
 * a data refresh refreshes the table, and the screens it opens start through its read-write
 * switch.
 */
public abstract class BaseLayoutActivity extends FragmentHostActivity {

    private ListView m_listView;

    /** The list of the screen's layout, or null while the layout has none. */
    public ListView getListView() {
        if (m_listView == null) {
            m_listView = findViewById(android.R.id.list);
        }
        return m_listView;
    }

    /** Another list becomes the screen's table list (a section's list inside the screen). */
    public void setListView(ListView listView) {
        m_listView = listView;
    }

    /** The table that the list shows. */
    public abstract FixedTableModelView getTable();

    /** Refreshes the table of the screen. */
    public void onRefresh2() {
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        onRefresh2();
    }
}
