/*
 * Shows the spread contracts of the subscription's current exchange in a RecyclerView. A loading
 * panel covers the list until an exchange list exists. The subscription is built from the fragment
 * arguments. Switching the exchange detaches the adapter and shows the loading panel again.
 * showExchangeList then builds a fresh SpreadAdapter once data is there. Tapping a contract
 * records its conid on the subscription and opens a bottom sheet. The scroll position is saved
 * under "frontstate" and restored when the view is rebuilt with data already present.
 */
package atws.activity.futurespread;

import atws.app.R;
import spreadlist.DisplayParams;
import spreadlist.SpreadAdapter;

import spreadsub.FutureSpreadSubscription;

import futures.SpreadContract;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.BaseSubscription;

import java.util.List;

import org.json.JSONException;

public class FutureSpreadFragment extends BaseFragment<FutureSpreadSubscription> implements SpreadAdapter.SpreadItemClickListener {

    public SpreadAdapter adapter;
    public View loadingView;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_future_spread, parent, false);
    }

    @Override
    public DisplayParams getDisplayParams() {
        FutureSpreadSubscription subscription = getSubscription4();
        // Before a subscription exists, default DisplayParams are returned, so callers always get
        // a value.
        return subscription != null ? subscription.createDisplayParams() : new DisplayParams();
    }

    /**
     * Views are dropped with the root view so that nothing holds the old hierarchy. The adapter is
     * detached from the RecyclerView before the reference is cleared.
     */
    @Override
    public void clearRootView() {
        super.clearRootView();
        adapter = null;
        loadingView = null;
        layoutManager = null;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
    }

    @Override
    public void onSaveState(Bundle bundle) {
        if (layoutManager != null) {
            // Saved under the same "frontstate" key that onViewCreatedGuarded reads back.
            bundle.putParcelable("frontstate", layoutManager.onSaveInstanceState());
        }
        super.onSaveState(bundle);
    }

    @Override
    public void onScrollToPosition(int position) {
        // Scrolls only when the target is at or past the last fully visible row. For example, with
        // row 7 last fully visible, position 10 scrolls but position 3 does not. layoutManager
        // must be set, so this holds only while the view exists.
        if (layoutManager.findLastCompletelyVisibleItemPosition() <= position) {
            layoutManager.scrollToPosition(position);
        }
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        loadingView = view.findViewById(R.id.waitPanel);
        // The loading panel stays visible until showExchangeList finds data.
        loadingView.setVisibility(View.VISIBLE);
        RecyclerView recyclerView = view.findViewById(R.id.contractScTableView);
        this.recyclerView = recyclerView;

        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_IF_CONTENT_SCROLLS);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so rows redrawn by notifyDataSetChanged update in place
        // without a cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        // When the subscription already holds an exchange list, as on view recreation, the list is
        // shown right away and the saved scroll state applied. Otherwise the list waits for a
        // later showExchangeList call.
        if (getOrCreateSubscription2().getExchangeList() != null) {
            showExchangeList();
            if (savedInstanceState != null) {
                layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable("frontstate"));
            }
        }
    }

    @Override
    public boolean shouldWrapView() {
        return true;
    }

    /**
     * Reloads the adapter's items and then asks the subscription to refresh. recyclerView must be
     * non-null here, so this is valid only while the view exists.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
        recyclerView.invalidate();

        FutureSpreadSubscription subscription = getSubscription4();
        if (subscription != null) {
            subscription.refreshData();
        }
    }

    @Override
    public FutureSpreadSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... args) {
        Bundle bundle = getArguments();
        // The subscription cannot be built without arguments, because SpreadContractArgs are read
        // from them.
        if (bundle == null) {
            throw new IllegalArgumentException("Can not create FutureSpreadSubscription");
        }
        return new FutureSpreadSubscription(getSubscriptionStatus(), SpreadContractArgs.factory.fromBundle(bundle));
    }

    /**
     * Returns early when the exchange is unchanged. Otherwise it refreshes, detaches the adapter,
     * and shows the loading panel before switching the subscription's exchange. The list stays
     * hidden until showExchangeList installs a new adapter.
     */
    public void selectExchange(String exchange) {
        if (exchange.equals(getSubscription4().getExchange())) {
            return;
        }
        refreshList();
        recyclerView.setAdapter(null);
        loadingView.setVisibility(View.VISIBLE);

        FutureSpreadSubscription subscription = getSubscription4();
        subscription.setExchange(exchange);
    }

    public void showExchangeList() {
        List exchangeList = getSubscription4().getExchangeList();
        if (exchangeList != null) {
            loadingView.setVisibility(View.GONE);
            // A new adapter is built on every call, using the current display params of the
            // subscription.
            adapter = new SpreadAdapter(exchangeList, this, getSubscription4().createDisplayParams());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSpreadItemClick(SpreadContract item) {
        FutureSpreadSubscription subscription = getSubscription4();
        if (subscription == null) {
            return;
        }
        // The selected conid is stored on the subscription before the sheet opens. The sheet
        // receives the item and the contract args.
        subscription.setSelectedConid(item.getConid());
        FutureSpreadBottomSheetDialogFragment sheet = FutureSpreadBottomSheetDialogFragment.newInstance(item, subscription.getContractArgs());
        sheet.show(getChildFragmentManager(), "FutureSpreadBottomSheetDialogFragment");
    }
}
