/*
 * Concrete partitioned positions page. It swaps in PartitionedRowAdapter, whose row holders route
 * header text and actions to a PartitionedRefreshController built once the view exists;
 * pull-to-refresh resets the adapter state. The config menu, search results and portfolio type
 * choice all write into the adapter's model. Cash positions in a non-base currency open a
 * convert-or-close sheet instead of the normal position handling.
 */
package atws.activity.partitions;

import atws.app.R;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.attrs.AppContext;

import atws.activity.base.BaseActivity;
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import atws.activity.portfolio.PortfolioBannerController;
import atws.activity.portfolio.PortfolioPages;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.RequestCodes;

import control.ControlRegistry;

import portfolio.Position;

import app.portfolio.rows.SubscriptionModel;

import java.util.List;

import org.json.JSONException;

import uportfolio.UPortfolioType;

public class PartitionedPortfolioFragment extends BasePartitionedPortfolioFragment implements ConfigMenuListener {
    /**
     * Created in onViewCreatedGuarded; the row adapter and row holders read it through the
     * fragment.
     */
    public PartitionedRefreshController refreshController;

    /**
     * Seeds banner visibility from the model's state when the adapter exists. With no adapter it
     * shows no banner and leaves bannerShown as inherited.
     */
    public class PartitionedRefreshController extends PortfolioBannerController {
        public PartitionedRefreshController(OneWayScrollPaceableRecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
            super(recyclerView, swipeRefreshLayout);
            PartitionedPortfolioActivity portfolioAdapter = PartitionedPortfolioFragment.this.getPortfolioAdapter();
            boolean shown;
            if (portfolioAdapter != null) {
                shown = portfolioAdapter.getModel3().getState().isBannerShown();
                this.bannerShown = shown;
            } else {
                shown = false;
            }
            showBanner(shown);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            // After the base refresh, the adapter state is reset.
            PartitionedPortfolioFragment.this.getPortfolioAdapter().resetState();
        }

        @Override
        public Activity getHostActivity() {
            return PartitionedPortfolioFragment.this.getActivity();
        }
    }

    @Override
    public BasePartitionedPortfolioFragment.PartitionedPortfolioAdapter createAdapter(SubscriptionModel subscriptionModel) {
        // Passes this fragment twice: as the outer instance and as the base fragment argument.
        return new PartitionedRowAdapter(this, this, subscriptionModel);
    }

    @Override
    public int getLayoutId() {
        return R.layout.portfolio_partitioned;
    }

    @Override
    public boolean isPartitioned() {
        return true;
    }

    @Override
    public View createViewGuarded(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View createViewGuarded = super.createViewGuarded(layoutInflater, viewGroup, bundle);
        // Without a user-customised layout, the shared partitioned column layout is reset to its
        // default columns each time the view is created.
        if (!AppContext.instance().isLayoutCustomized()) {
            BaseLayoutManager.partitionedPortfolioLayout().resetColumns();
        }
        return createViewGuarded;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle bundle) throws JSONException {
        super.onViewCreatedGuarded(view, bundle);
        // Built after super, so the adapter it reads banner state from already exists.
        this.refreshController = new PartitionedRefreshController(getRecyclerView(), getSwipeRefreshLayout());
    }

    @Override
    public List getConfigMenuItems() {
        // With no host activity it falls back to the base menu items; otherwise it returns the
        // positions page items, with callbacks tied to this fragment.
        BaseActivity baseActivity = getBaseActivity2();
        if (baseActivity != null) {
            return PortfolioPages.POSITIONS.configItemsList(baseActivity, new PortfolioPages.ConfigCallback() {
                @Override
                public void onRefreshRequested() {
                    PartitionedPortfolioFragment.this.showFailedState();
                }

                @Override
                public TableLayout getTableLayout() {
                    return PartitionedPortfolioFragment.this.createColumnLayout();
                }

                @Override
                public void onPortfolioTypeSelected(UPortfolioType uPortfolioType) {
                    // The chosen portfolio type goes straight into the adapter's model.
                    PartitionedPortfolioFragment.this.getPortfolioAdapter().getModel3().setPortfolioType(uPortfolioType);
                }
            });
        }
        return super.getConfigMenuItems();
    }

    @Override
    public String getPortfolioKey() {
        return "atws_convert_currency";
    }

    @Override
    public void applyScrollPosition(boolean force, int firstRow, int lastRow) {
        // A pending scroll-up forces the next viewport update once; the flag is cleared before the
        // call passes on.
        if (scrollUpPending) {
            scrollUpPending = false;
            force = true;
        }
        super.applyScrollPosition(force, firstRow, lastRow);
    }

    /**
     * Resets the model, notifies filters with false, and clears the registry's subscriptions.
     */
    public void showFailedState() {
        getPortfolioAdapter().getModel3().reset();
        ControlRegistry.getInstance().notifyFilters(false);
        ControlRegistry.getInstance().clearSubscriptions();
    }

    @Override
    public void onPositionClick(Position position) {
        // A cash position in a non-base currency opens the sheet with the "cls1pch" tag.
        // Base-currency cash and all other positions use the base handling.
        if (position.isCashPosition() && !position.isBaseCurrency()) {
            ConvertOrCloseCurrencyBottomSheetFragment.showOrConvert(getChildFragmentManager(), requireActivity(), "cls1pch", position);
        } else {
            super.onPositionClick(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful (-1) local search result with non-null text sets the filter; the base
        // class still receives every result.
        if (resultCode == -1 && requestCode == RequestCodes.LOCAL_SEARCH && intent != null) {
            String stringExtra = intent.getStringExtra("atws.selectcontract.local_search_text");
            if (stringExtra != null) {
                getPortfolioAdapter().getModel3().setFilterText(stringExtra);
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
