/*
 * Fragment that shows the watchlist library web app and applies its requests to native UI: tabs in
 * a TabLayout header, custom toolbar buttons, a custom title, the nav icon and a confirmation
 * dialog. The *Async methods may be called off the UI thread; each posts its work to the UI thread
 * only while an activity is attached. Toolbar changes go through the host's ToolbarUpdater, and
 * the tab records kept in watchlistTabs let onResumeGuarded rebuild the toolbar buttons. Tab
 * selections, toolbar button clicks and dialog answers are sent back to the subscription.
 */
package atws.activity.ccpcloud;

import atws.app.R;
import app.quotes.QuotesSubscription;

import app.attrs.SubscriptionManager;

import common.StringUtils;

import resources.ResourceStrings;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import atws.activity.base.ShowFlagsProvider;
import atws.activity.melneno.WebDrivenFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.ui.TwsToolbar;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;

import com.google.android.material.tabs.TabLayout;

import control.AppType;

import java.util.List;

import org.json.JSONException;

import scanner.ScannerController;

import scanners.ScannerParams;

import melneno.WebAppType;

/**
 * Fragment hosting the watchlist library web app.
 */
public class WatchlistLibraryWebAppFragment<Su extends WatchlistLibraryWebAppSubscription> extends WebDrivenFragment<Su> implements ConfigMenuListener, ShowFlagsProvider {


    /**
     * Tab position restored from saved state. -1 means none, so addTabs falls back to each
     * record's own selected flag.
     */
    public int selectedTabIndex = -1;
    public TabLayout tabLayout;
    public AlertDialog alertDialog;
    /**
     * Last tab records applied as toolbar buttons. It is nulled by resetToolbarState and replayed
     * by onResumeGuarded.
     */
    public List watchlistTabs;
    /**
     * Title requested by the web app; null makes getTitle fall back to getDefaultTitle.
     */
    public String customTitle;
    /**
     * true if the toolbar shows the default navigation icon, false if it shows the back arrow
     */
    public boolean navMenuMode = true;


    @Override
    public void onCreateGuarded(Bundle savedInstanceState) throws JSONException {
        super.onCreateGuarded(savedInstanceState);
        // Retaining the instance keeps fields such as watchlistTabs, customTitle and navMenuMode
        // across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public int getLayoutId() {
        return 2131625590;
    }

    /**
     * Clears the custom title and pushes the default title to the toolbar. The layout id 0 is
     * ignored by this package's ToolbarUpdater.
     */
    public final void resetTitle() {
        customTitle = null;
        if (getToolbarUpdater() != null) {
            getToolbarUpdater().setToolbarTitle(getTitle(), 0);
        }
    }

    /**
     * Forgets the tab records and clears the custom toolbar views, so the buttons are not added
     * again on the next resume.
     */
    public final void resetToolbarState() {
        watchlistTabs = null;
        if (getToolbarUpdater() != null) {
            getToolbarUpdater().reset();
        }
    }

    /** The screen runs as a nav-menu page (its nav icon is the menu's, not back): the page handles the nav click, and finishing exits through the nav menu. */
    public boolean isEnabled() {
        return navMenuMode;
    }

    /**
     * Nav mode shows the default nav drawable, otherwise the back arrow. The mode is stored even
     * without a ToolbarUpdater, so isEnabled still reflects it.
     */
    public final void setNavDrawer(final boolean isNavMode) {
        navMenuMode = isNavMode;
        if (getToolbarUpdater() != null) {
            getToolbarUpdater().setNavDrawable(navMenuMode ? TwsToolbar.defaultNavDrawable() : TwsToolbar.NavDefaultDrawable.BACK);
        }
    }

    public final void setCustomTitle(String title) {
        customTitle = title;
        if (getToolbarUpdater() != null) {
            getToolbarUpdater().setToolbarTitle(getTitle(), 0);
        }
    }

    public void setTabsAsync(final List tabs) {
        // Like the other *Async methods, this drops the request when no activity is attached.
        Activity activity = getAttachedActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> applyTabs(tabs));
        }
    }

    public void refreshToolbarAsync() {
        Activity activity = getAttachedActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> resetToolbarState());
        }
    }

    public void setNavIconAsync(final boolean isNavMode) {
        Activity activity = getAttachedActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> setNavDrawer(isNavMode));
        }
    }

    public void updateTitleAsync(final String title) {
        Activity activity = getAttachedActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> setCustomTitle(title));
        }
    }

    public void hideDialogAsync() {
        Activity activity = getAttachedActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> dismissDialog());
        }
    }

    public void hideTabsAsync() {
        Activity activity = getAttachedActivity();
        // Also skipped when the layout has no tabs header, because tabLayout is then null.
        if (activity != null && tabLayout != null) {
            activity.runOnUiThread(() -> removeTabs());
        }
    }

    public void showTabsAsync(final List tabs) {
        Activity activity = getAttachedActivity();
        if (activity != null && tabLayout != null) {
            activity.runOnUiThread(() -> addTabs(tabs));
        }
    }

    public void showTitleAsync() {

        Activity activity = getAttachedActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> resetTitle());
        }
    }


    public WatchlistLibraryWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey key) {
        return new WatchlistLibraryWebAppSubscription(key);
    }

    /**
     * Arguments come from the launching intent's extras: the tab is read as a Serializable, and
     * the mode is mapped back from its code name. A missing mode leaves whatever mode the
     * subscription already has.
     */
    @Override
    public WatchlistLibraryWebAppSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        Bundle arguments = getArguments();
        // Goes through the one-argument createSubscription, which subclasses override, so scanner
        // subscriptions get the same tab and mode setup.
        WatchlistLibraryWebAppSubscription watchlistLibraryWebAppSubscription = createSubscription(key);
        watchlistLibraryWebAppSubscription.setLibraryTab(arguments != null
                ? (WatchlistToCcpStorageMgr.LibraryTab) arguments.getSerializable("atws.activity.ccp_cloud.watchlist.tab")
                : null);

        WatchlistLibraryWebAppSubscription.ScreenOpenMode screenOpenMode = arguments != null
                ? WatchlistLibraryWebAppSubscription.ScreenOpenMode.byCodeName(arguments.getString("atws.activity.newslistactivity.mode"))
                : null;
        if (screenOpenMode != null) {
            watchlistLibraryWebAppSubscription.setScreenOpenMode(screenOpenMode);
        }
        return watchlistLibraryWebAppSubscription;
    }


    @Override public WebAppType getWebAppType() {
        return WebAppType.IServer;
    }

    public boolean isFullScreen() {
        return false;
    }

    /** The header above the page: the library's tabs, when the layout has them. */
    public View getHeaderView() {
        // Returns null before the view exists or when the layout has no tabs header.
        View container = getContainerView();
        return container != null ? container.findViewById(R.id.tabs) : null;
    }


    @Override public boolean hasConfigMenu() {
        // For the impact app type the config menu is always hidden.
        if (AppType.impact()) {
            return false;
        }
        return super.hasConfigMenu();
    }

    @Override
    public View createViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.createViewGuarded(inflater, container, savedInstanceState);
        // The tab header is optional in the layout. Without it tabLayout stays null, which
        // hideTabsAsync and showTabsAsync check before posting.
        if (getHeaderView() != null) {
            // header may not be present
            tabLayout = view.findViewById(R.id.tabs);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                // Selecting a tab sends its tag, the record id set in addTabs, to the active
                // subscription.
                @Override public void onTabSelected(TabLayout.Tab tab) {

                    ((WatchlistLibraryWebAppSubscription) WatchlistLibraryWebAppFragment.this.getActiveSubscription()).selectLibraryTab((String) tab.getTag());
                }

                @Override public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            // The saved position is applied later, when addTabs builds the tabs.
            if (savedInstanceState != null) {
                selectedTabIndex = savedInstanceState.getInt("selectedTab", -1);
            }
        }

        // display toast message
        String message = null;
        Bundle arguments = getArguments();
        // An optional message from the caller is shown as a long toast each time the view is
        // created.
        if (arguments != null) {
            message = arguments.getString("atws.activity.open.message");
        }
        if (StringUtils.isNotEmpty(message)) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    public void onSubscriptionResult(Intent intent) {
        // Reads scanner parameters from the result intent and hands them to the subscription.
        ScannerParams params = ScannerController.readScannerParams(intent);
        ((WatchlistLibraryWebAppSubscription) getSubscription()).applyScannerParams(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are acted on: WATCHLIST_REFRESH reloads, and SUBSCRIPTION_RESULT
        // applies scanner parameters. Other codes do nothing and the base handler is not called.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RequestCodes.WATCHLIST_REFRESH) {
                refreshAndNotify();
            } else if (requestCode == RequestCodes.SUBSCRIPTION_RESULT) {
                onSubscriptionResult(data);
            }
        }
    }

    public void refreshSubscription() {
        ((WatchlistLibraryWebAppSubscription) getSubscription()).requestRefresh();
    }

    /**
     * Reloads the library subscription, then the current watchlist's pages. With no current
     * watchlist only the library reloads.
     */
    public void refreshAndNotify() {
        refreshSubscription();

        // update My Watchlist
        QuotesSubscription quotesSubscription = SubscriptionManager.getCurrentWatchlistSubscription();
        if (quotesSubscription != null) {// may not have a watchlist
            quotesSubscription.reloadPagesWith(false);
        }
    }

    public void selectTag(String tag) {
        ((WatchlistLibraryWebAppSubscription) getSubscription()).selectLibraryTab(tag);
    }

    public String getDefaultTitle() {
        return ResourceStrings.getString(R.string.WL_ADD_TITLE);
    }

    @Override
    public String getTitle() {
        // A custom title set by the web app wins over the default.
        return customTitle == null ? getDefaultTitle() : customTitle;
    }

    public final void addMenuButton(final String title, final String id) {
        if (getToolbarUpdater() != null) {
            // Adds one button per toolbar. Every button gets the same title and sends the same id
            // to selectTag when clicked.
            List<View> views = getToolbarUpdater().addToolbarViews(R.layout.view_cloud_watchlist_add, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0, Gravity.END, null);
            for (View button : views) {
                ((TextView) button).setText(title);
                button.setOnClickListener(view -> onTabButtonClick(id, view));
            }
        }
    }

    @Override
    public String getLogName() {
        return "WatchlistLibraryWebAppFragment";
    }

    public final void onTabButtonClick(String id, View view) {
        selectTag(id);
    }

    @Override public void onResumeGuarded() {
        super.onResumeGuarded();
        if (getToolbarUpdater() != null) {
            getToolbarUpdater().setToolbarTitle(getTitle(), 0);
            // The tab records are captured before posting because the posted resetToolbarState
            // nulls watchlistTabs. The posted runnables run in order, so the buttons are rebuilt
            // after the clear.
            List tabs = this.watchlistTabs;
            refreshToolbarAsync();
            setNavIconAsync(navMenuMode);
            if (tabs != null) {
                setTabsAsync(tabs);
            }
        }
    }

    /**
     * Assumes tabLayout is set; hideTabsAsync checks that before posting this.
     */
    public final void removeTabs() {
        tabLayout.removeAllTabs();
        tabLayout.setVisibility(View.GONE);
    }

    public final void applyTabs(List tabs) {
        // Remembers the records so a later resume can re-add the buttons. The buttons are added
        // beside any existing ones, since nothing is cleared here.
        watchlistTabs = tabs;
        for (WatchlistLibraryWebAppSubscription.TabRecord tab : (List<WatchlistLibraryWebAppSubscription.TabRecord>) tabs) {
            addMenuButton(tab.getName(), tab.getId());
        }
    }

    /**
     * Reads the confirmation text and request details from the dialog args; a missing read_only
     * reads as false. Yes accepts the confirmation, while Cancel and a back-cancel both clear the
     * selection and send a cancel response. Called on both create and prepare, so a reused dialog
     * gets the current args.
     */
    public void setupDialog(AlertDialog alertDlg, Bundle args) {
        final String message = args.getString("confirm_text");
        final String accountId = args.getString("id");
        final String accountName = args.getString("name");
        final Boolean isReadOnly = args.getBoolean("read_only");
        final String requestID = args.getString("requestID");
        alertDlg.setMessage(message);
        alertDlg.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getText(R.string.YES), (dialog, whichButton) -> onConfirmDialogPositive(accountId, accountName, isReadOnly, requestID, dialog, whichButton));
        alertDlg.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getText(R.string.CANCEL), (dialog, whichButton) -> onConfirmDialogNegative(requestID, dialog, whichButton));
        alertDlg.setOnCancelListener(dialog -> onConfirmDialogCancel(requestID, dialog));

    }

    @Override public boolean isTabsEnabled() {
        if (AppType.impact()) {
            return false;
        }
        return super.isTabsEnabled();
    }

    @Override public boolean showNavigationIcon() {
        if (AppType.impact()) {
            return false;
        }
        return super.showNavigationIcon();
    }

    @Override public Dialog onCreateDialog(int id, Bundle args, final Activity activity) {
        // Dialog id 142 is this fragment's confirmation dialog. The created dialog is kept in
        // alertDialog for dismissDialog.
        if (id == 142) {
            alertDialog = BaseUIUtil.createAlertDialogBuilder(activity).create();
            setupDialog(alertDialog, args);
            return alertDialog;
        } else {
            return super.onCreateDialog(id, args, activity);
        }
    }

    @Override public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == 142) {
            // Re-binds the message and handlers when the activity reuses its managed dialog.
            setupDialog((AlertDialog) dialog, args);
            return true;
        } else {
            return super.onPrepareDialog(id, dialog, args);
        }

    }

    @Override public void saveInstanceGuarded(Bundle outState) {
        super.saveInstanceGuarded(outState);
        if (tabLayout != null) {
            // getSelectedTabPosition gives -1 when no tab is selected, which restores as no saved
            // selection.
            outState.putInt("selectedTab", tabLayout.getSelectedTabPosition());
        }
    }

    /**
     * Both the negative button and a cancel end here. The selection is cleared, a cancel response
     * for the request id is sent through the subscription, and the managed dialog is removed.
     */
    public final void saveSelectionAndClose(String requestID) {
        WatchlistLibraryWebAppSubscription subscription = (WatchlistLibraryWebAppSubscription) getSubscription();
        subscription.clearSelection();
        subscription.sendCancelResponse(requestID);
        Activity activity = getActivity();
        if (activity != null) {
            activity.removeDialog(142);
        }
    }

    /**
     * Hands the answer to the subscription before removing the managed dialog.
     */
    public final void onConfirmDialogPositive(final String accountId, final String accountName, final Boolean isReadOnly, final String requestID, DialogInterface dialog, int whichButton) {
        ((WatchlistLibraryWebAppSubscription) getSubscription()).acceptConfirmation(accountId, accountName, isReadOnly, requestID);
        Activity activity = getActivity();
        if (activity != null) {
            activity.removeDialog(142);
        }
    }

    public final void onConfirmDialogNegative(String requestID, DialogInterface dialog, int whichButton) {
        // remove selection, go back, everything as before
        saveSelectionAndClose(requestID);
    }

    public final void onConfirmDialogCancel(String requestID, DialogInterface dlg) {
        // remove selection, go back, everything as before
        saveSelectionAndClose(requestID);
    }

    public final void dismissDialog() {
        // Removes the dialog only when it was created and is showing.
        if (alertDialog != null && alertDialog.isShowing()) {
            getActivity().removeDialog(142);
        }
    }

    public final void addTabs(List records_) {
        // More than two tabs scroll, while one or two share the width; for example, three records
        // give MODE_SCROLLABLE.
        tabLayout.setTabMode(records_.size() > 2 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        int i = -1;
        for (WatchlistLibraryWebAppSubscription.TabRecord record : (List<WatchlistLibraryWebAppSubscription.TabRecord>) records_) {
            i++;
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(record.getName());
            tab.setTag(record.getId());
            boolean isCurrent = record.isSelected();
            // A restored index overrides the records' flags: with selectedTabIndex 1, only the
            // second tab is added as selected.
            if (selectedTabIndex > -1) {
                isCurrent = selectedTabIndex == i;
            }
            tabLayout.addTab(tab, isCurrent);
        }
        // The header is shown only after all tabs are added; removeTabs hides it again.
        tabLayout.setVisibility(View.VISIBLE);
    }
}
