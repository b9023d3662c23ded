package atws.util;

/** Names the activity class of a screen (the class that opens it again). */
public final class ActivityDescriptor {
    private final Class<?> m_activityClass;

    public ActivityDescriptor(Class<?> activityClass) {
        m_activityClass = activityClass;
    }

    public Class<?> getActivityClass() {
        return m_activityClass;
    }
}
