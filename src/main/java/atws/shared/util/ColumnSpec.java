package atws.shared.util;

/**
 * An action that needs a value at hand, mostly a Context (an activity) that is ready to start
 * screens: the caller runs it once it has one.
 */
@FunctionalInterface
public interface ColumnSpec<T> {
    void run(T value);

    /**
     * As a text listener: the changed text is the value.
     */
    @SuppressWarnings("unchecked")
    default void onTextChanged(CharSequence text) {
        run((T) text);
    }
}
