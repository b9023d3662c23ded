/*
 * Position table model that hands filter, portfolio type and sort changes to a TableController
 * built in its constructor. Each position becomes a PortfolioTableRow. When the sub-positions
 * experiment flag is on, that row builds child rows from its position's sub-positions, and those
 * children are marked as synthetic sub-rows. Sorting is saved and applied only after the
 * controller has received its first snapshot.
 */
package atws.activity.portfolio;

import resources.ResourceStrings;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.RowIdProvider;

import tablecontrol.TableController;

import experiments.ExperimentFlags;

import positionrows.PositionModel;
import positionrows.PositionRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import portfolio.Position;
import portfolio.PositionSummary;

import positiondetails.PositionDetails;

import uportfolio.PortfolioSortField;
import uportfolio.UPortfolioType;

public class PortfolioTableModel extends PortfolioActivityBase {

    private final app.portfolio.rows.SubscriptionModel.State m_state = new app.portfolio.rows.SubscriptionModel.State();

    /** What the screen shows above the list (the banner). */
    public app.portfolio.rows.SubscriptionModel.State gettModel() {
        return m_state;
    }

    public void setFilterText(String filterValue) {
        getController().setFilter(filterValue);
    }

    public void setPortfolioType(UPortfolioType portfolioType) {
        getController().setPortfolioType(portfolioType);
    }

    public void setSortField(String fieldName) {
        getController().setSortField(fieldName);
    }

    public PortfolioTableModel(PortfolioAdapter view, UPortfolioType portfolioType, PortfolioSortField sortFieldName, boolean sortDesc, boolean setEmpty, int level, int sortField, Integer positionKey, Integer orderKey) {
        super(view);
        // The controller must be set here, because every setter below goes through getController.
        setController(new TableController(this, portfolioType, sortFieldName, sortDesc, setEmpty, level, sortField, positionKey, orderKey));
    }

    @Override
    public String getModelTag() {
        return "PortfolioTableModel";
    }

    @Override
    public String getEmptyMessage() {
        // The empty message is blank while the portfolio widget is shown.
        return PortfolioPages.showPortfolioWidget() ? "" : ResourceStrings.getString(2132085080);
    }

    @Override
    public PositionRow createRow(Position pos) {
        return new PortfolioTableRow(this, pos);
    }

    @Override
    public boolean applyFilters(PortfolioSortField sortField, boolean performSort, boolean localSearch, boolean isBank) {
        // Before the first snapshot the request is ignored and false is returned. Nothing is
        // persisted in that case.
        if (getController().isSnapshotReceived()) {
            // Settings are saved before the sort is applied.
            PersistentSettings.instance.setPortfolioSorting(sortField, performSort, localSearch);
            getController().applySorting(sortField, performSort, localSearch, isBank);
            return true;
        } else {
            logger().debug(".sortingTypeChanged ignored - snapshot not yet received");
            return false;
        }
    }

    public static class PortfolioTableRow extends PositionRow implements RowIdProvider {

        /**
         * Child rows, created on the first getSubRows call and refilled by later calls.
         */
        public List rows;
        /**
         * True only for rows built from a PositionSummary, meaning sub-position children.
         */
        public final boolean m_syntheticRow;

        public PortfolioTableRow(PositionModel parent, Position pos) {
            super(parent, pos);
            m_syntheticRow = false;
            // Real positions build their children at construction. Synthetic rows do not do so in
            // their constructor.
            getSubRows();
        }

        public PortfolioTableRow(PositionModel parent, PositionSummary row) {
            super(parent, row);
            m_syntheticRow = true;
        }

        @Override
        public boolean isSubRow() {
            return m_syntheticRow;
        }

        /** A cash balance row. */
        public boolean isCashRow() {
            return getPosition().isCashPosition();
        }

        /** A currency pair position, which the converter can convert. */
        public boolean isCurrencyConversionRow() {
            return getPosition().isCurrencyPosition();
        }

        /** A sub-position shown under its position. */
        public boolean isExtraDetailsRow() {
            return m_syntheticRow;
        }

        /** A position that heads its sub-positions. */
        public boolean isGroupHeader() {
            return getPosition().isEmphasized();
        }

        @Override
        public int getRowId() {
            // The id comes from the position id's hashCode.
            return getPosition().getId().hashCode();
        }

        @Override
        public List getSubRows() {
            if (rows == null) {
                rows = new ArrayList<>();
            }
            Position sr = getRowData().getPosition();
            if (ExperimentFlags.isSubPositionsEnabled() && sr != null) {
                // Rows are rebuilt only when the count changes. With 3 stored rows and 3
                // sub-positions, the existing row objects are returned unchanged.
                if (rows.size() != sr.getSubPositions().size()) {
                    rows.clear();
                    Collection<Position> values = (Collection<Position>) sr.getSubPositions().values();
                    for (Position row : values) {
                        PositionSummary rq = new PositionSummary();
                        rq.setPosition(row);
                        // Each child wraps its sub-position in a fresh PositionSummary and shares
                        // this row's model.
                        PortfolioTableRow subRow = new PortfolioTableRow(getModel(), rq);
                        rows.add(subRow);
                    }
                }
            } else {
                // With the flag off or no position, the list is emptied but the same list object
                // is kept.
                rows.clear();
            }
            return rows;
        }

        @Override
        public PositionDetails getPositionDetails() {
            // Placeholder positions have no details, so this returns null.
            if (getPosition().isPlaceholder()) {
                return null;
            }
            return new PositionDetails(getPosition());
        }

        @Override
        public String toString() {
            return "PortfolioRow[position=" + getRowData() + "]";
        }
    }
}
