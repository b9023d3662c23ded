package utils;

/**
 * Sorts the rows kept under key in the order of a row comparator.
 */
public interface Sorter {

    void sort(Object key, RowComparator comparator);
}
