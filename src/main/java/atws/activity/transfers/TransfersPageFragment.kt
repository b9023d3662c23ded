/*
 * Shows the transfers page: a vertical list of action buttons supplied by the activity-scoped
 * TransfersPageViewModel, with a progress bar in its place while the view model reports loading.
 * The view model is fetched in onCreateGuarded2; createViewGuarded then inflates the layout,
 * builds the adapter and starts observing, so creation must come before view creation. Each button
 * tap goes through handleButtonAction, which turns the button's action type into a help
 * destination, a bottom sheet or dialog, a URL opened through TextFormatter, or a started
 * activity.
 */
package atws.activity.transfers

import atws.app.R
import help.HelpLauncher
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.annotation.Dimension
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.activity.deposit.DepositBottomSheetFragment
import atws.activity.fxconversion.ConvertOrCloseCurrencyBottomSheetFragment
import atws.activity.lorvavia.depositcheck.LorvaViaCheckActivity
import atws.impact.converter.ImpactCurrencyConverterActivity
import atws.impact.navigation.HSBCDepositDialogFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.transactionhistory.TransactionHistoryIntentBuilder
import atws.shared.transactionhistory.TransactionHistoryMode
import atws.shared.transactionhistory.TransactionHistoryPageType
import decoration.SpacingItemDecoration
import links.DepositDestination
import utils.TextFormatter

class TransfersPageFragment : BaseFragment<BaseSubscription>() {

    /**
     * Must be set by initViewModel before createViewGuarded calls observeViewModel, because
     * reading an unset lateinit property throws.
     */
    private lateinit var transfersPageViewModel: TransfersPageViewModel

    private lateinit var transfersButtonsRecyclerView: RecyclerView
    private lateinit var permissionsLoadingProgressBar: ProgressBar
    /**
     * Nullable because onDestroyView drops it and initViews builds a new one each time the view is
     * created again.
     */
    private var transfersButtonsAdapter: TransfersButtonsAdapter? = null

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        initViewModel()
    }

    override fun createViewGuarded(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.transfers_page_fragment, parent, false)

        // The views are looked up before observing, because the observers write into the progress
        // bar, the list and the adapter.
        initViews(root)
        observeViewModel()
        return root
    }

    private fun initViewModel() {
        // Scoped to the host activity rather than the fragment, so the same instance survives view
        // recreation and is shared with anything else that uses that activity's provider. With no
        // activity attached, nothing is assigned.
        activity?.let {
            transfersPageViewModel = ViewModelProvider(it).get(TransfersPageViewModel::class.java)
        }
    }

    override fun onDestroyView() {
        // Detaching the adapter lets the RecyclerView and the adapter be released together with
        // the destroyed view; the next createViewGuarded builds a new adapter.
        transfersButtonsRecyclerView.adapter = null
        transfersButtonsAdapter = null
        super.onDestroyView()
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription {
        // The page opens no data subscription of its own.
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    private fun initViews(root: View) {
        // Taps are routed back into this fragment, so navigation can use whichever activity is
        // attached at that moment.
        transfersButtonsAdapter = TransfersButtonsAdapter(
            onClick = { transfersButton -> handleButtonAction(transfersButton) }
        )

        transfersButtonsRecyclerView = root.findViewById<RecyclerView>(R.id.transfers_buttons_rv).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = transfersButtonsAdapter

            // Spacing is added only when hasSpacing() is false; the gap comes from the
            // transfers_page_buttons_spacing dimension, converted to whole pixels.
            if (!TransfersPageViewModel.hasSpacing()) {
                val spacing = resources.getDimensionPixelSize(R.dimen.transfers_page_buttons_spacing)
                addItemDecoration(createSpacingDecoration(context, spacing))
            }
        }
        permissionsLoadingProgressBar = root.findViewById(R.id.permissions_loading_pb)
    }

    private fun createSpacingDecoration(context: Context, @Dimension spacing: Int): SpacingItemDecoration {
        return SpacingItemDecoration(
            GridSpanLookup(spacing),
            context
        )
    }

    /**
     * The observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
     * are registered afresh on each createViewGuarded, without piling up on one view.
     */
    private fun observeViewModel() {
        transfersPageViewModel.loading.observe(viewLifecycleOwner) {
            setLoading(it)
        }
        transfersPageViewModel.buttons.observe(viewLifecycleOwner) { transfersButtons ->
            transfersButtonsAdapter?.submitList(transfersButtons)
        }
    }

    /**
     * The bar and the list are never visible together: true shows the bar and removes the list
     * from layout with GONE, and false does the opposite.
     */
    private fun setLoading(isLoading: Boolean) {
        permissionsLoadingProgressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        transfersButtonsRecyclerView.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    private fun handleButtonAction(transfersButton: TransfersButton) {
        // Ignores taps once the fragment is detached. The URL branches are skipped then too, even
        // though they do not use the activity.
        val activity = activity ?: return
        when (transfersButton.actionType) {
            ITransfersPageItem.ActionType.DEPOSIT_FUNDS -> {
                HelpLauncher.openDestination(activity, DepositDestination.DEPOSIT)
            }
            ITransfersPageItem.ActionType.DEPOSIT_FUNDS_HSBC -> {
                DepositBottomSheetFragment.showForActivity(activity)
            }
            ITransfersPageItem.ActionType.DEPOSIT_FUNDS_HSBC_NO_UAR -> {
                HSBCDepositDialogFragment.show(activity.supportFragmentManager)
            }
            ITransfersPageItem.ActionType.WITHDRAW_FUNDS -> {
                HelpLauncher.openDestination(activity, DepositDestination.WITHDRAW)
            }
            ITransfersPageItem.ActionType.DEPOSIT_CHECK -> {
                LorvaViaCheckActivity.start(activity, true)
            }
            ITransfersPageItem.ActionType.INTERNAL_TRANSFER -> {
                // The internal transfer, transfer positions and transfer crypto actions open URLs
                // built by the view model, not a screen started here.
                TextFormatter.open(TransfersPageViewModel.internalTransferUrl())
            }
            ITransfersPageItem.ActionType.CONVERT_CURRENCY -> {
                ConvertOrCloseCurrencyBottomSheetFragment.showOrConvert(
                    activity.supportFragmentManager,
                    activity,
                    "Transfers"
                )
            }
            ITransfersPageItem.ActionType.CONVERT_CURRENCY_GT -> {
                ImpactCurrencyConverterActivity.start(activity)
            }
            ITransfersPageItem.ActionType.TRANSFER_POSITIONS -> {
                TextFormatter.open(TransfersPageViewModel.transferPositionsUrl())
            }
            ITransfersPageItem.ActionType.TRANSFER_CRYPTO -> {
                TextFormatter.open(TransfersPageViewModel.transferCryptoUrl())
            }
            ITransfersPageItem.ActionType.TRANSFER_HISTORY -> {
                // Transfer history reuses the transaction history screen, entered in
                // transfer-history mode with both the open and closed filters switched off.
                val intent = TransactionHistoryIntentBuilder(TransactionHistoryPageType.TRANSACTIONS)
                    .mode(TransactionHistoryMode.TRANSFER_HISTORY)
                    .includeOpen(false)
                    .includeClosed(false)
                    .build(activity)
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Spacing provider for the button list: every position except the first gets the same spacing,
     * and none gets an offset. With three buttons and a spacing of 24 px, positions 1 and 2 report
     * 24 and position 0 reports none.
     */
    private class GridSpanLookup(
        private val spacing: Int
    ) : SpacingItemDecoration.SpacingProvider {

        override fun spacingAt(pos: Int): Int {
            return spacing
        }

        override fun hasSpacingAt(pos: Int): Boolean {
            return pos != 0
        }

        override fun offsetAt(pos: Int): Int {
            return 0
        }
    }
}
