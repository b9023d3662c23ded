/*
 * Adapts a portfolio list grouped into sections and subsections onto a fixed-column table adapter.
 * The constructor picks the forex or common portfolio type from persistent settings, then attaches
 * a controller to both the adapter context and the SubscriptionModel, reusing the view's
 * controller or building one through the subclass. getRowViewType turns each row type into an
 * integer view type, and onCreateViewHolder, collectCells, getColumnsOf and the holder factories
 * branch on those codes, several of them differently under AppType.impact(). Row clicks and expand
 * requests run through a RowAnimation on recyclerView, which setRecyclerView must supply first.
 * When the animation ends, updateCollapsibleRows recomputes the collapsible section indices in the
 * model.
 */
package atws.activity.partitions;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import atws.activity.portfolio.PortfolioAdapter2;
import atws.activity.portfolio.PortfolioController;
import atws.activity.portfolio.PortfolioView;
import atws.shared.activity.base.ActivityHandle;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.partitions.PartitionedPortfolioRowType;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.ColumnViewHolder;
import atws.shared.ui.table.DualQuoteViewHolder;
import atws.shared.ui.table.ExpandLogic;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.PositionRowData;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;

import control.AppType;
import control.ControlRegistry;

import impact.ImpactSectionHolder;
import impact.ImpactSectionWideHolder;
import app.partitions.PartitionRowHolder;
import app.partitions.PortfolioRowHolder;
import app.partitions.PortfolioRowHolder2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.portfolio.rows.FxConversionViewHolder;
import app.portfolio.rows.SubscriptionModel;
import app.portfolio.rows.SectionViewHolder;
import partitionedportfolio.SectionWideViewHolder;
import partitionedportfolio.SubsectionViewHolder;

import portfolio.Position;

import portfolio.PortfolioRow;
import portfolio.RowAnimation;

import resources.ResourceStrings;

import rowclick.RowClickFilter;

import sorting.SortHelper;

import common.StringUtils;

import rows.TableRow;

import uportfolio.UPortfolioType;

import utils.Logger;
import utils.TaggedLogger;

/**
 * Base class for portfolio layouts using sections/subsections layout.
 */
public abstract class PartitionedPortfolioActivity extends PortfolioAdapter2 {

    /**
     * Every layout constant is chosen once, at class load, by AppType.impact(); the section,
     * wide-section and subsection values are the layouts onCreateViewHolder inflates for view
     * types 9, 24 and 10.
     */
    public static final int SECTION_LAYOUT = AppType.impact() ? 2131624716 : 2131625209;
    public static final int SECTION_WIDE_LAYOUT = AppType.impact() ? 2131624720 : 2131625205;
    public static final int SUBSECTION_LAYOUT = AppType.impact() ? 2131624718 : 2131625211;
    /**
     * Passed to the super constructor as the default table row type; the same AppType.impact()
     * switch applies.
     */
    public static final int TABLE_ROW_TYPE = AppType.impact() ? 2131624722 : 2131625207;
    public static final int CASH_LAYOUT = AppType.impact() ? 2131624711 : 2131625203;
    public static final int HEADER_LAYOUT = AppType.impact() ? 2131624719 : 2131625204;
    public static final TaggedLogger LOG_PREFIX = new TaggedLogger("PPA: ");

    /**
     * Supplied through setRecyclerView and dereferenced by onRowClick, setExpandedAsync and
     * updateCollapsibleRows, so it must be set before any of them run.
     */
    public OneWayScrollPaceableRecyclerView recyclerView;


    public PartitionedPortfolioActivity(PortfolioView portfolioActivity, SubscriptionModel model) {
        // The forex-or-common choice is read from PersistentSettings only here, so this instance
        // keeps that type for its lifetime.
        super(portfolioActivity, PersistentSettings.instance.isFxPortfolio() ? UPortfolioType.COMMON_FOREX : UPortfolioType.COMMON, model, TABLE_ROW_TYPE, -1,
                AppType.impact() ? 2131624770 : 2131625494, BaseLayoutManager.partitionedPortfolioLayout());
        // A controller already held by the view is reused; otherwise the subclass builds one
        // around the model passed to super, using the view's subscription key.
        PortfolioController portfolioController = portfolioActivity.getController();
        if (portfolioController == null) {
            portfolioController = createController(getModel3(), portfolioActivity.getSubscriptionKey());
        }
        // The controller is registered with the adapter context and the model before
        // updateSortIndicator runs.
        setPortfolioContext(portfolioController);
        ((SubscriptionModel) getModel()).setController(portfolioController);
        updateSortIndicator();
    }

    /**
     * Return current animation running on the view or null if there's no animation.
     */
    public static RowAnimation getRowAnimation(View view) {
        // Starts as null, and instanceof is false for a missing animation or one of another class,
        // so both cases return null.
        RowAnimation rowAnimation = null;
        Animation animation = view.getAnimation();
        if (animation instanceof RowAnimation) {
            rowAnimation = (RowAnimation) animation;
        }
        return rowAnimation;
    }

    /**
     * Returns true if a list row has a running animation.
     */
    public static boolean hasRunningAnimation(View view) {
        boolean res = false;
        RowAnimation rowAnimation = getRowAnimation(view);
        // An animation that is still attached but has ended counts as not running.
        if (rowAnimation != null && !rowAnimation.hasEnded()) {
            res = true;
        }
        return res;
    }

    /**
     * Create list row and corresponding viewHolder associated with it.
     *
     * @param layout          List row layout to be inflated.
     * @param rowViewType     List row views type.
     */
    public ExpandableRowHolder createRowViewHolder(ViewGroup parent, int rowViewType, int layout) {
        // For view types 11 and 12 getColumnsOf returns null; those types never come through here,
        // because onCreateViewHolder sends them to createViewHolderWithDefaults.
        TableLayout templateLayout = getColumnsOf(rowViewType);
        View view = inflater.inflate(layout, parent, false);
        // For types 9, 10 and 24 collectCells returns a one-element list made by bindViewHolders;
        // other types fall through to the base class.
        List viewHolders = collectCells(true, view, templateLayout, rowViewType);

        BaseFixedColumnTableRowAdapter.HeaderHolder headerHolder = createRowParams(templateLayout, view, getTableWidthAvailable());

        // The fixed part is built from the collected cells and then combined with the header
        // holder into an ExpandableRowHolder through the overridable createRowHolder.
        BaseFixedColumnTableRowAdapter.FixedRowHolder fixedHolder = createFixedRowHolder(view, viewHolders, false);
        return createRowHolder(view, headerHolder, fixedHolder);
    }

    /**
     * Updates the cell width of the row and returns the given holder wrapped into a list.
     *
     * @param rowView       Row layout to be filled with values.
     * @param holder        ViewHolder associated with the row layout.
     * @return ViewHolders  List containing the holder.
     */
    public final List bindViewHolders(View rowView, int rowViewType, ColumnViewHolder holder) {
        // Cell widths are adjusted on the row view before the holder is wrapped, so the returned
        // list reflects the current table width.
        updateCellWidth(rowView, rowViewType, holder);
        List viewHolders = new ArrayList();
        viewHolders.add(holder);
        return viewHolders;
    }

    /**
     * Creates and returns the ViewHolder for a subsection row, depending on the current layout mode.
     */
    public ColumnViewHolder createSubsectionHolder(View subsectionRowView) {
        // Impact builds use the generic PortfolioRow holder here instead of the subsection holder.
        return AppType.impact() ? new PortfolioRowHolder2(subsectionRowView) : new SubsectionViewHolder(subsectionRowView);
    }

    /**
     * Create expand/collapse animation logic.
     */
    @Override
    public ExpandLogic createExpandLogic() {
        // ExpandLogic callbacks are routed back into this adapter through the inner
        // PartitionedTableCallbacks class.
        return new PartitionedTableCallbacks();
    }

    /**
     * Returns portfolio model for the initial grouping mode.
     */
    @Override
    public TableModel createModel(FixedColumnTableAdapter adapter) {
        // The adapter argument is cast to PartitionedPortfolioActivity, so only this family of
        // adapters may be passed; the grouping mode comes from the portfolio view's initial mode.
        return createPartitionedModel(getPortfolioActivity().getInitialMode(), (PartitionedPortfolioActivity) adapter);
    }

    /**
     * Inner ExpandLogic that forwards refresh, tap and selection events to the enclosing adapter
     * and creates holders for position and cash rows.
     */
    public class PartitionedTableCallbacks extends ExpandLogic {

        @Override
        public void onRefresh() {
            PartitionedPortfolioActivity.this.refreshRows();
        }

        @Override
        public boolean onRowsUpdated(int pos, List positionsCodes) {
            // The base result is returned unchanged; the current expanded rows are then written to
            // the model after every update.
            boolean res = super.onRowsUpdated(pos, positionsCodes);
            PartitionedPortfolioActivity.this.getModel3().storeExpandedRows(getExpandedRows());
            return res;
        }

        @Override
        public void onRowTap(TableRow tableRow) {
            onRowSelected((PortfolioRow) tableRow);
        }

        public ColumnViewHolder createPositionViewHolder(View rowView, PortfolioRow portfolioRow) {
            ColumnViewHolder res = null;
            // Only POSITION rows get a holder here; every other row type yields null.
            if (portfolioRow.getRowType() == PartitionedPortfolioRowType.POSITION) {
                res = new DualQuoteViewHolder(rowView);
            }
            return res;
        }

        public void onRowSelected(PortfolioRow row) {
            PartitionedPortfolioActivity.this.selectRow(row);
        }

        @Override
        public ColumnViewHolder createViewHolderForType(View rowView, int viewType) {
            final ColumnViewHolder res;
            // View type 4 is the non-impact POSITION code from getRowViewType. The clearing-firm
            // view is looked up once in the row's parent, so rowView must already sit in a
            // ViewGroup when this runs.
            if (viewType == 4) {
                final View clearingFirmView = ((ViewGroup) rowView.getParent()).findViewById(2131429903);
                res = new DualQuoteViewHolder(rowView) {
                    @Override
                    public void update(TableRow tableRow) {
                        super.update(tableRow);
                        PositionRowData rowData = (PositionRowData) tableRow.getData();
                        // A row without data hides the clearing-firm view; otherwise the record's
                        // clearing info decides visible or gone.
                        boolean isClearingFirmVisible = rowData != null ?
                                rowData.getRecord().getClearingInfo().isVisible()
                                : false;
                        BaseUIUtil.visibleOrGone(clearingFirmView, isClearingFirmVisible);
                    }
                };
            } else if (viewType == 14 && !AppType.impact()) {
                res = new FxConversionViewHolder(PartitionedPortfolioActivity.this.getActivity(), rowView);

            } else {
                res = null;
            }
            return res;
        }

        @Override
        public ColumnViewHolder createHolderForRow(View rowView, TableRow row) {
            return createPositionViewHolder(rowView, (PortfolioRow) row);
        }

        @Override
        public ActivityHandle activityHandle() {
            return PartitionedPortfolioActivity.this.getPortfolioContext().getActivityHandle();
        }

    }

    /**
     * Get associated Model as SubscriptionModel
     *
     * @return SubscriptionModel
     */
    public SubscriptionModel getModel3() {
        return (SubscriptionModel) getModel();
    }

    public void onRowClick(int rowIndex) {
        // Clicks are dropped while the list view still has an unfinished RowAnimation, or while
        // the model reports it is animating, so one animation never starts on top of another.
        if (hasRunningAnimation(recyclerView)) {
            Logger.debug(" click on row index=" + rowIndex + " ignoring since haveRunningAnimation");
            return;
        }
        if (getModel3().isAnimating()) {
            Logger.debug(" click on row index=" + rowIndex + " ignoring since animating");
            return;
        }
        PortfolioRow row = (PortfolioRow) getRowAt(rowIndex);
        Logger.info(" click on row(index=" + rowIndex + "): " + row);
        // Rows the filter ignores get no animation and no position callback.
        if (RowClickFilter.isIgnored(row)) {
            return;
        }
        final String rowId = row.getKey();
        // The animation is keyed by the row key. It is started through the model with true, where
        // setExpandedAsync passes false.
        RowAnimation rowAnimation = new RowAnimation(rowId, recyclerView);
        getModel3().startRowAnimation(rowIndex, row, rowAnimation, true);
        // Once the animation ends, the collapsible-row indices are recomputed, because the visible
        // rows may have changed.
        rowAnimation.addEndAction(new Runnable() // refresh collapsible logic
        {
            @Override
            public void run() {
                updateCollapsibleRows();
            }
        });
        // Only rows carrying a Position are reported to the portfolio view, and this happens
        // before the animation starts.
        final Position position = row.getPosition();
        if (null != position) {
            getPortfolioActivity().onPositionItemClick(rowIndex, row, position);
        }

        // An animation that cannot run is finished at once instead of being started on the view.
        if (rowAnimation.canRun()) {
            recyclerView.startAnimation(rowAnimation);
        } else {
            rowAnimation.finish();
        }
    }

    @Override
    public int getViewType(TableRow row) {
        return getRowViewType((PortfolioRow) row);
    }

    public int getRowViewType(PortfolioRow row) {
        PartitionedPortfolioRowType type = row.getRowType();
        // For example, a SECTION row maps to 24 when the model uses wide sections and to 9
        // otherwise. A POSITION row maps to 3 in impact builds and to 4 otherwise. Unlisted types
        // use the base mapping.
        switch (type) {
            case POSITION:
                return AppType.impact() ? 3 : 4;
            case SECTION:
                return getModel3().useWideSections() ? 24 : 9;
            case SUBSECTION:
                return 10;
            case PIE:
                return 11;
            case WIZARD:
                return 12;
            case LEG:
                return 13;
            case CASH:
                return 14;
            case CASH_HEADER_ROW:
                return 15;
            case METALS_HEADER_ROW:
                return 18;
            default:
                return super.getViewType(row);
        }
    }

    /**
     * The expand flag only drives the loading indicator, and only while the adapter is attached to
     * an activity.
     */
    public final void setExpandedState(boolean expand) {
        if (isActivityAttached()) {
            getPortfolioActivity().setLoading(expand);
        }
    }

    public ExpandableRowHolder createRowHolder(View rowView, BaseFixedColumnTableRowAdapter.HeaderHolder headerParams, BaseFixedColumnTableRowAdapter.FixedRowHolder holder) {
        return new ExpandableRowHolder(rowView, holder, headerParams);
    }

    /**
     * Row holder that adds an expander indicator, shown or hidden on each bind according to
     * whether the row can collapse.
     */
    public class ExpandableRowHolder extends BaseFixedColumnTableRowAdapter.ClickableRowHolder {

        public final BaseFixedColumnTableRowAdapter.HeaderHolder expander;

        public ExpandableRowHolder(View v, BaseFixedColumnTableRowAdapter.FixedRowHolder fixedRowHolder, BaseFixedColumnTableRowAdapter.HeaderHolder params) {
            // This holder has no extra row holder; the header holder is kept as the expander.
            super(v, fixedRowHolder, null);
            expander = params;
        }

        @Override
        public void bind(TableRow row, int position) {
            bindRow((PortfolioRow) row, position);
        }

        /**
         * A SECTION row is expandable only when Logger.isNotNull accepts its group key and the
         * group is collapsible. A SUBSECTION row follows its subgroup's flag. Every other type
         * returns false.
         */
        public final boolean isExpandable(PortfolioRow row) {
            boolean r = false;
            PartitionedPortfolioRowType type = row.getRowType();
            if (PartitionedPortfolioRowType.SECTION == type) {
                final PortfolioRow.GroupRow group = row.getGroup();
                if (Logger.isNotNull(group.getKey()) && group.isCollapsible()) {
                    r = true;
                }
            } else if (PartitionedPortfolioRowType.SUBSECTION == type) {
                r = row.getSubgroup().isCollapsible();
            }
            return r;
        }

        public void bindRow(PortfolioRow row, int position) {
            // The base bind runs first, so the expander state is applied on top of the freshly
            // bound cells.
            super.bind(row, position);
            if (isExpandable(row)) {
                expander.showExpander(position);
            } else {
                expander.hideExpander();
            }
        }
    }

    /**
     * setExpandedState is deferred to the UI thread through postOnUi instead of running on the
     * caller's thread.
     */
    public void setExpandedLater(final boolean expand) {
        postOnUi(new Runnable() {
            @Override
            public void run() {
                setExpandedState(expand);
            }
        });
    }

    public PortfolioView getPortfolioActivity() {
        return (PortfolioView) getOwner();
    }

    /**
     * Expand section header row based on click at rowIndex.
     *
     * @param expand      If row shall be expanded or collapsed.
     * @param rowIndex    Index of row clicked.
     * @param eventAction Runnable to be executed when the animation ends.
     */
    @Override
    public void setExpandedAsync(final boolean expand, final int rowIndex, final Runnable eventAction) {
        Logger.log("PPA animateExpand(expand=" + expand + "; index=" + rowIndex + ")", true);
        int itemCount = getItemCount();
        // Indices outside 0 to itemCount-1 only log a warning; with 5 rows, index 5 is rejected.
        boolean rowIndexIsValid = rowIndex >= 0 && rowIndex < itemCount;
        if (rowIndexIsValid) {
            PortfolioRow row = (PortfolioRow) getRowAt(rowIndex);
            boolean debugFlag = ControlRegistry.isDebugEnabled();
            if (debugFlag) {
                Logger.debug(" got row: " + row);
            }
            String targetAnimationRowId = row.getKey();
            SubscriptionModel model = getModel3();
            RowAnimation animation = getRowAnimation(recyclerView);
            // A running animation is cancelled whether it belongs to this row or another one.
            if (animation != null && !animation.hasEnded()) {   // there's already a running animation - handle this case
                String animationRowId = animation.getRowId();
                if (StringUtils.areEqual(animationRowId, targetAnimationRowId)) {
                    if (debugFlag) {
                        Logger.debug(" animation already running for this row. canceling");
                    }
                } else {
                    Logger.warning("animation is running for another row. animationRowId=" + animationRowId + ", requested=" + targetAnimationRowId);
                }
                // The cancel listener re-enters setExpandedAsync with the same arguments, so the
                // request is retried once the model reports the cancellation.
                animation.cancel();
                model.addAnimationCancelListener(
                        new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("restarting animateExpand(index=" + rowIndex + ")");
                                setExpandedAsync(expand, rowIndex, eventAction);
                            }
                        }
                );
            } else { // NO animation running so do stuff.
                if (debugFlag) {
                    Logger.debug(" no animation already running - fine");
                }

                // The model is prepared for the expand at this index before the animation is
                // created and started through it.
                model.prepareExpand(rowIndex);
                animation = new RowAnimation(targetAnimationRowId, recyclerView);
                model.startRowAnimation(rowIndex, row, animation, false);
                // The caller's eventAction is registered first, then the collapsible-row refresh.
                animation.addEndAction(eventAction);
                // refresh collapsible logic
                animation.addEndAction(
                        new Runnable() {
                            @Override
                            public void run() {
                                updateCollapsibleRows();
                            }
                        }
                );
                // As in onRowClick, an animation that cannot run is finished directly.
                if (animation.canRun()) {
                    recyclerView.startAnimation(animation);
                } else {
                    animation.finish();
                }
            }
        } else {
            Logger.warning("animateExpand(index=" + rowIndex + ") invalid index. rowsCount=" + itemCount);
        }
    }

    /**
     * Collect all collapsible section rows into array list. Update collection in SubscriptionModel.
     */
    public void updateCollapsibleRows() {
        // Walks the sorted rows. A SECTION or SUBSECTION row is collapsible when it is not last
        // and the next row is neither type. Example: [SECTION, POSITION, SUBSECTION, SUBSECTION,
        // POSITION] gives [0, 3]; index 2 is left out because a subsection follows it.
        ArrayList<Integer> collapsibleRowIndexes = new ArrayList<Integer>();
        List sectionRows = getSortedRows();
        for (int i = 0; i < sectionRows.size(); i++) {
            PortfolioRow r = (PortfolioRow) sectionRows.get(i);
            if (r.getRowType() == PartitionedPortfolioRowType.SUBSECTION || r.getRowType() == PartitionedPortfolioRowType.SECTION) {
                // a section can be collapsed if it is not the last row and the next row is not a section/subsection
                if (i < sectionRows.size() - 1) {
                    PortfolioRow next = (PortfolioRow) sectionRows.get(i + 1);
                    if (next.getRowType() != PartitionedPortfolioRowType.SECTION && next.getRowType() != PartitionedPortfolioRowType.SUBSECTION) {
                        collapsibleRowIndexes.add(i);
                    }
                }
            }
        }

        // A null stored list or a different size counts as changed; otherwise the lists are
        // compared element by element with Objects.equals.
        List sectionsList = getModel3().getCollapsibleRows();
        boolean modelIsSame = true;
        if ((sectionsList == null || collapsibleRowIndexes.size() != sectionsList.size())) {
            modelIsSame = false;
        } else if (sectionsList != null && collapsibleRowIndexes.size() == sectionsList.size()) {
            for (int i = 0; i < sectionsList.size(); i++) {
                if (!Objects.equals(sectionsList.get(i), collapsibleRowIndexes.get(i))) {
                    modelIsSame = false;
                    break;
                }
            }
        }
        // The model is updated and a relayout requested only when the indices differ, so an
        // unchanged list triggers no layout work.
        if (!modelIsSame) {
            getModel3().setCollapsibleRows(collapsibleRowIndexes);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            // Only a FixedColumnTableLayoutManager is asked to relayout; any other layout manager
            // is left alone.
            if (lm instanceof FixedColumnTableLayoutManager) {
                ((FixedColumnTableLayoutManager) lm).requestRelayout();
            }
        }
    }

    @Override
    public boolean hasHeader() {
        // Returns false, so this adapter declares no header.
        return false;
    }

    /**
     * Create and return the header holder of a list row.
     *
     * @param layout      Template layout of a ListRow
     * @param rowView     ListRow layout
     * @param expectWidth Width available on the row
     * @return Elements related to columns interaction
     */
    public BaseFixedColumnTableRowAdapter.HeaderHolder createRowParams(TableLayout layout, View rowView, int expectWidth) {
        return new BaseFixedColumnTableRowAdapter.HeaderHolder(rowView, layout, expectWidth);
    }

    /**
     * Return metadata configured for an associated listRow type.
     *
     * @param rowType type of ListRow for which TableLayout definition will be returned.
     * @return Template layout used for inflation.
     */
    @Override
    public TableLayout getColumnsOf(int rowType) {
        final TableLayout res;
        // Cash rows (14) use the cash column layout; pie (11) and wizard (12) rows have no column
        // layout and get null; everything else comes from the base class.
        if (rowType == 14) {
            res = BaseLayoutManager.cashRowLayout(true);
        } else if (rowType != 11 && rowType != 12) {
            res = super.getColumnsOf(rowType);
        } else {
            res = null;
        }
        return res;
    }

    @Override
    public List collectCells(boolean fixed, View view, TableLayout templateLayout, int rowViewType) {
        // Section, subsection and wide-section rows each get one dedicated holder, chosen by
        // AppType.impact(), in place of per-column cells.
        if (rowViewType == 9) {
            return bindViewHolders(view, rowViewType, AppType.impact() ? new ImpactSectionHolder(view) : new SectionViewHolder(view));
        }
        if (rowViewType == 10) {
            return bindViewHolders(view, rowViewType, createSubsectionHolder(view));
        }
        if (rowViewType == 24) {
            return bindViewHolders(view, rowViewType, AppType.impact() ? new ImpactSectionWideHolder(view) : new SectionWideViewHolder(view));
        }
        return super.collectCells(fixed, view, templateLayout, rowViewType);
    }

    public abstract SubscriptionModel createPartitionedModel(int mode, PartitionedPortfolioActivity portfolioActivity);

    @Override
    public int getMinCellWidth() {
        // In impact builds the outer padding serves as both the minimum cell width and the base
        // width; other builds keep the base values.
        return (AppType.impact() ? getOuterPadding() : super.getMinCellWidth());
    }

    @Override
    public int getBaseWidth() {
        return (AppType.impact() ? getOuterPadding() : super.getBaseWidth());
    }

    @Override
    public List getCollapsibleRowIndexes() {
        return getModel3().getCollapsibleRows();
    }

    @Override
    public int getTableWidth() {
        // The outer padding is removed from both sides: a base width of 1000 with padding 16 gives
        // 968. Outside impact the padding is 0, so the width is unchanged.
        return super.getTableWidth() - getOuterPadding() * 2;
    }

    @Override
    public SortHelper createSortModel(Context context) {
        return new SortHelper(context, this, false);
    }

    @Override
    public int getTableWidthAvailable() {
        // Applies the same two-sided padding reduction to the available width used when row
        // holders are created.
        return super.getTableWidthAvailable() - getOuterPadding() * 2;
    }

    @Override
    public BaseFixedColumnTableRowAdapter.ClickableRowHolder newClickableHolder(View rowView, BaseFixedColumnTableRowAdapter.FixedRowHolder fixedRowHolder, BaseFixedColumnTableRowAdapter.ExtraRowHolder extraRowHolder, int rowViewType) {
        // Only impact cash rows (14) get a PartitionRowHolder; all other combinations get a plain
        // clickable holder.
        return rowViewType == 14 && AppType.impact() ? new PartitionRowHolder(this, rowView, fixedRowHolder, extraRowHolder) :
                new BaseFixedColumnTableRowAdapter.ClickableRowHolder(rowView, fixedRowHolder, extraRowHolder);
    }

    @Override
    public BaseFixedColumnTableRowAdapter.ClickableRowHolder newRowHolder(int viewType, View rowView, BaseFixedColumnTableRowAdapter.FixedRowHolder fixedRowHolder) {
        BaseFixedColumnTableRowAdapter.ClickableRowHolder holder;
        // Type 15 is CASH_HEADER_ROW; in impact builds it gets a PortfolioRowHolder bound to this
        // adapter.
        if (AppType.impact() && viewType == 15) {
            holder = new PortfolioRowHolder(this, rowView, fixedRowHolder, null);
        } else {
            holder = new BaseFixedColumnTableRowAdapter.ClickableRowHolder(rowView, fixedRowHolder, null);
        }
        return holder;
    }

    public abstract PortfolioController createController(SubscriptionModel model, BaseSubscription.SubscriptionKey subscriptionKey);

    public abstract String getHeaderTitle();

    /** Whether the list shows the portfolio widget row (view type 19); a fragment's adapter turns it on. */
    public boolean showsWidget() {
        return false;
    }

    public int getOuterPadding() {
        // Outer padding exists only in impact builds and is 0 otherwise, which leaves the width
        // overrides as plain base values.
        return AppType.impact() ? ResourceStrings.getDimension(2131165741) : 0;
    }

    public void resetState() {
        // Resets the shared table state.
        tableState.reset();
    }

    public void setRecyclerView(OneWayScrollPaceableRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onUnbind() {
        // The base unbind runs before the model is released.
        super.onUnbind();
        getModel3().release();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int rowViewType) {
        RecyclerView.ViewHolder holder;
        // Section, wide-section and subsection types use createRowViewHolder to get expandable
        // holders. Pie, wizard and leg types use default holders. Headers use the option-based
        // factory. Everything else goes to the base class.
        switch (rowViewType) {
            case 24:
                holder = createRowViewHolder(parent, rowViewType, SECTION_WIDE_LAYOUT);
                break;
            case 10:
                holder = createRowViewHolder(parent, rowViewType, SUBSECTION_LAYOUT);
                break;
            case 9:
                holder = createRowViewHolder(parent, rowViewType, SECTION_LAYOUT);
                break;
            case 11:
                holder = createViewHolderWithDefaults(parent, rowViewType, 2131625206);
                break;
            case 12:
                holder = createViewHolderWithDefaults(parent, rowViewType, 2131625212);
                break;
            case 13:
                holder = createViewHolderWithDefaults(parent, rowViewType, 2131624369);
                break;
            case 14:
                // Impact builds inflate the cash layout themselves and pair it with the cash
                // column layout from getColumnsOf; other builds use the default holder factory.
                holder = AppType.impact() ?
                        createClickableRowHolder(inflateView(CASH_LAYOUT, parent), getColumnsOf(rowViewType), rowViewType) :
                        createViewHolderWithDefaults(parent, rowViewType, CASH_LAYOUT);
                break;
            case 15:
                // Cash headers (15) take their title from the subclass's getHeaderTitle. Metals
                // headers (18) reuse the same layout with a null title and 0 for the last option.
                holder = createViewHolderWithOptions(parent, rowViewType, HEADER_LAYOUT, true, getHeaderTitle(), 2132083349);
                break;
            case 18:
                holder = createViewHolderWithOptions(parent, rowViewType, HEADER_LAYOUT, true, null, 0);
                break;
            default:
                holder = super.onCreateViewHolder(parent, rowViewType);
        }
        return holder;
    }
}
