/*
 * Shows screener content as tabs over a ViewPager2 whose pages change only through the tabs or
 * code, driven by ScreenerContainerSubscription's viewState. onViewCreatedGuarded builds the
 * Binding, binds the retry panel and collects viewState while STARTED. applyState then consumes
 * one-shot events by clearing them in the subscription before acting, builds the pager once when
 * the item list arrives, and toggles content, progress and error views. Binding and pagerAdapter
 * belong to one view and are reset in clearRootView, so getBinding works only between view
 * creation and that reset. Each page selection reports the item's name to the subscription.
 */
package atws.activity.screenersv2

import atws.app.R
import resources.ResourceStrings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import atws.activity.base.BaseFragment
import atws.activity.main.RootContainerActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.RequestStateActionButtonParams
import atws.shared.ui.RequestStateViewHolder
import atws.shared.ui.RequestStateViewHolderBindParams
import atws.shared.util.BaseUIUtil
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import screener.container.ScreenerContainerSubscription
import screener.container.ScreenerContainerFragmentViewState as ScreenerContainerViewState
import screener.container.ScreenerSavedEvent

class ScreenerContainerFragment : BaseFragment<ScreenerContainerSubscription>(),
    RootContainerActivity.RootFragmentCallbacks {

    private var binding: Binding? = null

    /**
     * A non-null adapter marks the pager as built; applyState builds it only once per view.
     */
    private var pagerAdapter: ScreenerPagerAdapter? = null

    /**
     * content uses the same id that ScreenerActivity.getContentContainer looks up inside this
     * fragment's view.
     */
    internal class Binding(
        val screenerPager: ViewPager2,
        val screenerTabs: TabLayout,
        val progressBar: ProgressBar,
        val content: ViewGroup,
        val failedStateViewHolder: RequestStateViewHolder,
    )

    override fun onCreateGuarded(bundle: Bundle?) = Unit

    override fun createViewGuarded(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        return inflater.inflate(R.layout.screener_container, group, false)
    }

    override fun clearRootView() {
        super.clearRootView()

        // Dropping the adapter as well makes applyState build a fresh pager for the next view
        // instead of skipping setup.
        binding = null
        pagerAdapter = null
    }

    override fun onViewCreatedGuarded(view: View, bundle: Bundle?) {
        super.onViewCreatedGuarded(view, bundle)

        // requireViewById throws if the layout lacks any of these ids, so a layout mismatch fails
        // here rather than later.
        binding = Binding(
            screenerPager = view.requireViewById(R.id.screener_container_pager),
            screenerTabs = view.requireViewById(R.id.screener_container_tabs),
            progressBar = view.requireViewById(R.id.screener_container_progress_bar),
            content = view.requireViewById(R.id.screener_nav_host_shared_fl),
            failedStateViewHolder = RequestStateViewHolder(view.requireViewById(R.id.resync_popup))
        )

        getBinding().failedStateViewHolder.bind(
            RequestStateViewHolderBindParams(
                iconResId = BaseUIUtil.getThemeResourceId(requireContext(), R.attr.wshThemedPrimaryActionBg),
                title = ResourceStrings.getString(R.string.SCREENER_FAILED_LOAD),
                actionButtonBindParams = RequestStateActionButtonParams(
                    actionText = ResourceStrings.getString(R.string.SCREENER_RETRY_BTN),
                    onActionButtonClicked = { retryLoad() },
                )
            )
        )

        // collectLatest would cancel an unfinished block for a newer state, but applyState never
        // suspends, so each state is applied fully in order.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getOrCreateSubscription2().viewState.collectLatest {
                    applyState(it)
                }
            }
        }
    }

    override fun getTitle(): String? = ResourceStrings.getString(R.string.SCREENER_TITLE_OTHER_TAB)

    private fun applyState(state: ScreenerContainerViewState) {
        // Handle one-shot events
        state.screenerSavedEvent?.let {
            // Cleared before the snackbar is shown so the event is consumed only once.
            getOrCreateSubscription2().clearScreenerSavedEvent()
            showSnackbar(it, state)
        }

        // Set up pager on content load
        val pagerItems = state.pagerItemList
        // The pager is built only on the first state that carries items for this view; later
        // changes to the item list are not applied until the view is recreated.
        if (pagerItems != null && pagerAdapter == null) {
            setupPager(pagerItems)

            // Navigate to initial tab on content load
            if (state.navigateToInitialTabEvent != null) {
                // The initial-tab event is honoured only on the pass that builds the pager. For
                // items [X, SCREENER_LIST], initialPage is 1 and the jump has no animation. With
                // no SCREENER_LIST item, indexOfFirst gives -1 and the pager stays on page 0.
                getOrCreateSubscription2().clearNavigateToInitialTabEvent()
                val initialPage = pagerItems.indexOfFirst { it.itemType == IScreenerPagerItem.ItemType.SCREENER_LIST }
                if (initialPage != -1) {
                    getBinding().screenerPager.setCurrentItem(initialPage, false)
                }
            }
        }

        // Apply loading and error visibility
        getBinding().also {
            // For example, isLoading=true and isError=false hides the content and shows the
            // progress bar. isError=true alone hides the content and shows the retry panel. Both
            // false shows only the content.
            it.content.visibility = if (state.isLoading || state.isError) View.GONE else View.VISIBLE
            it.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            it.failedStateViewHolder.setVisible(state.isError)
        }
    }

    private fun setupPager(items: List<IScreenerPagerItem>) {
        pagerAdapter = ScreenerPagerAdapter(this, items)
        val pager = getBinding().screenerPager
        pager.adapter = pagerAdapter
        // Swiping is disabled.
        pager.isUserInputEnabled = false
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // items is the same list given to the adapter, so the position indexes the
                // matching page.
                getOrCreateSubscription2().onMessage(items[position].name)
            }
        })

        // The mediator calls configureTab once per adapter position when attached.
        TabLayoutMediator(getBinding().screenerTabs, getBinding().screenerPager) { tab, position ->
            configureTab(items, tab, position)
        }.attach()
    }

    private fun configureTab(items: List<IScreenerPagerItem>, tab: TabLayout.Tab, position: Int) {
        val customView = LayoutInflater.from(tab.view.context).inflate(
            R.layout.screener_container_tab_item,
            tab.view,
            false
        )
        tab.customView = customView
        tab.text = items[position].name
    }

    private fun retryLoad() {
        getOrCreateSubscription2().reloadMetadata()
    }

    private fun showSavedSelvetro(state: ScreenerContainerViewState, fragment: ScreenerContainerFragment, view: View) {
        // Nothing happens if the list is missing or the pager has not been built for this view.
        val items = state.pagerItemList ?: return
        fragment.pagerAdapter ?: return
        val savedSelvetroItem = items.indexOfFirst { it.itemType == IScreenerPagerItem.ItemType.SAVED_SELVETRO }
        fragment.getBinding().screenerPager.setCurrentItem(savedSelvetroItem, false)
    }

    /**
     * The 5000 ms duration is passed as a custom duration. The action lambda captures the state
     * from the moment the event fired, and its own `it` is the clicked View, not the event.
     */
    private fun showSnackbar(it: ScreenerSavedEvent, state: ScreenerContainerViewState) {
        Snackbar.make(
            getBinding().screenerPager,
            ResourceStrings.getFormattedString(R.string.SCREENER_EDIT_SCREEN_SCREENER_SAVED, it.newScreenerName),
            5000
        ).setAction(ResourceStrings.getString(R.string.SCREENER_EDIT_SCREEN_VIEW_ACTION)) { showSavedSelvetro(state, this, it) }
            .show()
    }

    /**
     * Throws IllegalStateException when called before onViewCreatedGuarded or after clearRootView.
     */
    private fun getBinding(): Binding = checkNotNull(binding) { "Binding is not initialized in ScreenerContainerFragment" }

    companion object {

        /**
         * ScreenerActivity.createMainFragment uses this to create its hosted fragment.
         */
        fun create2(): ScreenerContainerFragment = ScreenerContainerFragment()
    }

    /**
     * extraData is ignored. Only the key reaches the subscription.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): ScreenerContainerSubscription = ScreenerContainerSubscription(key)
}
