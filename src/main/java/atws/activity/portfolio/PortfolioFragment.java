/*
 * Main portfolio positions screen. On view creation it builds the recycler view and checks whether
 * the screen's longer side changed a lot since the last run; if so, it drops subscriptions so that
 * no old table model is reused. It then creates an anonymous PortfolioAdapter whose controller is
 * this fragment's subscription and attaches it. After that it creates PortfolioRefreshHelper,
 * which handles swipe refresh and the header banner. The adapter's header holder sends banner
 * text, visibility and clicks to that helper, and rowClickListener sends valid row taps to
 * onPositionItemClick.
 */
package atws.activity.portfolio;

import atws.app.R;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.attrs.AppContext;
import app.attrs.SubscriptionManager;
import atws.activity.base.BaseActivity;
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuProvider;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.ScreenMetrics;
import positionrows.PositionRow;
import positionrows.PositionRowUtils;
import portfolio.Position;

import java.util.List;

import org.json.JSONException;

import uportfolio.UPortfolioType;

public class PortfolioFragment extends BaseRegularPortfolioFragment<PortfolioFragmentSubscription> implements ConfigMenuProvider {
    public PortfolioAdapter adapter;
    public TextView titleView;
    public PortfolioRefreshHelper swipeHelper;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
    }

    @Override
    public boolean isMainScreen() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.portfolio_fragment;
    }

    @Override
    public void onViewportPositionChanged(int position) {
        // The first visible column is passed as the mode; scrolling is not forced here, though a
        // pending scroll-up in selectPage still forces it.
        selectPage(false, position, ((FixedColumnTableLayoutManager) getRecyclerView().getLayoutManager()).getFirstVisibleColumn());
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(view, savedInstanceState);
        this.titleView = view.findViewById(R.id.portfolioTitleView);
        createRecyclerView();

        // The current longer screen side is always saved, so the next creation compares against
        // this run.
        int lastMaxHeight = PersistentSettings.instance.getPortfolioScreenMaxHeight();
        int currentMaxHeight = ScreenMetrics.getLongerSide();
        boolean needUpdate = isSignificantDelta(lastMaxHeight, currentMaxHeight);
        PersistentSettings.instance.setPortfolioScreenMaxHeight(currentMaxHeight);

        PortfolioFragmentSubscription subscription = getSubscription();
        // Reuses the table model held by an existing subscription, so a recreated view keeps its
        // data.
        PortfolioTableModel source = subscription == null ? null : (PortfolioTableModel) subscription.getPortfolioSource();
        // After a significant size change, subscriptions are cleaned up and the source is dropped,
        // so the adapter gets a null model.
        if (needUpdate && subscription != null) {
            SubscriptionManager.cleanupSubscriptions(null);
            source = null;
        }

        // Resets the shared portfolio column layout while the app state is not yet initialized.
        if (!AppContext.getCurrentState().isInitialized()) {
            BaseLayoutManager.portfolioLayout().reset();
        }

        setupAdapter(source);

        OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new FixedColumnScrollListener());
            recyclerView.setOnRowClickListener(rowClickListener);
        } else {
            getLogger().log(".onViewCreatedGuarded can't init recycler view. View is absent");
        }
        // Created after setupAdapter because its constructor reads the banner flag from the
        // adapter's model; with no adapter the banner starts hidden.
        this.swipeHelper = new PortfolioRefreshHelper(
                recyclerView,
                getSwipeRefreshLayout());
    }

    @Override
    public PortfolioPresenter getPresenter() {
        return adapter;
    }

    @Override
    public List getConfigItems() {
        final BaseActivity activity = (BaseActivity) getActivity();
        // With an activity, the POSITIONS page's config items are used: the layout comes from
        // createColumnLayout, refresh goes to the model, and a chosen portfolio type is set on the
        // model. Without an activity the base items are returned.
        if (activity != null) {
           return PortfolioPages.POSITIONS.configItemsList(activity, new PortfolioPages.ConfigCallback() {
               @Override
               public TableLayout getTableLayout() {
                   return createColumnLayout();
               }

               @Override
               public void onRefreshRequested() {
                   getAdapter().getModel4().refresh();
               }

               @Override
               public void onPortfolioTypeSelected(UPortfolioType portfolioType) {
                   getAdapter().getModel4().setPortfolioType(portfolioType);
               }
           });
        }
        return super.getConfigItems();
    }

    /**
     * Ignores positions at or past the row count, for example position 5 in a table of 5 rows, and
     * rows that PositionRowUtils marks as non-clickable. Every row is cast to PositionRow.
     */
    public final atws.shared.ui.table.BaseFixedColumnTableRowAdapter.RowClickListener rowClickListener = new BaseFixedColumnTableRowAdapter.RowClickListener() {
        @Override
        public void onRowClick(int position, RecyclerView.Adapter adapter) {
            int rowsSize = getAdapter().getRows().size();
            if (position < rowsSize) {
                PositionRow positionRow = (PositionRow) getAdapter().getRow(position);
                if (PositionRowUtils.isNonClickable(positionRow)) {
                    return;
                }
                Position position1 = positionRow.getPosition();
                onPositionItemClick(position, positionRow, position1);
            } else {
                getLogger().log(".m_listItemClick.onRowClick ignored click on row num " + position + " since out of rows num=" + rowsSize);
            }
        }
    };

    @Override
    public PortfolioFragmentSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... userData) {
        // The table model is taken from userData[0] only when it is a PortfolioTableModel;
        // otherwise the subscription is built with null.
        PortfolioTableModel tableModel = userData != null && userData.length > 0 && userData[0] instanceof PortfolioTableModel ? (PortfolioTableModel) userData[0] : null;
        return new PortfolioFragmentSubscription(tableModel, key);
    }

    private void selectPage(boolean b, int position, int mode) {
        // A pending scroll-up forces the update flag to true once and then clears itself.
        if (scrollUpPending) {
            b = true;
            scrollUpPending = false;
        }
        if (adapter != null) {
            adapter.getTableAdapter().updateRow(position, b);
        }
    }

    /**
     * Needs titleView and the recycler view to exist first; a missing recycler view throws
     * IllegalStateException. After any data change the base handling runs and then the banner is
     * shown. The subscription tag is what the adapter gives currency conversion row holders.
     */
    public final void setupAdapter(PortfolioTableModel source) {
        (adapter = new PortfolioAdapter(this, source) {
            @Override
            public void onDataChanged(boolean temp) {
                super.onDataChanged(temp);
                getSwipeHelper().showBanner();
            }

            @Override
            public PortfolioController createController(PortfolioTableModel model, BaseSubscription.SubscriptionKey key) {
                return (PortfolioController) PortfolioFragment.this.createPortfolioController(model);
            }

            @Override
            public String getSubscriptionTag() {
                return "atws_convert_currency";
            }

            @Override
            public BaseFixedColumnTableRowAdapter.HeaderHolder createHeaderHolder(View v, TableLayout layout, int type) {
                // Header banner text, visibility, clicks and reset all go to the swipe helper.
                return new BaseFixedColumnTableRowAdapter.ExpandableHolder(v, layout, type) {
                    @Override
                    public String getBannerText() {
                        return getSwipeHelper().getBannerText();
                    }

                    @Override
                    public boolean isBannerVisible() {
                        return getSwipeHelper().isBannerVisible();
                    }

                    @Override
                    public void onBannerClicked(int temp) {
                        getSwipeHelper().onBannerClicked(temp);
                    }

                    @Override
                    public void resetBanner() {
                        getSwipeHelper().resetBanner();
                    }
                };
            }
        }).setHeaderView(titleView);

        OneWayScrollPaceableRecyclerView recyclerView = getRecyclerView();
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        } else {
            throw new IllegalStateException("Can't set adapter to missed recycler view");
        }
    }

    /** The page's controller is its subscription, made with the table model it keeps. */
    public PortfolioFragmentSubscription createPortfolioController(PortfolioTableModel model) {
        return getOrCreateSubscription(model);
    }

    private PortfolioRefreshHelper getSwipeHelper() {
        return swipeHelper;
    }

    @Override
    public void showPositionDetails(Position position) {
        // Open currency positions open the convert-or-close bottom sheet; closed positions and
        // non-currency positions use the base details screen.
        if (position.isCurrencyPosition() && !position.isClosed()) {
            ConvertOrCloseCurrencyBottomSheetFragment.showOrConvert(getChildFragmentManager(), requireActivity(), "cls1pch", position);
        } else {
            super.showPositionDetails(position);
        }
    }

    @Override
    public FixedTableModelView getTableModelView() {
        return adapter;
    }

    private PortfolioAdapter getAdapter() {
        return adapter;
    }

    /**
     * Swipe refresh and banner control for this fragment; a refresh runs the base handling and
     * then reloads the adapter's model.
     */
    public class PortfolioRefreshHelper extends PortfolioBannerController {
        public PortfolioRefreshHelper(OneWayScrollPaceableRecyclerView recyclerView,
                                      SwipeRefreshLayout swipeRefreshLayout) {
            super(
                    recyclerView,
                    swipeRefreshLayout);
            boolean bannerShown = false;
            if (getAdapter() != null) {
                // The banner field and the banner view both start from the flag stored in the
                // model's inner model.
                bannerShown = getAdapter().getModel4().gettModel().isBannerShown();
                bannerVisible = bannerShown;
            }
            setBannerVisible(bannerShown);
        }

        @Override
        public void onRefresh() {
            super.onRefresh();
            getAdapter().refreshModel();
        }

        @Override
        public Activity getActivity8() {
            // Returns the fragment's activity, which is null while the fragment is detached.
            return PortfolioFragment.this.getActivity();
        }
    }
}
