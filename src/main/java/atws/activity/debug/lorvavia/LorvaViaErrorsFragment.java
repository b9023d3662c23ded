/*
 * Shows errors in a RecyclerView backed by ErrorAdapter and reports each tapped error to the
 * listener set by the controller. Taps are ignored while no listener is set. The listener is held
 * only in a field, so after the fragment is recreated the owner must call setListener again.
 */
package atws.activity.debug.lorvavia;

import atws.app.R;
import adapters.ErrorAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.lorvavia.LorvaViaBaseFragment;
import atws.lorvavia.LorvaViaError;
import atws.shared.ui.MenuAdapter;

public class LorvaViaErrorsFragment extends LorvaViaBaseFragment {
    public static interface ErrorSelectionListener {
        void onErrorSelected(LorvaViaError error);
    }

    public ErrorSelectionListener listener;

    public void setListener(ErrorSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {

    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.error_list, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.errors);
        // setHasFixedSize tells RecyclerView that content changes will not change its own size,
        // which lets it skip some layout passes.
        recyclerView.setHasFixedSize(true);

        ErrorAdapter adapter = new ErrorAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new MenuAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MenuAdapter adapter, Object item, View v) {
                // Assumes every ErrorAdapter item is an LorvaViaError. Any other type throws
                // ClassCastException.
                handleItemClick(adapter, (LorvaViaError) item, v);
            }

            public void handleItemClick(MenuAdapter adapter, LorvaViaError item, View v) {
                // The listener is read at click time, so one set after the view was created still
                // receives taps.
                if (listener != null) {
                    listener.onErrorSelected(item);
                }
            }
        });

        return view;
    }
}
