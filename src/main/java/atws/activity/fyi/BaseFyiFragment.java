/*
 * Shows a table of FYI notification entries, can open a requested entry, and keeps the list's
 * scroll position across recreation. createViewGuarded inflates the layout and reads the requested
 * log id and expand flag from the arguments. onViewCreatedGuarded then finds the list view, builds
 * the viewport helper and creates the list logic. onResumeGuarded hands the expand flag to the
 * table, restores the viewport, refreshes and clears the request. logId and expandLatestUnread are
 * shared by these steps and are cleared after each resume or restoreState, so a request is applied
 * to one refresh only.
 */
package atws.activity.fyi;

import atws.app.R;
import app.fyi.FyiSubscription;

import common.StringUtils;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.fyi.BaseFyiListLogic;
import atws.shared.fyi.FyiScreen;
import atws.shared.ui.table.RequestBundles;
import atws.shared.ui.table.ScrollControlListView;
import atws.shared.util.ColumnSpec;
import atws.shared.util.ViewPortRestoreLogic;
import atws.ui.table.TableListFragment;

import utils.Logger;

public abstract class BaseFyiFragment<T extends FyiSubscription> extends TableListFragment<T> implements FyiScreen, ActivityCallbacks {
    /**
     * Subclasses build the list logic here; onViewCreatedGuarded calls it after
     * getOrCreateSubscription, so the subscription already exists.
     */
    public abstract BaseFyiListLogic createListLogic();

    public BaseFyiListLogic listLogic;
    public ScrollControlListView listView;
    public ViewPortRestoreLogic listHelper;
    public View rootView;
    /**
     * Id of the FYI entry requested through "atws.fyi.log_id"; it is also the section title and
     * goes back to null after each resume.
     */
    public String logId;
    /**
     * Read from arguments only when the view is not being rebuilt from this fragment's own saved
     * state, and handed to the table on the next resume.
     */
    public boolean expandLatestUnread;

    public BaseFyiFragment() {
    }

    /**
     * Static accessors that let the anonymous Runnable in restoreState reach this fragment's
     * fields and methods.
     */
    public static BaseFyiListLogic getListLogic(BaseFyiFragment frag) {
        return frag.listLogic;
    }

    public static ViewPortRestoreLogic getListHelper(BaseFyiFragment frag) {
        return frag.listHelper;
    }

    public static void clearFyiState(BaseFyiFragment frag) {
        frag.resetFyiState();
    }

    public static void restoreFyiArguments(BaseFyiFragment frag, Bundle args) {
        frag.readFyiArguments(args);
    }

    /**
     * Clears the request so that a later resume or refresh does not apply the same log id or
     * expand flag again.
     */
    public final void resetFyiState() {
        logId = null;
        expandLatestUnread = false;
    }

    /**
     * A null bundle gives a null logId; only a non-empty id is logged.
     */
    public final void readFyiArguments(Bundle b) {
        logId = b != null ? b.getString("atws.fyi.log_id") : null;
        if (StringUtils.isNotEmpty(logId)) {
            Logger.log("FyiActivity: requested to load FYI #" + logId, true);
        }
    }

    @Override
    public FyiSubscription getFyiModel() {
        return (FyiSubscription) getSubscription();
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null listView means an earlier view existed, so the old table is released before a
        // new layout is inflated.
        if (listView != null) {
            releaseTable();
        }
        rootView = inflater.inflate(R.layout.fyi, container, false);
        // Arguments are read only when the state was not saved by this fragment
        if (savedInstanceState == null || !savedInstanceState.getBoolean("clear_input_intent", false)) {
            readFyiArguments(getArguments());
            // Missing arguments leave the flag false.
            expandLatestUnread = getArguments() != null && getArguments().getBoolean("atws.fyi.expand_latest_unread", false);
        }
        return rootView;
    }

    @Override
    public ScrollControlListView getListView() {
        return listView;
    }

    @Override
    public void setCallback(final ColumnSpec column) {
        ActivityResultHandler.runWithContext(getActivity(), column);
    }

    @Override
    public void onResumeGuarded() {
        // The flag reaches the table before the base resume and notifyResumed run.
        listLogic.getTable().setExpandLatestUnread(expandLatestUnread);
        super.onResumeGuarded();
        listLogic.getTable().notifyResumed();

        // Restoring the viewport is posted, so it runs after the work already queued for the list
        // view, such as its pending layout.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listHelper.restore(getArguments());
            }
        });
        if (listLogic != null) {
            listLogic.refresh();
        }
        // Reset after the refresh, so the requested entry and expand flag are used by this refresh
        // only.
        resetFyiState();
    }

    @Override
    public void onSaveInstanceStateGuarded(Bundle outState) {
        super.onSaveInstanceStateGuarded(outState);

        // listHelper exists only after onViewCreatedGuarded. The viewport is also written into the
        // activity's intent as well as the state bundle.
        if (listHelper != null) {
            listHelper.save(outState);
            listHelper.saveToIntent(getActivity().getIntent());
        }
        // With this flag in the bundle, the rebuilt view skips re-reading the original arguments
        // and does not reopen the same requested entry.
        outState.putBoolean("clear_input_intent", true);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        listView = view.findViewById(getListViewId());
        listHelper = new ViewPortRestoreLogic(listView);
        // Each new view gets a new helper, restored from the state saved by
        // onSaveInstanceStateGuarded.
        listHelper.restore(savedInstanceState);
        getOrCreateSubscription();
        listLogic = createListLogic();
    }

    @Override
    public Activity getScreenActivity() {
        return getActivity();
    }

    @Override
    public ViewGroup getRootView() {
        return (ViewGroup) rootView;
    }

    @Override
    public void restoreState(final Bundle bundle) {
        // The Runnable runs at once on the calling thread: read the bundle, refresh the list, then
        // clear the one-shot state.
        new Runnable() {
            @Override
            public void run() {
                restoreFyiArguments(BaseFyiFragment.this, bundle);
                if (getListLogic(BaseFyiFragment.this) != null) {
                    getListLogic(BaseFyiFragment.this).refresh();
                }
                clearFyiState(BaseFyiFragment.this);
            }
        }.run();
    }

    @Override
    public String getSectionTitle() {
        // Returns the requested log id, which is null once the state has been reset.
        return logId;
    }

    @Override
    public int getListViewId() {
        return R.id.fyiListViewer;
    }

    public RequestBundles getFyiTable() {
        return listLogic.getTable();
    }
}
