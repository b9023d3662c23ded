/*
 * Base class for portfolio fragments that lay out positions in a fixed-column table and follow
 * horizontal scrolling column by column. The initial mode is computed once from screen metrics and
 * cached. Column indices get one added on the way into setFirstColumn and one subtracted in the
 * scroll listener's report. Loading state is pushed to the row at the first visible column through
 * the presenter's table adapter.
 */
package atws.activity.portfolio;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.TableLayout;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.ScreenMetrics;

public abstract class BaseRegularPortfolioFragment<BPFS extends BasePortfolioFragmentSubscription> extends BasePortfolioFragment<BPFS> {

    /**
     * Caches the result of getInitialMode. It starts at 0, so the first call always computes it.
     */
    public int cachedColumnWidth;

    @Override
    public TableLayout createColumnLayout() {
        return BaseLayoutManager.portfolioLayout();
    }

    @Override
    public int getInitialMode() {
        // The value is recomputed whenever the cached one is below 12; from 12 upward it is
        // reused.
        if (cachedColumnWidth < 12) {
            cachedColumnWidth = BaseUIUtil.getPortfolioViewportRows(ScreenMetrics.getLongerSideWithInset(getContext(), true), true);
        }
        return cachedColumnWidth;
    }

    @Override
    public void setFirstColumn(int column) {
        // The stored column is one to the right of the request. For example, 2 is passed on as 3.
        super.setFirstColumn(column + 1);
    }

    public boolean isSignificantDelta(int delta, int width) {
        // Example: delta 10 and width 5 give absDelta 5, which is above 10 * 0.2 = 2, so the
        // result is true. Delta 10 and width 9 give 1, which is not above 2, so the result is
        // false. A delta of zero or less always gives false.
        final int absDelta = Math.abs(delta - width);
        final boolean toRightLarge = delta > 0 && absDelta > delta * 0.2;
        return toRightLarge;
    }

    public abstract PortfolioPresenter getPresenter();

    @Override
    public void setLoading(boolean loading) {
        // The cast assumes the recycler view uses FixedColumnTableLayoutManager.
        FixedColumnTableLayoutManager layoutManager = (FixedColumnTableLayoutManager) (getRecyclerView().getLayoutManager());
        int pos = layoutManager.getFirstVisibleColumn();
        getPresenter().getTableAdapter().updateRow(pos, loading);
    }

    public class FixedColumnScrollListener extends RecyclerView.OnScrollListener {
        public int scrollState;
        public boolean pendingSnap;

        public boolean ignoreScroll = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            scrollState = newState;
            // A snap deferred during settling runs once the scroll reaches idle.
            if (pendingSnap && newState == RecyclerView.SCROLL_STATE_IDLE) {
                pendingSnap = false;
                snapToColumn(recyclerView);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (ignoreScroll)
                return;

            // While a fling settles, the report is deferred instead of sent on every frame.
            if (scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                pendingSnap = true;
                return;
            }
            pendingSnap = false;
            snapToColumn(recyclerView);
        }

        private void snapToColumn(RecyclerView recyclerView) {
            // Reports the current horizontal column position to the fragment.
            FixedColumnTableLayoutManager lm = (FixedColumnTableLayoutManager) recyclerView.getLayoutManager();
            // Subtracting one undoes the offset that setFirstColumn adds.
            int firstFullyVisibleItem = lm.getFirstVisibleColumn() - 1;
            onViewportPositionChanged(firstFullyVisibleItem);
        }
    }
}
