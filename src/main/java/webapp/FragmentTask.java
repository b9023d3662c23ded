package webapp;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

/**
 * UI work tied to a screen's fragment manager: execute() runs it on the main thread, and drops it
 * when the manager's host is gone by then.
 */
public abstract class FragmentTask {

    private final FragmentManager m_fragmentManager;

    protected FragmentTask(FragmentManager fragmentManager) {
        m_fragmentManager = fragmentManager;
    }

    public abstract void onExecute();

    public void execute() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!m_fragmentManager.isDestroyed()) {
                onExecute();
            }
        });
    }
}
