/*
 * Base for portfolio pages whose table is driven by a PartitionedPortfolioActivity adapter over a
 * SubscriptionModel. On view creation it configures the recycler view, then looks for an existing
 * subscription and reuses its model. It then builds and binds the adapter and finally installs
 * scroll and row-click listeners. Scrolling and loading changes become a first/last visible row
 * range that is pushed into the model's viewport, and row clicks go to the adapter by row number.
 * Subclasses supply the portfolio key and may replace createAdapter.
 */
package atws.activity.partitions;

import atws.app.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.portfolio.rows.ModelSubscription;
import app.portfolio.rows.SubscriptionModel;

import atws.activity.portfolio.BasePortfolioFragment;
import atws.activity.portfolio.PortfolioController;
import atws.activity.portfolio.PortfolioPages;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.ui.AdvisorsDialog;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

import org.json.JSONException;

import utils.Logger;

/**
 * Portfolio fragment backed by a PartitionedPortfolioActivity adapter. Scrolling reports the visible
 * row range to the adapter's model as its viewport.
 */
public abstract class BasePartitionedPortfolioFragment<SubsT extends ModelSubscription> extends BasePortfolioFragment<SubsT> {
    /**
     * Set by initAdapter during view creation; row clicks, viewport updates and
     * getPortfolioAdapter all read it.
     */
    public PartitionedPortfolioActivity adapter;
    /**
     * Viewport row count cached by getInitialMode; zero until first computed.
     */
    public int cachedWidth;
    /**
     * Logs the row number, then passes it to the adapter.
     */
    public final BaseFixedColumnTableRowAdapter.OnRowClickListener rowClickListener = new BaseFixedColumnTableRowAdapter.OnRowClickListener() {
        @Override
        public void onRowClick(int rowNum, RecyclerView.Adapter itemsAdapter) {
            Logger.log("Click on PartitionedPortfolio item: rowNum=" + rowNum);
            BasePartitionedPortfolioFragment.this.adapter.onRowClick(rowNum);
        }
    };

    /**
     * Holds back viewport reports while a fling settles. In scroll state 2 (settling) a scroll
     * only sets scrollPending, and one report is sent when the state returns to 0 (idle). Other
     * scrolls report at once.
     */
    public class ScrollPositionListener extends RecyclerView.OnScrollListener {
        public boolean ignoreScroll;
        public boolean scrollPending;
        public int scrollState;

        public ScrollPositionListener() {
            this.ignoreScroll = false;
        }

        public final void reportScrollPosition(RecyclerView recyclerView) {
            // Casts the layout manager, so the recycler view must use a
            // FixedColumnTableLayoutManager.
            int firstRow = ((FixedColumnTableLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleRow();
            BasePartitionedPortfolioFragment.this.onViewportPositionChanged(firstRow);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            this.scrollState = newState;
            // For a fling, every onScrolled during settling only marks a report as pending. When
            // the state becomes 0, a single report is sent with the final first row.
            if (this.scrollPending && newState == 0) {
                this.scrollPending = false;
                reportScrollPosition(recyclerView);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (this.ignoreScroll) {
                return;
            }
            if (this.scrollState == 2) {
                this.scrollPending = true;
                return;
            }
            // Scrolls while dragging or idle report immediately and clear any stale pending flag.
            this.scrollPending = false;
            reportScrollPosition(recyclerView);
        }
    }

    /**
     * Adapter used by this fragment. It builds one SubscriptionModel per partition and gets its
     * controller from the fragment's subscription store.
     */
    public class PartitionedPortfolioAdapter extends PartitionedPortfolioActivity {
        public PartitionedPortfolioAdapter(BasePartitionedPortfolioFragment basePartitionedPortfolioFragment, SubscriptionModel subscriptionModel) {
            super(basePartitionedPortfolioFragment, subscriptionModel);
        }

        @Override
        public boolean showsWidget() {
            return PortfolioPages.showPortfolioWidget();
        }

        /**
         * New model for the given header and index, with 0 as the third argument.
         */
        @Override
        public SubscriptionModel createPartitionedModel(int index, PartitionedPortfolioActivity header) {
            return new SubscriptionModel(header, index, 0);
        }

        /**
         * Gets or creates the fragment's subscription for the model and makes it the current one;
         * that subscription is itself the returned controller.
         */
        @Override
        public PortfolioController createController(SubscriptionModel subscriptionModel, BaseSubscription.SubscriptionKey subscriptionKey) {
            ModelSubscription modelSubscription = (ModelSubscription) BasePartitionedPortfolioFragment.this.getOrCreateSubscription(subscriptionModel);
            BasePartitionedPortfolioFragment.this.setSubscription(modelSubscription);
            return modelSubscription;
        }

        @Override
        public String getHeaderTitle() {
            return BasePartitionedPortfolioFragment.this.getPortfolioKey();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // View type 19 is the widget row, inflated from portfolio_row; every other type uses
            // the base holders.
            if (viewType == 19) {
                BasePartitionedPortfolioFragment basePartitionedPortfolioFragment = BasePartitionedPortfolioFragment.this;
                return basePartitionedPortfolioFragment.new PortfolioWidgetHolder(basePartitionedPortfolioFragment.getLayoutInflater().inflate(R.layout.portfolio_row, viewGroup, false));
            }
            return super.onCreateViewHolder(viewGroup, viewType);
        }
    }

    /** The row of the portfolio widget above the positions (view type 19, which the adapter doesn't bind). */
    public class PortfolioWidgetHolder extends RecyclerView.ViewHolder {
        public PortfolioWidgetHolder(View itemView) {
            super(itemView);
        }
    }

    public PartitionedPortfolioActivity getPortfolioAdapter() {
        return this.adapter;
    }

    @Override
    public FixedColumnTableAdapter getTableAdapter() {
        return this.adapter;
    }

    @Override
    public TableLayout createColumnLayout() {
        return BaseLayoutManager.partitionedPortfolioLayout();
    }

    public PartitionedPortfolioAdapter createAdapter(SubscriptionModel subscriptionModel) {
        return new PartitionedPortfolioAdapter(this, subscriptionModel);
    }

    @Override
    public ModelSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... objArr) {
        return new ModelSubscription((SubscriptionModel) objArr[0], subscriptionKey);
    }

    public abstract String getPortfolioKey();

    /**
     * Row handed to configureRecyclerView on view creation; subclasses may override it to start
     * elsewhere.
     */
    public int getDefaultRowIndex() {
        return 0;
    }

    @Override
    public void onCreateGuarded(Bundle bundle) {
    }

    /** The page's own create body, which throws nothing here. */
    @Override
    public void onCreateGuarded2(Bundle bundle) {
        onCreateFragment(bundle);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
        super.onViewCreatedGuarded(view, bundle);
        // The recycler view is configured first. The listeners are added only after initAdapter,
        // because their callbacks use the adapter.
        configureRecyclerView(getDefaultRowIndex());
        ModelSubscription modelSubscription = (ModelSubscription) findSubscription();
        // With no existing subscription the adapter is built with a null model; otherwise the
        // earlier subscription's model is reused.
        initAdapter(modelSubscription == null ? null : (SubscriptionModel) modelSubscription.getPortfolioSource());
        OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
        recyclerView.addOnScrollListener(new ScrollPositionListener());
        recyclerView.setOnRowClickListener(this.rowClickListener);
    }

    /**
     * Passes the row range and the force flag to the model's setViewport.
     */
    public void applyScrollPosition(boolean force, int firstRow, int lastRow) {
        this.adapter.getModel3().setViewport(firstRow, lastRow, force);
    }

    public void initAdapter(SubscriptionModel subscriptionModel) {
        // The adapter is stored, attached to the view and given the view before bindModel runs.
        PartitionedPortfolioAdapter newAdapter = createAdapter(subscriptionModel);
        this.adapter = newAdapter;
        OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
        recyclerView.setAdapter(newAdapter);
        newAdapter.setRecyclerView(recyclerView);
        newAdapter.bindModel();
    }

    @Override
    public void onViewportPositionChanged(int position) {
        // Viewport updates from scrolling are never forced; the last row is read from the layout
        // manager at call time.
        applyScrollPosition(false, position, ((FixedColumnTableLayoutManager) getRecyclerView().getLayoutManager()).findLastVisibleRow());
    }

    @Override
    public void setLoading(boolean loading) {
        // Reapplies the current visible range, and forces it while loading is true.
        FixedColumnTableLayoutManager fixedColumnTableLayoutManager = (FixedColumnTableLayoutManager) getRecyclerView().getLayoutManager();
        applyScrollPosition(loading, fixedColumnTableLayoutManager.findFirstVisibleRow(), fixedColumnTableLayoutManager.findLastVisibleRow());
    }

    @Override
    public Dialog createDialog(int id, Bundle bundle, Activity activity) {
        // Dialog id 107 opens the advisors dialog; every other id goes to the base class.
        if (id == 107) {
            return AdvisorsDialog.create(getActivity(), bundle);
        }
        return super.createDialog(id, bundle, activity);
    }

    @Override
    public int getInitialMode() {
        // Computed from the screen's longer side, with inset, and cached. It is recomputed on each
        // call while the cached value is below 12, for example 0 on the first call.
        if (this.cachedWidth < 12) {
            this.cachedWidth = BaseUIUtil.getPortfolioViewportRows(ScreenMetrics.getLongerSideWithInset(getContext(), true), true);
        }
        return this.cachedWidth;
    }
}
