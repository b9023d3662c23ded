package app.layout;

import android.content.Intent;
import android.widget.ListView;

import atws.activity.base.ActivityCallbacks;
import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.BaseTableAdapter;
import atws.util.ActivityLogger;

import resources.ResourceStrings;

/**
 * A screen that shows a table in a list view of its content (the view getLayoutViewId names),
 * filled by its table's controller (getTableController) from the screen's subscription. The
 * subscription calls its hooks: before it binds the screen (onBeforeAttach, onBeforeReattach),
 * when the table's state changed (updateState) and when the quotes of rows failed (showQuotesError).
 */
public abstract class TableListActivity extends BaseActivity {
    private ActivityLogger m_logger;

    /** The id of the list view that shows the table. */
    public abstract int getLayoutViewId();

    /** The screen's model: its subscription in the role its table knows it by. */
    public abstract Object getModel();

    public abstract BaseTableAdapter getTableController();

    public abstract ActivityLogger createLogger();

    /** The screen's header, shown above the table; null when it has none. */
    public abstract ActivityCallbacks createHeader();

    public boolean isToolbarVisible() {
        return true;
    }

    public boolean isSearchVisible() {
        return false;
    }

    public ListView findListView() {
        return (ListView) findViewById(getLayoutViewId());
    }

    public BaseSubscription getCurrentSubscription() {
        return getSubscription();
    }

    public ActivityLogger getLogger2() {
        if (m_logger == null) {
            m_logger = createLogger();
        }
        return m_logger;
    }

    /** The subscription is about to bind this screen. */
    public void onBeforeAttach() {
    }

    /** The subscription is about to bind this screen again (it came back). */
    public void onBeforeReattach() {
    }

    /** The table's state changed: its rows are drawn again. */
    public void updateState() {
        runOnUiThread(() -> {
            BaseTableAdapter controller = getTableController();
            if (controller != null) {
                controller.notifyDataSetChanged();
            }
        });
    }

    /** The quotes of some rows failed to come. */
    public void showQuotesError(String[] requestIds) {
        runOnUiThread(() -> showToast(ResourceStrings.getString(R.string.FAILED_TO_LOAD_DATA)));
    }

    @Override
    public void onActivityResultHook(int requestCode, int resultCode, Intent data) {
        onActivityResultLogic(requestCode, resultCode, data);
    }

    public void onActivityResultLogic(int requestCode, int resultCode, Intent data) {
    }
}
