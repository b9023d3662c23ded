package selection;

/**
 * A page of a tabbed screen that is told when its tab becomes the selected one and when it stops
 * being it (the notification screen's bulletin page).
 */
public interface SelectableFragment {
    void setSelected(boolean selected);
}
