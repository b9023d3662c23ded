package alignment;

/**
 * How a table column lays out its cells: START/END follow the text direction, LEFT/RIGHT do not;
 * TEXT columns align as text (start) and VALUE columns as numbers (end). DEFAULT leaves it to the
 * column's kind.
 */
public enum ColumnAlignment {
    DEFAULT, START, END, LEFT, RIGHT, TEXT, VALUE
}
