package actions;

/**
 * Something done to one row of a table (expand it, collapse it, or toggle it): the row it changed,
 * which its listener updates (SharedActionListener.onItemUpdated).
 */
public class RowAction extends rows.TableRow {
    public enum Type { EXPAND, COLLAPSE, TOGGLE }

    public final Type type;
    public final int position;

    public RowAction(Type type, int position) {
        this.type = type;
        this.position = position;
    }

    public Type getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "RowAction[" + type + " " + position + "]";
    }
}
