package atws.shared.ui.table;

/** A cell holder that lays its cell out by the width of the table. */
public interface TableWidthAware {
    void setTableWidth(int width);
}
