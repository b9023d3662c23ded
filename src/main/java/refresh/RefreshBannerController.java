package refresh;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;

/**
 * Pull-to-refresh of a list whose first row is a banner. The swipe layout starts a refresh
 * (onRefresh, then the onRefreshStarted hook); the list's owner ends it (stopRefreshing) once the
 * data came. The banner's row is redrawn when its text or visibility changes (updateBanner); a tap
 * on it refreshes as the pull does, and its action (close) hides it.
 */
public abstract class RefreshBannerController implements SwipeRefreshLayout.OnRefreshListener {
    public final OneWayScrollPaceableRecyclerView recyclerView;
    public final SwipeRefreshLayout swipeLayout;
    public boolean bannerVisible;
    private boolean m_refreshed;

    public RefreshBannerController(OneWayScrollPaceableRecyclerView recyclerView, SwipeRefreshLayout swipeLayout) {
        this.recyclerView = recyclerView;
        this.swipeLayout = swipeLayout;
        if (swipeLayout != null) {
            swipeLayout.setOnRefreshListener(this);
        }
    }

    @Override
    public void onRefresh() {
        m_refreshed = false;
        onRefreshStarted();
    }

    /** A refresh started (by a pull or a tap on the banner). */
    public void onRefreshStarted() {
    }

    public void setRefreshing(boolean refreshing) {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(refreshing);
        }
    }

    public void stopRefreshing() {
        setRefreshing(false);
    }

    /** Whether the last refresh brought its data. */
    public boolean isRefreshed() {
        return m_refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        m_refreshed = refreshed;
    }

    public void setBannerVisible(boolean visible) {
        bannerVisible = visible;
        updateBanner();
    }

    public void showBanner(boolean visible) {
        setBannerVisible(visible);
    }

    /** Redraws the banner (the list's first row). */
    public void updateBanner() {
        RecyclerView.Adapter adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.notifyItemChanged(0);
        }
    }

    /** A tap on the banner refreshes the list, as a pull does. */
    public void onBannerClick() {
        setRefreshing(true);
        onRefresh();
    }

    /** The banner's action (its close button) hides it. */
    public void onBannerAction(int action) {
        setBannerVisible(false);
    }

    /** The activity the list is in; null when it is not in one. */
    public Activity getHostActivity() {
        Context context = recyclerView != null ? recyclerView.getContext() : null;
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }
}
