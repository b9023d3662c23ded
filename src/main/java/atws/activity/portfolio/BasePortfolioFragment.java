/*
 * Base portfolio page that shows positions in a fixed-column recycler table and can host a
 * PortfolioWebFragment inside a list row. The web fragment is shared with the
 * BasePortfolioFragmentSubscription. attachWebFragment stores it there, detachWebFragment removes
 * it and sets webDetached, and onSubscriptionAttached and onSubscriptionDetached pass it between
 * the subscription and this page. Scroll input is ignored from onCreateGuarded until the view is
 * created, and again from onPauseGuarded, which also removes an attached web fragment through
 * removeCallback. A position click either expands its row or opens contract details through the
 * subscription. A columns-chooser result resets the columns when its layout id matches this page's
 * layout.
 */
package atws.activity.portfolio;

import account.AccountSelectionListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.activity.base.ActivityCallbacks;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.ExpandListener;
import atws.shared.ui.table.ExpandableRow;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.FixedTableModelView;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.RecordRow;
import atws.shared.ui.table.RowDividerDecoration;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.RecordUtils;
import atws.shared.util.RequestCodes;
import atws.ui.table.TableListFragment;

import common.StringUtils;

import control.AppType;
import control.ControlRegistry;

import java.util.Collections;
import java.util.function.Supplier;

import kotlin.Unit;

import marketdata.MarketDataMessage;

import org.json.JSONException;

import portfolio.Position;

import resources.ResourceStrings;

import java.util.List;

import rows.TableRow;

import subscriptions.SubscriptionKeys;

import utils.Logger;
import utils.TwsLocalBroadcastObserver;

public abstract class BasePortfolioFragment<BPFS extends BasePortfolioFragmentSubscription> extends TableListFragment<BPFS>
        implements ActivityCallbacks, PortfolioView, SharedActionHost.SharedActionListener, ExpandListener, ConfigMenuListener {

    /**
     * Starts out ignoring scroll input. onViewCreatedGuarded and onWindowFocusChanged turn input
     * on, and onPauseGuarded turns it off again.
     */
    public final ScrollListener scrollListener = new ScrollListener();

    /**
     * On an account change the web fragment is dropped, and the subscription is stopped if the
     * page is not in the foreground. Added in onViewCreatedGuarded and removed in
     * onDestroyGuarded.
     */
    public final AccountSelectionListener accountListener = (account) -> {
        detachWebFragment();
        if (!getFragmentState().isForeground()) {
            stopSubscription();
        }
    };

    /**
     * onPauseGuarded calls this on the row holder that last attached the web fragment.
     */
    public interface PortfolioDetachCallback {
        void onDetach();
    }

    /**
     * The web fragment this page last attached, or took back from the subscription in
     * onSubscriptionAttached.
     */
    public PortfolioWebFragment webFragment;
    /**
     * Set by detachWebFragment so that the next attachFragment creates a new fragment.
     * attachWebFragment clears it.
     */
    public boolean webDetached;
    /**
     * Set by onScrollUpAction when a scroll-up broadcast arrives.
     */
    public boolean scrollUpPending;
    /**
     * The holder that attached the web fragment. It clears this field itself in onDetach.
     */
    public PortfolioDetachCallback removeCallback = null;

    /**
     * View id of the row that holds the web fragment, or -1 when no row holds it.
     */
    public int attachedId = -1;

    /** Whether the page is the app's main screen (a page of the portfolio tab says so). */
    public boolean isMainScreen() {
        return false;
    }

    public OneWayScrollPaceableRecyclerView recyclerView;

    /**
     * Row holder whose item view hosts the web fragment. It gives the view a generated id so the
     * fragment can be added into it by id.
     */
    public class WebAppViewHolder extends RecyclerView.ViewHolder implements PortfolioDetachCallback {
        public WebAppViewHolder(View itemView) {
            super(itemView);
            // Each holder gets a new id, and attachFragment compares it with attachedId to tell
            // whether the fragment is already in this row.
            itemView.setId(View.generateViewId());
        }

        @Override
        public void onDetach() {
            removeCallback = null;
            if (webFragment != null) {
                // Removes the fragment with a commit that allows state loss, so this can run from
                // onPauseGuarded. attachedId is reset only when a fragment was held.
                getActivity().getSupportFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
                attachedId = -1;
            }
        }

        public void attachFragment() {
            PortfolioWebFragment fragment = ((BasePortfolioFragmentSubscription) getSubscription()).getWebFragment();
            // Skips the work unless the fragment was detached, or the page is visible and the
            // fragment sits in another row. Example: visible, attachedId 7 and this row's id 7
            // means there is nothing to do, while a row id of 9 reattaches.
            if (!webDetached && (!isVisible() || attachedId == itemView.getId())) {
                return;
            }

            // A detached or missing fragment is replaced by a new instance made by reflection. If
            // that fails, the error is logged and the row stays empty.
            if (webDetached || fragment == null) {
                try {
                    fragment = PortfolioWebFragment.class.newInstance();
                } catch (Exception e) {
                    Logger.error("WebAppViewHolder.attachFragment can't instantiate fragment for class: " + PortfolioWebFragment.class);
                    return;
                }
            }
            FragmentActivity activity = getActivity();
            if (activity != null) {
                final int id = itemView.getId();
                // Removing and then adding, each committed at once, takes the fragment out of any
                // earlier row before it goes into this one. The two steps run in that order within
                // this call.
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction().add(id, fragment).commitNowAllowingStateLoss();
                // Stores the fragment in this page and in the subscription, remembers this row's
                // id, and registers this holder for removal on pause.
                webFragment = fragment;
                attachWebFragment(fragment);
                attachedId = id;
                removeCallback = this;
            }
        }
    }

    /**
     * Removes the subscription's web fragment from the activity, resets that fragment's
     * subscription, and clears it in the subscription. Needs an attached activity when a fragment
     * is held.
     */
    public void detachWebFragment() {
        BasePortfolioFragmentSubscription subscription = (BasePortfolioFragmentSubscription) getSubscription();
        PortfolioWebFragment fragment = subscription.getWebFragment();
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            fragment.resetSubscription();
        }
        this.webDetached = true;
        subscription.setWebFragment(null);
    }

    public void attachWebFragment(PortfolioWebFragment fragment) {
        ((BasePortfolioFragmentSubscription) getSubscription()).setWebFragment(fragment);
        webDetached = false;
    }

    public void stopSubscription() {
        // Does nothing when no subscription is held. Otherwise it unsubscribes with false as the
        // argument.
        BaseSubscription subscription = (BasePortfolioFragmentSubscription) getSubscription();
        if (subscription != null) {
            subscription.unsubscribe(false);
        }
    }

    @Override
    public void onCreateGuarded(Bundle bundle) {
        super.onCreateGuarded(bundle);
        // Scroll events stay ignored until onViewCreatedGuarded.
        scrollListener.setIgnoreScroll(true);
    }

    public boolean isWebAppMode() {
        return true;
    }

    @Override
    public void notifyRowUpdate(int rowIndex) {
        // Needs the recycler view set by configureRecyclerView; before that the field is null.
        recyclerView.updateRow(rowIndex);
    }

    @Override
    public void onViewCreatedGuarded(View rootView, Bundle savedInstanceState) throws JSONException {
        super.onViewCreatedGuarded(rootView, savedInstanceState);
        // Scroll input is enabled only once the view exists.
        ControlRegistry.getInstance().addAccountListener(accountListener);
        scrollListener.setIgnoreScroll(false);
        getViewLifecycleOwner().getLifecycle()
                .addObserver(new TwsLocalBroadcastObserver(Collections.singletonList("atws.SCROLL_UP_ACTION"),
                        (Context context, Intent intent) -> onScrollUpAction(context, intent)));
    }

    private Unit onScrollUpAction(Context context, Intent intent) {
        OneWayScrollPaceableRecyclerView rv = getRecyclerView();
        // The scroll-up is marked pending even when there is no list yet to scroll.
        scrollUpPending = true;
        if (rv != null) {
            rv.smoothScrollToPosition(-10);
        }
        return Unit.INSTANCE;
    }

    @Override
    public boolean isPortfolioPage() {
        return true;
    }

    @Override
    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onPositionItemClick(int rowIndex, TableRow row, Position position) {
        // A missing or dummy position is logged and the click is ignored.
        if (position == null) {
            getLogger().err(".onPositionItemClick absent position");
            return;
        }

        if (position.isDummy()) {
            getLogger().err("onPositionItemClick. Dummy position:" + position.getKey());
            return;
        }

        // In impact mode a click is always the page's tap on the position (onPositionClick). Otherwise the first click on a
        // collapsed expandable row expands it, and a later click opens the position.
        if (AppType.impact()) {
            onPositionClick(position);
        } else if (row.canExpand() && !row.isExpanded()) {
            getTableModelView().expandRow(rowIndex);
        } else {
            openPosition(position);
        }
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void openPosition(Position position) {
        openItem(position);
    }

    /** Runs the work on the UI thread of the fragment's activity; false while it has none. */
    @Override
    public boolean tryRunOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        activity.runOnUiThread(runnable);
        return true;
    }

    /** The page's table model as its subscription holds it (the portfolio source). */
    public Supplier<PortfolioTableBase> getModelHolder() {
        return () -> ((BasePortfolioFragmentSubscription) getSubscription()).getPortfolioSource();
    }

    /** A tap on a position: its details. */
    public void onPositionClick(Position position) {
        showPositionDetails(position);
    }

    /** Whether the page shows the positions by partitions (sections). */
    public boolean isPartitioned() {
        return false;
    }

    /** The position's details: its contract details page. */
    @Override
    public void showPositionDetails(Position position) {
        // Passes on to openPosition, which opens contract details through the subscription.
        // Subclasses may override either step.
        openPosition(position);
    }

    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionKey() {
        return getSubscriptionStatus();
    }

    @Override
    public PortfolioController getController() {
        // Casts the subscription, so it must implement PortfolioController.
        return (PortfolioController) getSubscription();
    }

    @Override
    public void onMessage(String templateId, MarketDataMessage message) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Scroll input resumes when the window regains focus. Losing focus leaves the flag as
            // it is.
            getScrollListener().setIgnoreScroll(false);
        }
    }

    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        boolean handled = false;

        // Every child fragment that implements ActivityCallbacks gets the result. If the web
        // fragment is not among them, it is given the result directly afterwards, so it receives
        // it once either way.
        for (Fragment f : this.getChildFragmentManager().getFragments()) {
            if (f instanceof ActivityCallbacks) {
                ((ActivityCallbacks) f).onActivityResultHandled(requestCode, resultCode, data);
                if (f == webFragment) {
                    handled = true;
                }
            }
        }
        if (!handled && webFragment != null) {
            webFragment.onActivityResultHandled(requestCode, resultCode, data);
        }

        // A columns-chooser result for this page's layout key resets the columns and invalidates
        // the data through the subscription's action host. Results for other layouts, or with no
        // data, stop here.
        if (data != null && requestCode == RequestCodes.COLUMNS_CHOOSER) {
            final String layoutId = data.getStringExtra("atws.layout_id");
            if (StringUtils.areEqual(layoutId, createColumnLayout().getLayoutKey())) {
                BasePortfolioFragmentSubscription subscription = (BasePortfolioFragmentSubscription) getSubscription();
                if (subscription != null) {
                    SharedActionHost shared = subscription.getActivityHandle();
                    if (shared != null) {
                        shared.resetColumns();
                        shared.invalidateData();
                    }
                }
            }
        }
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey(String fragId, BaseSubscription.SubscriptionKey subscrKey,
            int numColumns) {
        // Web-app pages derive their key from the position portfolio key. Other pages use the
        // table's own key.
        if (isWebAppMode()) {
            return SubscriptionKeys.POSITION_PORTFOLIO_KEY.derive(subscrKey);
        } else {
            return super.createSubscriptionKey(fragId, subscrKey, numColumns);
        }
    }

    public OneWayScrollPaceableRecyclerView createRecyclerView() {
        // The table starts with column 0 as the first visible column.
        return configureRecyclerView(0);
    }

    public abstract TableLayout createColumnLayout();

    @Override
    public OneWayScrollPaceableRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) findViewById(2131431574);
    }

    public OneWayScrollPaceableRecyclerView configureRecyclerView(int firstVisibleColumn) {
        // The base class finds the list in the view. It is kept in the field that getRecyclerView
        // and notifyRowUpdate read.
        recyclerView = (OneWayScrollPaceableRecyclerView) super.getRecyclerView();
        if (recyclerView == null) {
            throw new IllegalStateException("Recycler view was not found");
        }

        // The layout manager takes the first visible column, plus the fixed-columns choice from
        // useFixedColumns. Item animations are turned off and the list size is fixed.
        FixedColumnTableLayoutManager layoutManager = new FixedColumnTableLayoutManager(requireContext(),
                ResourceStrings.getDimension(2131166338),
                firstVisibleColumn,
                useFixedColumns());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        if (hasItemDecoration()) {
            recyclerView.addItemDecoration(new RowDividerDecoration(getContext()));
        }
        return recyclerView;
    }

    /** Scrolls the table so that its item at this position is the first one shown. */
    public void setFirstColumn(int position) {
        OneWayScrollPaceableRecyclerView rv = getRecyclerView();
        if (rv != null && rv.getLayoutManager() instanceof FixedColumnTableLayoutManager) {
            ((FixedColumnTableLayoutManager) rv.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    public boolean hasItemDecoration() {
        return true;
    }

    public boolean useFixedColumns() {
        return true;
    }

    public abstract int getLayoutId();

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained view is reused instead of inflating the layout again.
        View root = getRetainedView();
        if (root == null) {
            root = inflater.inflate(getLayoutId(), container, false);
        }
        return root;
    }

    public void onExpand(ExpandableRow row) {
        // Only record rows are bound again on expand. Other expandable rows are left as they are.
        if (row instanceof RecordRow) {
            getTableModelView().bindRow((RecordRow) row);
        }
    }

    /** The table opened its row at this index of the rows shown: the row is bound open. */
    @Override
    public void onRowExpanded(int matchedRowIdx) {
        FixedTableModelView view = getTableModelView();
        if (view instanceof BaseFixedColumnTableRowAdapter) {
            List<TableRow> rows = ((BaseFixedColumnTableRowAdapter) view).getSortedRows();
            // An index outside the sorted rows, or a row that is not a record row, is ignored.
            // Example: with 3 rows, index 3 does nothing.
            if (matchedRowIdx >= 0 && matchedRowIdx < rows.size() && rows.get(matchedRowIdx) instanceof RecordRow) {
                view.bindRow((RecordRow) rows.get(matchedRowIdx));
            }
        }
    }

    public final void shareItem(Position position) {
        // Opens contract details with the Portfolio tag. openItem passes this to the subscription
        // as the share action.
        RecordUtils.openContractDetails(getActivity(), position, "Portfolio");
    }

    @Override
    public void onDestroyGuarded() {
        // Removes the listener that onViewCreatedGuarded added.
        ControlRegistry.getInstance().removeAccountListener(accountListener);
        super.onDestroyGuarded();
    }

    public ScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Dispatches the first visible item on scroll. While the list is flinging the dispatch
     * is postponed until scrolling stops.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * Last state seen by onScrollStateChanged; onScroll compares it with the fling state.
         */
        public int scrollState;
        public boolean pendingScroll;                  // true if there is pending scroll to process
        public boolean ignoreScroll = true;            // true will force ignoring of any input from AbsListView

        public void setIgnoreScroll(boolean ignoreScroll) {
            this.ignoreScroll = ignoreScroll;
        }

        /**
         * @param firstVisibleItem is first visible item
         */
        public final void dispatchPosition(int firstVisibleItem) {
            onViewportPositionChanged(firstVisibleItem);
        }

        /**
         * scrollState is one of SCROLL_STATE_IDLE, SCROLL_STATE_TOUCH_SCROLL or SCROLL_STATE_FLING
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (ignoreScroll) {
                return;
            }

            // During a fling only the pending flag is set, and the position is sent once the state
            // turns idle. Example: a fling that passes items 10 to 40 sends nothing until idle,
            // then onScrollStateChanged sends the list's first visible position once.
            if (scrollState == SCROLL_STATE_FLING) {
                pendingScroll = true;
                return;
            }
            pendingScroll = false;
            dispatchPosition(firstVisibleItem);
        }

        /**
         * If there is pending scroll and scrolling is stopped -> dispatch processing.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            if (pendingScroll && (scrollState == SCROLL_STATE_IDLE)) {
                pendingScroll = false;
                // The position is read from the view at idle time, because the scroll events
                // during the fling were dropped.
                final int firstVisiblePosition = view.getFirstVisiblePosition();
                dispatchPosition(firstVisiblePosition);
            }
        }
    }

    public abstract void onViewportPositionChanged(int itemIndex);

    /** The subscription took this fragment: the web fragment it kept is this fragment's again. */
    public void onSubscriptionAttached() {
        // When the subscription holds no fragment, the current webFragment is kept.
        PortfolioWebFragment kept = ((BasePortfolioFragmentSubscription) getSubscription()).getWebFragment();
        if (kept != null) {
            webFragment = kept;
        }
    }

    /** The subscription lets this fragment go: it keeps the web fragment for the next one. */
    public void onSubscriptionDetached() {
        // When this page holds no web fragment, nothing is stored, so the subscription keeps
        // whatever it had.
        if (webFragment != null) {
            ((BasePortfolioFragmentSubscription) getSubscription()).setWebFragment(webFragment);
        }
    }

    @Override
    public void onPauseGuarded() {
        // Scroll input is ignored while paused. The holder that attached the web fragment removes
        // it, and its onDetach clears removeCallback.
        getScrollListener().setIgnoreScroll(true);
        PortfolioDetachCallback removeCallback = this.removeCallback;
        if (removeCallback != null) {
            removeCallback.onDetach();
        }
        super.onPauseGuarded();
    }

    public void openItem(final Position position) {
        ((BasePortfolioFragmentSubscription) getSubscription()).openContractDetails(position, () -> shareItem(position));
    }

    public void scrollToStart() {
        RecyclerView rv = recyclerView;
        // Scrolls horizontally back by the current offset so the first column shows again. The
        // vertical position stays.
        rv.scrollBy(-rv.computeHorizontalScrollOffset(), 0);
    }
}
