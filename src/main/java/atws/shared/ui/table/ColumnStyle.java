package atws.shared.ui.table;

/**
 * A row view that styles its columns: how much the text of each column is scaled.
 */
public interface ColumnStyle {
    float getTextScale(int columnIndex);
}
