package atws.shared.ui.table;

/** The data behind a table row that keeps a record of the row's view state (whether it is expanded). */
public interface TableRowData {
    TableRowRecord getRecord();
}
