package atws.shared.activity.base;

/**
 * A screen's content loader for the rows of its list (see SharedActionHost).
 */
public interface BaseActionHost extends ActionHost {
}
