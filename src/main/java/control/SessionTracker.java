package control;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

/**
 * The state of the logged-in session: read-only or read-write access, paper or live, whether market
 * data streams or comes as snapshots, and the features the server allows (Features). Listeners hear
 * when it changes.
 */
public class SessionTracker extends Features {
    public static final int NOT_CONNECTED = 0;
    public static final int READ_ONLY = 1;
    public static final int READ_WRITE = 2;

    /** Hears of changes to the session state. */
    public interface Listener {
        void onSessionStateChanged(SessionTracker tracker);
    }

    private final List<Object> m_listeners = new CopyOnWriteArrayList<>();
    private volatile int m_mode = NOT_CONNECTED;
    private volatile boolean m_paper;
    private volatile boolean m_loaded;
    private volatile boolean m_restoring;
    private volatile boolean m_pending;
    private volatile boolean m_snapshotMode;
    private volatile boolean m_cachedTokens;

    public SessionTracker() {
        setSession(this);
    }

    public void addListener(Object listener) {
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        m_listeners.remove(listener);
    }

    private void changed() {
        for (Object l : m_listeners) {
            if (l instanceof Listener) {
                ((Listener) l).onSessionStateChanged(this);
            }
        }
    }

    /** Back to a fresh, not connected session (after logout). */
    public void reset() {
        m_mode = NOT_CONNECTED;
        m_paper = false;
        m_loaded = false;
        m_restoring = false;
        m_pending = false;
        m_snapshotMode = false;
        setAllowedFeatures(null);
        changed();
    }

    public void setMode(int mode) {
        m_mode = mode;
        changed();
    }

    public int getMode() { return m_mode; }
    public void setPaper(boolean paper) { m_paper = paper; changed(); }
    public void setLoaded(boolean loaded) { m_loaded = loaded; changed(); }
    public void setRestoring(boolean restoring) { m_restoring = restoring; }
    public void setPending(boolean pending) { m_pending = pending; changed(); }
    public void setSnapshotMode(boolean snapshotMode) { m_snapshotMode = snapshotMode; changed(); }
    public void setCachedTokens(boolean cachedTokens) { m_cachedTokens = cachedTokens; }

    @Override
    public void setAllowedFeatures(String text) {
        super.setAllowedFeatures(text);
        changed();
    }

    public boolean isConnected() { return m_mode != NOT_CONNECTED; }
    public boolean isLoggedIn() { return isConnected(); }
    public boolean isActive() { return isConnected(); }
    public boolean isSessionActive() { return isConnected(); }
    public boolean isEnabled() { return isConnected(); }
    public boolean isReadOnly() { return m_mode == READ_ONLY; }
    /** A read-only session (from a read-only token) cannot trade. */
    public boolean isReadOnlyToken() { return isReadOnly(); }
    public boolean getReadOnlyToken() { return isReadOnly(); }
    public boolean isRestricted() { return isReadOnly(); }
    public boolean isRestrictedMode() { return isReadOnly(); }
    public boolean isPaperAccount() { return m_paper; }
    public boolean isPaper() { return m_paper; }
    public boolean isLoaded() { return m_loaded; }
    public boolean isReady() { return isConnected() && m_loaded; }
    public boolean isTrackerReady() { return isReady(); }
    public boolean isAvailable() { return isConnected(); }
    public boolean isRestoring() { return m_restoring; }
    public boolean isPending() { return m_pending; }
    public boolean isWebTrading() { return has("webTrading"); }
    public boolean isExtendedMode() { return m_mode == READ_WRITE; }
    public boolean isSnapshotMode() { return m_snapshotMode; }
    public boolean isSnapshotEnabled() { return m_snapshotMode; }
    public boolean isRealtimeEnabled() { return isConnected() && !m_snapshotMode; }
    public boolean isMarketDataEnabled() { return isConnected(); }
    /** Whether a re-login may use the tokens kept from this session. */
    public boolean useCachedTokens() { return m_cachedTokens; }
}
