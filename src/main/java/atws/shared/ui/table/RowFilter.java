package atws.shared.ui.table;

import java.util.function.Predicate;

/**
 * Tells the rows (or items) a table keeps from the ones it leaves out.
 */
@FunctionalInterface
public interface RowFilter extends Predicate<Object> {
    boolean accept(Object row);

    @Override
    default boolean test(Object row) {
        return accept(row);
    }
}
