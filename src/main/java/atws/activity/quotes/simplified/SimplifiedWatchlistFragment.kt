/*
 * Shows the quotes screen as a simplified watchlist, with its behaviour steered by a
 * SimplifiedWatchlistScreenType chosen once for the running app. Each page is inflated from its
 * own table layout and wrapped in a SimplifiedWatchlistViewHolder2. That holder gets its per-page
 * logic from the shared SimplifiedWatchlistSubscription, which this fragment builds from the
 * screen type. Once the view exists, the subscription's state flow rebuilds the toolbar while the
 * view is at least started. Save, refresh and scroll requests go to each page entry's annotation.
 * The companion decides whether the simplified screen applies and creates instances.
 */
package atws.activity.quotes.simplified

import atws.app.R
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.quotes.QuotesAdapter
import atws.activity.base.ShowFlagsProvider
import atws.activity.base.BriviNexActivity
import atws.activity.quotes.QuotesFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.PageSwiper
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView
import control.AppType
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import watchlist.QuotesPage
import resources.ResourceStrings
import utils.FeaturesHelper

internal class SimplifiedWatchlistFragment : QuotesFragment(), ShowFlagsProvider {

    /**
     * Both the interface's own check and the subscription's screen type must allow it, so
     * GLOBAL_TRADER, whose allowFeedback is false, never reports a debug build here.
     */
    override fun isDebugBuild() = super<ShowFlagsProvider>.isDebugBuild() &&
        (getOrCreateSubscription() as SimplifiedWatchlistSubscription).screenType.allowFeedback()

    override fun loggerName(): String = "SimplifiedWatchlistFragment"

    /**
     * Resolved when the fragment is constructed; forCurrentApp throws for any app other than ATWS
     * or GLOBAL_TRADER, so construction fails on those apps.
     */
    private val screenType = SimplifiedWatchlistScreenType.forCurrentApp()

    override fun getTitle(): String = ResourceStrings.getString(if (screenType.supportsMultipleWatchlistTabs()) 2132086310 else 2132086309)

    override fun isSelectionLocked(): Boolean = true

    override fun createPageHolder(quotesAdapter: QuotesAdapter, page: QuotesPage): PageSwiper.PageEntry? {
        // Inflated with no parent and not attached; the layout must contain
        // scrollableRecyclerView, or requireViewById throws.
        val pageLayout = layoutInflater.inflate(R.layout.simplified_watchlist_table, null, false)
        val recyclerView = pageLayout.requireViewById<OneWayScrollPaceableRecyclerView>(R.id.scrollableRecyclerView)
        // Page-specific logic comes from the shared subscription, and spacing follows whether the
        // host activity shows the launchpad; the cast requires the host to be a BriviNexActivity.
        val holder = SimplifiedWatchlistViewHolder2(
            activity = requireActivity(),
            itemView = pageLayout,
            lifecycleOwner = viewLifecycleOwner,
            logger = logger(),
            subscriptionLogic = (getOrCreateSubscription() as SimplifiedWatchlistSubscription).getLogicFor(page),
            savedInstanceState = saveInstanceArgs(),
            actionsToolbarListener = this,
            layoutInflater = layoutInflater,
            withSpacing = (requireActivity() as BriviNexActivity).shouldShowLaunchpad(),
        )
        // scrollToTop, onSaveState and clearRootView later call methods on each entry's annotation
        // and throw if it is null.
        return WatchlistPageHolder(quotesAdapter, pageLayout, recyclerView, holder, page, null, null)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val watchlistSubscription = getOrCreateSubscription() as SimplifiedWatchlistSubscription
        // The add-instrument backdrop is kept only when multiple watchlist tabs are supported;
        // GONE also removes it from layout.
        view.requireViewById<View>(R.id.add_instrument_button_backdrop).apply {
            visibility = if (watchlistSubscription.screenType.supportsMultipleWatchlistTabs()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // repeatOnLifecycle cancels collection whenever the view falls below STARTED and restarts
        // it on return. collectLatest abandons an unfinished toolbar rebuild when a newer state
        // arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                (getOrCreateSubscription() as SimplifiedWatchlistSubscription).stateFlow.collectLatest { simplifiedWatchlistUiState ->
                    getHostCallbacks()?.apply {
                        // Called on every emission before any tool is added, so the toolbar
                        // content follows only the latest state; updateToolbars then applies it.
                        reset()
                        if (this@SimplifiedWatchlistFragment.isToolbarAvailable() && simplifiedWatchlistUiState.showEditIconInToolbar) {
                            (addToolbarToolView(R.drawable.icon_toolbar_quote_edit, -1, "modify").first() as View).apply {
                                setOnClickListener { v ->
                                    baseActivity2?.onPageConfigMenuClick(v)
                                }
                                contentDescription = ResourceStrings.getString(2132083588)
                            }
                        }
                        updateToolbars()
                    }
                }
            }
        }
    }

    override fun getLayoutResId() = R.layout.simplified_watchlist_activity

    override fun showsNavigation(): Boolean = screenType.allowThreeDotMenu()

    /**
     * Replaces the inherited implementation with no action.
     */
    override fun onLayoutReady() {
    }

    /**
     * Replaces the inherited implementation with no action.
     */
    override fun onConfigChanged() {
    }

    /**
     * ATWS returns true here and opens the watchlist library; GLOBAL_TRADER returns false and
     * shows the add-watchlist sheet instead.
     */
    override fun onAddPressed() {
        if (screenType.tryOpenManageWatchlistWebappWithPlusIcon()) {
            openWatchlistLibraryFromMenu()
        } else {
            showAddWatchlistSheet()
        }
    }

    /**
     * extraData is ignored; the subscription always gets this fragment's screen type.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): SimplifiedWatchlistSubscription {
        return SimplifiedWatchlistSubscription(key, screenType)
    }

    override fun scrollToTop(pageControlHolder: PageSwiper.PageEntry) {
        requireNotNull(pageControlHolder.annotation).scrollToTop(true)
    }

    /**
     * Without multiple-tab support, the inherited check is skipped and false is returned.
     */
    override fun displayImportDialogIfNeeded(): Boolean {
        if (screenType.supportsMultipleWatchlistTabs()) {
            return super.displayImportDialogIfNeeded()
        }
        return false
    }

    override fun isSearchEnabled() = screenType.allowGlobalSearch()

    override fun onRestoreHook() {
        super.onRestoreHook()
        // Marks the storage as bound after restore; a null storage API leaves this step out.
        UserPersistentStorage.getStorageApi()?.let {
            it.setBound(true)
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)

        // Remove state that isn't needed even though it was previously saved.
        for (key in outState.keySet().toList()) {
            if (key.startsWith("SAVED_PAGE_VIEW_STATE")) {
                outState.remove(key)
            }
        }

        // Each page then writes its own state into the same bundle; a null tableLayout or
        // pageEntries saves nothing more.
        tableLayout?.pageEntries?.forEach {
            requireNotNull(it.annotation).saveState(outState)
        }
    }

    override fun resetEditingState() {
        // no-op
    }

    override fun clearRootView() {
        // Every page refreshes before the inherited root-view clearing runs.
        tableLayout?.pageEntries?.forEach {
            requireNotNull(it.annotation).refresh()
        }
        super.clearRootView()
    }

    /**
     * tabIdToPreselect is passed on as the tab title used for selection.
     */
    override fun refreshSymbolRow(
        conIdEx: String,
        tabIdToPreselect: String,
    ) {
        (getOrCreateSubscription() as SimplifiedWatchlistSubscription)
            .selectContractInTab(
                conIdEx = conIdEx,
                selectedTabTitle = tabIdToPreselect,
            )
    }

    override fun applyReadOnlyState(holder: WatchlistPageHolder) {
        // no-op
    }

    companion object {
        /**
         * Exposed as a static method to Java callers.
         */
        @JvmStatic
        fun isSimplifiedWatchlistEnabled(): Boolean {
            // True only for ATWS with the feature available and stored isSimplifiedWatchlistTableMode exactly false;
            // missing storage gives false.
            if (AppType.currentApp() == AppType.ATWS) {
                val featuresHelper = FeaturesHelper.getInstance()
                if (featuresHelper.isSimplifiedWatchlistAvailable()) {
                    val userPersistentStorage = UserPersistentStorage.getStorageApi()
                    if (userPersistentStorage?.isSimplifiedWatchlistTableMode == false) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun createFragment() = SimplifiedWatchlistFragment()
    }
}
