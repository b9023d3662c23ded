package atws.shared.activity.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import common.ILogger;

/**
 * Where a fragment is in its life (attached, created, its view there, shown, saved, destroyed),
 * as the fragment reports it; the fragment's helpers ask it before they touch the view. It is the
 * fragment's FragmentStateMask: paused while not shown, re-created with its activity.
 */
public class ActivityMask extends FragmentStateMask {

    private final Object m_owner;
    private final ILogger m_logger;
    private boolean m_attached;
    private boolean m_created;
    private boolean m_viewCreated;
    private boolean m_shown;
    private boolean m_saved;
    private boolean m_destroyed;

    public ActivityMask(Object owner, ILogger logger) {
        super(owner instanceof Activity ? (Activity) owner : null);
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

    /** The page is on the screen (shown). */
    public boolean isForeground() {
        return isShown();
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

    @Override
    public boolean isAlive() {
        return m_created && !m_destroyed && !isFinishing();
    }

    @Override
    public boolean isResumed() {
        return m_shown;
    }

    @Override
    public boolean isVisible() {
        return m_shown;
    }

    @Override
    public boolean isPaused() {
        return m_created && !m_shown;
    }

    @Override
    public boolean isFinishing() {
        Activity activity = activity();
        return activity != null ? activity.isFinishing() : super.isFinishing();
    }

    @Override
    public boolean isRecreating() {
        Activity activity = activity();
        return activity != null ? activity.isChangingConfigurations() : super.isRecreating();
    }

    private Activity activity() {
        return m_owner instanceof Fragment ? ((Fragment) m_owner).getActivity() : null;
    }
}
