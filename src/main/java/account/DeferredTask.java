package account;

import control.ControlRegistry;
import control.SessionTracker;

/**
 * Work that waits while the session is pending: start() runs it at once when the session isn't
 * pending, else when the session's state next shows it no longer pending; cancel() drops it.
 */
public abstract class DeferredTask implements SessionTracker.Listener {
    private final String m_name;
    private boolean m_waiting;

    public DeferredTask(String name) {
        m_name = name;
    }

    public abstract void execute();

    public void start() {
        SessionTracker tracker = ControlRegistry.getInstance().getSessionTracker();
        if (!tracker.isPending()) {
            execute();
            return;
        }
        m_waiting = true;
        tracker.addListener(this);
    }

    public void cancel() {
        m_waiting = false;
        ControlRegistry.getInstance().getSessionTracker().removeListener(this);
    }

    @Override
    public void onSessionStateChanged(SessionTracker tracker) {
        if (m_waiting && !tracker.isPending()) {
            cancel();
            execute();
        }
    }

    @Override
    public String toString() {
        return m_name;
    }
}
