/*
 * Shows option positions as a fixed-column table. When the view is created it builds the recycler
 * view, binds an OptionExerciseListAdapter over the subscription's portfolio source, sets up the
 * table, and listens for the scroll-up broadcast for as long as the view lives. The adapter field
 * is the shared state. The presenter, table model view and table adapter getters all return it,
 * and row clicks and viewport changes go through it. It is null before onViewCreatedGuarded and
 * after onDestroyView, and the methods that use it check for that or log it. Row clicks reach
 * onPositionItemClick only for plain position rows, and the config menu offers a columns chooser.
 */
package atws.activity.portfolio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.sydalio.WebAppColumnsChooserActivity;
import atws.activity.exercise.OptionExerciseListAdapter;
import atws.activity.exercise.OptionExerciseListRow;
import atws.activity.exercise.OptionExerciseListTableModel;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import org.json.JSONException;

import portfolio.Position;

import resources.ResourceStrings;

import utils.TwsLocalBroadcastObserver;

public abstract class BaseOptionsListFragment<BPFS extends BasePortfolioFragmentSubscription> extends BaseRegularPortfolioFragment<BPFS> {

    /**
     * Created in setupAdapter and set to null in onDestroyView. While it is null, the methods that
     * use it log an error instead of acting.
     */
    public OptionExerciseListAdapter adapter;

    @Override
    public OneWayScrollPaceableRecyclerView createRecyclerView() {
        OneWayScrollPaceableRecyclerView rv = super.createRecyclerView();
        // Adds the fixed-column scroll listener and sends row clicks to processRowClick. The list
        // adapter passed with the click is not used.
        rv.addOnScrollListener(new BaseRegularPortfolioFragment.FixedColumnScrollListener());
        rv.setOnRowClickListener((pos, listAdapter) -> onRowClicked(pos, listAdapter));
        return rv;
    }

    @Override
    public void onActivityCreatedGuarded(Bundle bundle) {
        // Only looks up the subscription here. The adapter is built later, in
        // onViewCreatedGuarded, from the subscription found again there.
        locateSubscription();
    }

    @Override
    public boolean isTopLevel() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return 2131625077;
    }

    @Override
    public void onViewportPositionChanged(int itemIndex) {
        OptionExerciseListAdapter adapter = this.adapter;
        if (adapter != null) {
            // Passes false as the flag, so the table adapter is asked to update only the row at
            // the new first visible index.
            adapter.getTableAdapter().updateRow(itemIndex, false);
        } else {
            getLogger().err(".onViewportPositionChanged can't process event. Adapter is absent");
        }
    }

    @Override
    public boolean isWebAppMode() {
        // Off for this page, so createSubscriptionKey in BasePortfolioFragment takes the
        // superclass key instead of the one derived from the position portfolio key.
        return false;
    }

    @Override
    public void onViewCreatedGuarded(View rootView, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(rootView, savedInstanceState);
        // The adapter is made and attached to the new list before setupTable runs. The cast
        // expects the located subscription to be a BasePortfolioFragmentSubscription.
        setupAdapter(rootView, createRecyclerView(), (BasePortfolioFragmentSubscription) locateSubscription());
        setupTable();
        // Bound to the view lifecycle, so this receiver stops with the view. It is registered in
        // addition to the scroll-up observer that super.onViewCreatedGuarded adds.
        getViewLifecycleOwner().getLifecycle().addObserver(new TwsLocalBroadcastObserver(
                Collections.singletonList("atws.SCROLL_UP_ACTION"),
                (Context context, Intent params) -> onScrollUpAction(rootView, context, params.getExtras())));
    }

    @Override
    public PortfolioPresenter getPresenter() {
        return adapter;
    }

    @Override
    public List configItemsList() {
        // One action item that opens the columns chooser, with its title and icon taken from
        // resources.
        final List configItems = new ArrayList();
        configItems.add(
                new PageConfigContext(ResourceStrings.getString(2132084858),
                        PageConfigContext.PageConfigType.ACTION,
                        () -> openColumnsChooser(),
                        null,
                        "EditColumns",
                        Integer.valueOf(2131231642)));
        return configItems;
    }

    public final void openColumnsChooser() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Starts the chooser for the option expiration layout. The result comes back through
            // onActivityResultHandled in BasePortfolioFragment, which resets columns only when the
            // returned layout id matches createColumnLayout's key.
            WebAppColumnsChooserActivity.start(activity, BaseLayoutManager.optionExpirationLayout());
        } else {
            getLogger().err(".configItemsList can't open Columns webapp. Activity is null");
        }
    }

    public final void onRowClicked(int rowIndex, RecyclerView.Adapter adapter) {
        processRowClick(rowIndex);
    }

    public final Unit onScrollUpAction(View rootView, Context context, Bundle params) {
        // Finds the list in the given root view rather than through getRecyclerView.
        OneWayScrollPaceableRecyclerView rv = (OneWayScrollPaceableRecyclerView) rootView.findViewById(getListViewId());
        rv.smoothScrollToPosition(-10);
        return Unit.INSTANCE;
    }

    public void processRowClick(int rowIndex) {
        if (adapter == null) {
            getLogger().err(".onRowClick Can't process click. Adapter is absent");
            return;
        }
        // Example: with 5 sorted rows, a click on index 5 is logged and dropped, while a click on
        // index 4 is handled.
        int size = adapter.getSortedRows().size();
        if (rowIndex < size) {
            OptionExerciseListRow row = (OptionExerciseListRow) adapter.getRowAt(rowIndex);
            // Section rows and rows with an exercise type are ignored. Only plain position rows go
            // on to onPositionItemClick.
            if (!row.isSectionRow() && !row.hasExerciseType()) {
                Position element = row.getPosition();
                onPositionItemClick(rowIndex, row, element);
            }
        } else {
            getLogger().err(".onRowClick ignored click on row num " + rowIndex + " since out of rows num=" + size);
        }
    }

    public final void setupAdapter(View rootView, RecyclerView rv, BasePortfolioFragmentSubscription subscription) {
        // The cast requires the subscription's portfolio source to be an
        // OptionExerciseListTableModel.
        adapter = new OptionExerciseListAdapter(this, subscription, (OptionExerciseListTableModel) subscription.getPortfolioSource());
        rv.setAdapter(adapter);
    }

    @Override
    public FixedTableModelView getTableModelView() {
        return adapter;
    }

    /** The list's adapter (null before the view is made and after it is gone). */
    @Override
    public OptionExerciseListAdapter getTableAdapter() {
        return adapter;
    }

    @Override
    public void onDestroyView() {
        RecyclerView rv = getRecyclerView();
        if (rv != null) {
            // The adapter is detached from the list before the base teardown, then dropped, so
            // later events find it null.
            rv.setAdapter(null);
        }
        super.onDestroyView();
        adapter = null;
    }

    @Override
    public int getListViewId() {
        return 2131430479;
    }
}
