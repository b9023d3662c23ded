package app.common;

/**
 * Where a list was scrolled to: the key of its first row shown and how far that row was scrolled
 * out of view.
 */
public class ScrollPosition {
    public final String rowKey;
    public final int offset;

    public ScrollPosition(String rowKey, int offset) {
        this.rowKey = rowKey;
        this.offset = offset;
    }

    public String getRowKey() {
        return rowKey;
    }

    public int getOffset() {
        return offset;
    }
}
