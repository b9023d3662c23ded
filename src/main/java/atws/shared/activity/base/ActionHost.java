package atws.shared.activity.base;

/**
 * A screen's content loader for the rows of its list (see SharedActionHost).
 */
public interface ActionHost extends ContentLoader {
    Object key();

    void setFlag(Object key, boolean flag);

    /** The row under key becomes the one held, with value as its data. */
    void setValue(Object key, Object value);
}
