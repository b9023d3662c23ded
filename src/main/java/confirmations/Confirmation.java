package confirmations;

/**
 * A trade confirmation that the notifications (FYI) service pushes to the listeners of trade push
 * ("TP"): the fill of one order or of several orders (isMultiple) on one instrument, its target. The
 * trades pages keep its key and value in their arguments.
 */
public class Confirmation {

    /** What the confirmed orders traded: the instrument, by the name the notice shows. */
    public static class Target {
        private final String m_name;

        public Target(String name) {
            m_name = name;
        }

        public String getName() {
            return m_name;
        }
    }

    private final String m_key;
    private final String m_value;
    private final Target m_target;
    private final boolean m_multiple;

    public Confirmation(String key, String value, Target target, boolean multiple) {
        m_key = key;
        m_value = value;
        m_target = target;
        m_multiple = multiple;
    }

    /** The key under which the confirmation is kept. */
    public String getKey() {
        return m_key;
    }

    /** The confirmation's text. */
    public String getValue() {
        return m_value;
    }

    public Target getTarget() {
        return m_target;
    }

    /** The confirmation covers several orders. */
    public boolean isMultiple() {
        return m_multiple;
    }
}
