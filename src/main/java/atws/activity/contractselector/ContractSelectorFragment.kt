/*
 * Runs the contract selector UI. It wires a search field, a select-all row, a back arrow and an
 * action button to a ContractSelectorSubscription, which is built from the "PARAMS" argument. It
 * renders that subscription's state flow into the adapter and the select-all checkbox. The views
 * are held only between onViewCreatedGuarded and onDestroyView, and getBinding throws outside that
 * window. A state carrying an add-to-watchlist request opens the bottom sheet and clears the
 * selection. For the WATCHLIST type, the sheet's result becomes the activity result and the
 * activity finishes.
 */
package atws.activity.contractselector

import atws.app.R
import selection.ContractSelectorParams
import selection.ContractSelectorState
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.RequestCodes
import resources.ResourceStrings
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import ui.input.TextInputConfig
import ui.input.TextInputViewHolder
import utils.TextFormatter

class ContractSelectorFragment : BaseFragment<ContractSelectorSubscription>() {

    /**
     * Grouping the views lets a single nullable reference release them all when the view is
     * destroyed.
     */
    private class ContractSelectorViews(
        val contractSelectorAdapter: ContractSelectorAdapter,
        val tvTopText: TextView,
        val btnAction: Button,
        val selectAllContainer: ViewGroup,
        val ivBackArrow: ImageView,
        val cbSelectAll: CheckBox,
        val textInputViewHolder: TextInputViewHolder
    )

    private var binding: ContractSelectorViews? = null

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_contract_selector, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val contractsList = view.requireViewById<RecyclerView>(R.id.contractsList)
        // The subscription itself is the click listener, so row clicks go straight to it without
        // passing through the fragment.
        val adapter = ContractSelectorAdapter(getOrCreateSubscription() as ContractSelectorAdapter.ItemClickListener, contractsList)
        val topText = view.requireViewById<TextView>(R.id.topText)
        val actionButton = view.requireViewById<Button>(R.id.create_btn)
        val selectAllContainer = view.requireViewById<ViewGroup>(R.id.selectAll)
        val backArrow = view.requireViewById<ImageView>(R.id.back)
        val selectAllCheckbox = view.requireViewById<CheckBox>(R.id.selectAllCheckbox)
        val textInputContainer = view.requireViewById<View>(R.id.search_container)
        val textInputViewHolder = TextInputViewHolder(textInputContainer)
        binding = ContractSelectorViews(
            contractSelectorAdapter = adapter,
            tvTopText = topText,
            btnAction = actionButton,
            selectAllContainer = selectAllContainer,
            ivBackArrow = backArrow,
            cbSelectAll = selectAllCheckbox,
            textInputViewHolder = textInputViewHolder
        )

        // Tapping the root view hides the keyboard.
        view.setOnClickListener {
            TextFormatter.hideSoftKeyboard(this.activity)
        }
        // Every change to the filter text goes to setFilter, and the filtered list comes back
        // through the collected state.
        getBinding().textInputViewHolder.bind(
            TextInputConfig.Companion.createSearch(
                requireActivity(),
                ResourceStrings.getString(R.string.SYMBOL_OR_NAME)
            ) { filterString ->
                (getOrCreateSubscription() as ContractSelectorSubscription).setFilter(filterString)
            }
        )
        getBinding().contractSelectorAdapter.also { adapter ->
            contractsList.adapter = adapter
            // Item animations are turned off, so diffed changes such as checkbox updates redraw at
            // once.
            contractsList.itemAnimator = null
        }
        getBinding().selectAllContainer.setOnClickListener {
            (getOrCreateSubscription() as ContractSelectorSubscription).toggleSelectAll()
        }
        getBinding().ivBackArrow.setOnClickListener {
            activity?.onBackPressed()
            TextFormatter.hideSoftKeyboard(this.activity)
        }
        // The top text and the button label are set once from the current state's selector type,
        // not from each collected state.
        getBinding().tvTopText.text = (getOrCreateSubscription() as ContractSelectorSubscription).currentState.selectorType.topText
        getBinding().btnAction.text = (getOrCreateSubscription() as ContractSelectorSubscription).currentState.selectorType.actionButtonText
        getBinding().btnAction.setOnClickListener {
            TextFormatter.hideSoftKeyboard(this.activity)
            (getOrCreateSubscription() as ContractSelectorSubscription).createWatchlistFromSelection()
        }
        val contractSelectorType = (getOrCreateSubscription() as ContractSelectorSubscription).currentState.selectorType

        // The result listener is registered only for the WATCHLIST type, so for any other type no
        // sheet result is handled here.
        if (contractSelectorType == ContractSelectorType.WATCHLIST) {
            childFragmentManager.setFragmentResultListener(
                "ADD_TO_WATCHLISTS_BOTTOM_SHEET_DIALOG_FRAGMENT", this
            ) { _, bundle ->
                activity?.let { activity ->
                    activity.setResult(RequestCodes.ADD_TO_WATCHLIST_RESULT, Intent().apply {
                        // The sheet's result bundle is copied unchanged into the activity result,
                        // with RequestCodes.ADD_TO_WATCHLIST_RESULT as the result code.
                        putExtras(bundle)
                    })
                    activity.finish()
                }
            }
        }

        // Collection runs only while the view is at least STARTED and restarts when it starts
        // again. collectLatest drops an unfinished render once a newer state arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                (getOrCreateSubscription() as ContractSelectorSubscription).state.collectLatest { state ->
                    applyUiState(state)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, getBinding throws until the view is created again.
        binding = null
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): ContractSelectorSubscription {
        // If the arguments are null or lack "PARAMS", creating the subscription fails with
        // IllegalArgumentException.
        val params: ContractSelectorParams = arguments?.getParcelable<ContractSelectorParams>("PARAMS")
            ?: throw IllegalArgumentException("ContractSelectorFragmentParams needs to be provided")
        return ContractSelectorSubscription(key, params)
    }

    private fun getBinding() = binding ?: throw IllegalStateException("Binding is not initialized in ContractSelectorFragment")

    /**
     * Renders one state: it handles any pending watchlist request first, then updates the list and
     * the select-all checkbox.
     */
    private fun applyUiState(state: ContractSelectorState) {
        // A pending request opens the add-to-watchlists sheet for the selected contracts
        state.addToWatchlistRequest?.let { request ->
            AddToWatchlistsBottomSheetDialogFragment.showDialog(
                request.contracts,
                childFragmentManager,
                showOnTop = true,
                showFilteredTitles = false
            )
            (getOrCreateSubscription() as ContractSelectorSubscription).clearSelection()
        }
        // submitList diffs against the shown list, so only changed rows are rebound.
        getBinding().contractSelectorAdapter.submitList(state.items)
        getBinding().cbSelectAll.isChecked = state.allSelected

    }

    companion object {
        /**
         * A null bundle is accepted here, but the subscription then throws when it is created.
         */
        fun newInstance(arguments: Bundle?): ContractSelectorFragment {
            return ContractSelectorFragment().apply {
                this.arguments = arguments
            }
        }
    }


}
