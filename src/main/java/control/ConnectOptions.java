package control;

import java.lang.ref.WeakReference;

import android.app.Activity;

/**
 * How the next connection behaves: whether a drop reconnects, and whether closing it logs out.
 * The dispatcher of the connection receives the same options.
 * The options are also shown for a screen that can't go on without them (its startup alerts wait):
 * while they are shown there, they are active, and the dialogs that the connection queues are handed
 * to the screen at once; the dismissal of the dialog on that screen ends it.
 */
public class ConnectOptions {
    public final boolean reconnect;
    public final boolean logout;
    private WeakReference<Activity> m_shownFor;

    public ConnectOptions(boolean reconnect, boolean logout) {
        this.reconnect = reconnect;
        this.logout = logout;
    }

    public boolean reconnect() {
        return reconnect;
    }

    public boolean logout() {
        return logout;
    }

    public ConnectOptions dispatcherOptions() {
        return this;
    }

    /** The screen that can't proceed shows the options: they are active for it until its dialog is dismissed. */
    public void showFor(Activity activity) {
        m_shownFor = activity != null ? new WeakReference<>(activity) : null;
    }

    /** Shown for a screen that is still alive. */
    public boolean isActive() {
        Activity activity = m_shownFor != null ? m_shownFor.get() : null;
        return activity != null && !activity.isFinishing();
    }

    /** A dialog of the host (a RequestCodeHost screen) was dismissed: when the options were shown there, they are done. */
    public void onDialogDismissed(Object host) {
        Activity activity = m_shownFor != null ? m_shownFor.get() : null;
        if (activity == null || activity == host) {
            m_shownFor = null;
        }
    }

    @Override
    public String toString() {
        return "ConnectOptions[reconnect=" + reconnect + ", logout=" + logout + "]";
    }
}
