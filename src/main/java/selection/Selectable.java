package selection;

/**
 * A row that the user selects and unselects, known by its key (the rows of an edit list).
 */
public interface Selectable {
    boolean isSelected();

    void setSelected(boolean selected);

    String getKey();
}
