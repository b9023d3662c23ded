package atws.shared.ui.table;

/**
 * A cell whose text follows the alignment that the table gives its column (ColumnAlignment).
 */
public interface AlignableCell {
    void applyAlignment(int alignment);
}
