/*
 * Hosts the quotes screen's watchlist and scanner pages. Each page is built by createPageHolder
 * with its own WatchlistAdapter and WatchlistPageHolder. The page-config menu comes from
 * getConfigItems, which picks one of three builders by app type and the simplified-watchlist
 * feature; each entry is a PageConfigContext whose runnable opens a dialog, sheet, editor or other
 * activity. Results from the new-watchlist and add-to-watchlists bottom sheets arrive through
 * fragment result listeners registered in onViewCreatedGuarded, and both trigger reloadPages. A
 * LongPressPopupViewLogic created in onViewCreatedGuarded and released in onDestroyView serves row
 * long presses.
 */
package atws.activity.quotes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import atws.activity.base.BaseActivity;
import atws.activity.ccpcloud.WatchlistLibraryWebAppActivity;
import atws.activity.ccpcloud.WatchlistLibraryWebAppSubscription;
import atws.activity.main.RootContainerActivity;
import atws.activity.navmenu.DefaultNavMenuProvider;
import atws.activity.quotes.managewatchlist.ManageWatchlistsActivity;
import atws.activity.quotes.simplified.SimplifiedWatchlistScreenType;
import atws.activity.quotes.simplified.SimplifiedWatchlistTooltip;
import atws.activity.quotes.simplified.SimplifiedWatchlistViewHolder2;
import atws.activity.quotes.simplified.WatchlistSelectorFragment;
import atws.fragment.addtowatchlists.AddToWatchlistsUtils;
import atws.fragment.newwatchlist.NewWatchlistBottomSheetFragment;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.activity.configmenu.PageConfigContext;
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr;
import atws.shared.crypto.ContractClarificationUILogic;
import atws.shared.persistent.PersistentSettings;
import atws.shared.persistent.PersistentState;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.ui.PageSwiper;
import atws.shared.ui.RequestStateActionButtonParams;
import atws.shared.ui.RequestStateViewHolder;
import atws.shared.ui.RequestStateViewHolderBindParams;
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.RowFilter;
import atws.shared.ui.tooltip.Tooltip;
import atws.shared.ui.tooltip.TooltipType;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;
import atws.shared.util.ScreenMetrics;
import atws.telemetry.SimplifiedWatchlistTelemetryHolder;
import atws.ui.scanner.AScannerType;
import atws.util.AppUiUtil;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;

import common.StringUtils;

import app.contract.Contract;

import control.AppType;
import control.Record;
import control.ControlRegistry;
import control.FeatureFlags;

import crypto.ContractClarificationOrigin;

import app.trading.popup.LongPressPopupViewLogic;

import app.quotes.QuotesAdapter;
import app.quotes.QuotesPageCallbacks;
import app.quotes.QuotesSubscription;

import resources.ResourceStrings;

import scanner.ScannerLauncher;
import scanner.ScannerSupport;

import rows.TableRow;

import watchlist.QuoteRow;
import watchlist.QuotesPage;
import watchlist.QuotesPageManager;
import watchlist.SimplifiedWatchlistPresenter;
import watchlist.WatchlistPresentationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import utils.ChangeTrackingList;
import utils.FeaturesHelper;
import utils.Logger;

public class QuotesFragment extends BaseRegularQuotesFragment<QuotesSubscription> implements QuotesPageCallbacks, RootContainerActivity.RootFragmentCallbacks, SimplifiedWatchlistPresenter.PresenterListener {

    /**
     * Posts work to the main looper; restoreLayoutState in WatchlistAdapter uses it so that its
     * scroll and read-only checks run after the base restore has returned.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while the simplified-watchlist tooltip is shown. showSimplifiedTooltip makes a new
     * one only when this is null, and clearTooltip resets it from the tooltip's hide listener, so
     * repeated tab selections do not stack tooltips.
     */
    public Tooltip tooltip;
    /**
     * Last snackbar shown for an add-to-watchlists result; onPostCreate dismisses and clears it.
     */
    public Snackbar snackbar;
    /**
     * Long-press popup logic. It is null before onViewCreatedGuarded and after onDestroyView, so
     * each user checks it for null first.
     */
    public LongPressPopupViewLogic contextMenu;
    /**
     * One listener instance for all pages, handed out by createRowLongClickListener; it routes
     * long presses to onRowClick.
     */
    public final BaseFixedColumnTableRowAdapter.RowLongClickListener rowLongClickListener = this::onRowClick;

    /**
     * Refreshes the current page's simplified header with its title and subtitle. A new
     * SimplifiedWatchlistTooltip is anchored to the presenter only when the page has rows, no
     * tooltip is up and the tooltip type still wants to be shown. The method returns early without
     * an activity, swiper or current entry. In every other case the read-only state is refreshed,
     * including pages built without the feature, whose presenter is null.
     */
    public final void showSimplifiedTooltip() {
        BaseActivity activity = getBaseActivity2();
        if (activity == null || pageSwiper == null) return;
        PageHolder entry = (PageHolder) pageSwiper.getCurrentPageEntry();
        if (entry == null) return;
        SimplifiedWatchlistPresenter extraBinding = entry.getExtraBinding();
        if (extraBinding != null) {
            extraBinding.update(WatchlistPresentationUtil.getTitle(entry.getPage()), WatchlistPresentationUtil.getSubtitle(entry.getPage()), true);
            if (!entry.getPage().isEmpty() && this.tooltip == null && TooltipType.SIMPLIFIED_WATCHLIST.shouldBeShown()) {
                this.tooltip = new SimplifiedWatchlistTooltip(requireContext(), extraBinding::onTooltipClick);
                // Clearing the field on hide lets a later call show the tooltip again if its type
                // still asks for it.
                this.tooltip.setOnHideListener(this::clearTooltip);
                activity.showTooltip(tooltip, extraBinding.getTooltipAnchor());
            }
        }
        refreshReadOnlyState();
    }

    /**
     * Swaps the empty-page header and the row list: an empty page shows only the header, otherwise
     * only the recycler is shown. The simplified footer is shown only for a non-empty page while
     * the simplified watchlist feature is on. Pages built without the feature have no presenter,
     * so the footer is left alone.
     */
    public void applyReadOnlyState(WatchlistPageHolder holder) {
        boolean empty = holder.getPage().isEmpty();
        BaseUIUtil.setVisible(holder.getHeaderView(), empty);
        BaseUIUtil.setVisible(holder.getRecycler(), !empty);
        SimplifiedWatchlistPresenter extraBinding = holder.getExtraBinding();
        if (extraBinding != null) {
            extraBinding.setFooterVisible(!empty && FeaturesHelper.getInstance().isSimplifiedWatchlistEnabled());
        }
    }

    /**
     * Applies applyReadOnlyState to the page the swiper currently shows. It does nothing before
     * the swiper exists, or when the current entry is not a WatchlistPageHolder; instanceof is
     * also false for a null entry.
     */
    public final void refreshReadOnlyState() {
        if (pageSwiper == null) {
            return;
        }
        PageHolder holder = (PageHolder) pageSwiper.getCurrentPageEntry();
        if (holder instanceof WatchlistPageHolder) {
            applyReadOnlyState((WatchlistPageHolder) holder);
        }
    }

    /**
     * Opens dialog 5 with a title resource id stored under the rename-title key in the argument
     * bundle. The scanner rename menu item uses this method.
     */
    public final void showRenameDialog() {
        Bundle args = new Bundle();
        args.putInt("BaseQuotesFragment.Dialog.Rename.PageTitle", 2132085586);
        showDialogWithArgs(5, args);
    }

    /** Save as watchlist: the new watchlist sheet asks the name of the watchlist to make. */
    public final void showSaveAsWatchlistPlaceholder() {
        showNewWatchlistSheet();
    }

    /**
     * Shows the new-watchlist bottom sheet in the child fragment manager. Its result returns to
     * onNewWatchlistResult through the listener set in onViewCreatedGuarded. Nothing is shown when
     * there is no host activity.
     */
    public final void showNewWatchlistSheet() {
        if (getHostActivity() == null) return;
        NewWatchlistBottomSheetFragment.show(getChildFragmentManager(), false);
    }

    /**
     * Starts the cloud scanner editor and returns true only when the session may edit scanners and
     * the page's scanner definition is editable. Otherwise nothing starts, and the false result
     * lets the caller log. The editor's result comes back under RequestCodes.EDIT_SCANNER.
     */
    public final boolean tryEditScanner(QuotesPage p) {
        if (ControlRegistry.getInstance().getSessionTracker().canEditScanners() && ScannerSupport.isEditable(p.getScannerDefinition())) {
            startActivityForResult(ScannerLauncher.createCloudScannerIntent(requireActivity(), p.getName(), p.getScannerDefinition()), RequestCodes.EDIT_SCANNER);
            return true;
        }
        return false;
    }

    /**
     * Uses the same dialog id as showRenameDialog, but without the title argument.
     */
    public final void showWatchlistNameDialog() {
        showDialog(5);
    }

    /**
     * Picks one of two dialog ids depending on whether the sync-columns layout setting is on, so
     * the sync switch opens a different dialog in each state.
     */
    public final void showSyncDialog() {
        PersistentSettings ps = PersistentSettings.instance;
        int dialog = ps.isSyncColumnsLayout() ? 202 : 80;
        showDialog(dialog);
    }

    /**
     * Stores the new columns flag, then invalidates the nav menu cache so that menus built from
     * the old flag are rebuilt.
     */
    public void onSyncChanged(boolean checked) {
        updateSettingFlag(checked);
        DefaultNavMenuProvider provider = DefaultNavMenuProvider.instance;
        provider.invalidateCache();
    }

    /**
     * Writes showsColumns only when storage and the activity exist and the value actually changes;
     * a repeat call with the same value does nothing. After a change, if this fragment sits inside
     * a WatchlistSelectorFragment, that parent's SelectorViewModel is refreshed so the selector
     * picks up the new style.
     */
    public void updateSettingFlag(boolean newValue) {
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        FragmentActivity act = getActivity();
        if (persistentState != null && persistentState.showsColumns() != newValue && act != null) {
            persistentState.setShowsColumns(newValue);
            Fragment parent = getParentFragment();
            if (parent instanceof WatchlistSelectorFragment) {
                WatchlistSelectorFragment selParent = (WatchlistSelectorFragment) parent;
                new ViewModelProvider(selParent).get(WatchlistSelectorFragment.SelectorViewModel.class).refresh();
            }
        }
    }

    /**
     * Opens the columns chooser when a BaseActivity is attached; with no activity the change is
     * ignored.
     */
    public void onConfigChanged() {
        BaseActivity baseActivity = getBaseActivity2();
        if (baseActivity != null) {
            openColumnsChooser(baseActivity);
        }
    }

    /**
     * Each subscription is built from the given key and this screen's name; the extra data is not
     * used.
     */
    @Override
    public QuotesSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... otherData) {
        return new QuotesSubscription(subscriptionKey, getScreenName());
    }

    /**
     * Once the layout is ready, tells the swiper that its page holders changed. Nothing happens
     * while the swiper is absent.
     */
    @Override
    public void onLayoutReady() {
        QuotePageSwiper pages = getTableLayout();
        if (pages != null) {
            pages.onPageHolderChanged();
        }
    }

    /**
     * Every page gets a WatchlistAdapter, scanner pages included; the edit mode is passed through
     * unchanged.
     */
    @Override
    public QuotesAdapter createAdapter(QuotesPage page, boolean editMode) {
        return new WatchlistAdapter(page, editMode);
    }

    @Override
    public BaseFixedColumnTableRowAdapter.RowLongClickListener createRowLongClickListener() {
        return rowLongClickListener;
    }

    /**
     * Builds the page-config menu. It returns an empty list while a page animation runs, or when
     * the activity or page manager is missing. AppType GLOBAL_TRADER takes precedence over the
     * simplified-watchlist feature, and the full watchlist menu is used only when neither applies.
     */
    @Override
    public List getConfigItems() {
        List<PageConfigContext> result = new ArrayList<>();
        if (isAnimationRunning()) {
            getLogger().info(".configItemsList animation is running - no Page Configurable");
            return result;
        }
        BaseActivity baseActivity = getBaseActivity2();
        if (baseActivity == null) {
            return result;
        }
        QuotesPageManager model = getPageManager();
        if (model == null) {
            return result;
        }
        if (AppType.currentApp() == AppType.GLOBAL_TRADER) {
            result.addAll(buildGlobalTraderItems(model));
        } else if (FeaturesHelper.getInstance().isSimplifiedWatchlistEnabled()) {
            result.addAll(buildSimplifiedItems(model));
        } else {
            result.addAll(buildWatchlistItems(model));
        }
        return result;
    }

    /**
     * Menu for AppType GLOBAL_TRADER: the browse item if there is one, a separator, then one edit
     * action. The action's label is a formatted string with the current page name in double
     * quotes; for example, a page named Tech is passed to the format as "Tech", quotes included.
     */
    public final List buildGlobalTraderItems(QuotesPageManager model) {
        List<PageConfigContext> result = new ArrayList<>();
        PageConfigContext browseListItem = createBrowseListsItem();
        if (browseListItem != null) {
            result.add(browseListItem);
        }
        addSeparator(result);
        QuotesPage page = model.getCurrentPage();
        String title = page.getName();
        String name = '"' + title + '"';
        name = ResourceStrings.getFormattedString(2132083589, name);
        result.add(new PageConfigContext(name, PageConfigContext.PageConfigType.ACTION, this::openEditPageFromMenu, null, "EditSymbols", 2131231169));
        return result;
    }

    /**
     * Simplified menu, in this order: style picker, new watchlist, then rename or save-as for a
     * watchlist page. Next come scanner items without the edit entry, browse lists, manage tabs,
     * and edit columns when columns are shown. After a separator come the scanner shortcuts; after
     * another separator, privacy mode and the sync switch when columns are shown; a final
     * separator closes the list. The result is empty when user storage is unavailable.
     */
    public final List buildSimplifiedItems(QuotesPageManager model) {
        List<PageConfigContext> result = new ArrayList<>();
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState == null) {
            return result;
        }
        // Read once, and used for both the edit-columns item and the sync-switch item.
        boolean syncEnabled = persistentState.showsColumns();
        result.add(createWatchlistStyleItem());
        result.add(createNewWatchlistItem());
        QuotesPage p = model.getCurrentPage();
        // A writable watchlist can be renamed. A read-only one offers save-as instead, and only
        // when the session allows it.
        if (p.isWatchlist()) {
            if (!p.isReadOnly()) {
                result.add(createEditWatchlistNameItem());
            } else if (ControlRegistry.getInstance().getSessionTracker().canSaveAsWatchlist()) {
                result.add(createSaveAsWatchlistItem());
            }
        }
        result.addAll(buildScannerItems(p, false));
        PageConfigContext browseItem = createBrowseListsItem();
        if (browseItem != null) {
            result.add(browseItem);
        }
        result.add(createManageTabsItem());
        if (syncEnabled) {
            result.add(createEditColumnsItem());
        }
        addSeparator(result);
        result.addAll(createScannerItems());
        addSeparator(result);
        AppUiUtil.addPrivacyModePage(this::getBaseActivity2, result, getLogger());
        if (syncEnabled) {
            PageConfigContext p11c = createSyncColumnsItem();
            result.add(p11c);
        }
        addSeparator(result);
        return result;
    }

    /**
     * Full watchlist menu. A writable watchlist gets add-instrument while it holds fewer than
     * QuotesPage.MAX_CONTRACTS contracts, edit-symbols only when it is not empty, and rename. A
     * read-only watchlist gets save-as when the session allows it. Then come scanner items
     * including the edit entry, new watchlist, scanner shortcuts, browse, columns, tabs and
     * privacy mode, followed by the sync switch between separators. Unlike the simplified menu,
     * edit-columns and sync are always added here.
     */
    public final List buildWatchlistItems(QuotesPageManager model) {
        List<PageConfigContext> result = new ArrayList<>();
        QuotesPage p = model.getCurrentPage();
        if (p.isWatchlist()) {
            if (!p.isReadOnly()) {
                // At exactly MAX_CONTRACTS the add action is hidden, which matches bindRow hiding
                // the add row at that size.
                if (p.getContracts().size() < QuotesPage.MAX_CONTRACTS) {
                    result.add(new PageConfigContext(2132082760, PageConfigContext.PageConfigType.ACTION, this::openDefaultPage, null, "AddInstrument", 2131231799));
                }
                if (!p.isEmpty()) {
                    result.add(createEditSymbolsItem());
                }
                PageConfigContext rename = createEditWatchlistNameItem();
                result.add(rename);
            } else if (ControlRegistry.getInstance().getSessionTracker().canSaveAsWatchlist()) {
                PageConfigContext saveAs = createSaveAsWatchlistItem();
                result.add(saveAs);
            }
        }
        result.addAll(buildScannerItems(p, true));
        addSeparator(result);
        PageConfigContext newWatchlist = createNewWatchlistItem();
        result.add(newWatchlist);
        result.addAll(createScannerItems());
        PageConfigContext browseItem = createBrowseListsItem();
        if (browseItem != null) {
            result.add(browseItem);
        }
        PageConfigContext columnsItem = createEditColumnsItem();
        result.add(columnsItem);
        PageConfigContext tabsPageItem = createManageTabsItem();
        result.add(tabsPageItem);
        AppUiUtil.addPrivacyModePage(this::getBaseActivity2, result, getLogger());
        addSeparator(result);
        PageConfigContext p11c = createSyncColumnsItem();
        result.add(p11c);
        addSeparator(result);
        return result;
    }

    /**
     * Returns an empty list unless the session may edit scanners and the page is a scanner. Every
     * such page then gets save-as. A writable page with an editable definition also gets rename,
     * plus the edit-scanner entry when allowEdit is true; the full menu passes true and the
     * simplified menu passes false.
     */
    public final List buildScannerItems(QuotesPage p, boolean allowEdit) {
        List<PageConfigContext> result = new ArrayList<>();
        if (!ControlRegistry.getInstance().getSessionTracker().canEditScanners() || !p.isScanner()) return result;
        PageConfigContext.PageConfigType pageConfigType = PageConfigContext.PageConfigType.ACTION;
        PageConfigContext saveAs = new PageConfigContext(2132085688, pageConfigType, this::showSaveAsWatchlistPlaceholder, null, "SaveAsWatchlist", 2131231434);
        result.add(saveAs);
        if (!p.isReadOnly()) {
            if (ScannerSupport.isEditable(p.getScannerDefinition())) {
                if (allowEdit) {
                    // The lambda captures p, so the editor opens for the page that was current
                    // when the menu was built.
                    Runnable action = () -> openScannerEditor(p);
                    PageConfigContext editScanner = new PageConfigContext(2132083586, pageConfigType, action, null, "EditScanner", 2131232434);
                    result.add(editScanner);
                }
                result.add(new PageConfigContext(2132085586, pageConfigType, this::showRenameDialog, null, "EditScannerName", 2131231724));
            }
        }
        return result;
    }

    /**
     * Opens the new-watchlist sheet; its result reloads the pages through onNewWatchlistResult.
     */
    public final PageConfigContext createNewWatchlistItem() {
        return new PageConfigContext(2132085063, PageConfigContext.PageConfigType.ACTION, this::showNewWatchlistSheet, null, "CreateNewWatchlist", 2131231810);
    }

    /**
     * Returns null when neither AppType GLOBAL_TRADER nor the watchlist library flag applies, so
     * callers add the item only when it is non-null. Both cases share one label but open different
     * screens: the manage-watchlists activity or the watchlist library web app.
     */
    public final PageConfigContext createBrowseListsItem() {
        AppType app = AppType.currentApp();
        if (app == AppType.GLOBAL_TRADER) {
            return new PageConfigContext(2132084865, PageConfigContext.PageConfigType.ACTION, this::openManageWatchlists, null, "BrowseLists", 2131231967);
        } else if (FeatureFlags.isWatchlistLibraryEnabled()) {
            return new PageConfigContext(2132084865, PageConfigContext.PageConfigType.ACTION, this::openWatchlistLibrary, null, "BrowseLists", 2131231809);
        }
        return null;
    }

    public final PageConfigContext createEditWatchlistNameItem() {
        return new PageConfigContext(2132085587, PageConfigContext.PageConfigType.ACTION, this::showWatchlistNameDialog, null, "EditWatchlistName", 2131231724);
    }

    /**
     * Uses the no-argument openEditPage, which does nothing when there is no BaseActivity.
     */
    public final PageConfigContext createEditSymbolsItem() {
        return new PageConfigContext(2132083582, PageConfigContext.PageConfigType.ACTION, this::openEditPage, null, "EditSymbols", 2131232434);
    }

    /**
     * The icon depends on the app type; the label and the action are the same in both cases.
     */
    public final PageConfigContext createManageTabsItem() {
        int icon = AppType.globalTrader() ? 2131232360 : 2131231644;
        return new PageConfigContext(2132084864, PageConfigContext.PageConfigType.ACTION, this::openQuoteTabEdit, null, "ManageTabs", icon);
    }

    public final PageConfigContext createSaveAsWatchlistItem() {
        return new PageConfigContext(2132085688, PageConfigContext.PageConfigType.ACTION, this::showSaveAsWatchlistPlaceholder, null, "SaveAsWatchlist", 2131231434);
    }

    public final PageConfigContext createEditColumnsItem() {
        return new PageConfigContext(2132084858, PageConfigContext.PageConfigType.ACTION, this::openManageColumns, null, "EditColumns", 2131231642);
    }

    /**
     * A dismissing switch whose checked state is read from the sync-columns setting when the item
     * is created. Toggling it runs showSyncDialog instead of changing the setting directly.
     */
    public final PageConfigContext createSyncColumnsItem() {
        return new PageConfigContext(ResourceStrings.getString(2132085981), PageConfigContext.PageConfigType.SWITCH_DISMISS, this::showSyncDialog, PersistentSettings.instance.isSyncColumnsLayout(), "SyncWatchlistColumns");
    }

    /**
     * A custom-view item: its layout is bound by bindWatchlistStyleView, which receives the view
     * and the menu listener.
     */
    public final PageConfigContext createWatchlistStyleItem() {
        return new PageConfigContext(2131625592, this::bindWatchlistStyleView, "WatchlistStyle");
    }

    /**
     * Hides the divider when storage says to, and checks the radio button that matches
     * showsColumns: the standard style when it is false, the sync style when true. It then wires
     * two click targets to turn sync off and on. The view is left unbound when user storage is
     * unavailable.
     */
    public final void bindWatchlistStyleView(View view, ConfigMenuListener listener) {
        PersistentState persistentState = UserPersistentStorage.getStorageApi();
        if (persistentState == null) {
            return;
        }
        BaseUIUtil.setVisible(view.requireViewById(2131431962), !persistentState.isStyleDividerHidden());
        boolean syncEnabled = persistentState.showsColumns();
        boolean isStandardStyle = !syncEnabled;
        ((RadioButton) view.requireViewById(2131430935)).setChecked(isStandardStyle);
        ((RadioButton) view.requireViewById(2131430939)).setChecked(syncEnabled);
        view.requireViewById(2131432234).setOnClickListener(this::onSyncOff);
        view.requireViewById(2131432235).setOnClickListener(this::onSyncOn);
    }

    public final void onSyncOn(View v) {
        setSyncAndDismiss(true);
    }

    public final void onSyncOff(View v) {
        setSyncAndDismiss(false);
    }

    /**
     * Applies the choice through onSyncChanged, then removes dialog 82 from the host activity.
     * Nothing happens without a host activity.
     */
    public final void setSyncAndDismiss(boolean enable) {
        Activity act = getHostActivity();
        if (act == null) {
            return;
        }
        onSyncChanged(enable);
        act.removeDialog(82);
    }

    /**
     * Routes the edit button by page type. A writable, non-empty watchlist opens the edit page
     * titled with the edit-symbols string. A writable scanner tries the scanner editor. Every
     * other case (empty, read-only, not allowed, or unknown type) only logs a warning.
     */
    @Override
    public void onEditButtonClicked() {
        BaseActivity activity = getBaseActivity2();
        if (activity == null) return;
        QuotesPageManager model = getPageManager();
        if (model == null) {
            return;
        }
        QuotesPage page = model.getCurrentPage();
        if (page.isWatchlist()) {
            if (!page.isReadOnly()) {
                if (!page.isEmpty()) {
                    String backStack = ResourceStrings.getString(2132083582);
                    openEditPageWithTitle(activity, backStack);
                } else {
                    getLogger().warn(".onEditButtonClicked Watchlist is empty");
                }
            } else {
                getLogger().warn(".onEditButtonClicked Watchlist is in RO mode");
            }
        } else if (page.isScanner()) {
            if (!page.isReadOnly()) {
                if (!tryEditScanner(page)) {
                    getLogger().warn(".onEditButtonClicked Not allowed to edit scanner");
                }
            } else {
                getLogger().warn(".onEditButtonClicked Scanner is in RO mode");
            }
        } else {
            getLogger().warn(".onEditButtonClicked unknown page type");
        }
    }

    /**
     * Refresh is handled entirely by reloadPages.
     */
    @Override
    public void onRefresh() {
        reloadPages();
    }

    /**
     * Notes whether the swiper was missing before the base restore runs. Unless selection is
     * locked, prepareResume runs only when the restore started without a built layout; if a layout
     * was already there, nothing more happens.
     */
    @Override
    public void onRestoreHook() {
        boolean incomplete = getTableLayout() == null;
        super.onRestoreHook();
        if (!isSelectionLocked()) {
            if (!incomplete) {
                return;
            }
            prepareResume();
        }
    }

    /**
     * Simplified-watchlist telemetry is sent through sendOnce after the base create step.
     */
    @Override
    public void onCreateGuarded(final Bundle savedInstanceState) {
        super.onCreateGuarded(savedInstanceState);
        SimplifiedWatchlistTelemetryHolder.sendOnce();
    }

    /**
     * After the base view setup, creates the long-press popup from the subscription's menu and
     * subscribes it. It then registers result listeners for the two bottom sheets under their
     * request keys. The listeners are bound to this fragment as lifecycle owner, so results are
     * delivered only while it is at least started.
     */
    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        super.onViewCreatedGuarded(view, savedInstanceState);
        contextMenu = new LongPressPopupViewLogic(getSubscription().getLongPressMenu());
        contextMenu.subscribe();
        getChildFragmentManager().setFragmentResultListener("NewWatchlistBottomSheetFragment", this, this::onNewWatchlistResult);
        getChildFragmentManager().setFragmentResultListener("ADD_TO_WATCHLISTS_BOTTOM_SHEET_DIALOG_FRAGMENT", this, this::onAddToWatchlistsResult);
    }

    /**
     * Reorders the current page's contracts to follow the order of conids. For each contract with
     * a non-empty conid key, it removes the contract and reinserts it at its index in conids,
     * clamped to the current list size. A contract whose conid is not in conids stays removed; one
     * with an empty key stays where it is. Example: contracts A,B with conids [B,A]. A is removed
     * and reinserted at min(1,1)=1, then B is removed and reinserted at 0, giving B,A.
     */
    @Override
    public void refreshSymbols(String[] conids) {
        ChangeTrackingList<Contract> contracts = getQuotesAdapter().getQuotesPage().getContracts();
        // Iterating a copy lets the loop remove from and insert into the live list without a
        // concurrent modification error.
        List<Contract> copy = new ArrayList<>(contracts);
        List<String> conidList = Arrays.asList(conids);
        for (Contract contract : copy) {
            String conid = contract.getConidKey();
            if (StringUtils.isNotEmpty(conid)) {
                contracts.remove(contract);
            }
            int idx = -1;
            if (StringUtils.isNotEmpty(conid)) {
                idx = conidList.indexOf(conid);
            }
            if (idx >= 0) {
                // Clamping keeps the insert index in range while contracts placed earlier in
                // conids are still missing from the list.
                contracts.add(Math.min(idx, contracts.size()), contract);
            }
        }
        // Page and row listeners are notified only after all moves are done, and the empty or
        // filled state is then reapplied.
        getPageManager().notifyPagesChanged();
        getQuotesAdapter().notifyRowsChanged();
        refreshReadOnlyState();
    }

    /**
     * For each destination name in symbols, collects the current page's contracts whose conid key
     * is in the matching groupedConIds array. It finds the first page whose external name equals
     * the destination name, or whose name equals it when the external name is empty, and appends
     * those contracts that page lacks by conidEx. Both arrays are read at the same index, so
     * groupedConIds needs at least as many String array entries as symbols. A name with no
     * matching page is logged as an error.
     */
    @Override
    public void addSymbolsToPages(String[] symbols, Object[] groupedConIds) {
        ChangeTrackingList<Contract> rows = getQuotesAdapter().getQuotesPage().getContracts();
        for (int i = 0; i < symbols.length; i++) {
            String symbol = symbols[i];
            List<String> group = Arrays.asList((String[]) groupedConIds[i]);
            List<Contract> filteredRows = BaseUIUtil.filterList(rows, new RowFilter<Contract>() {

                @Override
                public boolean accept(Contract row) {
                    return group.contains(row.getConidKey());
                }
            });
            List<QuotesPage> destinationPages = BaseUIUtil.filterList(getPageManager().getPages(), new RowFilter<QuotesPage>() {

                @Override
                public boolean accept(QuotesPage row) {
                    String rowWL = row.getExternalName();
                    return StringUtils.isNotEmpty(rowWL) ? StringUtils.areEqual(rowWL, symbol) : StringUtils.areEqual(row.getName(), symbol);
                }
            });
            if (!StringUtils.isEmpty(destinationPages)) {
                Object[] args = new Object[] { filteredRows, destinationPages.get(0) };
                List<Contract> destinationContracts = destinationPages.get(0).getContracts();
                // Skips contracts the destination already holds by conidEx, so a repeat call adds
                // none of them a second time.
                List<Contract> toMove = BaseUIUtil.filterList(filteredRows, new RowFilter<Contract>() {

                    @Override
                    public boolean accept(Contract row) {
                        for (Contract destinationContract : destinationContracts) {
                            if (StringUtils.objectEquals(destinationContract.getConidEx(), row.getConidEx())) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
                destinationContracts.addAll(toMove);
                // The two-element args array fills the two placeholders: the matched rows and the
                // destination page.
                Logger.debug(String.format("QuotesFragment.moveQuoteRows '%s' to '%s'", args));
            } else {
                String destination = String.format("QuotesFragment.moveQuoteRows failed: didn't find '%s' watchlist", symbol);
                Logger.error(destination);
            }
        }
    }

    /**
     * The page-config menu is always enabled for this screen.
     */
    public boolean supportsPageConfig() {
        return true;
    }

    /**
     * Besides the base scroll, expands the page's app bar without animation so the header shows at
     * the top. Pages built without the simplified feature have no app bar, so only the base scroll
     * applies to them.
     */
    @Override
    public void scrollToTop(PageSwiper.PageEntry entry) {
        super.scrollToTop(entry);
        PageHolder holder = (PageHolder) entry;
        AppBarLayout layout = holder.getAppBarLayout();
        if (layout != null) {
            layout.setExpanded(true, false);
        }
    }

    /**
     * Clears the add-row scroll flag so that restoreLayoutState may scroll again, then
     * resubscribes rows; nothing happens when there is no adapter. The cast holds because
     * createAdapter always returns a WatchlistAdapter.
     */
    public void resetEditingState() {
        WatchlistAdapter adapter = (WatchlistAdapter) getQuotesAdapter();
        if (adapter != null) {
            adapter.resetScrollAdjusted(false);
            subscribeRows();
        }
    }

    /**
     * Dismisses and forgets any snackbar still held once the base post-create step has run.
     */
    @Override
    public void onPostCreate() {
        super.onPostCreate();
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }
    }

    /**
     * Inflates one page view and builds its holder. With the simplified feature on, the page gets
     * an app bar and a SimplifiedWatchlistPresenter filled with the page title and subtitle.
     * Without it, the footer container is hidden and both stay null. The long-press interceptor is
     * installed on the recycler only when the popup exists. The read-only state is applied before
     * the holder is returned.
     */
    @Override
    public PageSwiper.PageEntry createPageHolder(QuotesAdapter adapter, QuotesPage page) {
        View view = getLayoutInflater().inflate(2131625333, null, false);
        OneWayScrollPaceableRecyclerView recycler = view.findViewById(2131430923);
        AppBarLayout appBarLayout = null;
        QuotesFragment outerInstance = this;
        View containerFooter = view.requireViewById(2131432233);
        SimplifiedWatchlistPresenter presenter = null;
        boolean showSimplified = FeaturesHelper.getInstance().isSimplifiedWatchlistEnabled();
        if (showSimplified) {
            appBarLayout = (AppBarLayout) view.requireViewById(2131427836);
            presenter = new SimplifiedWatchlistPresenter(containerFooter, outerInstance.getLayoutInflater(), outerInstance);
            presenter.update(WatchlistPresentationUtil.getTitle(page), WatchlistPresentationUtil.getSubtitle(page), true);
        } else {
            containerFooter.setVisibility(View.GONE);
        }
        // Deferred through the adapter because showSimplifiedTooltip reads the swiper's current
        // entry, and the holder built here has not yet been handed to the swiper.
        adapter.postCallback(new Runnable() {

            @Override
            public void run() {
                outerInstance.showSimplifiedTooltip();
            }
        });
        if (contextMenu != null) {
            contextMenu.installTouchInterceptor(recycler);
        }
        // The SimplifiedWatchlistViewHolder2 slot is passed as null; the presenter serves as the
        // simplified binding here.
        WatchlistPageHolder holder = new WatchlistPageHolder(adapter, view, recycler, null, page, presenter, appBarLayout);
        applyReadOnlyState(holder);
        return holder;
    }

    /**
     * Every handled activity result is forwarded to onActivityResultPending.
     */
    @Override
    public void onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        onActivityResultPending(requestCode, resultCode, data);
    }

    /**
     * After the base handles an edit result, resets the adapter's scroll flag and resubscribes
     * rows through resetEditingState.
     */
    @Override
    public void handleEditResult(Intent data) {
        super.handleEditResult(data);
        resetEditingState();
    }

    /**
     * Page holder that adds the empty-page header and binds the request-state view. A watchlist
     * page gets an add-instrument button, a writable scanner gets an edit-scanner button, and any
     * other page gets no button. The image, image size and message are the same for every page.
     */
    public class WatchlistPageHolder extends PageHolder {

        public final View headerView;

        public WatchlistPageHolder(QuotesAdapter adapter, View view, OneWayScrollPaceableRecyclerView recycler, SimplifiedWatchlistViewHolder2 extraBinding, QuotesPage page, SimplifiedWatchlistPresenter extraPresenter, AppBarLayout appBar) {
            super(adapter, view, recycler, extraBinding, page, extraPresenter, appBar);
            this.headerView = view.requireViewById(2131428936);
            RequestStateViewHolder stateHolder = new RequestStateViewHolder(view.requireViewById(2131431020));
            RequestStateActionButtonParams params = null;
            if (page.isWatchlist()) {
                params = new RequestStateActionButtonParams(ResourceStrings.getString(2132082760), false, this::onAddContract);
            } else if (page.isScanner() && !page.isReadOnly()) {
                params = new RequestStateActionButtonParams(ResourceStrings.getString(2132083586), false, () -> onEditScanner(page));
            }
            RequestStateViewHolderBindParams bindParams = new RequestStateViewHolderBindParams(2131232437, RequestStateViewHolderBindParams.ImageType.LARGE, ResourceStrings.getString(2132086315), null, params);
            stateHolder.bind(bindParams);
        }

        public View getHeaderView() {
            return headerView;
        }

        /**
         * Returns Unit because the button params take a Kotlin function; the work itself is done
         * by openDefaultPage.
         */
        public final Unit onAddContract() {
            openDefaultPage();
            return Unit.INSTANCE;
        }

        /**
         * The result of tryEditScanner is ignored, so the button does nothing when editing is not
         * allowed.
         */
        public final Unit onEditScanner(QuotesPage page) {
            tryEditScanner(page);
            return Unit.INSTANCE;
        }
    }

    /**
     * Adapter for one page, registered under the "WATCHLIST" name with the fragment's refresh
     * state and subscription. It keeps its page in watchlist for use by the spacer rows, and
     * records in scrollAdjusted whether it has already scrolled once for the add row.
     */
    public class WatchlistAdapter extends QuotesPageAdapter {

        /**
         * Set once restoreLayoutState has scrolled for an empty page outside portrait metrics;
         * resetScrollAdjusted(false) allows the scroll again.
         */
        public boolean scrollAdjusted = false;

        public final QuotesPage watchlist;

        public WatchlistAdapter(QuotesPage page, boolean isEditMode) {
            super(QuotesFragment.this, page, isEditMode, QuotesFragment.this.refreshState, QuotesFragment.this.getOrCreateSubscription(), "WATCHLIST");
            watchlist = page;
        }

        @Override
        public boolean isGrouped() {
            return true;
        }

        /**
         * A tap takes the same path as applyRecord below, including the long-press menu
         * invalidation.
         */
        @Override
        public void onItemClick(TableRow row) {
            applyRecord((QuoteRow) row);
        }

        /**
         * After the base applies the row, asks the subscription to check whether security types
         * have arrived, and invalidates the long-press menu so it is rebuilt for the newly applied
         * record.
         */
        @Override
        public void applyRecord(final QuoteRow row) {
            super.applyRecord(row);
            QuotesSubscription subscription = QuotesFragment.this.getSubscription();
            subscription.checkSecTypesArrived();
            subscription.getLongPressMenu().invalidate();
        }

        /**
         * Posts follow-up work to the main handler after the base restore. If the fragment is no
         * longer resumed by then, it only logs. Otherwise, for a page with no contracts and more
         * than one child view, it scrolls the current page's recycler down by half its height,
         * only once and only outside portrait metrics; a null second child is logged. The
         * read-only state is refreshed in every resumed case.
         */
        @Override
        public void restoreLayoutState(final RecyclerView recycler) {
            super.restoreLayoutState(recycler);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (QuotesFragment.this.isResumed()) {
                        boolean nothingToSee = WatchlistAdapter.this.getQuotesPage().getContracts().isEmpty();
                        // Child 1 is the add-contract row that the scroll brings into view, as the
                        // error message below reflects.
                        if (nothingToSee && recycler.getChildCount() > 1) {
                            View view = recycler.getChildAt(1);
                            if (view != null) {
                                if (!scrollAdjusted && !ScreenMetrics.isPortraitMetrics(QuotesFragment.this.getContext())) {
                                    // Set before the scroll, so later restores skip it even when
                                    // the current page entry turns out to be null.
                                    scrollAdjusted = true;
                                    PageSwiper.PageEntry pageEntry = QuotesFragment.this.getTableLayout().getCurrentPageEntry();
                                    if (pageEntry != null) {
                                        OneWayScrollPaceableRecyclerView recyclerView = pageEntry.getRecycler();
                                        // For example, a recycler 1000 px tall scrolls down by 500
                                        // px.
                                        int offset = recyclerView.getHeight() / 2;
                                        recyclerView.smoothScrollBy(0, offset);
                                    }
                                }
                            } else {
                                Logger.error("no ADD contract row found to adjust for page " + WatchlistAdapter.this.getQuotesPage());
                            }
                        }
                        QuotesFragment.this.refreshReadOnlyState();
                    } else {
                        Logger.warning("QuotesAdapter restore ignored since fragment already detached from activity");
                    }
                }
            });
        }

        /**
         * Moves the base header offset up by twice the display scale; for example, 2 px at scale
         * 1.0 and 6 px at scale 3.0. The int cast truncates any fractional result.
         */
        @Override
        public int getHeaderOffset() {
            return (int) (super.getHeaderOffset() - BaseUIUtil.getScale() * 2.0f);
        }

        public void resetScrollAdjusted(boolean b) {
            scrollAdjusted = b;
        }

        /**
         * True when at least one contract passes the adapter's visible filter, so a page holding
         * only hidden contracts counts as empty.
         */
        public final boolean hasContractsInWatchlist() {
            List<Contract> contracts = watchlist.getContracts();
            List<Contract> rows = BaseUIUtil.filterList(contracts, QuotesAdapter.VISIBLE_FILTER);
            return !rows.isEmpty();
        }

        /**
         * Spacer rows use WatchlistRowHolder, which manages the add row, the empty state and the
         * clarification area.
         */
        @Override
        public BaseFixedColumnTableRowAdapter.SpacerHolder createSpacerHolder(View view) {
            return new WatchlistRowHolder(view);
        }

        /**
         * Holder for the adapter's spacer row. Its child views come from findViewById and are null
         * when the inflated layout lacks them. bindRow changes the watchlist views only when all
         * four of the empty text, add container, empty state and add button exist. Clicks on the
         * edit button, add container or add button all select this row's position.
         */
        public class WatchlistRowHolder extends BaseFixedColumnTableRowAdapter.SpacerHolder implements View.OnClickListener {

            public final TextView emptyText;
            public final View addRowContainer;
            public final View emptyStateView;
            public final View addRowButton;
            public final ContractClarificationUILogic clarificationLogic;
            public final View infoView;

            public WatchlistRowHolder(View view) {
                super(view);
                Button editButton = view.findViewById(2131427753);
                if (editButton != null) {
                    editButton.setOnClickListener(this);
                }
                emptyText = view.findViewById(2131427393);
                addRowContainer = view.findViewById(2131427390);
                emptyStateView = view.findViewById(2131427392);
                addRowButton = view.findViewById(2131427391);
                clarificationLogic = new ContractClarificationUILogic(view, -1);
                infoView = view.findViewById(2131429152);
                if (addRowContainer != null) {
                    addRowContainer.setOnClickListener(this);
                }
                if (addRowButton != null) {
                    addRowButton.setOnClickListener(this);
                }
            }

            /**
             * A writable page with visible contracts shows the info and add rows, plus any
             * clarification. With no visible contracts it shows the empty state once the server
             * has responded, and the loading text before that. A read-only page hides the add and
             * empty views, shows save-as when allowed, and shows the loading text only while
             * unloaded and empty. The simplified feature and a full page hide the add row. A
             * scanner row without an empty-state view shows an error text when the scanner has no
             * contracts.
             */
            @Override
            public void bindRow() {
                if (ControlRegistry.isInteractiveLogin()) {
                    Logger.debug("Quotes row inflate fake views add:" + addRowContainer + " empty:" + emptyStateView);
                }
                QuotesSubscription subscription = QuotesFragment.this.getOrCreateSubscription();
                if (emptyText != null && addRowContainer != null && emptyStateView != null && addRowButton != null) {
                    List<Contract> clarificationContracts = subscription.getClarificationContracts();
                    boolean showProgress = false;
                    if (!watchlist.isReadOnly()) {
                        if (hasContractsInWatchlist()) {
                            infoView.setVisibility(View.VISIBLE);
                            addRowContainer.setVisibility(View.VISIBLE);
                            emptyStateView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.GONE);
                            if (!clarificationContracts.isEmpty()) {
                                this.showClarification(clarificationContracts);
                            }
                        } else {
                            // Before the watchlist has loaded, the empty text is shown instead of
                            // the empty state, so a list still loading is not presented as an
                            // empty watchlist.
                            boolean serverResponded = subscription.isWatchlistLoaded();
                            infoView.setVisibility(View.GONE);
                            addRowContainer.setVisibility(View.GONE);
                            emptyStateView.setVisibility(serverResponded ? View.VISIBLE : View.GONE);
                            emptyText.setVisibility(serverResponded ? View.GONE : View.VISIBLE);
                        }
                        addRowButton.setVisibility(View.GONE);
                    } else {
                        infoView.setVisibility(View.GONE);
                        addRowContainer.setVisibility(View.GONE);
                        emptyStateView.setVisibility(View.GONE);
                        if (!clarificationContracts.isEmpty()) {
                            this.showClarification(clarificationContracts);
                        }
                        addRowButton.setVisibility(ControlRegistry.getInstance().getSessionTracker().canSaveAsWatchlist() ? View.VISIBLE : View.GONE);
                        // Shown only while nothing has loaded and the page holds no contracts at
                        // all, counting hidden ones.
                        showProgress = !subscription.isWatchlistLoaded() && watchlist.getContracts().isEmpty();
                        emptyText.setVisibility(showProgress ? View.VISIBLE : View.GONE);
                    }
                    if (ControlRegistry.isInteractiveLogin()) {
                        Logger.debug("Quotes row inflated fake views container:" + this.itemView + " add:" + addRowContainer + " empty:" + emptyStateView);
                    }
                    FeaturesHelper featuresHelper = FeaturesHelper.getInstance();
                    // Applied after the branches above, so it overrides whatever visibility they
                    // set.
                    if (featuresHelper.isSimplifiedWatchlistEnabled()) {
                        emptyStateView.setVisibility(View.GONE);
                        addRowContainer.setVisibility(View.GONE);
                    }
                    // The size counts every contract, not only visible ones, so a page at the
                    // limit hides the add row even when some contracts are filtered out.
                    if (watchlist.getContracts().size() >= QuotesPage.MAX_CONTRACTS) {
                        addRowContainer.setVisibility(View.GONE);
                    }
                }
                // Reached for scanner pages whose layout has no empty-state view, which means the
                // watchlist block above was skipped.
                if (emptyStateView == null && watchlist.isScanner()) {
                    boolean showError = watchlist.getContracts().size() == 0;
                    TextView error = this.itemView.findViewById(2131428945);
                    if (error != null) {
                        BaseUIUtil.setVisible(error, showError);
                        // The message depends on whether the subscription reports the list as
                        // loaded.
                        int titleRes = subscription.isWatchlistLoaded() ? 2132085103 : 2132084783;
                        error.setText(titleRes);
                        BaseUIUtil.setVisible(this.itemView.findViewById(2131431153), !showError);
                    }
                }
            }

            public void showClarification(List<Contract> list) {
                this.clarificationLogic.bind(list, ContractClarificationOrigin.CONTRACT_LIST);
            }

            @Override
            public void onClick(View v) {
                // All three click targets lead here, so each selects this spacer row in the
                // adapter.
                WatchlistAdapter.this.selectRowAt(position);
            }
        }
    }

    /**
     * Selects the tab at tabIndex only when that tab exists, so an index that no longer exists by
     * the time the snackbar action runs does nothing. Returns Unit for the Kotlin callback.
     */
    public final Unit selectTab(int tabIndex) {
        if (tabLayout.getTabCount() > tabIndex) {
            tabLayout.getTabAt(tabIndex).select();
        }
        return Unit.INSTANCE;
    }

    /**
     * Same action as the add-instrument button on an empty page.
     */
    @Override
    public void onAddPressed() {
        openDefaultPage();
    }

    @Override
    public String getTitle() {
        return ResourceStrings.getString(2132086310);
    }

    /**
     * Once the subscription is ready, the import dialog is shown if it is needed.
     */
    @Override
    public void onSubscriptionReady() {
        super.onSubscriptionReady();
        displayImportDialogIfNeeded();
    }

    /**
     * The answer is whatever displayImportDialogIfNeeded returns, so calling this may also show
     * the dialog.
     */
    @Override
    public boolean hasPaperDisclaimer() {
        return displayImportDialogIfNeeded();
    }

    /**
     * Any result from the new-watchlist sheet reloads the pages; the bundle is not read.
     */
    public final void onNewWatchlistResult(String requestKey, Bundle result) {
        reloadPages();
    }

    /**
     * Reloads the pages, then shows a snackbar only when the sheet returned a message and a page
     * index other than -1. Bundle.getInt yields 0 for an absent key, so a missing index still
     * passes the check. The snackbar action selects that tab. The last argument is true only when
     * that page is not already selected and the subscription does not defer adding to the selected
     * page.
     */
    public final void onAddToWatchlistsResult(String requestKey, Bundle result) {
        reloadPages();
        String message = result.getString("SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY");
        int pageIndex = result.getInt("PAGE_INDEX_FOR_VIEW_WATCHLIST_BUTTON");
        if (message != null && pageIndex != -1) {
            boolean addToSelectedLater = getSubscription().isAddToSelectedLater();
            AddToWatchlistsUtils addUtils = AddToWatchlistsUtils.INSTANCE;
            FragmentActivity act = requireActivity();
            View parentView = requireActivity().requireViewById(2131428600);
            snackbar = addUtils.showSnackbar(act, parentView, message, pageIndex, () -> selectTab(pageIndex), pageIndex != getSubscription().getModel().getSelectedIndex() && !addToSelectedLater);
        }
    }

    /**
     * Long-press entry point. It ignores adapters that are not a QuotesAdapter, fake rows and
     * contracts that do not support actions; otherwise it opens the row's popup.
     */
    public void onRowClick(View view, int pos, RecyclerView.Adapter adapter) {
        if (adapter instanceof QuotesAdapter) {
            QuotesAdapter quotesAdapter = (QuotesAdapter) adapter;
            QuoteRow selectedRow = (QuoteRow) quotesAdapter.getRowAt(pos);
            if (selectedRow.isFakeRow() || !selectedRow.getContract().supportsActions()) return;
            showRowContextMenu(view, selectedRow, quotesAdapter, pos);
        }
    }

    /**
     * Needs both a current page and the popup logic. The popup builds its items lazily through
     * getRecordActions and passes the chosen action name to onRecordAction; both are bound to this
     * row's record.
     */
    public void showRowContextMenu(final View view, QuoteRow row, final QuotesAdapter adapter, final int position) {
        LongPressPopupViewLogic popupLauncher = contextMenu;
        QuotesPage page = getSubscription().getModel().getCurrentPage();
        if (page == null || popupLauncher == null) {
            return;
        }
        final Record record = row.getRecord();
        popupLauncher.showPopup(() -> getRecordActions(record), s -> onRecordAction(record, s), view);
    }

    /**
     * Returns an empty list when there is no current page. Otherwise the long-press menu builds
     * the items for the record, the ATWS screen type and the page.
     */
    public final List getRecordActions(Record record) {
        QuotesPage page = getSubscription().getModel().getCurrentPage();
        if (page == null) {
            return new ArrayList<>();
        }
        return getSubscription().getLongPressMenu().buildPopupItems(record, SimplifiedWatchlistScreenType.ATWS, page);
    }

    /**
     * The page is looked up again when the action fires, so the action applies to whichever page
     * is current at that moment. With no current page the action is dropped.
     */
    public final Unit onRecordAction(Record record, String actionName) {
        QuotesPage page = getSubscription().getModel().getCurrentPage();
        if (page != null) {
            getSubscription().handleLongPressItem(record, actionName, SimplifiedWatchlistScreenType.ATWS, page);
        }
        return Unit.INSTANCE;
    }

    /**
     * Unsubscribes and drops the popup along with the view, mirroring its creation in
     * onViewCreatedGuarded; recreating the view makes a new popup.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (contextMenu != null) {
            contextMenu.unsubscribe();
            contextMenu = null;
        }
    }

    /**
     * Edit action for the GLOBAL_TRADER menu; logs a warning when there is no BaseActivity.
     */
    public final void openEditPageFromMenu() {
        BaseActivity activity = getBaseActivity2();
        if (activity != null) {
            openEditPage(activity);
        } else {
            getLogger().warn(".createGtPencilMenuItems can't edit page. Activity is null");
        }
    }

    public final void openEditPage() {
        BaseActivity activity = getBaseActivity2();
        if (activity != null) {
            openEditPage(activity);
        }
    }

    /**
     * Opens the screen for the given scanner type with no extra data. Nothing happens when the
     * fragment has no context.
     */
    public final void openScannerScreen(AScannerType type) {
        Context ctx = getContext();
        if (ctx != null) {
            Intent intent = type.intentToOpenScreen(ctx, null);
            startActivity(intent);
        }
    }

    /**
     * Checks the allowed stock scanner, then the allowed scanner, and adds an item for each one
     * that shows in the quotes context menu, so the list has zero to two items. An item gets the
     * new-badge type when its scanner asks for a new label. Both items use the same CreateScanner
     * id.
     */
    public final List createScannerItems() {
        List<PageConfigContext> result = new ArrayList<>();
        AScannerType[] typesToCheck = { AScannerType.allowedStockScanner(), AScannerType.allowedScanner() };
        for (AScannerType type : typesToCheck) {
            if (type.showInQuotesContextMenu()) {
                Runnable action = () -> openScannerScreen(type);
                PageConfigContext.PageConfigType pageConfigType = type.showNewLabel() ? PageConfigContext.PageConfigType.ACTION_NEW_BADGE : PageConfigContext.PageConfigType.ACTION;
                PageConfigContext item = new PageConfigContext(type.titleNew(), pageConfigType, action, null, "CreateScanner", type.menuItemDrawable());
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Same intent and request code as tryEditScanner, but without its checks; its only caller, the
     * buildScannerItems action, is created only after those checks pass.
     */
    public final void openScannerEditor(QuotesPage p) {
        Activity activity = getHostActivity();
        if (activity != null) {
            startActivityForResult(ScannerLauncher.createCloudScannerIntent(activity, p.getName(), p.getScannerDefinition()), RequestCodes.EDIT_SCANNER);
        } else {
            getLogger().warn(".createItemsForCCPScannerIfNeeded can't open Scanners. Activity is null");
        }
    }

    /**
     * Opens the library web app on the user tab, in the mode for opening from the monitor.
     */
    public final void openWatchlistLibrary() {
        Activity activity = getHostActivity();
        if (activity != null) {
            Intent intent = WatchlistLibraryWebAppActivity.newIntent(activity, WatchlistLibraryWebAppSubscription.ScreenOpenMode.FROM_MONITOR, WatchlistToCcpStorageMgr.LibraryTab.USER);
            activity.startActivity(intent);
        } else {
            getLogger().warn(".createManageWLMenuItem can't open Watchlist library webapp. Activity is null");
        }
    }

    public final void openManageWatchlists() {
        Activity act = getHostActivity();
        if (act != null) {
            ManageWatchlistsActivity.start(act);
        }
    }

    @Override
    public String getLoggerName() {
        return "QuotesFragment";
    }

    /**
     * Menu action for edit columns; without a BaseActivity it only logs.
     */
    public final void openManageColumns() {
        BaseActivity activity = getBaseActivity2();
        if (activity != null) {
            openColumnsChooser(activity);
        } else {
            getLogger().warn(".createManageColumnsMenuItem can't configure columns. Activity is null");
        }
    }

    /**
     * Each tab selection rechecks the tooltip and the read-only state for the newly current page.
     */
    @Override
    public void selectCurrentTab() {
        super.selectCurrentTab();
        showSimplifiedTooltip();
    }

    /**
     * Finds the first row whose contract conid, converted with String.valueOf, equals conid, and
     * opens that row's contract details with the given exchange. Rows without a contract are
     * skipped. Nothing happens when there is no adapter or no row matches.
     */
    public void refreshSymbolRow(String conid, String exchange) {
        QuotesAdapter adapter = getQuotesAdapter();
        if (adapter == null) {
            return;
        }
        List<QuoteRow> rows = adapter.getRows();
        for (QuoteRow row : rows) {
            Contract rowContract = row.getContract();
            if (rowContract == null) {
                continue;
            }
            String rowConid = String.valueOf(rowContract.getConidEx().getConid());
            if (rowConid.equals(conid)) {
                openContractDetails(adapter, row, isEditable(), exchange);
                return;
            }
        }
    }

    public final void clearTooltip() {
        this.tooltip = null;
    }

    /**
     * The key is named after the runtime class. Its parent is the BaseActivity's key when the host
     * is a BaseActivity, otherwise null.
     */
    @Override
    public BaseSubscription.SubscriptionKey getSubscriptionStatus() {
        FragmentActivity act = getActivity();
        BaseSubscription.SubscriptionKey baseActivityKey = null;
        if (act instanceof BaseActivity) {
            BaseActivity baseAct = (BaseActivity) act;
            baseActivityKey = baseAct.getSubscriptionStatus();
        }
        return new BaseSubscription.SubscriptionKey(getClass().getName()).withParent(baseActivityKey);
    }

    /**
     * Appends a compact, full-width separator; the menu builders call it between groups and at the
     * end of the list.
     */
    public static void addSeparator(List<PageConfigContext> menu) {
        PageConfigContext.PageConfigType pageConfigType = PageConfigContext.PageConfigType.SEPARATOR;
        PageConfigContext separator = new PageConfigContext(pageConfigType);
        separator.setCompact(true);
        separator.setFullWidth(true);
        menu.add(separator);
    }
}
