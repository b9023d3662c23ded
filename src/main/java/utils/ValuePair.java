package utils;

import java.util.Objects;

/**
 * Two values kept together; either may be null (null as "not given").
 */
public class ValuePair implements java.io.Serializable {

    private final Object m_first;
    private final Object m_second;

    public ValuePair(Object first, Object second) {
        m_first = first;
        m_second = second;
    }

    public Object first() {
        return m_first;
    }

    public Object second() {
        return m_second;
    }

    /** Both values given. */
    public static boolean isComplete(ValuePair pair) {
        return pair != null && pair.m_first != null && pair.m_second != null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValuePair && Objects.equals(m_first, ((ValuePair) o).m_first) && Objects.equals(m_second, ((ValuePair) o).m_second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(m_first, m_second);
    }

    @Override
    public String toString() {
        return "(" + m_first + ", " + m_second + ")";
    }
}
