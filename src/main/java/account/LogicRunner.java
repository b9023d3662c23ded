package account;

import control.ControlRegistry;
import control.SessionTracker;

/** Runs its logic each time the session's state changes (accounts loaded, mode switched), from start to stop. */
public abstract class LogicRunner implements SessionTracker.Listener {
    private final String m_name;

    public LogicRunner(String name) {
        m_name = name;
    }

    public abstract void execute();

    @Override
    public void onSessionStateChanged(SessionTracker tracker) {
        execute();
    }

    public void start() {
        ControlRegistry.getInstance().getSessionTracker().addListener(this);
    }

    public void stop() {
        ControlRegistry.getInstance().getSessionTracker().removeListener(this);
    }

    @Override
    public String toString() {
        return m_name;
    }
}
