/*
 * Drives the portfolio list's pull-down refresh banner. Starting a refresh marks the banner
 * pending. If the banner is then visible and still pending, showBanner swaps in a second text,
 * shows it and schedules a hide about two seconds later on the UI thread. Hiding or closing turns
 * off the persistent show-banner setting, and hiding also restores the default text.
 */
package atws.activity.portfolio;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import atws.shared.persistent.PersistentSettings;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;

import refresh.RefreshBannerController;

import resources.ResourceStrings;

import utils.TaskScheduler;

public abstract class PortfolioBannerController extends RefreshBannerController {
    /**
     * Set by onRefreshStarted and cleared at the end of every showBanner, so the text swap happens
     * at most once per refresh.
     */
    public boolean bannerPending;
    public boolean bannerShown;
    public String bannerText = ResourceStrings.getString(2132085484);

    public String getBannerText() {
        return bannerText;
    }

    public Activity getActivity8() {
        return getHostActivity();
    }

    public PortfolioBannerController(OneWayScrollPaceableRecyclerView recyclerView,
            SwipeRefreshLayout swipeLayout) {
        super(recyclerView, swipeLayout);
    }

    // Banner Stuff.
    @Override
    public void onRefreshStarted() {
        bannerPending = true;
    }

    public void showBanner() {
        bannerShown = true;
        setRefreshed(true);
        if (isBannerVisible() && bannerPending) {
            bannerText = ResourceStrings.getString(2132085886);
            updateBanner();
            // The 2000 ms task returns to the UI thread through the host activity before hiding.
            TaskScheduler.runDelayed("hide banner", 2000L, this::hideBannerDelayed);
        }
        stopRefreshing();
        bannerPending = false;
    }

    public final void hideBannerDelayed() {
        // If the host activity is gone, nothing is hidden and the text stays as it was.
        if (getActivity8() != null) {
            getActivity8().runOnUiThread(this::hideBanner);
        }
    }

    public final void hideBanner() {
        if (getActivity8() != null) {
            resetBanner();
            bannerText = ResourceStrings.getString(2132085484);
        }
    }

    public boolean isBannerVisible() {
        return bannerShown && PersistentSettings.instance.isShowPortfolioPullDownBanner();
    }

    /** A tap on the banner (BANNER_CLICK) refreshes the list; its close button (BANNER_CLOSE) turns it off. */
    public void onBannerClicked(int action) {
        if (action == BaseFixedColumnTableRowAdapter.ExpandableHolder.BANNER_CLOSE) {
            resetBanner();
        } else {
            onBannerClick();
        }
    }

    public void resetBanner() {
        PersistentSettings.instance.setShowPortfolioPullDownBanner(false);
        updateBanner();
    }
}
