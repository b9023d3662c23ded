package atws.shared.activity.base;

import common.ILogger;

/**
 * Where a fragment is in its life (attached, created, its view there, shown, saved, destroyed),
 * as the fragment reports it; the fragment's helpers ask it before they touch the view.
 */
public class ActivityMask {

    private final Object m_owner;
    private final ILogger m_logger;
    private boolean m_attached;
    private boolean m_created;
    private boolean m_viewCreated;
    private boolean m_shown;
    private boolean m_saved;
    private boolean m_destroyed;

    public ActivityMask(Object owner, ILogger logger) {
        m_owner = owner;
        m_logger = logger;
    }

    public Object owner() {
        return m_owner;
    }

    private void log(String event) {
        if (m_logger != null) {
            m_logger.debug("ActivityMask." + event);
        }
    }

    public void onAttach() {
        m_attached = true;
        log("onAttach");
    }

    public void onCreate() {
        m_created = true;
        m_destroyed = false;
        m_saved = false;
    }

    public void onViewCreated() {
        m_viewCreated = true;
    }

    public void onShow() {
        m_shown = true;
        m_saved = false;
    }

    public void onHide() {
        m_shown = false;
    }

    public void onSaveInstanceState() {
        m_saved = true;
    }

    public void onDestroyView() {
        m_viewCreated = false;
        m_shown = false;
    }

    public void onDestroy() {
        m_destroyed = true;
        m_created = false;
        log("onDestroy");
    }

    public void onDetach() {
        m_attached = false;
    }

    public boolean isAttached() {
        return m_attached;
    }

    public boolean isCreated() {
        return m_created;
    }

    public boolean hasView() {
        return m_viewCreated;
    }

    public boolean isShown() {
        return m_shown;
    }

    public boolean isSaved() {
        return m_saved;
    }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    /**
     * The fragment's view may be changed now: it is there, shown, and its state not saved.
     */
    public boolean canUpdateView() {
        return m_attached && m_viewCreated && m_shown && !m_saved;
    }
}
