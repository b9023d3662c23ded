package atws.shared.ui;

/**
 * Rows that are swiped to accept them: a swipe selects (or unselects) the row.
 */
public abstract class SwipeableAdapter extends ActivityUtils {

    public SwipeableAdapter() {
        super(0, Integer.MAX_VALUE);
    }

    /**
     * The swipe action on the row at position: it toggles the row's selection.
     */
    public void applyAction(int position) {
        toggleSelection(position);
    }
}
