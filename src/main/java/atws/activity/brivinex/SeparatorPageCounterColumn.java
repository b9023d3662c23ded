/*
 * Immutable value for a separator column in a trade page counter. Every instance reports the
 * shared Separator type id as its column id. Its own id and inline flag are what tell two
 * separators apart in equals, hashCode and toString.
 */
package atws.activity.brivinex;

public final class SeparatorPageCounterColumn implements TradePageCounterColumn {
    public final int id;
    public final boolean isInline;

    @Override
    public int getColumnId() {
        // This ignores the instance's id, so every separator has the same column id; only getId
        // and equality distinguish separators.
        return Type.Separator.getId();
    }

    public final int getId() {
        return this.id;
    }

    @Override
    public String toString() {
        return "Separator(id=" + this.id + ", isInline=" + this.isInline + ")";
    }

    public SeparatorPageCounterColumn(int id, boolean isInline) {
        this.id = id;
        this.isInline = isInline;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeparatorPageCounterColumn)) {
            return false;
        }
        SeparatorPageCounterColumn separatorPageCounterColumn = (SeparatorPageCounterColumn) obj;
        return this.id == separatorPageCounterColumn.id && this.isInline == separatorPageCounterColumn.isInline;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal separators hash equally. For example, id 2
        // with isInline true gives 2 * 31 + 1231 = 1293.
        return (Integer.hashCode(this.id) * 31) + Boolean.hashCode(this.isInline);
    }
}
