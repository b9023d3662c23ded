package atws.shared.ui.table;

/** A cell holder told the width its cell gets on top of its share when the columns don't fill the table. */
public interface ExtraWidthAware {
    void setExtraWidth(int width);
}
