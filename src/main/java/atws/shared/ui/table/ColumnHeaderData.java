package atws.shared.ui.table;

/**
 * What a table knows of a column's header when it sorts by it.
 */
public interface ColumnHeaderData {
    String getColumnId();

    /** The key rows are sorted by. */
    String getSortId();

    /** The key of the web column descriptor, for a web column. */
    String getWebAppKey();
}
