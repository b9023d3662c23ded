package atws.shared.activity.base;

import android.view.View;
import android.view.ViewGroup;

import app.attrs.PageState;

import contractdetails.ContractDetailsData;

/**
 * The page activity as the shared code sees it: its lifecycle state, the header it draws, title
 * and icon overrides, and the read-only switch.
 */
public interface BaseActivity2 {
    /** Created, resumed, saved, finishing ... of the activity. */
    FragmentStateMask getLifecycleState();

    ActivityResultHandler getRoRwSwitch();

    PageState getPageState();

    /** The contract the page shows, if any. */
    ContractDetailsData getContractDetailsData();

    /** Replaces the resource of a header element (by id) for this page. */
    void setOverride(int id, int resId);

    /** The replacement set for a header element, or null. */
    Integer getOverride(int id);

    void refreshHeaderTitle();

    void refreshHeaderIcons();

    void onIconsChanged();

    /** Shown inside another page rather than on its own. */
    boolean isEmbedded();

    boolean isDemoMode();

    /** The pages above the root are being closed. */
    boolean isCollapsing();

    void refreshHotKeys();

    /** The group that holds the page's content, under the header. */
    ViewGroup getContentContainer();

    /** The page menu button of the header. */
    void onPageConfigMenuClick(View view);

    boolean isNavigationVisible();

    void onNavigationChanged();

    void handleStartupIntent();
}
