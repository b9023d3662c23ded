package chooser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Tells its listeners which account page is selected and whether its data is loading. */
public class LoadingNotifier {
    public interface Listener {
        void onSelectionChanged(ChooserHolder newItem);

        void onLoadingChanged(boolean loading);
    }

    private final List<Listener> m_listeners = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }

    public void notifySelectionChanged(ChooserHolder item) {
        for (Listener l : m_listeners) {
            l.onSelectionChanged(item);
        }
    }

    public void notifyLoadingChanged(boolean loading) {
        for (Listener l : m_listeners) {
            l.onLoadingChanged(loading);
        }
    }
}
