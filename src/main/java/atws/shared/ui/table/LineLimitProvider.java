package atws.shared.ui.table;

/**
 * A column whose text cells are limited to a number of lines (one limit a text view of the cell).
 */
public interface LineLimitProvider {
    Integer[] getLineLimits();
}
