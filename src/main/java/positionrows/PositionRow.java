package positionrows;

import android.content.Context;

import app.contract.SecurityType;

import java.util.Collections;
import java.util.List;

import portfolio.Position;
import portfolio.PositionSummary;

import positiondetails.PositionDetails;

import atws.shared.ui.table.PositionRowData;
import atws.shared.ui.table.TableRowRecord;

import rows.LegRow;
import rows.TableRow;

/**
 * A row of a portfolio table: the position its holder carries, in the model that made it. A row of
 * a sub position (a child row) has no children of its own. (Its callers also name it
 * PositionTableRow, in the packages portfolio, rows, tables and positions too.)
 */
public class PositionRow extends LegRow {
    private final PositionModel m_model;
    private final PositionSummary m_rowData;
    private final TableRowRecord m_viewState = new TableRowRecord();

    public PositionRow(PositionModel model, Position position) {
        this(model, new PositionSummary(position));
    }

    public PositionRow(PositionModel model, PositionSummary rowData) {
        super(model);
        m_model = model;
        m_rowData = rowData;
    }

    public PositionModel getModel() {
        return m_model;
    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        m_viewState.getState().setExpanded(expanded);
    }

    /** The row's view state (whether it is expanded), as the row's holders read it. */
    @Override
    public Object getData() {
        return (PositionRowData) () -> m_viewState;
    }

    @Override
    public PositionSummary getRowData() {
        return m_rowData;
    }

    public Position getPosition() {
        return m_rowData != null ? m_rowData.getPosition() : null;
    }

    public Position position() {
        return getPosition();
    }

    /** The position this row's position belongs to (a combo's or a sub position's parent); null for a top one. */
    public Position getParent() {
        Position p = getPosition();
        return p != null ? p.getParent() : null;
    }

    /** A row of a sub position. */
    public boolean isChild() {
        return false;
    }

    public boolean isSubRow() {
        return isChild();
    }

    /** The rows of the sub positions, made by the subclass that shows them; none here. */
    public List buildChildRows() {
        return Collections.emptyList();
    }

    @Override
    public String getKey() {
        Position p = getPosition();
        return p != null ? p.getKey() : super.getKey();
    }

    public String getSymbol(Context context) {
        Position p = getPosition();
        return p != null ? p.getSymbol() : null;
    }

    public String getDescription() {
        Position p = getPosition();
        return p != null ? p.getDescription() : null;
    }

    public String getDisplayName() {
        Position p = getPosition();
        return p != null ? p.getDisplayName() : null;
    }

    public SecurityType getSecurityType() {
        Position p = getPosition();
        return p != null ? SecurityType.fromCode(p.getPositionType()) : null;
    }

    /** The details shown when the row opens; none for a row without a real position. */
    public PositionDetails getPositionDetails() {
        Position p = getPosition();
        return p == null || p.isDummy() ? null : new PositionDetails(p);
    }

    @Override
    public String toString() {
        return "PositionRow[" + m_rowData + "]";
    }
}
