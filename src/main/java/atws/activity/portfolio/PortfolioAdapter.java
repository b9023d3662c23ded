/*
 * Binds the portfolio positions table to a RecyclerView. The constructor picks the portfolio type
 * from the persisted FX setting and layout resources from AppType.impact(). It then takes the
 * controller from the view, or builds one through the abstract createController, and gives it to
 * both the presenter and the table model. getRowType turns each row kind into a view type number,
 * and getColumnsOf, onCreateViewHolder and PortfolioRowHandler.createHolderForType choose columns,
 * layouts and holders from that number. PortfolioRowHandler also passes filter text into the
 * model, sends row clicks to toggleRow and table changes to notifyTableChanged. Subclasses supply
 * createController and getSubscriptionTag.
 */
package atws.activity.portfolio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import atws.shared.activity.base.ActivityHandle;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.DualQuoteViewHolder;
import atws.shared.ui.table.ExpandLogic;
import atws.shared.ui.table.FixedColumnTableAdapter;
import atws.shared.ui.table.RowHolder;
import atws.shared.ui.table.TableLayout;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRowData;
import atws.shared.util.BaseUIUtil;

import app.portfolio.rows.FxConversionViewHolder;

import control.AppType;

import sorting.SortHelper;

import resources.ResourceStrings;

import rows.TableRow;

import java.util.List;

import uportfolio.PortfolioSortField;
import uportfolio.UPortfolioType;

public abstract class PortfolioAdapter extends PortfolioPresenter {
    /**
     * Layout inflated for cash rows (view type 14) in onCreateViewHolder; it is chosen once, when
     * the class loads, from AppType.impact().
     */
    public static final int convertRowLayout = AppType.impact() ? 2131624725 : 2131625230;
    /**
     * Static, so it applies to every adapter at once: while it is true, getPageMode returns 1 and
     * ignores the view's initial mode.
     */
    public static boolean singlePageMode;

    public PortfolioAdapter(PortfolioView view, PortfolioTableModel model) {
        // Portfolio type is COMMON_FOREX when the persisted FX setting is on and COMMON otherwise;
        // the three layout resources switch on AppType.impact().
        super(
                view,
                PersistentSettings.instance.isFxPortfolio()
                        ? UPortfolioType.COMMON_FOREX
                        : UPortfolioType.COMMON,
                model,
                AppType.impact() ? 2131624729 : 2131625242,
                -1,
                AppType.impact() ? 2131624770 : 2131625252,
                getDefaultColumns());
        // Reuses the controller the view already holds; only when the view returns null is a new
        // one built from the model and the view's subscription key.
        PortfolioController controller = view.getController();
        if (controller == null) {
            controller = createController(getModel4(), view.getSubscriptionKey());
        }
        // Presenter and model must share one controller instance, so both are set from the same
        // local.
        setPortfolioContext(controller);
        getModel4().setController(controller);
        // Tells RecyclerView that item ids stay stable, so the id reported for a row must not
        // change across data updates.
        setHasStableIds(true);
        // Runs only after the controller is set on both presenter and model.
        initialize();
    }

    public static TableLayout getDefaultColumns() {
        return BaseLayoutManager.portfolioLayout();
    }

    /**
     * For example, with singlePageMode false and a view whose initial mode is 2, the model is
     * built in mode 2; with singlePageMode true it is built in mode 1.
     */
    public static int getPageMode(PortfolioView portfolioView) {
        return singlePageMode ? 1 : portfolioView.getInitialMode();
    }

    @Override
    public int getHeaderHeight() {
        // Outside impact mode the base height is kept; in impact mode the header reads the same
        // dimension resource as getRowHeight, so header and rows have one height.
        return !AppType.impact() ? super.getHeaderHeight() :
                ResourceStrings.getDimensionPixelSize(2131165741);
    }

    @Override
    public int getRowViewType(TableRow row) {
        // Every row passed in must be a PortfolioTableRow, or the cast throws ClassCastException.
        return getRowType((PortfolioTableModel.PortfolioTableRow) row);
    }

    public abstract PortfolioController createController(PortfolioTableModel model, BaseSubscription.SubscriptionKey key);

    @Override
    public TableLayout getColumnsOf(int type) {
        // 14 is the type getRowType gives cash rows, so those rows use the cash column layout and
        // all other types keep the base columns.
        if (type == 14) {
            return BaseLayoutManager.cashRowLayout(false);
        } else {
            return super.getColumnsOf(type);
        }
    }

    public abstract String getSubscriptionTag();

    @Override
    public int getRowHeight() {
        return !AppType.impact() ? super.getRowHeight() :
                ResourceStrings.getDimensionPixelSize(2131165741);
    }

    @Override
    public ExpandLogic createExpandLogic() {
        return new PortfolioRowHandler();
    }

    @Override
    public TableModel createModel(FixedColumnTableAdapter presenter) {
        // Builds the model from persisted settings: type from the FX flag, plus sort field,
        // ascending and absolute-value sorting, and the page mode from getPageMode. The presenter
        // passed in must be a PortfolioAdapter.
        PortfolioView view = getPortfolioView();
        PortfolioSortField portfolioSorting = PersistentSettings.instance.getPortfolioSorting();
        return new PortfolioTableModel(
                (PortfolioAdapter) presenter,
                PersistentSettings.instance.isFxPortfolio() ? UPortfolioType.COMMON_FOREX : UPortfolioType.COMMON,
                portfolioSorting,
                PersistentSettings.instance.isPortfolioSortingAscending(),
                PersistentSettings.instance.isPortfolioSortingAbs(),
                getPageMode(view),
                0,
                null,
                null);
    }

    public final PortfolioView getPortfolioView() {
        return (PortfolioView) getHost();
    }

    @Override
    public SortHelper createSortModel(Context context) {
        return new SortHelper(
                context,
                this,
                false);
    }

    /**
     * Checks run in order and the first match wins, so a row that is both a cash row and a group
     * header gets 14, not 13.
     */
    public int getRowType(PortfolioTableModel.PortfolioTableRow row) {
        if (row.isCashRow()) {
            return 14;
        }
        if (row.isCurrencyConversionRow()) {
            return 15;
        }
        if (row.isExtraDetailsRow()) {
            return 18;
        }
        if (row.isGroupHeader()) {
            return 13;
        }
        // Plain position rows get 3 in impact mode and 4 otherwise; type 4 is the one whose holder
        // shows or hides the expanded footer.
        return AppType.impact() ? 3 : 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Cash rows (14) inflate convertRowLayout, as a clickable holder with cash columns in
        // impact mode or a default holder otherwise.
        if (viewType == 14) {
            if (AppType.impact()) {
                return createClickableRowHolder(
                        inflateView(
                                convertRowLayout,
                                parent),
                        getColumnsOf(viewType),
                        viewType);
            } else {
                return createViewHolderWithDefaults(
                        parent,
                        viewType,
                        convertRowLayout);
            }
        } else if (viewType == 15) {
            // Currency conversion rows (15) carry the subclass's subscription tag; extra details
            // rows (18) below use the same layout with no tag and 0.
            return createViewHolderWithOptions(
                    parent,
                    viewType,
                    2131625233,
                    true,
                    getSubscriptionTag(),
                    2132083349);
        } else if (viewType == 18) {
            return createViewHolderWithOptions(
                    parent,
                    viewType,
                    2131625233,
                    true,
                    null,
                    0);
        } else {
            // Group headers, plain position rows and any other type go to the base adapter.
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Expand logic for the portfolio table; it reaches back into the enclosing adapter for the
     * model, the activity handle and row toggling.
     */
    public class PortfolioRowHandler extends ExpandLogic {
        public RowHolder createRowHolder(View view, PortfolioTableModel.PortfolioTableRow row) {
            return new DualQuoteViewHolder(view);
        }

        @Override
        public RowHolder createHolderForRow(View view, TableRow row) {
            return createRowHolder(view, (PortfolioTableModel.PortfolioTableRow) row);
        }

        @Override
        public boolean processRows(int type, List nestedTables) {
            // Base processing runs first, then the presenter's current filter text is copied into
            // the model; the base result is returned unchanged.
            boolean process = super.processRows(type, nestedTables);
            getModel4().setFilterText(getFilterText());
            return process;
        }

        @Override
        public void onTableChanged() {
            PortfolioAdapter.this.notifyTableChanged();
        }

        @Override
        public ActivityHandle activityHandle() {
            return PortfolioAdapter.this.getPortfolioContext().getActivityHandle();
        }

        @Override
        public RowHolder createHolderForType(View view, int type) {
            // Type 4 rows wrap DualQuoteViewHolder. The footer view is looked up once in the row
            // view's parent when the holder is created, and every bind then updates only its
            // visibility.
            if (type == 4) {
                ViewGroup parent = (ViewGroup) view.getParent();
                final View footerView = parent.findViewById(2131429903);
                return new DualQuoteViewHolder(view) {
                    @Override
                    public void bind(TableRow tableRow) {
                        super.bind(tableRow);
                        TableRowData row = (TableRowData) tableRow.getData();
                        // Null row data counts as collapsed, so the footer is hidden.
                        boolean temp = row != null && row.getRecord().getState().isExpanded();
                        BaseUIUtil.setVisibleOrGone(footerView, temp);
                    }
                };
            } else if (type == 14 && !AppType.impact()) {
                return new FxConversionViewHolder(PortfolioAdapter.this.getActivity(), view);
            }
            return null;
        }

        @Override
        public void onRowClicked(TableRow row) {
            onRowSelected((PortfolioTableModel.PortfolioTableRow) row);
        }

        public void onRowSelected(PortfolioTableModel.PortfolioTableRow row) {
            // A click on any row toggles that row through the enclosing adapter.
            PortfolioAdapter.this.toggleRow(row);
        }
    }

    /**
     * The model held by the base class is assumed to be a PortfolioTableModel; the cast throws
     * otherwise.
     */
    public PortfolioTableModel getModel4() {
        return (PortfolioTableModel) getModel();
    }

    @Override
    public void destroy() {
        // The base adapter is torn down before the table model.
        super.destroy();
        getModel4().destroy();
    }

    public void refreshModel() {
        getModel4().refresh();
    }
}
