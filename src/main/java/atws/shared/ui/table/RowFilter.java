package atws.shared.ui.table;

import java.util.function.Predicate;

/**
 * Tells the rows (or items) a table keeps from the ones it leaves out.
 */
@FunctionalInterface
public interface RowFilter<T> extends Predicate<T> {
    boolean accept(T row);

    @Override
    default boolean test(T row) {
        return accept(row);
    }
}
