package control;

/**
 * One feature of the session, on while the server's allowed features name it (the list changes
 * with each login, so the switch reads it when asked).
 */
public final class FeatureSwitch {
    private final Features m_features;
    private final String m_name;

    public FeatureSwitch(Features features, String name) {
        m_features = features;
        m_name = name;
    }

    public boolean isEnabled() {
        return m_features != null && m_features.has(m_name);
    }

    public boolean isAvailable() {
        return isEnabled();
    }

    @Override
    public String toString() {
        return m_name + (isEnabled() ? " on" : " off");
    }
}
