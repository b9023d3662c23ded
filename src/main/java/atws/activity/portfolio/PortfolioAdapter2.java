/*
 * Adapts the portfolio table model to a fixed-column RecyclerView, adding column sorting, row
 * selection hooks, contract-details opening and an optional footer. A header click goes to
 * onColumnChanged, which maps the column to a PortfolioSortField and passes it to the model's
 * applyFilters when the model is a PortfolioTableBase; slow web-app columns also show the
 * portfolio context's loading guard. findSortColumn maps the other way, from the saved sort field
 * back to a column, so updateSortIndicator can mark the header. The footer is decided once in the
 * constructor and adds one item to the count.
 */
package atws.activity.portfolio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.activity.base.ActionHelper;
import atws.shared.sydalio.WebAppColumn;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.ColumnSpec;
import atws.shared.ui.table.FixedColumnRowLayout;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.TableHost;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.UserSettings;

import column.WebColumnOptionData;

import app.partitions.BasePortfolioRow;

import control.AppType;
import control.ControlRegistry;

import crypto.ContractClarificationOrigin;

import experiments.ExperimentFlags;

import java.util.Iterator;
import java.util.List;

import portfolio.Position;

import resources.ResourceStrings;

import rows.LegRow;

import rows.TableRow;

import common.StringUtils;

import uportfolio.UPortfolio;
import uportfolio.PortfolioSortField;
import uportfolio.UPortfolioType;

import utils.Logger;

public abstract class PortfolioAdapter2 extends FixedColumnTableAdapter {
    /**
     * Not set by the constructor; onColumnChanged reads it through getPortfolioContext for slow
     * sorts, so setPortfolioContext must be called before such a sort.
     */
    public PortfolioController portfolioContext;
    public final UPortfolioType portfolioType;
    public final boolean footerEnabled;

    public PortfolioAdapter2(TableHost tableHost, UPortfolioType uPortfolioType, TableModel tableModel, int addToPinnedColumnsCnt,
            int rowHeaderResId, int rowHeaderResOptResId, TableLayout tableLayoutOptional) {
        super(tableHost, tableModel, addToPinnedColumnsCnt, rowHeaderResId, rowHeaderResOptResId, tableLayoutOptional);
        portfolioType = uPortfolioType;
        // Read once here, so an override of isFooterEnabled runs before any subclass field is
        // initialised, and later changes to its answer are not seen.
        footerEnabled = isFooterEnabled();
    }

    public boolean isFooterEnabled() {
        return false;
    }

    /** The indexes of the rows that open and close (the section rows); none by default. */
    public List getCollapsibleRowIndexes() {
        return java.util.Collections.emptyList();
    }

    /** The portfolio's rows came or changed (partial: more are coming): the table is drawn again. */
    public void onDataChanged(boolean partial) {
        // The partial flag is not used here: every call redraws the whole table.
        notifyTableChanged();
    }

    public void onRefreshChanged(boolean refreshing) {
        tableHeader.refresh();
    }

    /**
     * With web-app column ids turned on, the field is converted to its web sorting key and looked
     * up; otherwise only SYMBOL maps to the INSTRUMENT column and UNREALIZED_PL to the
     * UNREALIZED_PL column, and any other field yields null.
     */
    public final ColumnSpec findSortColumn(PortfolioSortField uPortfolioSorting) {
        return Logger.toBoolean(ControlRegistry.getInstance().getFeatures().useWebAppColumnIds(), false) ?
            getColumnsModel().findColumn(PortfolioSortField.toWebSorting(uPortfolioSorting).getKey()) :
                PortfolioSortField.SYMBOL.getKey().equals(uPortfolioSorting.getKey()) ?
                getColumnsModel().findColumn("INSTRUMENT") :
                    PortfolioSortField.UNREALIZED_PL.getKey().equals(uPortfolioSorting.getKey()) ? getColumnsModel().findColumn("UNREALIZED_PL") : null;
    }

    public void updateSortIndicator() {
        ColumnSpec findColumnSpec = findSortColumn(PersistentSettings.instance.getPortfolioSorting());
        // No indicator is set when the saved field has no matching column; the descending flag
        // passed is the negation of the saved ascending setting.
        if (findColumnSpec != null) {
            tableHeader.setSortColumn(findColumnSpec, !PersistentSettings.instance.isPortfolioSortingAscending(), PersistentSettings.instance.isPortfolioSortingAbs());
        }
    }

    /**
     * True only when the column's options include one of type SLOW_SORTING; a null column gives
     * false.
     */
    public boolean hasSlowSortingOption(WebAppColumn controlColumn) {
        if (controlColumn != null) {
            Iterator options = controlColumn.getColumnData().getOptions().iterator();
            while (options.hasNext()) {
                if (((WebColumnOptionData) options.next()).getType() == WebColumnOptionData.Type.SLOW_SORTING) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onColumnChanged(ColumnSpec clickedColumn, Boolean ascendingOptional, boolean absValues, boolean combinedSorting) {
        // Only an explicit false counts as descending: ascendingOptional=null gives
        // descending=false, the same as true.
        boolean descending = ascendingOptional != null && !ascendingOptional;
        // Symbol and BasePortfolioRow columns sort by SYMBOL, and unrealized P&L columns by
        // UNREALIZED_PL; each path applies only when the model is a PortfolioTableBase and
        // otherwise falls through to the warning below.
        if ((clickedColumn instanceof SymbolColumn) || (clickedColumn instanceof BasePortfolioRow)) {
            TableModel model = getModel();
            if (model instanceof PortfolioTableBase) {
                return ((PortfolioTableBase) model).applyFilters(PortfolioSortField.SYMBOL, descending, absValues, combinedSorting);
            }
        } else if (clickedColumn instanceof UnrealizedPnlColumn) {
            TableModel model2 = getModel();
            if (model2 instanceof PortfolioTableBase) {
                return ((PortfolioTableBase) model2).applyFilters(PortfolioSortField.UNREALIZED_PL, descending, absValues, combinedSorting);
            }
        } else if (clickedColumn instanceof WebAppColumn) {
            WebAppColumn controlColumn = (WebAppColumn) clickedColumn;
            String columnTitle = getColumnTitle(controlColumn);
            // Web-app columns sort by the field named by their title key; an empty title falls
            // through to the warning and returns false.
            if (StringUtils.isNotEmpty(columnTitle)) {
                boolean slowSorting = hasSlowSortingOption(controlColumn);
                PortfolioSortField fieldByColumn = PortfolioSortField.fromKey(columnTitle);
                boolean applyFilters = false;
                TableModel model3 = getModel();
                if (model3 instanceof PortfolioTableBase) {
                    applyFilters = ((PortfolioTableBase) model3).applyFilters(fieldByColumn, descending, absValues, combinedSorting);
                }
                // The loading guard is shown only when the model accepted the sort and the column
                // is marked slow; its message differs for combined sorting.
                if (applyFilters && slowSorting) {
                    ActionHelper.LoadingGuard guard = getPortfolioContext().getMenuConfig();
                    guard.setMessage(ResourceStrings.getString(combinedSorting ? 2132085558 : 2132086303));
                    guard.show();
                }
                return applyFilters;
            }
        }
        // Every unmatched case ends here, logs a warning and returns false.
        if (clickedColumn == null) {
            Logger.warning("Portfolio.onSort called with null column");
        } else {
            Logger.warning("Portfolio doesn't support sorting by column with id=" + clickedColumn.getId() + " & Column Name=" + clickedColumn.getColumnName());
        }
        return false;
    }

    public String getColumnTitle(WebAppColumn controlColumn) {
        // Uses the same feature switch as findSortColumn, so sorting by a click and marking the
        // saved sort look columns up by the same kind of id.
        return Logger.toBoolean(ControlRegistry.getInstance().getFeatures().useWebAppColumnIds(), false) ? controlColumn.getWebColumnId() : controlColumn.getColumnId();
    }

    @Override
    public void onExpandRow(TableRow tableRow) {
        // Expects every expanded row to be a LegRow; the cast fails for any other row type.
        openContractDetails((LegRow) tableRow);
    }

    public RecyclerView.ViewHolder createViewHolderWithDefaults(ViewGroup viewGroup, int viewType, int layoutId) {
        return createViewHolderWithOptions(viewGroup, viewType, layoutId, false, null, 0);
    }

    /**
     * rowKey and index are captured by the selection callbacks. A null or empty rowKey makes the row
     * fail the visibility check.
     */
    public RecyclerView.ViewHolder createViewHolderWithOptions(ViewGroup viewGroup, int viewType, int layoutId, boolean singleCell, String rowKey, int index) {
        // Inflates without attaching. The selectable view gets the visibility test and the click
        // handler, and the cells are collected for this view type's column layout before
        // newRowHolder wraps the holder.
        TableLayout columnsOf = getColumnsOf(viewType);
        View view = inflater.inflate(layoutId, viewGroup, false);
        UserSettings.setupSelectable(view.findViewById(2131429450),
            r -> isVisibleRow(rowKey, r),
            r -> handleRowClick(rowKey, index, r));
        return newRowHolder(viewType, view, createRowHolder(view, collectCells(true, view, columnsOf, viewType), singleCell));
    }

    public static boolean isVisibleRow(String rowKey, Object r) {
        return UserSettings.VISIBILITY_FILTER.test(r) && !StringUtils.isEmpty(rowKey);
    }

    public static void handleRowClick(String rowKey, int index, View v) {
        UserSettings.onSelectableClick(rowKey, index);
    }

    public BaseFixedColumnTableRowAdapter.ClickableRowHolder newRowHolder(int viewType, View view, BaseFixedColumnTableRowAdapter.FixedRowHolder fixedRowHolder) {
        // Subclasses can override this; the default wraps the fixed row holder in a
        // ClickableRowHolder.
        return new BaseFixedColumnTableRowAdapter.ClickableRowHolder(view, fixedRowHolder, null);
    }

    public void openContractDetails(LegRow leg) {
        Position position = leg.getPosition();
        // Rows without a position are skipped without a log; with a position, details open only
        // when the host is a PortfolioView, and otherwise an error is logged.
        if (position != null) {
            TableHost host = getHost();
            if (host instanceof PortfolioView) {
                ((PortfolioView) host).openPosition(position);
                return;
            }
            Logger.error("Failed to open contract details for leg. Context is not instance of IBasePortfolioTableContext");
        }
    }

    // === Footer ===
    public abstract class BaseFooterHolder extends RecyclerView.ViewHolder {
        public BaseFooterHolder(View view) {
            super(view);
        }

        public abstract void bindFooter();
    }

    public class PortfolioRowViewHolder extends BaseFooterHolder {

        public final ContractClarificationUILogic clarificationLogic;
        public final View headerView;
        public final View impactBanner;
        public final TextView messageView;

        public PortfolioRowViewHolder(View view) {
            this(view, true);
        }

        /**
         * The two-argument form can leave out the contract clarification logic, and bindFooter
         * then skips the clarification request.
         */
        public PortfolioRowViewHolder(View view, boolean addContractClarificationLogic) {
            super(view);
            // Looks up the header, banner and message views by id and turns row selection off; the
            // cast requires itemView to be a FixedColumnRowLayout.
            headerView = itemView.findViewById(2131429152);
            ((FixedColumnRowLayout) itemView).setSelectable(false);
            clarificationLogic = addContractClarificationLogic ? new ContractClarificationUILogic(itemView, -1) : null;
            impactBanner = itemView.findViewById(2131428090);
            messageView = (TextView) this.itemView.findViewById(2131428825);
        }

        @Override
        public void bindFooter() {
            // The header shows only while trading is enabled.
            BaseUIUtil.setVisibleOrGone(headerView, BaseUIUtil.isTradingEnabled());

            UPortfolio portfolioForAutoSelect;
            // Clarification is requested for the keys of all positions in this adapter's portfolio
            // type, and only when that portfolio exists and has positions.
            if (clarificationLogic != null) {
                ControlRegistry tsc = ControlRegistry.getInstance();
                portfolioForAutoSelect = tsc.getPortfolio(getPortfolioType(PortfolioAdapter2.this));
                if (portfolioForAutoSelect != null) {
                    List positions = portfolioForAutoSelect.getPositions();
                    if (!positions.isEmpty()) {
                        clarificationLogic.requestAll(((List<Position>) positions).stream().map(Position::getKey).collect(java.util.stream.Collectors.toList()), ContractClarificationOrigin.POSITION_LIST);
                    }
                }
            }

            // The impact banner shows only for the impact app type outside a simulated
            // environment.
            BaseUIUtil.setVisibleOrGone(impactBanner, AppType.impact() && !ControlRegistry.isSimulatedEnvironment());

            // The message view is given no text on each bind.
            BaseUIUtil.setOptionalText(messageView, null);
        }


    }

    @Override
    public boolean hasFooter(int position) {
        return true;
    }

    @Override
    public Integer getFooterViewType(int position, int tableSize, int rowSize) {
        // Type 19 is used only for the item two before the end, and only when the footer is on;
        // for example, with tableSize 10 that is position 8.
        if (footerEnabled && hasFooter(rowSize) && position == tableSize - 2) {
            return 19;
        }
        return super.getFooterViewType(position, tableSize, rowSize);
    }

    @Override
    public int getPinnedLayoutId() {
        return 2131431110;
    }

    @Override
    public int getItemCount() {
        // One extra item is counted when the footer is on; hasFooter returns true for any size
        // here.
        return super.getItemCount() + (footerEnabled && hasFooter(getRows().size()) ? 1 : 0);
    }

    public RecyclerView.ViewHolder newFooterHolder(View view) {
        return new PortfolioRowViewHolder(view);
    }

    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int viewType) {
        // Only type 5 has a footer holder here; any other type throws.
        if (viewType == 5) {
            return newFooterHolder(inflater.inflate(2131625243, viewGroup, false));
        }
        throw new IllegalStateException("Footer view holder not supported with type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Type 5 holders bind through bindFooter, type 19 holders get no binding, and all others
        // go to the base class.
        if (viewHolder.getItemViewType() == 5) {
            ((BaseFooterHolder) viewHolder).bindFooter();
        } else {
            if (viewHolder.getItemViewType() == 19) {
                return;
            }
            super.onBindViewHolder(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 5) {
            return createFooterViewHolder(viewGroup, viewType);
        }
        return super.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Web-app holders attach their fragment before the base attach runs.
        if (holder instanceof BasePortfolioFragment.WebAppViewHolder) {
            ((BasePortfolioFragment.WebAppViewHolder)holder).attachFragment();
        }
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getMainLayoutId() {
        // The main and alternate layouts switch together when the experiment flag is active.
        return ExperimentFlags.isActive() ? 2131624820 : super.getMainLayoutId();
    }

    @Override
    public int getAlternateLayoutId() {
        return ExperimentFlags.isActive() ? 2131624821 : super.getAlternateLayoutId();
    }

    public PortfolioController getPortfolioContext() {
        return portfolioContext;
    }

    public void setPortfolioContext(PortfolioController portfolioContext) {
        this.portfolioContext = portfolioContext;
    }

    /**
     * Static accessor for the adapter's portfolio type, used by the footer holder.
     */
    public static UPortfolioType getPortfolioType(PortfolioAdapter2 portfolioAdapter) {
        return portfolioAdapter.portfolioType;
    }

}
