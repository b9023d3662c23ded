package atws.ui.table;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.ActivityMask;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * A page that shows a table (a list or a recycler view) of its subscription's model. The page's
 * content view is made once (createContentView) and kept while the fragment lives, so a page that
 * comes back to the screen shows the same view; onContentViewCreated runs each time it is shown.
 * The lifecycle reaches the page through onInitialize (created, with its arguments), onResume2 and
 * onPause2 (shown and hidden) and onDestroyGuarded (before its subscription is released).
 */
public abstract class TableListFragment<T extends BaseSubscription> extends BaseFragment<T> {
    private View m_contentView;

    // ---- creation

    /** The page is created, with its arguments. */
    public void onInitialize(Bundle args) {
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        try {
            super.onCreateGuarded(savedInstanceState);
        } catch (JSONException e) {
            getLogger().err(".onCreateGuarded " + e, e);
        }
        onInitialize(getArguments());
    }

    /** The page's view (onCreateViewGuarded asks for it): its content view, unless the page builds it otherwise. */
    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_contentView = createContentView(inflater, container, savedInstanceState);
        return m_contentView;
    }

    /** Inflates the page's layout (getLayoutId). */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /** The view made for the page; null before its first creation. */
    public View getContentView() {
        return m_contentView;
    }

    /** The view kept from the page's earlier creation, which a page shows again instead of inflating a new one. */
    public View getRetainedView() {
        return m_contentView;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        onContentViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            onRestoreState(savedInstanceState);
        }
    }

    /** The page's view was made again after the page was recreated: the state it saved comes back. */
    public void onRestoreState(Bundle savedInstanceState) {
    }

    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    // ---- the subscription

    /** The subscription the page has or finds under its key; null when there is none yet. */
    public BaseSubscription getActiveSubscription() {
        BaseSubscription subscription = getSubscription();
        return subscription != null ? subscription : findSubscription();
    }

    /** The page's subscription, created when there is none yet. */
    public BaseSubscription currentSubscription() {
        return getOrCreateSubscription();
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey2(String className, BaseSubscription.SubscriptionKey parentKey, int position) {
        return createSubscriptionKey(className, parentKey, position);
    }

    /** The key of the page's subscription (a page may share another page's). */
    public BaseSubscription.SubscriptionKey createSubscriptionKey(String className, BaseSubscription.SubscriptionKey parentKey, int position) {
        return super.createSubscriptionKey2(className, parentKey, position);
    }

    /** The subscription made the page: the page's model loads its data. */
    public void initFromSubscription() {
        TableModel model = getTableModel();
        if (model != null) {
            model.prepare();
        }
    }

    // ---- the table

    /** The id of the page's list; the page's first list when the layout has none of it. */
    public int getListViewId() {
        return android.R.id.list;
    }

    public ListView getListView() {
        View list = findViewById(getListViewId());
        return list instanceof ListView ? (ListView) list : null;
    }

    /** The page's recycler view: the view of getListViewId, else the first one in the content view. */
    public RecyclerView getRecyclerView() {
        View list = findViewById(getListViewId());
        return list instanceof RecyclerView ? (RecyclerView) list : BaseUIUtil.findFirstView(m_contentView, RecyclerView.class);
    }


    /** The adapter of the page's table (a list's or a recycler view's); none unless the page shows one. */
    public Object getTableAdapter() {
        return null;
    }

    /** The page's data is loaded again into its table (when the page is shown again). */
    public void onRefreshData() {
        Object adapter = getTableAdapter();
        if (adapter instanceof atws.shared.ui.table.BaseTableAdapter) {
            ((atws.shared.ui.table.BaseTableAdapter) adapter).refreshTable();
        }
    }

    /** The model the page's table shows; none by default. */
    public TableModel getTableModel() {
        return null;
    }

    /** The table that shows the model: the recycler view's adapter, else the model's own view. */
    public FixedTableModelView getTableModelView() {
        RecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null && recyclerView.getAdapter() instanceof FixedTableModelView) {
            return (FixedTableModelView) recyclerView.getAdapter();
        }
        TableModel model = getTableModel();
        return model != null ? model.getTableView() : null;
    }

    /** Binds the page's model to its table (when the subscription binds the page); its rows are then ready. */
    public void setupTable() {
        configureTable(getListView(), getTableModelView());
        onTableReady();
    }

    /** The table has its rows (its model is bound): a page acts on them now (scrolls to one, ...). */
    public void onTableReady() {
    }

    /** Lets go of the table of an earlier view (the view is made again): its model no longer feeds it. */
    public void releaseTable() {
        FixedTableModelView tableView = getTableModelView();
        if (tableView != null) {
            tableView.onUnbind();
        }
    }

    public void configureTable(ListView listView, FixedTableModelView tableView) {
        if (tableView != null) {
            tableView.bindModel();
        }
    }

    public Context getContextCompat() {
        return getContext();
    }

    // ---- the page's menu and title

    /** The entries of the page's configuration menu; none by default. */
    public List getConfigItems() {
        return new ArrayList();
    }

    public String getTitle() {
        return null;
    }

    public boolean hasToolbarMenu() {
        return false;
    }

    // ---- shown, hidden, destroyed

    /** The page's state (created, shown, destroyed ...). */
    public ActivityMask getFragmentState() {
        return interactionState;
    }

    /** The page leaves the screen. */
    public void onPauseGuarded() {
        onPause2();
    }

    public void onPause2() {
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        onResume2();
        onRefreshData();
    }

    /** The page is on the screen again. */
    public void onResume2() {
    }
}
