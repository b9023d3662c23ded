package model;

import android.widget.ViewSwitcher;

import chooser.ChooserHolder;

/**
 * Shows whether an account page's data is loading: its switcher shows the progress (second child)
 * while the data of the selected page is asked for, and the list (first child) once it is in.
 */
public class PageLoadingState {
    private final ViewSwitcher m_switcher;
    private ChooserHolder m_loadingPage;

    public PageLoadingState(ViewSwitcher switcher) {
        m_switcher = switcher;
    }

    public void setLoading(ChooserHolder selected, boolean loading) {
        m_loadingPage = loading ? selected : null;
        if (m_switcher != null && m_switcher.getChildCount() > 1) {
            m_switcher.setDisplayedChild(loading ? 1 : 0);
        }
    }

    /** The page whose data is loading; null when none is. */
    public ChooserHolder getLoadingPage() {
        return m_loadingPage;
    }
}
