/*
 * Base for fragments that list DdListItem through a DataItemAdapter. The adapter is created on
 * attach and dropped on detach. Requests may arrive before the adapter and enrollDismissed are
 * ready. In that case they are parked in pendingRequests and pendingPositions, and
 * onCreateGuarded2 applies them. enrollDismissed becomes TRUE when the adapter reports an action,
 * is saved and restored, and is passed to filterRequests on every update.
 */
package atws.activity.lorvavia.directdebit;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.shared.ui.MenuAdapter;

import ddmodel.DdListItem;

import java.util.Arrays;

import org.json.JSONException;

/**
 * Base fragment for showing request items.
 */
public abstract class LorvaViaDdRequestsFragment<Listener extends LorvaViaDdRequestsFragment.RequestListener, Item extends DdListItem> extends LorvaViaBaseFragment {
    public RequestListener requestListener;
    public DataItemAdapter adapter;
    /**
     * Null until onCreateGuarded2 runs, and setRequests uses that as its readiness test.
     */
    public Boolean enrollDismissed;

    /**
     * Holds the latest requests and positions received before the fragment could show them. A
     * newer call overwrites older parked data.
     */
    public DdListItem[] pendingRequests;
    public int[] pendingPositions;

    /**
     * Returns the input unchanged. Subclasses may override it to filter on the dismissed flag.
     */
    public DdListItem[] filterRequests(DdListItem[] requests, boolean enrollDismissed) {
        return requests;
    }

    public abstract RecyclerView getRecyclerView();

    public RequestListener getRequestListener() {
        return requestListener;
    }

    public int[] getSelectedPositions() {
        if (adapter != null) {
            return adapter.getSelectedPositions();
        }
        return null;
    }

    @Override
    public void onAttachGuarded2(Context context) {
        super.onAttachGuarded2(context);

        // Each attach builds a new empty adapter, so items must be set again after a re-attach.
        adapter = new DataItemAdapter(getLayoutInflater());
        adapter.setItemClickListener(new MenuAdapter.ItemClickListener<DdListItem>() {
            @Override
            public void onItemClick(MenuAdapter parent, DdListItem request, View view) {
                // Taps reach the listener only when the subclass reports itself interactive.
                if (requestListener != null && isInteractive()) {
                    requestListener.onRequestClick(request, view);
                }
            }
        });
        adapter.setActionListener(new DataItemAdapter.ItemActionListener() {
            @Override
            public void onAction() {
                enrollDismissed = Boolean.TRUE;
            }
        });
    }

    public abstract boolean isInteractive();

    @Override public void onCreateGuarded2(Bundle savedInstanceState) {
        super.onCreateGuarded2(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored from saved state. getBoolean yields false when the key is absent.
            enrollDismissed = savedInstanceState.getBoolean("LorvaViaDdRequestsFragment.enrollDismissed");
        } else {
            enrollDismissed = Boolean.FALSE;
        }

        // Relies on attach running before create, so the adapter exists when the parked requests
        // are applied once and then cleared.
        if (pendingRequests != null) {
            adapter.setItems(Arrays.asList(filterRequests(pendingRequests, enrollDismissed)), pendingPositions);
            pendingRequests = null;
            pendingPositions = null;
        }
    }

    public void notifyRequestChanged(final DdListItem request) {
        if (adapter != null) {
            // Items the adapter does not hold return NO_POSITION and are skipped.
            int index = adapter.getItemPosition(request);
            if (index != RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(index);
            }
        }
    }

    public void setRequests(DdListItem[] requests, int... selectedPositions) {
        // Both the flag and the adapter must be present to update at once. Before create or after
        // detach the data is parked instead.
        if (enrollDismissed != null && adapter != null) {
            adapter.setItems(Arrays.asList(filterRequests(requests, enrollDismissed)), selectedPositions);
        } else {
            pendingRequests = requests;
            pendingPositions = selectedPositions;
        }
    }

    @Override public void clearRootView() {
        super.clearRootView();
        // Unbinds the adapter from the list when the root view is cleared.
        getRecyclerView().setAdapter(null);
    }

    public void setRequestListener(RequestListener requestListener) {
        this.requestListener = requestListener;
    }

    @Override public void onSaveState(Bundle outState) {
        super.onSaveState(outState);
        // Saved so onCreateGuarded2 can restore it after recreation.
        outState.putBoolean("LorvaViaDdRequestsFragment.enrollDismissed", enrollDismissed);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);

        RecyclerView rv = getRecyclerView();
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(rv.getContext(), LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(llm);
        rv.setAdapter(adapter);
        DividerDecoration divider = new DividerDecoration(rv.getContext());
        rv.addItemDecoration(divider);

        // Attaches MenuAdapter's touch callback to handle drag and swipe gestures on the list.
        ItemTouchHelper ith = new ItemTouchHelper(new MenuAdapter.TouchCallback());
        ith.attachToRecyclerView(rv);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once detached, setRequests parks data rather than updating the adapter.
        adapter = null;
    }

    public interface RequestListener {
        void onRequestClick(DdListItem request, View v);
    }
}
