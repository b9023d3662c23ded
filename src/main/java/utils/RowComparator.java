package utils;

/**
 * The order of two rows (as Comparator.compare).
 */
public interface RowComparator {

    int compare(Object row1, Object row2);
}
