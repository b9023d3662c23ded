package atws.impact.userapplstatus;

import androidx.fragment.app.FragmentManager;

import app.navigation.AppState;
import app.navigation.ServiceLocator;

/**
 * The state of the user's account application, read from the session: a demo user has not
 * completed it. The main screen shows the application sheet once for each state it learns of.
 */
public final class UserApplicationStateManager {

    /** UNKNOWN while no one is logged in. */
    public enum State {
        UNKNOWN, INCOMPLETE, COMPLETE
    }

    private static final UserApplicationStateManager INSTANCE = new UserApplicationStateManager();

    private State m_state = State.UNKNOWN;
    private boolean m_sheetShown;

    private UserApplicationStateManager() {
    }

    public static UserApplicationStateManager instance() {
        return INSTANCE;
    }

    public static UserApplicationStateManager getInstance() {
        return INSTANCE;
    }

    /** Reads the state of the logged-in session again; a changed state may be shown again. */
    public synchronized void refresh() {
        AppState appState = ServiceLocator.instance() != null ? ServiceLocator.getAppState() : null;
        State state;
        if (appState == null || !appState.isLoggedIn()) {
            state = State.UNKNOWN;
        } else {
            state = appState.isDemo() ? State.INCOMPLETE : State.COMPLETE;
        }
        if (state != m_state) {
            m_state = state;
            m_sheetShown = false;
        }
    }

    public synchronized State getState() {
        return m_state;
    }

    /** True when the application is incomplete, its sheet was not shown yet and none is open. */
    public synchronized boolean shouldShowSheet(FragmentManager fm) {
        refresh();
        return m_state == State.INCOMPLETE && !m_sheetShown && fm.findFragmentByTag(UserApplicationStateBottomSheet.TAG) == null;
    }

    synchronized void onSheetShown() {
        m_sheetShown = true;
    }
}
