package selection;

/**
 * A list item that the user selects and unselects; an item that can't be selected keeps its state.
 */
public abstract class SelectableItem {

    public abstract boolean isSelectable();

    public abstract boolean isSelected();

    public abstract void setSelected(boolean selected);
}
