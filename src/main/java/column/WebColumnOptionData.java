package column;

/** One option of a web column's descriptor: its type (SLOW_SORTING: sorting by the column takes the server a while). */
public final class WebColumnOptionData {
    public enum Type {
        SLOW_SORTING
    }

    private final Type m_type;

    public WebColumnOptionData(Type type) {
        m_type = type;
    }

    public Type getType() {
        return m_type;
    }

    /** The option of a type name; null for a name this client doesn't know. */
    public static WebColumnOptionData of(String name) {
        for (Type type : Type.values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return new WebColumnOptionData(type);
            }
        }
        return null;
    }
}
