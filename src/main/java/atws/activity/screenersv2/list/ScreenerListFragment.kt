/*
 * Shows a screener's results as a scrollable table with a header row, a strip of selectable
 * screeners and a row of criteria pills, all driven by one ScreenerListSubscription per category.
 * The fragment collects the subscription's state while resumed and passes each state to
 * renderScreenerState. That method toggles loading, empty, failed and content views, rebuilds the
 * table when the snapshot changes, and handles one-shot events such as opening a dialog, a
 * contract, the criteria screen or the industry sheet. Results from activities, child bottom
 * sheets and dialogs are turned back into subscription calls. An activity-scoped ToolbarViewModel
 * carries the Save button and the clear-all icon.
 */
package atws.activity.screenersv2.list

import atws.app.R
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import atws.activity.base.BaseFragment
import atws.activity.base.SharedBaseFragment
import atws.activity.base.IntentCounterSource
import atws.activity.contractselector.ContractSelectorActivity
import atws.activity.screenersv2.ScreenerSaveMenuBottomSheetDialogFragment
import atws.activity.screenersv2.ScreenerSaveMenuItem
import atws.activity.screenersv2.criteria.ScreenerCriteriaActivity
import atws.activity.screenersv2.industry.ScreenerIndustrySelectorBottomSheetDialogFragment
import atws.fragment.addtowatchlists.AddToWatchlistsUtils
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.RequestStateViewHolderBindParams
import atws.shared.ui.RequestStateViewHolder
import atws.shared.ui.recyclertable.TableContainerLayoutManager
import atws.shared.ui.recyclertable.TableRowLayoutManager
import atws.shared.ui.recyclertable.celladapter.HeaderCellAdapter
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes
import app.contract.Contract.ContractDetailsLaunchBuilder
import app.contract.ContractDetailsOpener
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONException
import screenercriteria.SavedScreenerResult
import screenercriteria.ScreenerCriteria
import screenerindustry.CriteriaResult
import selvetro.ScreenerNames
import screenerlist.ScreenerListState as ScreenerState
import screener.container.ScreenerContainerSubscription
import screenertable.ScreenerSnapshot
import table.ScreenerTableController
import atws.shared.ui.table.TableItemDecoration
import app.attrs.SubscriptionManager
import table.TableBinder
import app.screener.edit.ToolbarViewModel
import resources.ResourceStrings
import utils.RecyclerViewUtils
import utils.dialog.TwsDialogFragment
import utils.dialog.DialogFactory

/**
 * The subscription is looked up or built through getSubscriptionStatus and createSubscription, so
 * both need the category argument and a suitable parent fragment before getOrCreateSubscription2
 * is first called.
 */
class ScreenerListFragment : BaseFragment<ScreenerListSubscription>() {

    /**
     * These three stay null until the first non-null snapshot reaches setupTableViews, which is
     * why every use goes through a safe call.
     */
    private var resultAdapter: ScreenerListAdapter? = null
    private var headerAdapter: HeaderCellAdapter? = null
    private var tableController: ScreenerTableController? = null
    private lateinit var screenerSelectorAdapter: FilterListAdapter
    private lateinit var criteriaPillAdapter: CriteriaPillAdapter

    private lateinit var emptyStateAndProgressBarContainer: ViewGroup
    private lateinit var failedStateBindParams: RequestStateViewHolderBindParams
    private lateinit var emptyStateBindParams: RequestStateViewHolderBindParams

    private lateinit var progressBar: ProgressBar

    private lateinit var rvList: RecyclerView
    private lateinit var rvHeader: RecyclerView
    private lateinit var rvScannerSelector: RecyclerView
    private lateinit var rvCriteriaPill: RecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var tvResultCount: TextView
    private lateinit var tvGeneratedTimeStamp: TextView
    private lateinit var requestStateViewHolder: RequestStateViewHolder
    private lateinit var toolbarSharedViewModel: ToolbarViewModel

    companion object {
        /**
         * The category is stored under the same argument key that getSubscriptionStatus and
         * createSubscription read; both fail with requireNotNull if it is missing.
         */
        fun newInstance(categoryName: String): ScreenerListFragment {
            val fragment = ScreenerListFragment()
            val arguments = bundleOf("CATEGORY_NAME_PARAM" to categoryName)
            fragment.setArguments(arguments)
            return fragment
        }
    }

    /**
     * The launcher is created as a field initializer because the Activity Result API only accepts
     * registrations made before the fragment reaches STARTED. The same launcher serves the
     * contract selector and the criteria activity, and the two are told apart by result code.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RequestCodes.ADD_TO_WATCHLIST) {
            // Show the confirmation message returned by the activity
            result.data?.extras?.let { bundle ->
                AddToWatchlistsUtils.showSnackbar(
                    requireActivity(),
                    rvHeader,
                    bundle.getString("SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY") ?: return@registerForActivityResult,
                    bundle.getInt("PAGE_INDEX_FOR_VIEW_WATCHLIST_BUTTON", -1)
                )
            }
        }

        // A missing extras bundle, or a parcelable of another type under RESULT_KEY, is ignored
        // without any change to the criteria.
        if (result.resultCode == RequestCodes.SCREENER_CRITERIA_RESULT) {
            result.data?.extras?.let { bundle ->

                val savedScreenerResult = bundle.getParcelable<Parcelable>("RESULT_KEY") as? SavedScreenerResult
                if (savedScreenerResult != null) {
                    getOrCreateSubscription2().updateCriteria(
                        savedScreenerResult.criteria,
                        savedScreenerResult.screenType
                    )
                }
            }
        }
    }

    private fun bindViews(view: View) {
        rvList = view.findViewById(R.id.rvList)
        rvHeader = view.findViewById(R.id.rvHeader)
        rvScannerSelector = view.findViewById(R.id.rvScannerSelector)
        rvCriteriaPill = view.findViewById(R.id.rvCriteriaPill)
        progressBar = view.findViewById(R.id.progressBar)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        tvResultCount = view.findViewById(R.id.tvResultCount)
        tvGeneratedTimeStamp = view.findViewById(R.id.tvGeneratedTimeStamp)
    }

    /**
     * The ViewModel is scoped to the activity, so this fragment shares toolbar state with the
     * other fragments of the same activity.
     */
    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        toolbarSharedViewModel = ViewModelProvider(requireActivity()).get(ToolbarViewModel::class.java)
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_screener_list_v2, container, false)
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        bindViews(view)

        // The failed state's retry action re-requests data through the subscription. The empty
        // state has no action.
        failedStateBindParams = RequestStateViewHolderBindParams.createLarge(requireContext()) {
            getOrCreateSubscription2().refresh()
        }
        emptyStateBindParams = RequestStateViewHolderBindParams.createDefault(requireContext())
        requestStateViewHolder = RequestStateViewHolder(view.findViewById(R.id.no_data_view))
        emptyStateAndProgressBarContainer = view.findViewById(R.id.emptyStateAndProgressBarContainer)

        // Clicks in the selector and pill adapters go straight to the subscription. Their lists
        // are filled only by renderScreenerState.
        screenerSelectorAdapter = FilterListAdapter(
            requireContext(),
            getOrCreateSubscription2()
        )

        rvScannerSelector.apply {
            adapter = screenerSelectorAdapter
            itemAnimator = null
        }

        // The spinner is turned off at once because loading is shown by progressBar through the
        // state flow, not by the swipe indicator.
        swipeRefreshLayout.setOnRefreshListener {
            getOrCreateSubscription2().refresh()
            swipeRefreshLayout.isRefreshing = false
        }

        // Scroll the selector to the selected item when items change
        screenerSelectorAdapter.registerAdapterDataObserver(object :
            RecyclerView.AdapterDataObserver() {
            // Only range changes are handled, so inserts and removals do not scroll. The loop
            // stops at the first selected item in the changed range; for example, a change at
            // positions 2 to 4 with item 3 selected scrolls to 3.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                for (i in positionStart until (positionStart + itemCount)) {
                    val item = screenerSelectorAdapter.currentList[i]
                    if (item.isSelected()) {
                        val layoutManager = rvScannerSelector.layoutManager as LinearLayoutManager
                        layoutManager.scrollToPosition(i)
                        break
                    }
                }
            }
        })

        criteriaPillAdapter = CriteriaPillAdapter(
            rvCriteriaPill,
            getOrCreateSubscription2()
        )
        rvCriteriaPill.adapter = criteriaPillAdapter

        // The current value is rendered at once with isInitialRender true, which keeps the header
        // and the empty/progress container hidden until the flow delivers a state.
        renderScreenerState(getOrCreateSubscription2().stateValue, true)

        // Collection runs only while the view is resumed and stops on pause. collectLatest cancels
        // an unfinished render when a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                getOrCreateSubscription2().state().collectLatest { state ->
                    renderScreenerState(state, false)
                }
            }
        }

        // Observe shared toolbar state for action button and icon clicks
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Every toolbar emission, not just clicks, re-applies the icon visibility and the
                // Save button. This keeps the shared toolbar set for this screen when other users
                // of the ViewModel change it.
                toolbarSharedViewModel.state.collectLatest { sharedState ->

                    updateMultiSelectToolbar()

                    toolbarSharedViewModel.setActionButtonVisible(true)
                    toolbarSharedViewModel.setActionButtonText(ResourceStrings.getString(R.string.SAVE))

                    // Each click event is cleared before it is handled, so the next emission of
                    // the same state does not handle it again. Save opens the menu only when data
                    // is neither loading nor failed, and the menu is told whether there are
                    // results.
                    sharedState.actionButtonClickedEvent?.let {
                        toolbarSharedViewModel.clearActionClickEvent()
                        val screenerState = getOrCreateSubscription2().stateValue
                        if (screenerState.isFailed.not() && screenerState.isLoading.not()) {
                            ScreenerSaveMenuBottomSheetDialogFragment.show(
                                childFragmentManager,
                                screenerState.isEmpty.not()
                            )
                        }
                    }

                    sharedState.actionIconClickedEvent?.let {
                        toolbarSharedViewModel.clearIconClickEvent()
                        // showIfAbsent keys the dialog by tag, so repeated clicks do not stack
                        // warnings. The same tag is the request key of the listener that handles
                        // the answer.
                        TwsDialogFragment.showIfAbsent(
                            childFragmentManager,
                            DialogFactory.createClearAllWarning(),
                            "CLEAR_ALL_CRITERIA_WARNING_TAG"
                        )
                    }
                }
            }
        }

        // Register fragment result listener
        childFragmentManager.setFragmentResultListener(
            "AddCriteriaBottomSheet",
            this
        ) { _, bundle ->
            val savedScreenerResult = bundle.getParcelable<Parcelable>("RESULT_KEY") as? SavedScreenerResult
            // Results from the add-criteria sheet are applied in the same way as
            // SCREENER_CRITERIA_RESULT from the criteria activity.
            if (savedScreenerResult != null) {
                getOrCreateSubscription2().updateCriteria(
                    savedScreenerResult.criteria,
                    savedScreenerResult.screenType
                )
            }
        }

        childFragmentManager.setFragmentResultListener(
            "ScreenerIndustrySelectorBottomSheetDialogFragment",
            this
        ) { _, bundle ->
            val industryData = bundle.getParcelable<Parcelable>("RESULT") as? CriteriaResult
            if (industryData != null) {
                getOrCreateSubscription2().onIndustrySelected(industryData)
            }
        }

        childFragmentManager.setFragmentResultListener(
            "ScreenerSaveMenuBottomSheetDialogFragment",
            this
        ) { _, bundle ->
            val itemId = bundle.getInt("SCREENER_SAVE_MENU_ITEM_ID")
            // An unknown id falls through to the empty branch and nothing happens.
            when (ScreenerSaveMenuItem.fromId(itemId)) {
                ScreenerSaveMenuItem.ADD_TO_WATCHLIST -> getOrCreateSubscription2().openWatchlistSelector()
                ScreenerSaveMenuItem.SAVE_SCREENER -> {
                    getOrCreateSubscription2().navigateToSelectedItem()
                }

                else -> {}
            }
        }

        childFragmentManager.setFragmentResultListener(
            "CLEAR_ALL_CRITERIA_WARNING_TAG",
            this
        ) { _, bundle ->
            when (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE")) {
                // Only result code 1 clears the criteria; any other code, including a missing int
                // that reads as 0, leaves them as they are.
                1 -> {
                    getOrCreateSubscription2().clearCriteria()
                }

                else -> {}
            }
        }

        childFragmentManager.setFragmentResultListener(
            "NAME_SAVED_SCREENER_DIALOG_TAG",
            this
        ) { _, bundle ->
            when (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE")) {
                1 -> {
                    // The name typed in the dialog opened by a navigationEvent in
                    // renderScreenerState is passed to setSearchText; it may be null if the bundle
                    // lacks the input key.
                    val screenerName = bundle.getString("TWS_DIALOG_FRAGMENT_INPUT_RESULT")
                    getOrCreateSubscription2().setSearchText(screenerName)
                }

                else -> {}
            }
        }
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // The controller writes into the fragment's arguments rather than outState.
        // setupTableViews passes those same arguments to the next controller it builds.
        tableController?.saveState(arguments)
    }

    private fun updateMultiSelectToolbar() {
        // The clear-all icon needs at least two pills: one pill hides it, two show it.
        toolbarSharedViewModel.setActionIconVisible(
            getOrCreateSubscription2().stateValue.criteriaPillItems.size > 1
        )
    }

    private 
    /**
     * Events are handled first, then views are switched on the three flags with failed taking
     * priority, and the lists are submitted last.
     */
    fun renderScreenerState(screenerState: ScreenerState, isInitialRender: Boolean) {

        // populate name dialog, if loaded
        screenerState.navigationEvent?.let { nameData ->
            getOrCreateSubscription2().clearNavigation()
            // The subscription clears the event before the dialog is shown, and showIfAbsent skips
            // showing it if a dialog with this tag is already up.
            TwsDialogFragment.showIfAbsent(
                childFragmentManager,
                DialogFactory.createNameDialog(nameData.defaultName, ScreenerNames.savedScreenerNames()),
                "NAME_SAVED_SCREENER_DIALOG_TAG",
                null
            )
        }

        // populate snapshot data
        screenerState.snapshot?.let { snapshot ->

            if (tableController?.getSnapshot() != snapshot) {
                // Before the first table exists the controller is null, so any non-null snapshot
                // triggers a build. Later a rebuild happens only when the snapshot is not equal to
                // the one the controller holds.
                setupTableViews(snapshot)
            }
        }

        // This runs on every render even without a controller; the safe call makes it a no-op
        // until the table is built.
        tableController?.updateTableState(screenerState.columnCount)

        screenerState.sortInfo?.let {
            // A sortInfo event resets the table's sort once and is then cleared on the
            // subscription.
            getOrCreateSubscription2().clearSort()
            tableController?.resetSort()
        }

        // Handle contract selector navigation
        screenerState.selection?.let { contractData ->
            ContractSelectorActivity.launch(
                requireActivity(),
                activityResultLauncher,
                contractData.searchParams,
                true
            )
            // This event is cleared after the launch, unlike criteriaScreenData and
            // screenerActionData, which are cleared first.
            getOrCreateSubscription2().clearSelection()
        }

        // Open contract details
        screenerState.contractDetailsData?.let { watchlistData ->
            ContractDetailsOpener().open(
                watchlistData.openParams,
                requireActivity(),
                ContractDetailsLaunchBuilder(watchlistData.record.conidExch())
                    .withExchange(watchlistData.record.exchange())
                    .withSource("Screener"),
                null,
                false,
                false
            )
            // The contract is opened by conid and exchange, with the source "Screener". The event
            // is then cleared so the next render does not open it again.
            getOrCreateSubscription2().clearContractDetailsData()
        }

        screenerState.criteriaScreenData?.let { criteriaData ->
            getOrCreateSubscription2().clearCriteriaScreenData()

            // If the fragment is detached there is no activity and nothing is launched, but
            // the event has already been cleared.
            activity?.let {
                ScreenerCriteriaActivity.start(it, activityResultLauncher, criteriaData.criteria, true)
            }
        }

        // adding criteria opens the criteria screen with the chosen ones selected
        screenerState.screenerActionData?.let { addCriteriaData ->
            getOrCreateSubscription2().clearScreenerActionData()
            // The criteria activity gets the event's criteria, and its result comes back as
            // SCREENER_CRITERIA_RESULT through the shared launcher.
            activity?.let {
                ScreenerCriteriaActivity.start(it, activityResultLauncher, addCriteriaData.criteria, true)
            }
        }

        // show the industry selector bottom sheet
        screenerState.screenerIndustrySelectorData?.let { industrySelectorInfo ->
            getOrCreateSubscription2().clearScreenerIndustrySelectorData()
            // The sheet answers under its own class name, which the industry listener in
            // onViewCreatedGuarded uses as its request key.
            ScreenerIndustrySelectorBottomSheetDialogFragment.show(
                childFragmentManager,
                industrySelectorInfo.industry,
                false
            )
        }

        // Content needs all three flags false; for example, not failed, not loading and not empty
        // shows the table, result count and timestamp.
        val showContentView = screenerState.isFailed.not() &&
                screenerState.isLoading.not() &&
                screenerState.isEmpty.not()

        // Empty needs a finished, non-failed load with no results, and it shows the empty-state
        // holder instead of the table.
        val showEmptyView = screenerState.isFailed.not() &&
                screenerState.isLoading.not() && screenerState.isEmpty

        // While loading, the whole refresh area is hidden and only the progress bar shows.
        swipeRefreshLayout.isVisible = screenerState.isLoading.not()
        rvList.isVisible = showContentView

        tvResultCount.isVisible = showContentView
        tvResultCount.text = screenerState.resultCountText

        tvGeneratedTimeStamp.isVisible = showContentView
        tvGeneratedTimeStamp.text = screenerState.updateTime

        // This equals showContentView, except that it stays hidden on the initial render.
        rvHeader.isVisible = isInitialRender
            .not() && screenerState.isFailed
            .not() && screenerState.isLoading
            .not() && screenerState.isEmpty
            .not()
        progressBar.isVisible = screenerState.isLoading
        // The container holds both the progress bar and the request-state holder. It is shown for
        // loading, failed and empty, but never on the initial render.
        emptyStateAndProgressBarContainer.isVisible =
            isInitialRender.not() && showContentView.not()

        // Failed is checked first, so a state that is both failed and empty shows the retry view.
        when {
            screenerState.isFailed -> {
                requestStateViewHolder.root.isVisible = true
                requestStateViewHolder.bind(failedStateBindParams)
            }

            showEmptyView -> {
                requestStateViewHolder.root.isVisible = true
                requestStateViewHolder.bind(emptyStateBindParams)
            }

            else -> {
                requestStateViewHolder.root.isVisible = false
            }
        }

        if (showContentView) {
            // The cast assumes every element of rows is an IScreenerListItem.
            @Suppress("UNCHECKED_CAST")
            resultAdapter?.submitList(screenerState.rows as List<IScreenerListItem>)
            headerAdapter?.submitList(screenerState.headerCells)
        } else {
            // Submitting null empties both lists, so stale rows do not show again when content
            // returns.
            resultAdapter?.submitList(null)
            headerAdapter?.submitList(null)
        }

        // The selector and pills are refreshed in every state, including loading and failed.
        screenerSelectorAdapter.submitList(screenerState.selectorItems)
        criteriaPillAdapter.submitList(screenerState.criteriaPillItems)
        updateMultiSelectToolbar()
    }

    override fun getSubscriptionStatus(): BaseSubscription.SubscriptionKey {
        // The key is the class name followed by the category, so each category gets its own
        // subscription; for example, category "Top" gives
        // "atws.activity.screenersv2.list.ScreenerListFragmentTop".
        val subscriptionNameKeySuffix = requireNotNull(
            arguments?.getString(
                "CATEGORY_NAME_PARAM"
            )
        ) { "Category name must be provided" }
        val subscriptionNameKey = ScreenerListFragment::class.java.name + subscriptionNameKeySuffix

        val activity = activity
        // When attached, the activity's key becomes the parent of this key, and the activity must
        // implement IntentCounterSource or the cast throws. When detached, the key has no parent.
        return if (activity != null) {
            // When attached, the key is nested under the activity's key. The activity must
            // implement IntentCounterSource or the cast throws.
            val baseKey = (activity as IntentCounterSource).getSubscriptionStatus()
            BaseSubscription.SubscriptionKey(subscriptionNameKey, baseKey)
        } else {
            BaseSubscription.SubscriptionKey(subscriptionNameKey)
        }
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): ScreenerListSubscription {
        // The parent fragment must be a SharedBaseFragment whose subscription is a
        // ScreenerContainerSubscription; otherwise a cast throws here.
        val subscriptionNameKey = requireNotNull(arguments?.getString("CATEGORY_NAME_PARAM")) {
            "Category name must be provided"
        }

        // The list subscription works with the parent container fragment's subscription
        val parentScreenerRootFragment =
            SubscriptionManager.getSubscription((parentFragment as SharedBaseFragment<*>).getSubscriptionStatus()) as ScreenerContainerSubscription

        return ScreenerListSubscription(
            key,
            subscriptionNameKey,
            parentScreenerRootFragment
        )
    }

    /**
     * Builds a new controller, adapters and layout managers for each new snapshot, replacing the
     * old ones. The controller is shared by the row adapter, both layout managers and the header
     * decoration.
     */
    private fun setupTableViews(snapshot: ScreenerSnapshot) {

        // Create the screener list controller to manage the table
        tableController = ScreenerTableController(
            rvList,
            rvHeader,
            BaseUIUtil.getScreenWidth(activity),
            snapshot,
            arguments
        )

        // Create the adapter for table rows
        resultAdapter = ScreenerListAdapter(
            tableController!!,
            getOrCreateSubscription2(),
            requireContext()
        )

        // Bind the adapter to the subscription
        TableBinder.bind(
            getOrCreateSubscription2(),
            rvList,
            resultAdapter!!,
            logger()
        )

        // Configure the screener data list view
        rvList.apply {
            // Fixed size holds because the table's extent is set by the controller and not by
            // adapter changes.
            itemAnimator = null
            setHasFixedSize(true)
            adapter = resultAdapter
            layoutManager = TableContainerLayoutManager(tableController!!, requireContext())
        }

        headerAdapter = HeaderCellAdapter(
            getOrCreateSubscription2(),
            rvHeader,
            true
        )

        // Configure the screener header list view
        rvHeader.apply {
            itemAnimator = null
            setHasFixedSize(true)
            // The header row is laid out by the same controller as the rows, which keeps header
            // cells and row cells the same width.
            layoutManager = TableRowLayoutManager(tableController!!)
            adapter = headerAdapter
            RecyclerViewUtils.configure(this)
            // The previous snapshot's decoration goes with its controller.
            if (itemDecorationCount > 0) removeItemDecorationAt(0)
            // Removing only index 0 means the header never holds more than one decoration,
            // assuming the first one added is the previous table's.
            addItemDecoration(
                TableItemDecoration(
                    tableController!!,
                    context
                )
            )
        }
    }
}
