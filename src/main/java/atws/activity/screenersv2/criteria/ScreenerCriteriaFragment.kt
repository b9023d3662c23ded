/*
 * Shows the screener criteria as tabbed pages and mirrors the ScreenerCriteriaViewModel's
 * FilterPanelState on screen. onCreateGuarded2 must run first to obtain the view model, which is
 * scoped to the activity. onViewCreatedGuarded then builds the binding, wires the click handlers,
 * links the pager to the tabs and collects the state flow while the view is resumed. renderState
 * handles the one-shot fields by calling the matching clear action, toggles the search panel and,
 * on a result event, finishes the activity with a result intent. The binding exists only between
 * view creation and clearRootView.
 */
package atws.activity.screenersv2.criteria

import atws.app.R
import android.animation.ObjectAnimator
import android.animation.RectEvaluator
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.TextBadge
import atws.shared.ui.TwsToolbar
import atws.shared.util.RequestCodes
import atws.shared.util.BaseUIUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import resources.ResourceStrings
import screenercriteria.CriteriaPagerAdapter
import screenerpanel.FilterPanelState
import screenercriteria.ScreenerCriteriaViewModel
import ui.input.TextInputConfig
import ui.input.TextInputViewHolder
import utils.DismissibleSnackbar
import utils.TextFormatter
import utils.RequestState
import utils.dialog.TwsLoadingDialogFragment

class ScreenerCriteriaFragment : BaseFragment<BaseSubscription>() {

    companion object {
        /**
         * The bundle becomes the fragment arguments, which onCreateGuarded2 later passes to the
         * view model factory as default state.
         */
        fun newInstance(bundle: Bundle?): ScreenerCriteriaFragment {
            return ScreenerCriteriaFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Fetched from the activity's ViewModelProvider, so every fragment requesting it from the same
     * activity gets this instance.
     */
    lateinit var viewModel: ScreenerCriteriaViewModel

    /**
     * Non-null only between onViewCreatedGuarded and clearRootView; reach it through
     * requireBinding.
     */
    private var binding: CriteriaBinding? = null
    private var adapter: CriteriaPagerAdapter? = null

    // Reveals the search panel from left to right once it has been laid out
    private val layoutChangeListener = object : View.OnLayoutChangeListener {
        // Only ever registered on searchPanel, so v and requireBinding().searchPanel are the same
        // view here.
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {

            // Removing itself first makes the reveal run once per registration; renderState
            // registers it again each time anchorPositionForSearchItems is non-null.
            v.removeOnLayoutChangeListener(this)
            // A zero-width clip hides the panel, and the single-value animator starts from this
            // current clipBounds. For a 400px-wide panel, the clip's right edge grows from 0 to
            // 400 over 200 ms.
            v.clipBounds = Rect(0, 0, 0, v.height)

            val animator = ObjectAnimator.ofObject(requireBinding().searchPanel,
                "clipBounds",
                RectEvaluator(),
                Rect(0, 0, v.width, v.height)
            ).apply {
                duration = 200
            }
            animator.start()
        }
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        val activity = requireActivity()
        // Passing arguments lets the view model's saved state start from the values supplied
        // through newInstance.
        val factory = SavedStateViewModelFactory(
            activity.application, activity, arguments
        )
        viewModel = ViewModelProvider(activity, factory).get(
            ScreenerCriteriaViewModel::class.java
        )
    }

    override fun createViewGuarded(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.screener_criteria_fragment, container, false)

    override fun clearRootView() {
        super.clearRootView()
        // Dropping the binding releases the views, and any later requireBinding call throws.
        binding = null
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val activity = requireActivity()
        // The title comes from the screen type, either STANDARD or MULTI_SORT.
        activity.setTitle(viewModel.actions.getScreenType().title)

        binding = CriteriaBinding(
            criteriaGroupTabs = view.requireViewById(R.id.criteria_group_tabs),
            criteriaListPager = view.requireViewById(R.id.criteria_list_pager),
            searchPanel = view.requireViewById(R.id.search_panel),
            ivOpenSearch = view.requireViewById(R.id.iv_open_search),
            maxCriteriaCountReachedSnackbar = DismissibleSnackbar(
                "max_criteria_reached_snackbar",
                this,
                view.requireViewById(R.id.criteria_group_tabs),
                ResourceStrings.getString(R.string.MAX_CRITERIA_IS, 10),
            ),
            textInputViewHolder = TextInputViewHolder(
                view.requireViewById(2131431644)
            ).also {
                // Each change to the search text goes through onSearchTextChanged to
                // setSearchFilter.
                it.bind(
                    TextInputConfig.createSearch(
                        activity,
                        ResourceStrings.getString(R.string.SEARCH_CRITERIA),
                        ::onSearchTextChanged
                    )
                )
            }
        )

        // Swiping is disabled, so pages change only by tapping tabs or setting the current item in
        // code.
        requireBinding().criteriaListPager.isUserInputEnabled = false
        getActivity()?.findViewById<TwsToolbar>(R.id.toolbar)?.setOnClickListener(::onToolbarClick)
        view.setOnClickListener(::onRootClick)
        view.requireViewById<ImageView>(R.id.iv_toolbar_help).setOnClickListener(::onHelpClick)
        requireBinding().ivOpenSearch.setOnClickListener(::onSearchButtonClick)

        // Tab titles are read once from the current state, so the pager and tabs stay fixed to
        // this list for the view's lifetime.
        val tabTitles = viewModel.actions.getCurrentState().tabs

        adapter = CriteriaPagerAdapter(
            this,
            tabTitles,
        )
        requireBinding().criteriaListPager.adapter = adapter

        TabLayoutMediator(
            requireBinding().criteriaGroupTabs,
            requireBinding().criteriaListPager,
        ) { tab, position -> configureTab(view, tabTitles, tab, position) }.attach()

        // The selection is restored from the view model. Later page changes are written back
        // through selectTab.
        requireBinding().criteriaListPager.setCurrentItem(
            viewModel.actions.getSelectedTabIndex()
        )
        requireBinding().criteriaListPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                viewModel.actions.selectTab(position)
            }
        })

        // Collection starts each time the view reaches RESUMED and stops when it leaves that
        // state, so renderState only runs while the binding exists.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.actions.getStateFlow().collectLatest { renderState(it) }
            }
        }
    }

    private fun requireBinding(): CriteriaBinding {
        return binding ?: throw IllegalStateException("Binding is not initialized in ScreenerCriteriaFragment")
    }

    /**
     * Each tab gets a badge_leading custom view. Only the tab whose position equals the selected
     * index at configuration time supplies the badge that renderState updates.
     */
    private fun configureTab(rootView: View, tabTitles: List<CharSequence>, tab: TabLayout.Tab, position: Int) {
        val view = LayoutInflater.from(rootView.context)
            .inflate(R.layout.badge_leading, tab.view, false)
        tab.customView = view

        if (position == viewModel.actions.getSelectedTabIndex()) {
            requireBinding().allActiveCounterBadgeVH = TextBadge(view.requireViewById<TextView>(R.id.tv_badge))
        }

        tab.setText(tabTitles[position])
    }

    private fun renderState(state: FilterPanelState) {
        // While a request is ongoing, a loading dialog is shown in the child fragment manager; it
        // is dismissed when the request finishes. Other states leave the dialog as it is.
        state.activeSource?.let { requestStateHolder ->
            viewModel.actions.clearInitialSelection()

            when (requestStateHolder.requestState) {
                RequestState.Ongoing -> {
                    TwsLoadingDialogFragment.showTwsLoad(childFragmentManager, ResourceStrings.getString(2132085701))
                }
                RequestState.Finished -> {
                    TwsLoadingDialogFragment.dismissTwsLoad(childFragmentManager)
                }
                else -> {}
            }
        }

        // An error leaves search mode and offers the max-criteria snackbar; showIfDue decides
        // whether it actually appears.
        if (state.errorEvent != null) {
            viewModel.actions.clearSearchMode()
            requireBinding().maxCriteriaCountReachedSnackbar.showIfDue()
        }

        // The dialog state is cleared before finishing. The caller receives resultData under
        // "RESULT_KEY" with the SCREENER_CRITERIA_RESULT code.
        state.resultEvent?.let { results ->
            viewModel.actions.clearDialogState()
            val activity = requireActivity()

            activity.setResult(
                RequestCodes.SCREENER_CRITERIA_RESULT,
                Intent().putExtra("RESULT_KEY", results.resultData)
            )
            activity.finish()
        }

        // In search mode the panel shows, while the open-search icon and the tabs become
        // INVISIBLE, so they keep their layout space. Otherwise the panel is GONE.
        requireBinding().searchPanel.visibility = when {
            state.isSearchActive -> View.VISIBLE
            else -> View.GONE
        }
        requireBinding().ivOpenSearch.visibility = when {
            state.isSearchActive -> View.INVISIBLE
            else -> View.VISIBLE
        }
        requireBinding().criteriaGroupTabs.visibility = when {
            state.isSearchActive -> View.INVISIBLE
            else -> View.VISIBLE
        }
        // The badge text is maxSelected converted to a string.
        requireBinding().allActiveCounterBadgeVH.update(state.maxSelected.toString())

        // The notice is cleared and the search input reset with null. The reveal animation then
        // waits for the panel's next layout pass.
        if (state.anchorPositionForSearchItems != null) {
            viewModel.actions.clearNotice()
            requireBinding().textInputViewHolder.update(null)
            requireBinding().searchPanel.addOnLayoutChangeListener(layoutChangeListener)
        }
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?,
    ): BaseSubscription {
        // No market data subscription backs this screen.
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    private fun onSearchTextChanged(text: String) {
        viewModel.actions.setSearchFilter(text)
    }

    private fun onToolbarClick(view: View) {
        TextFormatter.hideKeyboard(activity)
    }

    private fun onRootClick(view: View) {
        TextFormatter.hideKeyboard(activity)
    }

    private fun onHelpClick(view: View) {
        TextFormatter.hideKeyboard(activity)
        BaseUIUtil.showPopupDropDown(view, ResourceStrings.getString(R.string.SCREENER_CRITERIA_HELP))
    }

    private fun onSearchButtonClick(view: View) {
        // Only the view model changes here; the search panel appears when the resulting state
        // reaches renderState.
        viewModel.actions.enterSearchMode()
    }

    /**
     * Holds views looked up once per view creation. The badge is filled in later by configureTab.
     */
    class CriteriaBinding(
        val criteriaGroupTabs: TabLayout,
        val criteriaListPager: ViewPager2,
        val searchPanel: ViewGroup,
        val ivOpenSearch: ImageView,
        val maxCriteriaCountReachedSnackbar: DismissibleSnackbar,
        val textInputViewHolder: TextInputViewHolder,
    ) {
        lateinit var allActiveCounterBadgeVH: TextBadge
    }
}
