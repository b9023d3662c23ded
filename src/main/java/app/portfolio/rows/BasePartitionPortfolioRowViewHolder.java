/*
 * Base view holder for partition page portfolio rows whose height can animate. bindRow hands
 * portfolio rows to bindPartitionRow, which asks the subclass for the row's view through
 * createRowView and then lays that view out. With no animation the view wraps its content. With an
 * animation, progress 0 collapses it to one pixel, progress 1 wraps content, and values in between
 * scale a measured full height. RowViewSet holds the views resized together, and subclasses hook
 * in through onPrepareRow, onPrepareRowViews, onLayoutApplied and findTypeView.
 */
package app.portfolio.rows;

import atws.app.R;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.util.ScreenMetrics;

import portfolio.PortfolioRow;
import portfolio.RowAnimation;

import java.util.ArrayList;
import java.util.List;

import rows.TableRow;

/**
 * Holds portfolio rows for partition page
 * Every row can be in some animated state, so have to handle layout parameters and visibility before binding real data.
 */
public abstract class BasePartitionPortfolioRowViewHolder extends ColumnViewHolder {
    /**
     * Taken from the first bound row and left unchanged by later binds.
     */
    public PartitionedPortfolioRowType rowType;
    /**
     * Full height measured for an in-between animation frame, where -1 means not measured yet. It
     * is reset whenever progress reaches 0 or 1, so the next animation measures again.
     */
    public int cachedHeight = -1;
    /**
     * Width used when measuring a view that has no width yet.
     */
    public final int fallbackWidth = ScreenMetrics.getScreenWidth();
    public RowViewSet rowViews = new RowViewSet();
    public View headerView;
    public final View itemView;

    public BasePartitionPortfolioRowViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
    }

    /** The view of the row at the position, the one its animation resizes: the holder's own view unless a holder says otherwise. */
    public View getItemView(View view, int position) {
        // This base version ignores both arguments.
        return itemView;
    }

    /**
     * Start to store information about row views to manage layout params for animation purposes.
     */
    public static class RowViewSet {
        public ViewGroup.LayoutParams layoutParams;
        public List<View> views = new ArrayList<>();
        public int height;

        /**
         * Measure maximum height among views
         */
        public int measureMaxHeight(int fallbackWidth) {
            // Measures each view AT_MOST its width, or fallbackWidth when that width is zero or
            // less. The height spec 0 is an UNSPECIFIED spec of size 0. Returns the tallest
            // measured height, or 0 for an empty list.
            int maxHeight = 0;
            for (View v : views) {
                int w = v.getWidth();
                if (w <= 0) {
                    w = fallbackWidth;
                }
                v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), 0);
                int currentHeight = v.getMeasuredHeight();
                maxHeight = Math.max(maxHeight, currentHeight);
            }
            return maxHeight;
        }

        public int getFirstViewVisibility() {
            // Throws on an empty list. layoutRow calls this only after resetViews has added the
            // row view.
            return views.get(0).getVisibility();
        }

        public void addRowView(View mainLayout, View view, ViewGroup.LayoutParams params, int height) {
            // resetViews clears the list first, so the set ends up holding exactly mainLayout and
            // view.
            resetViews(mainLayout, params, height);
            views.add(view);
        }

        public void resetViews(View view, ViewGroup.LayoutParams params, int height) {
            views.clear();
            views.add(view);
            layoutParams = params;
            this.height = height;
        }

        public void setHeight(int height) {
            for (View v : views) {
                // Changes each existing params object in place. refreshLayoutParams must follow
                // for the new height to be laid out.
                v.getLayoutParams().height = height;
            }
        }

        public void setVisibility(int visibility) {
            for (View v : views) {
                v.setVisibility(visibility);
            }
        }

        public void refreshLayoutParams() {
            for (View v : views) {
                // Setting the same params object again makes each view request a new layout after
                // its height was changed in place.
                v.setLayoutParams(v.getLayoutParams());
            }
        }
    }

    public View getChildView(View parent, TableRow row) {
        if (row instanceof PortfolioRow) {
            PortfolioRow portfolioRow = (PortfolioRow) row;
            // Subclasses map the partition type to a view. The base findTypeView returns null.
            return findTypeView(portfolioRow.getPartitionType());
        }
        return null;
    }

    @Override
    public void bindRow(TableRow row) {
        if (row instanceof PortfolioRow) {
            PortfolioRow portfolioRow = (PortfolioRow) row;
            bindPartitionRow(portfolioRow);
        }
    }

    /**
     * Layout row is given by type row and animation object. Row views holder managed to get row view and returned views for current row type
     */
    public final void layoutRow(View rowView, PortfolioRow portfolioRow) {
        ViewGroup.LayoutParams layoutParams = rowView.getLayoutParams();
        // The row's current layout height is recorded as the set's height before any animation
        // changes it.
        int maxHeight = layoutParams.height;
        rowViews.resetViews(rowView, layoutParams, maxHeight);
        RowAnimation animation = portfolioRow.getAnimation();
        if (animation != null) {
            PartitionedPortfolioRowType type = portfolioRow.getPartitionType();
            onPrepareRow(portfolioRow, animation, type);
            onPrepareRowViews(rowViews, animation, portfolioRow);
            float progress = animation.getProgress(portfolioRow);
            if (progress == 0) {
                // A fully collapsed row gets a height of one pixel rather than zero.
                rowViews.setHeight(1);
                cachedHeight = -1;
            } else if (progress == 1) {
                rowViews.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                cachedHeight = -1;
            } else {
                // Content is wrapped first so measureMaxHeight sees the full height. The result is
                // cached for the later frames of the same animation.
                rowViews.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                if (cachedHeight == -1) {
                    cachedHeight = rowViews.measureMaxHeight(fallbackWidth);
                }
                // Example: a cached 120 at progress 0.25 gives 30. At progress 0.005 it gives 0,
                // which is raised to 1.
                int newHeight = Math.max((int) (cachedHeight * progress), 1);
                rowViews.setHeight(newHeight);
            }

            // Wizard rows are also hidden when fully collapsed and shown otherwise. Visibility is
            // set only when it differs from the first view's current state.
            if (type == PartitionedPortfolioRowType.WIZARD) {
                int visibility = rowViews.getFirstViewVisibility();
                int newVisibility = progress == 0 ? View.GONE : View.VISIBLE;
                if (newVisibility != visibility) {
                    rowViews.setVisibility(newVisibility);
                }
            }
            onLayoutApplied(rowViews, animation, progress);
        } else {
            // Without an animation the row always returns to its full wrapped height.
            rowViews.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        //layout params was changed somewhere so it needs to be applied again
        rowViews.refreshLayoutParams();
    }

    public void onLayoutApplied(RowViewSet rowViews, RowAnimation animation, float progress) {
    }

    public View findTypeView(PartitionedPortfolioRowType type) {
        return null;
    }

    public void onPrepareRowViews(RowViewSet rowViews, RowAnimation animation, PortfolioRow portfolioRow) {
    }

    public View getHeaderView() {
        // Looked up once and cached for later calls.
        if (headerView == null) {
            headerView = itemView.findViewById(R.id.header);
        }
        return headerView;
    }

    public void onPrepareRow(PortfolioRow portfolioRow, RowAnimation animation, PartitionedPortfolioRowType type) {

    }

    public PartitionedPortfolioRowType getRowType() {
        return rowType;
    }


    /**
     * Returns the view to resize for the row's type, or null to skip layout entirely.
     */
    public abstract View createRowView(PortfolioRow portfolioRow, PartitionedPortfolioRowType type);

    @Override
    public String toString() {
        return "BasePartitionPortfolioRowViewHolder[rowType=" + rowType + "]";
    }

    public final void bindPartitionRow(PortfolioRow row) {
        PartitionedPortfolioRowType currentRowType = row.getPartitionType();
        if (rowType == null) {
            // Only the first bound row sets rowType.
            rowType = currentRowType;
        }
        View rowView = createRowView(row, currentRowType);
        if (rowView != null) {
            layoutRow(rowView, row);
        }
    }
}
