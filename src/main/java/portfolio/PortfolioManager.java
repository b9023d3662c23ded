package portfolio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the portfolio summary of the selected account and tells it to the screens: the observers
 * (the portfolio subscriptions) and the listeners (the portfolio pages' counters). The summary of an
 * account that is left is removed.
 */
public class PortfolioManager {
    private static final PortfolioManager INSTANCE = new PortfolioManager();

    private final List<PortfolioObserver> m_observers = new CopyOnWriteArrayList<>();
    private final List<PortfolioListener> m_listeners = new CopyOnWriteArrayList<>();
    private volatile PortfolioSummary.Summary m_summary;

    public static PortfolioManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(PortfolioObserver observer) {
        if (observer != null && !m_observers.contains(observer)) {
            m_observers.add(observer);
        }
    }

    public void removeObserver(PortfolioObserver observer) {
        m_observers.remove(observer);
    }

    /** The listener hears the next summaries, starting with the one kept now. */
    public void register(PortfolioListener listener) {
        if (listener != null && !m_listeners.contains(listener)) {
            m_listeners.add(listener);
            PortfolioSummary.Summary summary = m_summary;
            if (summary != null) {
                listener.onSummary(summary);
            }
        }
    }

    public void removeListener(PortfolioListener listener) {
        m_listeners.remove(listener);
    }

    public PortfolioSummary.Summary getSummary() {
        return m_summary;
    }

    /** A new summary: kept and told to all. */
    public void setSummary(PortfolioSummary.Summary summary) {
        m_summary = summary;
        for (PortfolioObserver o : m_observers) {
            o.onSummaryUpdated(summary);
        }
        for (PortfolioListener l : m_listeners) {
            l.onSummary(summary);
        }
    }

    /** The selected account changed: the old account's summary is dropped. */
    public void onAccountChanged(String accountId) {
        PortfolioSummary.Summary old = m_summary;
        m_summary = null;
        if (old != null && old.getAccountId() != null) {
            for (PortfolioObserver o : m_observers) {
                o.onSectionRemoved(old.getAccountId());
            }
        }
        for (PortfolioListener l : m_listeners) {
            l.onAccountChanged(accountId);
        }
    }
}
