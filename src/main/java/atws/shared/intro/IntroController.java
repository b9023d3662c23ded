package atws.shared.intro;

import android.content.Context;

import atws.shared.persistent.BasePersistentStorage;

/**
 * The one-time intros (hints on a screen, a swipe hint, a setting's explanation): each shows until
 * the user has seen it, kept on the device by its id.
 */
public class IntroController {
    private final BasePersistentStorage m_seen;

    public IntroController(Context context) {
        m_seen = new BasePersistentStorage("atws.app.intro", context);
    }

    public boolean shouldShow(String id) {
        return !m_seen.getBoolean(id, false);
    }

    /** The feature is new to the user: not seen yet. */
    public boolean isNew(String id) {
        return shouldShow(id);
    }

    public void markSeen(String id) {
        m_seen.putBoolean(id, true);
    }

    /** The intro shows again. */
    public void reset(String id) {
        m_seen.remove(id);
    }

    /** The intro of that feature is still to be seen, so the screen shows its hint. */
    public boolean isFeatureEnabled(String feature) {
        return shouldShow(feature);
    }
}
