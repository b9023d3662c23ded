/*
 * Shows a list built from the selectable security types in a RecyclerView and offers a button that
 * clears the stored screener search criteria. All setup happens in createViewGuarded: the type
 * list is filtered, wrapped together with the current user's persistent storage, and handed to the
 * adapter. The fragment creates no subscription and does nothing in onCreateGuarded2.
 */
package atws.activity.selectcontract;

import app.contract.SecurityType;

import filter.CacheInvalidator;
import filter.AppRegistry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseFragment;
import atws.app.R;
import atws.impact.search.ScreenerCriteriaStore;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.UserPersistentStorage;

import java.util.ArrayList;
import java.util.List;

public class FilterResultFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public CacheInvalidator adapter;

    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey controller, Object... params) {
        return BaseSubscription.NONE;
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_result_fragment, container, false);
        this.recyclerView = view.findViewById(R.id.rvFilterResults);

        // Copied into a new ArrayList so that removing the option types does not change the list
        // returned by getSelectableTypes; every type that also appears in getOptionList is
        // dropped.
        List<SecurityType> secTypes = new ArrayList<>(SecurityType.getSelectableTypes());
        secTypes.removeAll(SecurityType.getOptionList());

        adapter = new CacheInvalidator(new AppRegistry(secTypes, UserPersistentStorage.current()));

        recyclerView.setAdapter(adapter);
        view.findViewById(R.id.btnClearSearchHistory).setOnClickListener(this::clearSearchHistory);
        return view;
    }

    private void clearSearchHistory(View view) {
        // Uses the application context rather than the activity to get the store instance, then a
        // long toast confirms that the history was cleared.
        ScreenerCriteriaStore.Companion.getInstance(requireActivity().getApplicationContext(), null).clear();
        Toast.makeText(requireActivity(), R.string.CONTRACT_HISTORY_CLEARED, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {

    }
}
