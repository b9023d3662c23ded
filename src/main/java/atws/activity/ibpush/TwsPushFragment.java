/*
 * Shows push rows in a table list backed by a PushAdapter, which is built over the PushSource of
 * this fragment's PushSubscription; tapping an ordinary row toggles its expansion. The id of an
 * expanded row is saved in the state bundle. On recreation that id becomes a pending runnable that
 * finds the row, expands it and scrolls to it, and onTableReady posts it to the list view. With no
 * saved row, an "expand latest unread" argument read in createViewGuarded is handed to the push
 * source instead.
 */
package atws.activity.ibpush;

import atws.app.R;
import push.PushAdapter;
import push.PushRow;
import push.PushSource;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.table.RowFilter;
import atws.shared.ui.table.ScrollControlListView;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ViewPortRestoreLogic;
import atws.ui.table.TableListFragment;

import java.io.Serializable;

import subscriptions.PushSubscription;

import rows.TableRow;

import org.json.JSONException;

import utils.Logger;

public class TwsPushFragment extends TableListFragment<PushSubscription> implements ActivityCallbacks {

    public PushAdapter adapter;
    public ScrollControlListView listView;
    public View rootView;
    public ViewPortRestoreLogic listStateHelper;
    public boolean expandLatestUnread;
    public Runnable pendingScrollAction;
    /**
     * The position indexes adapter.getRows() directly. Null or special rows are only logged, and
     * any other row is expanded or collapsed by the adapter.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PushRow item = (PushRow) adapter.getRows().get(position);
            if (item == null || item.isSpecialRow()) {
                Logger.err("TwsPushFragment: unknown row type" + item);
            } else {
                adapter.toggleRow(position);
            }
        }
    };

    @Override
    public void onCreateGuarded2(Bundle bundle) {
        Logger.log("TwsPushFragment:onCreateGuarded");
    }

    public int getRootViewId() {
        return R.id.tws_push_root_view;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view rebuilt while an earlier list still exists first releases the old table, then
        // inflates a new root.
        if (listView != null) {
            releaseTable();
        }
        rootView = inflater.inflate(R.layout.tws_push_fragment, container, false);
        Bundle arguments = getArguments();
        // Without arguments, or without the key, the flag is false.
        expandLatestUnread = arguments != null && arguments.getBoolean("atws.ib_push.expand_latest_unread", false);
        return rootView;
    }

    @Override
    public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        if (listStateHelper != null) {
            listStateHelper.saveState(outState);
            // The viewport state is written to the hosting activity's intent as well as to the
            // bundle.
            listStateHelper.saveToIntent(getActivity().getIntent());
        }
        TableRow expanedRow = adapter != null ? (TableRow) adapter.getExpandedRow() : null;
        // Only a row that is still expanded is recorded, under the key that onViewCreatedGuarded
        // reads back.
        if (expanedRow != null && expanedRow.isExpanded()) {
            final String lastExpanded = ((PushRow) expanedRow).getId();
            outState.putSerializable("tws.push.fragment.last_expanded", lastExpanded);
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        listView = (ScrollControlListView) getListView();
        listStateHelper = new ViewPortRestoreLogic(listView);
        // The saved state is null on first creation and is passed to restoreState as it is.
        listStateHelper.restoreState(savedInstanceState);
        PushSource pushSource = ((PushSubscription) getSubscription()).getPushSource();
        adapter = new PushAdapter(getActivity(), pushSource);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        BaseUIUtil.bindEmptyViewToTableView(rootView, listView, adapter);
        final Serializable lastExpanded = savedInstanceState != null ? savedInstanceState.getSerializable("tws.push.fragment.last_expanded") : null;
        if (lastExpanded != null) {

            // The search does not run here; it runs only when onTableReady posts this runnable. If
            // no row has the saved id, findRowIndex gives a negative index and nothing is toggled
            // or scrolled.
            pendingScrollAction = new Runnable() {
                @Override
                public void run() {
                    int position = adapter.findRowIndex(new RowFilter() {
                        public boolean matchesKey(PushRow row) {
                            return row.getId().equals(lastExpanded);
                        }

                        @Override
                        public boolean accept(Object row) {
                            return matchesKey((PushRow) row);
                        }
                    });
                    if (position >= 0) {
                        adapter.toggleRow(position);
                        listView.scrollToRow(position);
                    }
                }
            };
        } else if (expandLatestUnread) {
            // This is reached only without a saved expanded row, so a restored row takes
            // precedence over the argument.
            pushSource.setExpandLatestUnread(true);
        }
    }

    @Override
    public TableModel getTableModel() {
        return adapter;
    }

    @Override
    public void onTableReady() {
        super.onTableReady();
        // The field is cleared after posting, so the restore runs at most once for each
        // recreation.
        Runnable runnable = pendingScrollAction;
        if (runnable != null) {
            listView.post(runnable);
            pendingScrollAction = null;
        }
    }

    @Override
    public PushSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        return new PushSubscription(key);
    }
}
