/*
 * Immutable holder of a single int index, readable via the field or getIndex.
 */
package atws.activity.quotes.simplified;

public final class ItemIndex {

    public final int index;

    public ItemIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return index;
    }
}
