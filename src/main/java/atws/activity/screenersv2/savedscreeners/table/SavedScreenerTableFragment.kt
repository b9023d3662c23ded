package atws.activity.screenersv2.savedscreeners.table

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import app.screener.edit.ScreenerEditSubscription
import app.screener.edit.ScreenerEditUiState
import app.screener.edit.ToolbarViewModel
import app.attrs.SubscriptionManager
import atws.activity.base.BaseFragment
import atws.activity.screenersv2.list.ScreenerListAdapter
import atws.activity.screenersv2.savedscreeners.modify.ModifyScreenerActivity
import atws.activity.screenersv2.savedscreeners.modify.ModifyScreenerFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.RequestStateViewHolder
import atws.shared.ui.RequestStateViewHolderBindParams
import atws.shared.ui.recyclertable.TableContainerLayoutManager
import atws.shared.ui.recyclertable.TableRowLayoutManager
import atws.shared.ui.recyclertable.celladapter.HeaderCellAdapter
import atws.shared.util.BaseUIUtil
import kotlinx.coroutines.launch
import resources.ResourceStrings
import table.ScreenerTableController
import utils.RequestState
import utils.dialog.DialogFactory
import utils.dialog.TwsDialogFragment

/**
 * A saved screener's results as a table (the saved screener edit subscription runs it): the
 * toolbar shows its name (a tap on it opens the modify screen), a pull of the table runs it again.
 */
class SavedScreenerTableFragment : BaseFragment<ScreenerEditSubscription>() {

    private lateinit var rvList: RecyclerView
    private lateinit var rvHeader: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvResultCount: TextView
    private lateinit var tvGeneratedTimeStamp: TextView
    private lateinit var toolbarSharedViewModel: ToolbarViewModel
    private lateinit var requestStateViewHolder: RequestStateViewHolder
    private lateinit var failedStateBindParams: RequestStateViewHolderBindParams
    private var tableController: ScreenerTableController? = null
    private var resultAdapter: ScreenerListAdapter? = null
    private var headerAdapter: HeaderCellAdapter? = null
    // The modify screen hands back the name it saved: the table takes it and runs the screener again.
    private val modifyLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        result.data?.getStringExtra(ModifyScreenerFragment.SCREENER_NAME)?.let { getOrCreateSubscription2().onScreenerRenamed(it) }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        toolbarSharedViewModel = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_screener_list_v2, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        rvList = view.findViewById(R.id.rvList)
        rvHeader = view.findViewById(R.id.rvHeader)
        progressBar = view.findViewById(R.id.progressBar)
        tvResultCount = view.findViewById(R.id.tvResultCount)
        tvGeneratedTimeStamp = view.findViewById(R.id.tvGeneratedTimeStamp)
        toolbarSharedViewModel.setActionButtonVisible(false)
        // The title (the screener's name) opens its modify screen.
        requireActivity().findViewById<View>(R.id.toolbar_title).setOnClickListener { getOrCreateSubscription2().showCriteriaSelection() }
        // Made before the screen resumes, so that it is subscribed (its rows' market data) with the screen.
        val subscription = getOrCreateSubscription2()
        requestStateViewHolder = RequestStateViewHolder(view.findViewById(R.id.no_data_view))
        failedStateBindParams = RequestStateViewHolderBindParams.createLarge(requireContext()) { subscription.reloadScreener() }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                subscription.readOnlyUiState.collect { renderState(it) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                toolbarSharedViewModel.state.collect {
                    if (it.actionButtonClickedEvent != null) {
                        toolbarSharedViewModel.clearActionClickEvent()
                        subscription.saveScreener()
                    }
                    if (it.actionIconClickedEvent != null) {
                        toolbarSharedViewModel.clearIconClickEvent()
                        subscription.deleteScreener(true)
                    }
                }
            }
        }
        childFragmentManager.setFragmentResultListener(DELETE_SCREENER_DIALOG_TAG, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt(TwsDialogFragment.TWS_DIALOG_FRAGMENT_RESULT_CODE) == 1) {
                subscription.deleteScreener(false)
            }
        }
    }

    private fun renderState(state: ScreenerEditUiState) {
        toolbarSharedViewModel.setTitleText(state.name)
        state.itemsPrompt?.let {
            getOrCreateSubscription2().clearItemsPrompt()
            TwsDialogFragment.showIfAbsent(
                childFragmentManager,
                DialogFactory(
                    "DELETE_SAVED_SCREENER",
                    title = ResourceStrings.getString(R.string.delete),
                    message = state.name,
                    positiveButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_OK),
                    negativeButtonTitle = ResourceStrings.getString(R.string.TWS_DIALOG_CANCEL)
                ),
                DELETE_SCREENER_DIALOG_TAG
            )
        }
        state.editPrompt?.let {
            getOrCreateSubscription2().clearEditPrompt()
            ModifyScreenerActivity.launch(requireContext(), modifyLauncher, it.getParams())
        }
        state.criteriaPrompt?.let {
            getOrCreateSubscription2().clearCriteriaPrompt()
            if (it.getRequestState() == RequestState.Finished) {
                requireActivity().finish()
            }
        }
        state.selectionPrompt?.let {
            getOrCreateSubscription2().clearSelectionPrompt()
            toolbarSharedViewModel.setActionButtonVisible(true)
        }
        state.filterPrompt?.let {
            getOrCreateSubscription2().clearFilterPrompt()
            toolbarSharedViewModel.setActionButtonVisible(it.getRequestState() == RequestState.Failed)
        }
        state.errorMessage?.let {
            getOrCreateSubscription2().clearErrorMessage()
            Toast.makeText(requireContext(), it.getMessage(), Toast.LENGTH_LONG).show()
        }
        val snapshot = state.snapshot
        if (snapshot != null && tableController?.getSnapshot() != snapshot) {
            val controller = ScreenerTableController(rvList, rvHeader, BaseUIUtil.getScreenWidth(activity), snapshot, arguments)
            tableController = controller
            resultAdapter = ScreenerListAdapter(controller, getOrCreateSubscription2(), requireContext())
            rvList.adapter = resultAdapter
            rvList.layoutManager = TableContainerLayoutManager(controller, requireContext())
            headerAdapter = HeaderCellAdapter(getOrCreateSubscription2(), rvHeader, true)
            rvHeader.layoutManager = TableRowLayoutManager(controller)
            rvHeader.adapter = headerAdapter
        }
        tableController?.updateTableState(state.pinnedColumnCount)
        val loading = state.loadState == RequestState.Ongoing
        val showContent = state.loadState == RequestState.Finished && !state.hasNoRows
        progressBar.isVisible = loading
        rvList.isVisible = showContent
        rvHeader.isVisible = showContent
        tvResultCount.isVisible = showContent
        tvResultCount.text = state.statusMessage
        tvGeneratedTimeStamp.isVisible = showContent
        tvGeneratedTimeStamp.text = state.lastUpdateTime
        requestStateViewHolder.setVisible(state.loadState == RequestState.Failed)
        if (state.loadState == RequestState.Failed) {
            requestStateViewHolder.bind(failedStateBindParams)
        }
        @Suppress("UNCHECKED_CAST")
        resultAdapter?.submitList(if (showContent) state.items as List<atws.activity.screenersv2.list.IScreenerListItem> else null)
        headerAdapter?.submitList(if (showContent) state.extraItems else null)
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ScreenerEditSubscription {
        val params = requireNotNull(arguments?.getBundle("SAVED_SCREENER_TABLE_PARAMS")) { "Saved screener table params must be provided" }
        return ScreenerEditSubscription(
            key,
            requireNotNull(params.getString("SAVED_SCREENER_ID_PARAM_KEY")),
            params.getString("SAVED_SCREENER_NAME_PARAM_KEY").orEmpty()
        ).also { SubscriptionManager.register(it) }
    }

    companion object {
        private const val DELETE_SCREENER_DIALOG_TAG = "DELETE_SAVED_SCREENER_DIALOG_TAG"

        fun create(extras: Bundle?): SavedScreenerTableFragment = SavedScreenerTableFragment().apply { arguments = extras }
    }
}
