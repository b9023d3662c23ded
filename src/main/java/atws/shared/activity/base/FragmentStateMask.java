package atws.shared.activity.base;

import android.app.Activity;

/**
 * Where an activity is in its life: created, resumed, paused, its state saved, finishing,
 * destroyed. Its fragments ask it whether the activity is still alive.
 */
public class FragmentStateMask {

    public static final int CREATED = 1;
    public static final int RESUMED = 1 << 1;
    public static final int PAUSED = 1 << 2;
    public static final int SAVED = 1 << 3;
    public static final int FINISHING = 1 << 4;
    public static final int DESTROYED = 1 << 5;

    private final Activity m_activity;
    private int m_state;

    public FragmentStateMask(Activity activity) {
        m_activity = activity;
    }

    /** The activity works only with a connection; an activity that needs the session says so. */
    public boolean requiresConnection() {
        return false;
    }

    public void markCreated() {
        m_state = CREATED;
    }

    public void markResumed() {
        m_state = (m_state | CREATED | RESUMED) & ~(PAUSED | SAVED);
    }

    public void markPaused() {
        m_state = (m_state | PAUSED) & ~RESUMED;
    }

    public void markSaved() {
        m_state |= SAVED;
    }

    public void markFinishing() {
        m_state |= FINISHING;
    }

    public void markDestroyed() {
        m_state = (m_state | DESTROYED) & ~RESUMED;
    }

    private boolean is(int flag) {
        return (m_state & flag) != 0;
    }

    /**
     * Created and not yet finishing or destroyed.
     */
    public boolean isAlive() {
        return is(CREATED) && !is(DESTROYED) && !is(FINISHING) && !(m_activity != null && m_activity.isFinishing());
    }

    /** Shown to the user now: resumed and alive (what a screen subscribes at once). */
    public boolean isActive() {
        return is(RESUMED) && isAlive();
    }

    public boolean isCreated() {
        return is(CREATED);
    }

    public boolean isResumed() {
        return is(RESUMED);
    }

    public boolean isPaused() {
        return is(PAUSED);
    }

    public boolean isVisible() {
        return is(RESUMED);
    }

    public boolean isSaved() {
        return is(SAVED);
    }

    public boolean isFinishing() {
        return is(FINISHING) || (m_activity != null && m_activity.isFinishing());
    }

    public boolean isDestroyed() {
        return is(DESTROYED);
    }

    /**
     * The activity goes away only to come back (a configuration change).
     */
    public boolean isRecreating() {
        return m_activity != null && m_activity.isChangingConfigurations();
    }

    @Override
    public String toString() {
        return "FragmentStateMask[" + Integer.toBinaryString(m_state) + "]";
    }
}
