package control;

/** Hears when one of the session's feature flags turns on or off (a SessionTracker listener). */
public interface ControlListener {
    void onControlEvent(FeatureFlags flag, boolean newValue);
}
