package utils;

/** A row that a table sorts: a header row keeps its place and is not compared as data. */
public interface SortableRow {
    boolean isHeader();
}
