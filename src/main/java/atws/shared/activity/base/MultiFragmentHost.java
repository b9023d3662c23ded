package atws.shared.activity.base;

/**
 * An activity that stacks several page fragments side by side.
 */
public interface MultiFragmentHost {
    /** Closes the top fragment. */
    void popFragment();
}
