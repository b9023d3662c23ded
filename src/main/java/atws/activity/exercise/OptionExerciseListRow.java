/*
 * Represents a table row for option-exercise positions. A top-level row wraps a `Position` and
 * builds child rows from that position's children. A child row wraps a `PositionSummary` and never
 * builds its own children. Section rows are recognised by a section type derived from the row
 * data's type.
 */
package atws.activity.exercise;

import experiments.ExperimentFlags;

import positionrows.PositionModel;
import positionrows.PositionRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import portfolio.Position;
import portfolio.PositionSummary;

public class OptionExerciseListRow extends PositionRow {

    /**
     * True only for rows made by the summary constructor.
     */
    public final boolean m_isChild;
    /**
     * Created on the first `buildChildRows` call, so it stays null on child rows, which never call
     * it.
     */
    public List m_rows;

    public OptionExerciseListRow(PositionModel model, Position position) {
        super(model, position);
        m_isChild = false;
        // Only parent rows build children at construction, which also keeps child rows from
        // recursing.
        buildChildRows();
    }

    public OptionExerciseListRow(PositionModel model, PositionSummary positionSummary) {
        super(model, positionSummary);
        m_isChild = true;
    }

    @Override
    public boolean isChild() {
        return m_isChild;
    }

    @Override
    public boolean hasChildren() {
        return m_rows != null && m_rows.size() != 0;
    }

    @Override
    public List buildChildRows() {
        if (m_rows == null) {
            m_rows = new ArrayList();
        }

        Position position = getRowData().getPosition();
        // With the experiment flag off or no position, the children are cleared, so `hasChildren`
        // reports false.
        if (ExperimentFlags.childRowsEnabled() && position != null) {
            // Rebuild the child rows only when the number of children changed
            if (m_rows.size() != position.getChildren().size()) {
                m_rows.clear();
                for (Position child : (Collection<Position>) position.getChildren().values()) {
                    PositionSummary summary = new PositionSummary();
                    summary.setPosition(child);
                    OptionExerciseListRow childRow = new OptionExerciseListRow(getModel(), summary);
                    m_rows.add(childRow);
                }
            }
        } else {
            m_rows.clear();
        }

        return m_rows;
    }

    /** A section header row (long or short positions): its conid is a section's marker conid. */
    public boolean isSectionRow() {
        return getSectionRowType() != null;
    }

    public boolean hasExerciseType() {
        // Same test as `isSectionRow`: any row with a section type answers true.
        return getSectionRowType() != null;
    }

    public OptionExerciseListSectionRowType getSectionRowType() {
        // Null means the row data's type maps to no section, which marks an ordinary position row.
        return OptionExerciseListSectionRowType.get(getRowData().getType());
    }

    @Override
    public String toString() {
        return "OptionExerciseListRow[position=" + getRowData() + "]";
    }
}
