package atws.shared.ui.table;

/**
 * A column that names the market data columns (columns.ColumnIds) its cells show.
 */
public interface IdsSupplier {
    Integer[] getColumnIds();
}
