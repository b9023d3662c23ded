package atws.fragment.addtowatchlists

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.contract.Contract
import app.watchlist.picker.QuotePageAdapter
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.WatchlistItem
import atws.shared.ui.SelectableItem
import atws.shared.util.BaseUIUtil
import atws.ui.TwsBottomSheetDialogFragmentWithSubscription
import kotlinx.coroutines.launch
import matching.ContractMatcher
import resources.ResourceStrings
import ui.input.TextInputConfig
import ui.input.TextInputViewHolder
import utils.TextFormatter

/**
 * The sheet that adds quotes to the user's watchlists: the watchlists with a check for those that
 * hold the quotes (checking adds them, unchecking removes them, on save), or a new watchlist by
 * name. The result goes to the parent under RESULT_KEY: the message and the page to show.
 */
class AddToWatchlistsBottomSheetDialogFragment : TwsBottomSheetDialogFragmentWithSubscription<AddToWatchlistsViewModel>() {

    private val initialStates = mutableMapOf<String, Int>()

    private fun model() = requireSubscription() as AddToWatchlistsViewModel

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey): AddToWatchlistsViewModel {
        val args = requireArguments()
        return AddToWatchlistsViewModel(
            subscriptionKey,
            args.getStringArrayList(QUOTES),
            args.getBoolean(CREATE_NEW_SELECTED),
            args.getString(EXCLUDED_WATCHLIST_ID),
            args.getBoolean(SHOW_ERRORS, true),
            args.getBoolean(CREATE_ENABLED, true),
            args.getBoolean(EDITABLE, true),
            args.getBoolean(SAVE_ENABLED, true),
            args.getBoolean(REMOVE_ENABLED, true),
        )
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_add_to_watchlists, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val model = model()
        val adapter = QuotePageAdapter()
        val list = view.requireViewById<RecyclerView>(R.id.watchlists_list).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        val newWatchlist = view.requireViewById<View>(R.id.new_watchlist_container)
        val nameInput = TextInputViewHolder(view.requireViewById(R.id.name_input_wrapper))
        nameInput.bind(TextInputConfig.createClearable(requireActivity()) { TextFormatter.hideKeyboard(activity, view) })
        val saveButton = view.requireViewById<Button>(R.id.save_button)
        val createButton = view.requireViewById<Button>(R.id.create_btn)
        view.requireViewById<View>(R.id.existing_tab).setOnClickListener { model.setSelectedTab(SelectedTab.EXISTING_WATCHLIST) }
        view.requireViewById<View>(R.id.new_tab).apply {
            visibility = if (model.isCreateEnabled) View.VISIBLE else View.GONE
            setOnClickListener { model.setSelectedTab(SelectedTab.NEW_WATCHLIST) }
        }
        saveButton.visibility = if (model.isSaveEnabled) View.VISIBLE else View.GONE
        saveButton.setOnClickListener { save(adapter.currentList) }
        createButton.setOnClickListener { model.addToWatchlistByName(nameInput.text) }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    model.quotesFlow.collect { items ->
                        items.forEach { initialStates.putIfAbsent(it.localId, it.checkedState) }
                        adapter.submitList(items)
                    }
                }
                launch {
                    model.selectedTabFlow.collect { tab ->
                        val existing = tab == SelectedTab.EXISTING_WATCHLIST
                        list.visibility = if (existing) View.VISIBLE else View.GONE
                        saveButton.isEnabled = existing
                        newWatchlist.visibility = if (existing) View.GONE else View.VISIBLE
                    }
                }
                launch {
                    model.snackBarFlow.collect { BaseUIUtil.showSnackbarMessage(requireActivity(), view, it.text, false) }
                }
                launch {
                    model.feedbackFlow.collect { onUpdated(it) }
                }
            }
        }
    }

    /** Checked watchlists that didn't hold the quotes get them; unchecked ones that did lose them. */
    private fun save(items: List<SelectableItem>) {
        val model = model()
        val selected = mutableListOf<WatchlistItem>()
        val unselected = mutableListOf<WatchlistItem>()
        items.forEach { item ->
            val page = model.getPageByLocalId(item.localId) ?: return@forEach
            val initial = initialStates[item.localId]
            if (item.checkedState == 1 && initial != 1) {
                selected += page
            } else if (item.checkedState == 0 && initial != 0 && model.isRemoveEnabled) {
                unselected += page
            }
        }
        if (selected.isEmpty() && unselected.isEmpty()) {
            dismiss()
        } else {
            model.saveWatchlists(selected, unselected)
        }
    }

    private fun onUpdated(feedback: AddToWatchlistsViewModel.WatchlistUpdateFeedbackModel) {
        val message = when {
            feedback.addedCnt > 0 -> ResourceStrings.getString(R.string.WATCHLIST_QUOTES_ADDED, feedback.lastUpdatedWatchlistTitle)
            feedback.removedCnt > 0 -> ResourceStrings.getString(R.string.WATCHLIST_QUOTES_REMOVED, feedback.lastUpdatedWatchlistTitle)
            else -> null
        }
        parentFragmentManager.setFragmentResult(
            RESULT_KEY,
            bundleOf(MESSAGE to message, PAGE_INDEX to pageIndexOf(feedback.updatedWatchlistIdList.lastOrNull()))
        )
        dismiss()
    }

    /** The tab of the page with this id among the shown (not hidden) pages; -1 if none. */
    private fun pageIndexOf(pageId: String?): Int {
        if (pageId == null) return -1
        val pages = ContractMatcher.storageOrNull()?.getQuotePages() ?: return -1
        return pages.map { it as WatchlistItem }.filter { !it.isHidden() }.indexOfFirst { it.pageIdOrName() == pageId }
    }

    companion object {
        const val RESULT_KEY = "ADD_TO_WATCHLISTS_BOTTOM_SHEET_DIALOG_FRAGMENT"
        const val MESSAGE = "SUCCESSFUL_RESPONSE_UI_MESSAGE_KEY"
        const val PAGE_INDEX = "PAGE_INDEX_FOR_VIEW_WATCHLIST_BUTTON"
        private const val QUOTES = "QUOTES"
        private const val CREATE_NEW_SELECTED = "CREATE_NEW_SELECTED"
        private const val EXCLUDED_WATCHLIST_ID = "EXCLUDED_WATCHLIST_ID"
        private const val SHOW_ERRORS = "SHOW_ERRORS"
        private const val CREATE_ENABLED = "CREATE_ENABLED"
        private const val EDITABLE = "EDITABLE"
        private const val SAVE_ENABLED = "SAVE_ENABLED"
        private const val REMOVE_ENABLED = "REMOVE_ENABLED"

        @JvmField
        val launcher = this

        /** The quote keys (conid and exchange) of contracts, conids or keys. */
        private fun quoteKeys(quotes: List<*>): ArrayList<String> =
            ArrayList(quotes.mapNotNull { q -> if (q is Contract) q.getConidKey() else q?.toString() })

        @JvmStatic
        @JvmOverloads
        fun show(
            quotes: List<*>,
            fragmentManager: FragmentManager,
            createNewWatchlistSelected: Boolean = false,
            showOnTop: Boolean = false,
            excludedWatchlistId: String? = null,
            showErrors: Boolean = true,
            isCreateEnabled: Boolean = true,
            isEditable: Boolean = true,
            isSaveEnabled: Boolean = true,
            isRemoveEnabled: Boolean = true,
        ) {
            if (fragmentManager.findFragmentByTag(RESULT_KEY) != null) return
            AddToWatchlistsBottomSheetDialogFragment().apply {
                arguments = bundleOf(
                    QUOTES to quoteKeys(quotes),
                    CREATE_NEW_SELECTED to createNewWatchlistSelected,
                    EXCLUDED_WATCHLIST_ID to excludedWatchlistId,
                    SHOW_ERRORS to showErrors,
                    CREATE_ENABLED to isCreateEnabled,
                    EDITABLE to isEditable,
                    SAVE_ENABLED to isSaveEnabled,
                    REMOVE_ENABLED to isRemoveEnabled,
                )
                if (showOnTop) showNow(fragmentManager, RESULT_KEY) else show(fragmentManager, RESULT_KEY)
            }
        }

        /**
         * The same sheet: on top shows it at once; without filtered titles a watchlist that holds only
         * some of the quotes isn't offered for removal; scrolled to the end, the new watchlist is
         * offered first.
         */
        @JvmStatic
        @JvmOverloads
        fun showDialog(
            quotes: List<*>,
            fragmentManager: FragmentManager,
            showOnTop: Boolean = false,
            showFilteredTitles: Boolean = true,
            scrollToEnd: Boolean = false,
        ) = show(quotes, fragmentManager, createNewWatchlistSelected = scrollToEnd, showOnTop = showOnTop,
            isRemoveEnabled = showFilteredTitles)
    }
}
