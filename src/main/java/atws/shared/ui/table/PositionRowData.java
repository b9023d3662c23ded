package atws.shared.ui.table;

/** The data behind a position's row: its record also says whether the position's clearing firm is shown. */
public interface PositionRowData extends TableRowData {
}
