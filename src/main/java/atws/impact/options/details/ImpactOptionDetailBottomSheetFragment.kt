/*
 * Shows the details of one option, or of a combination of option legs, in a bottom sheet. It shows
 * the title, the price and its change, greeks, volume, open interest, implied volatility, minimum
 * investment, a leg list and an embedded performance child fragment, with buttons that open an
 * order ticket or change watchlists. The companion writes the argument bundle; onCreate reads it
 * through readArguments into fields and looks up the Record, and onViewCreated runs bindViews to
 * wire views for single-leg, combo, rollover and hidden-button cases. Later calls to
 * updateFromRecord, updateLegRecord and updatePercentileAndDividends only repaint views that
 * bindViews already bound, and updateArguments merges new arguments and repeats the read-then-bind
 * cycle. Subscription lifetime is delegated to a BaseFragmentLogic and a lazily found
 * ImpactOptionSubscription, and user actions go back through Listener.
 */
package atws.impact.options.details

import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseFragmentLogic
import atws.activity.base.RequestCodeHost
import atws.app.R
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment
import atws.impact.options.ImpactOptionChainSubscription
import atws.impact.orders.ImpactLegsView
import atws.shared.activity.base.ActivityResultHandler
import atws.activity.base.BaseActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.ActivityMask
import atws.shared.activity.orders.OrderEntryBase
import atws.shared.activity.orders.OrderUtils
import atws.shared.activity.orders.OrderValueKey
import atws.shared.activity.quotes.QuotePageType
import atws.shared.ccpcloud.WatchlistToCcpStorageMgr
import atws.shared.persistent.WatchlistItem
import atws.shared.ui.ImpactOptionDetailDividendView
import atws.shared.ui.ImpactOptionGreekView
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import atws.shared.util.ConnectionUtils
import atws.shared.util.UserSettings
import atws.util.AppUiUtil
import app.contract.ConidExchange
import app.contract.SecurityType
import app.contract.Contract
import contractdetails.ContractDetailsData
import control.ControlRegistry
import control.FeatureFlags
import control.OrderSide
import control.Record
import app.navigation.ServiceLocator
import optiondata.ImpactOptionSubscription
import resources.ResourceStrings
import app.attrs.SubscriptionManager as SubscriptionMgr
import common.StringUtils
import utils.Logger
import utils.NumberUtils
import utils.ResultCallback
import matching.ContractMatcher
import java.io.Serializable
import kotlin.math.abs

/**
 * The sheet also acts as ActivityCallbacks, so the page logic treats it as its own host, with
 * itself as fragment and the safe activity from BaseFragmentLogic.
 */
class ImpactOptionDetailBottomSheetFragment :
    TwsBottomSheetDialogFragment(),
    ActivityCallbacks {

    /**
     * Order direction of the sheet; it is null when built through newFragment without a mode. It
     * picks the title colour and word, the 'B' or 'S' side for tickets and the performance view,
     * and whether the ask (BUY) or bid (otherwise) price feeds the minimum investment.
     */
    private var mode: ImpactOptionChainSubscription.Mode? = null
    /**
     * Contract key read from ARG_CON_ID_EX; its legs give each combo leg's conid and signed ratio,
     * and its string form is what listeners and watchlist code receive.
     */
    private lateinit var conIdEx: ConidExchange
    /**
     * Record looked up from ControlRegistry for conIdEx in readArguments; updateFromRecord ignores
     * records not equal to this one.
     */
    private lateinit var record: Record
    /**
     * Set only by newSingleLegFragment, and there it may be null; both order tickets fall back to
     * record.getSymbol() when this is null or empty.
     */
    private var symbol: String? = null
    /**
     * True only when the sheet was built through newSingleLegFragment, because buildArguments
     * always stores false.
     */
    private var singleLegMode: Boolean = true
    /**
     * Contract count for a single-leg ticket; readArguments stores the absolute value, so an
     * argument of -3 becomes 3, and a missing key reads as 0.
     */
    private var singleLegSize: Int = 1
    /**
     * When set, buildTitle returns the fixed rolling title, the trade buttons are hidden and combo
     * tickets carry rolloverSize.
     */
    private var rollOver: Boolean = false
    /**
     * Order size for combo tickets, used only while rollOver is set; otherwise combo tickets get
     * 0.0.
     */
    private var rolloverSize: Int = 1
    /**
     * Web-driven order data. When its boolean value is true, its value string replaces conIdEx as
     * the watchlist code and selects the performance record by code. A non-empty label from it
     * becomes the title text.
     */
    private var webDrivenExtras: OrderEntryBase.KeyValueOption? = null

    /**
     * True only when orderOriginator is exactly "SingleSidedOptionsChain"; false hides the close,
     * cancel and details buttons.
     */
    private var singleSidedChain: Boolean = true

    /**
     * Theme colours resolved in bindViews; a title built before binding colours its side word with
     * 0.
     */
    private var buyColor: Int = 0
    private var sellColor: Int = 0

    private lateinit var nameTV: TextView
    private lateinit var priceTV: TextView
    private lateinit var changePercentTV: TextView

    private lateinit var greekView: ImpactOptionGreekView
    private lateinit var dividendView: ImpactOptionDetailDividendView
    private lateinit var legListAdapter: LegListAdapter
    private lateinit var logic: BaseFragmentLogic

    private lateinit var minInvestmentTV: TextView
    private lateinit var minInvestmentStampTV: TextView
    private lateinit var legsView: ImpactLegsView
    private lateinit var addToWatchListIV: ImageView
    /**
     * Receiver of details, leg, selection and dismiss events; may be null, in which case every
     * notification is dropped.
     */
    private var listener: Listener? = null
    /**
     * Button whose enabled state follows record tradability; set only for single-leg mode or for a
     * combo record without legs.
     */
    private var actionButton: View? = null
    /**
     * Origin string forwarded to order tickets; read with StringUtils.notNull, so a missing
     * argument does not leave it unset.
     */
    private lateinit var orderOriginator: String
    private lateinit var comboTotalPriceTV: TextView
    private var hideActionButtons: Boolean = false
    /**
     * Account key passed through to order tickets unchanged; may be null.
     */
    private var accountData: OrderValueKey? = null

    private lateinit var percentileValueTV: TextView
    private lateinit var volumeTodayValueTV: TextView
    private lateinit var openInterestValueTV: TextView
    private lateinit var impliedVolatilityTV: TextView
    private lateinit var strategyMinInvestmentTV: TextView
    private lateinit var strategyMinInvestmentStamp: TextView
    private lateinit var bottomOrderSectionContainer: View

    /**
     * Cached result of getSubscription4; stays null until that method first runs.
     */
    private var subscription: ImpactOptionSubscription? = null

    /**
     * Uses the fragment's root view as the message parent; the cast yields null when no view
     * exists.
     */
    private fun showSnackbar(message: String) {
        AppUiUtil.showMessage(view as ViewGroup?, message)
    }

    /**
     * Returns null when there is no watchlist store or the store has no items; otherwise the
     * store's first item.
     */
    private fun getFirstWatchlistItem(): WatchlistItem? {
        val watchlistStore = ContractMatcher.watchlistStore() ?: return null
        return watchlistStore
            .getItems()!!
            .firstOrNull()
    }

    /**
     * Only a writable item whose page type is WATCHLIST qualifies; null fails.
     */
    private fun isWatchlistItem(watchlistItem: WatchlistItem?): Boolean =
        watchlistItem != null && !watchlistItem.isReadOnly() && watchlistItem.getPageType() == QuotePageType.WATCHLIST

    /**
     * Builds the sheet title: the rolling title for rollover, otherwise the web label or the
     * record label, prefixed for BUY and SELL by a coloured side word.
     */
    private fun buildTitle(): CharSequence? {
        if (rollOver) {
            return ResourceStrings.getString(R.string.atws_impact_option_chain_option_rolling_title)
        }
        var title: CharSequence?
        var color: Int
        val label: String?
        when (mode) {
            ImpactOptionChainSubscription.Mode.BUY -> {
                color = buyColor
                label = ResourceStrings.getString(R.string.impact_option_chain_item_buy_tab)
            }

            ImpactOptionChainSubscription.Mode.SELL -> {
                color = sellColor
                label = ResourceStrings.getString(R.string.sell)
            }

            else -> {
                color = 0
                label = null
            }
        }
        // A non-empty web-driven label takes priority; an empty or null one falls back to the
        // record label.
        title = webDrivenExtras?.getLabel()
        if (!StringUtils.isNotEmpty(title)) {
            title = record.getLabel()
        }
        if (label != null) {
            // Without this, a null title would be concatenated as the text "null".
            title = title ?: ""
            // Example: a side word of 3 characters and title "ABC" gives a 7-character string,
            // word, space, title, whose colour span covers only indexes 0 to 3.
            val spannableString = SpannableString(""+label+" "+title+"")
            spannableString.setSpan(ForegroundColorSpan(color), 0, label.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            title = spannableString
        }
        return title
    }

    /**
     * Does nothing unless the first watchlist item exists and is writable. Items stored in CCP are
     * saved first and the toggle runs from the save callback; other items go straight to the
     * success path with a null result.
     */
    private fun toggleWatchlist() {
        val watchlistItem = getFirstWatchlistItem() ?: return

        if (isWatchlistItem(watchlistItem)) {
            val callback = object : ResultCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    addToWatchlists(watchlistItem)
                }

                // Save failure shows the generic watchlist failure message and logs the reason;
                // the icon is left as it was.
                override fun onFailure(error: String) {
                    showSnackbar(ResourceStrings.getString(R.string.impact_option_chain_item_watchlist_failure))
                    logger().warning("callback fail reason=$error")
                }
            }

            if (watchlistItem.isInCcp()) {
                WatchlistToCcpStorageMgr.saveWatchlist(listOf(watchlistItem), callback, false)
            } else {
                callback.onSuccess(null)
            }
        }
    }

    /**
     * Resolves the item, waits until storage has loaded it, then on the main thread resolves again
     * and toggles the first resolved item.
     */
    private fun addToWatchlists(watchlistItem: WatchlistItem) {
        val watchlists = listOf(ContractMatcher.resolveItem(watchlistItem))
        WatchlistToCcpStorageMgr.runWhenLoaded(watchlists) {
            BaseUIUtil.runOnMainThread {
                val targetWatchlistItems = watchlists.mapNotNull { ContractMatcher.resolveItem(it) }

                if (targetWatchlistItems.isNotEmpty()) {
                    val isAdded = addToWatchlist(targetWatchlistItems.first())

                    // A null result means matchWatchlist failed, so the icon is not touched;
                    // otherwise the icon is updated once the store reports ready, again on the
                    // main thread.
                    if (isAdded != null) {
                        ContractMatcher.watchlistStore().runWhenReady {
                            BaseUIUtil.runOnMainThread { updateWatchlistIcon(isAdded) }
                        }
                    }
                }
            }
        }
    }

    /**
     * true shows the "added" drawable, false the "add" drawable.
     */
    private fun updateWatchlistIcon(contains: Boolean) {
        addToWatchListIV.setImageResource(if (contains) R.drawable.ic_fg_ticker_added_list else R.drawable.ic_fg_ticker_add_list)
    }

    /**
     * returns a boolean if the item was added or removed, or null there was an error
     */
    fun addToWatchlist(watchListItem: WatchlistItem): Boolean? {
        // Builds a fresh Contract from the string form of conIdEx; the web-driven code is not used
        // here.
        val contract = Contract(ConidExchange(conIdEx.toString()))
        val contains = ContractMatcher.matchWatchlist(contract, watchListItem)
        // A non-null result hides quotes on the current watchlist subscription and picks a
        // message: true selects the removed-from-watchlist string, false the added one.
        if (contains != null) {
            val watchListSubscription = SubscriptionMgr.getCurrentWatchlistSubscription()
            watchListSubscription?.setQuotesHidden(true)
            showSnackbar(ResourceStrings.getString(if (contains) R.string.WatchListUpdateRequest_removedFromWl else R.string.WatchListUpdateRequest_addedToWl))
        } else {
            showSnackbar(ResourceStrings.getString(R.string.impact_option_chain_item_watchlist_failure))
        }
        // Passes the matchWatchlist result through, null included, so addToWatchlists can skip the
        // icon update.
        return contains
    }

    /**
     * False when there are no web-driven extras or their boolean is unset.
     */
    private fun isWebDrivenOrder(): Boolean = webDrivenExtras?.getBooleanValue() ?: false
    /**
     * Picks the code to match (the web value for web-driven orders, else conIdEx) and wires the
     * watchlist icon; a blank code logs a warning and leaves the icon as the layout has it.
     */
    fun initAddToWatchList() {
        val orderCode = if (isWebDrivenOrder()) {
            // getValue method has type String ! which is platform type in Kotlin
            StringUtils.notNull(webDrivenExtras?.getValue())
        } else {
            conIdEx.toString()
        }
        if (orderCode.isBlank()) {
            logger().warning(".initAddToWatchList Init failed. ConidEx is empty")
            return
        }
        val contract = Contract(ConidExchange(orderCode))
        // With the new flag the icon is always shown with a neutral drawable, and a tap dismisses
        // this sheet and opens the multi-watchlist dialog.
        if (FeatureFlags.isNewAddToWatchlistEnabled()) {
            addToWatchListIV.visibility = View.VISIBLE
            addToWatchListIV.setImageResource(R.drawable.ic_fg_ticker_add_new)
            addToWatchListIV.setOnClickListener { view -> showAddToWatchlists(contract, view) }
        } else {
            // Without the flag the icon appears only for a writable first watchlist, and its
            // drawable shows whether the contract is already in that list.
            val watchlist = getFirstWatchlistItem()
            if (isWatchlistItem(watchlist)) {
                // A null item or contract list returns early, leaving the icon hidden and without
                // a click handler.
                val changeList =
                    (watchlist ?: return).getContracts() ?: return
                val isInWatchList = Logger.hasEntries(changeList) && ContractMatcher.matchesAccount(contract, changeList)
                addToWatchListIV.setImageResource(if (isInWatchList) R.drawable.ic_fg_ticker_added_list else R.drawable.ic_fg_ticker_add_list)
                addToWatchListIV.setOnClickListener { view -> onAddToWatchlistClick(view) }
                addToWatchListIV.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dismisses first and then shows the dialog through the parent fragment manager, not this
     * sheet's child manager.
     */
    private fun showAddToWatchlists(
        contract: Contract,
        view: View
    ) {
        dismiss()
        val contracts = listOf(contract)

        AddToWatchlistsBottomSheetDialogFragment.showDialog(contracts, this.parentFragmentManager)
    }

    private fun onAddToWatchlistClick(it: View) {
        toggleWatchlist()
    }

    /**
     * Runs on every global layout of the bottom card, and sets the scroll view's bottom margin to
     * the card's height so the card does not cover the end of the content.
     */
    private fun adjustBottomMargin(bottomCardView: View, rootView: View) {
        val paddingHeight = bottomCardView.height
        val scrollView = rootView.requireViewById<View>(R.id.scroll_view)
        val params = scrollView.layoutParams as ViewGroup.MarginLayoutParams
        // Only a changed height is applied: setting layoutParams requests a new layout, which
        // would fire the listener again. Example: card 120 px and margin 0 sets the margin to 120,
        // and the next pass sees equal values and stops.
        if (paddingHeight != params.bottomMargin) {
            params.bottomMargin = paddingHeight
            scrollView.layoutParams = params
        }
    }

    /**
     * Closes without telling the listener, unlike onCancelClick and dismissAndNotify.
     */
    private fun onCloseClick(it: View) {
        dismiss()
    }

    /**
     * Notifies the listener before dismissing, the reverse of dismissAndNotify.
     */
    private fun onCancelClick(it: View) {
        listener?.onDismissed()
        dismiss()
    }

    /**
     * A record without legs gets the single-contract ticket; any record with legs gets the combo
     * ticket.
     */
    private fun onTradeClick(it: View) {
        if (record.getLegs().isEmpty()) {
            openOrderTicket()
        } else {
            openComboOrderTicket()
        }
    }

    private fun onSingleLegTradeClick(it: View) {
        openOrderTicket()
    }

    /**
     * Passes the string form of conIdEx to the listener, then closes the sheet.
     */
    private fun onDetailsClick(it: View) {
        listener?.onDetailsRequested(conIdEx.toString())
        dismiss()
    }

    /**
     * Opens the contract details page for the record's own conid and security type, with
     * singleLegSize as a Double, the side, origin, account and web extras.
     */
    private fun openOrderTicket() {
        val secType = record.secTypeObj()
        val symbol = if (!this.symbol.isNullOrEmpty()) this.symbol!! else record.getSymbol()
        val data = ContractDetailsData(
            Contract.ContractDetailsLaunchBuilder(ConidExchange(record.getConId()))
                .withSymbol(symbol)
                .withSecType(secType.getCode())
                .build()
        )
        val activity = getActivity()
        // Without a BaseActivity host nothing is launched and the sheet stays open.
        if (activity !is BaseActivity) return
        // Every mode other than SELL, null included, sends 'B'.
        val side = if (mode == ImpactOptionChainSubscription.Mode.SELL) 'S' else 'B'
        val intent = Intent(activity, ServiceLocator.getPageIntentFactory().getContractDetailsClass()).also {
            it.putExtra("atws.contractdetails.data", data)
            it.putExtra("atws.act.contractdetails.orderSize", singleLegSize.toDouble())
            it.putExtra("atws.act.contractdetails.orderSide", side)
            it.putExtra("atws.act.contractdetails.orderOrigin", orderOriginator)
            it.putExtra("atws.act.order.account.data", accountData)
            it.putExtra("atws.act.order.webDrivenExtras", webDrivenExtras)
        }
        ActivityResultHandler.launch(activity, intent, null)
        dismissAndNotify()
    }

    /**
     * Opens the contract details page for the whole conIdEx, legs included, with the stock
     * security-type code and the symbol also given as exchange.
     */
    private fun openComboOrderTicket() {
        val symbol = if (!this.symbol.isNullOrEmpty()) this.symbol!! else record.getSymbol()
        val data = ContractDetailsData(
            Contract.ContractDetailsLaunchBuilder(conIdEx)
                .withSymbol(symbol)
                .withSecType(SecurityType.STOCK.getCode())
                .withExchange(symbol)
                .build()
        )
        val activity = getActivity()
        if (activity !is BaseActivity) return
        val side = if (mode == ImpactOptionChainSubscription.Mode.SELL) 'S' else 'B'
        // Example: rollover with rolloverSize 2 sends 2.0; any non-rollover combo sends 0.0.
        val size = if (rollOver) rolloverSize.toDouble() else 0.0

        val intent = Intent(activity, ServiceLocator.getPageIntentFactory().getContractDetailsClass()).also {
            it.putExtra("atws.contractdetails.data", data)
            it.putExtra("atws.act.contractdetails.orderSize", size)
            it.putExtra("atws.act.contractdetails.orderSide", side)
            it.putExtra("atws.act.contractdetails.orderOrigin", orderOriginator)
            it.putExtra("atws.act.order.account.data", accountData)
            it.putExtra("atws.act.order.webDrivenExtras", webDrivenExtras)
        }
        ActivityResultHandler.launch(activity, intent, null)
        dismissAndNotify()
    }

    /**
     * DEBIT gets the debit text with negative colours; CREDIT, the only other branch, gets the
     * credit text with positive colours.
     */
    fun styleDebitCreditTip(view: TextView, tip: BaseUIUtil.DebitCreditTip) {
        if (tip == BaseUIUtil.DebitCreditTip.DEBIT) {
            view.text = ResourceStrings.getString(R.string.impact_option_chain_item_minimum_investment_debit)
            view.setTextColor(BaseUIUtil.getThemeColorStateList(view.context, R.attr.appColorNegative))
            view.backgroundTintList =
                BaseUIUtil.getThemeColorStateList(view.context, R.attr.appColorNegativeBg)
        } else {
            view.text = ResourceStrings.getString(R.string.MasterOrderListFragment_credit)
            view.setTextColor(BaseUIUtil.getThemeColorStateList(view.context, R.attr.appColorPositive))
            view.backgroundTintList =
                BaseUIUtil.getThemeColorStateList(view.context, R.attr.appColorPositiveBg)
        }
    }

    /**
     * The lambda reads listener when it runs, so a listener set after binding still receives
     * selections.
     */
    fun createLegSelectHandler(): (String) -> Unit = { value ->
        listener?.onOptionSelected(value)
    }

    /**
     * Forwards the leg's key as a string with the new size; like the select handler, it reads
     * listener at call time.
     */
    fun createLegChangeHandler(): (ConidExchange, Int) -> Unit = { conIdEx, newSize ->
        listener?.onLegChanged(conIdEx.toString(), newSize)
    }

    /**
     * Needs bindViews to have run, since both views are lateinit.
     */
    fun updatePercentileAndDividends(record: Record) {
        percentileValueTV.text = record.getIvPercentileText()
        dividendView.update(record)
    }

    /**
     * Closes the sheet and then informs the listener; both order tickets end here.
     */
    fun dismissAndNotify() {
        dismiss()
        listener?.onDismissed()
    }

    override fun getHostActivity(): FragmentActivity? = logic.getSafeActivity()

    override fun getHostFragment(): Fragment = this

    /**
     * Arguments are read here, before any view exists, because bindViews relies on record, mode
     * and the flags already being set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logic = BaseFragmentLogic(this, ActivityMask(this, logger()))
        readArguments()
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_impact_option_detail, container, false)
    }

    /**
     * API 33 and above use the typed overload; older versions cast with as?, so a value of another
     * type yields null instead of throwing.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Serializable> getSerializableArg(
        bundle: Bundle,
        key: String,
        clazz: Class<T>
    ): T? {
        // getSerializable is deprecated, but new recommended method was added to API 33.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(key, clazz)
        } else {
            bundle.getSerializable(key) as? T
        }
    }

    /**
     * Copies every argument into fields; missing booleans read as false and missing ints as 0, so
     * singleLegSize and rolloverSize become 0 when absent.
     */
    fun readArguments() {
        val args = requireArguments()
        mode =
            getSerializableArg(
                args,
                ImpactOptionDetailBottomSheetFragment.ARG_LEG_MODE,
                ImpactOptionChainSubscription.Mode::class.java
            )
        // A missing key becomes an empty string here, not null.
        conIdEx = ConidExchange(
            StringUtils.notNull(args.getString(ImpactOptionDetailBottomSheetFragment.ARG_CON_ID_EX))
        )
        // Looked up again on every call, so updateArguments with another conIdEx switches the
        // record too.
        record = ControlRegistry.getInstance().getRecord(conIdEx)
        symbol = args.getString("atws.activity.symbol")
        singleLegMode =
            args.getBoolean(ImpactOptionDetailBottomSheetFragment.ARG_SINGLE_LEG_MODE)
        singleLegSize =
            abs(args.getInt(ImpactOptionDetailBottomSheetFragment.ARG_SINGLE_LEG_SIZE))
        rollOver =
            args.getBoolean(ImpactOptionDetailBottomSheetFragment.ARG_ROLL_OVER_OPTION)
        rolloverSize =
            args.getInt(ImpactOptionDetailBottomSheetFragment.ARG_ROLLOVER_SIZE)
        orderOriginator = StringUtils.notNull(args.getString("atws.act.contractdetails.orderOrigin"))
        singleSidedChain =
            orderOriginator == "SingleSidedOptionsChain"
        hideActionButtons =
            args.getBoolean(ImpactOptionDetailBottomSheetFragment.ARG_HIDE_ACTION_BUTTONS)
        accountData =
            getSerializableArg(
                args,
                "atws.act.order.account.data",
                OrderValueKey::class.java
            )
        webDrivenExtras =
            getSerializableArg(
                args,
                "atws.act.order.webDrivenExtras",
                OrderEntryBase.KeyValueOption::class.java
            )
    }

    /**
     * Called from onViewCreated and again from refreshFromArguments; it reassigns every view,
     * click handler and adapter each time.
     */
    fun bindViews(rootView: View, savedInstanceState: Bundle?) {
        nameTV = rootView.findViewById(R.id.name)
        strategyMinInvestmentTV = rootView.findViewById(R.id.strategyMinInvestmentTV)
        strategyMinInvestmentStamp = rootView.findViewById(R.id.strategyMinInvestmentStamp)
        minInvestmentTV = rootView.findViewById(R.id.minInvestmentTV)
        minInvestmentStampTV = rootView.findViewById(R.id.minInvestmentStamp)
        percentileValueTV = rootView.findViewById(R.id.percentile_value_tv)
        volumeTodayValueTV = rootView.findViewById(R.id.volume_today_value_tv)
        openInterestValueTV = rootView.findViewById(R.id.open_interest_value_tv)
        impliedVolatilityTV = rootView.findViewById(R.id.implied_volatility_value_tv)
        addToWatchListIV = rootView.findViewById(R.id.add_to_watchlist)
        greekView = rootView.findViewById(R.id.optionGreekDataView)
        dividendView = rootView.findViewById(R.id.dvDividends)
        legsView = rootView.requireViewById(R.id.legsView)
        bottomOrderSectionContainer = rootView.requireViewById(R.id.orderBottomContainer)
        // A new layout listener is added on every call; each one keeps the scroll margin equal to
        // the card height.
        bottomOrderSectionContainer.also { bottomCardView ->
            bottomCardView.viewTreeObserver.addOnGlobalLayoutListener {
                adjustBottomMargin(bottomCardView, rootView)
            }
        }

        // Trade controls are hidden for rollovers, for sheets not opened from the single-sided
        // chain, or on request; hidden trades also remove the strategy minimum-investment block.
        val hideTrades = rollOver || !singleSidedChain || hideActionButtons
        if (!hideTrades) {
            rootView.findViewById<View>(R.id.closeButton).apply {
                setOnClickListener { view -> onCloseClick(view) }
            }
            rootView.findViewById<View>(R.id.cancelButton).apply {
                setOnClickListener { view -> onCancelClick(view) }
            }
        } else {
            rootView.findViewById<View>(R.id.closeButton).apply {
                visibility = View.GONE
            }
            rootView.findViewById<View>(R.id.cancelButton).apply {
                visibility = View.GONE
            }
            rootView.findViewById<View>(R.id.strategyMinInvestment).apply {
                visibility = View.GONE
            }
        }

        comboTotalPriceTV = rootView.findViewById(R.id.total_price)
        priceTV = rootView.findViewById(R.id.price)
        changePercentTV = rootView.findViewById(R.id.change_percent)

        initAddToWatchList()

        buyColor = BaseUIUtil.getViewThemeColor(rootView, atws.app.R.attr.appColorBuy)
        sellColor = BaseUIUtil.getViewThemeColor(rootView, atws.app.R.attr.appColorSell)

        val legsList = rootView.findViewById<RecyclerView>(R.id.leg_list)
        val onSelect = createLegSelectHandler()
        val onChange = createLegChangeHandler()
        legListAdapter = LegListAdapter(hideTrades, onSelect, onChange)
        // Without an animator, rows resubmitted during updates are replaced without change
        // animations.
        legsList.itemAnimator = null
        legsList.adapter = legListAdapter
        // Starts empty; the single-leg branch never submits rows, so the list stays empty there.
        legListAdapter.submitItems(emptyList<LegListAdapter.LegItem>())

        // Add divider between legs if not added
        if (legsList.itemDecorationCount < 1) {
            val itemDecor = DividerItemDecoration(
                legsList.context,
                DividerItemDecoration.VERTICAL
            )
            AppCompatResources.getDrawable(rootView.context, atws.app.R.drawable.quote_list_divider)
                ?.let { itemDecor.setDrawable(it) }
            legsList.addItemDecoration(itemDecor)
        }

        val legsContainer = rootView.requireViewById<View>(R.id.legs_container)
        // Combo mode: the leg container is hidden, and either a read-only legs view (hidden
        // actions) or the editable leg list with a trade button is shown.
        if (!singleLegMode) {
            val comboBottomSpacing = rootView.requireViewById<View>(R.id.combo_bottom_spacing)
            comboBottomSpacing.visibility = View.VISIBLE
            legsContainer.visibility = View.GONE
            bottomOrderSectionContainer.visibility = if (hideActionButtons) View.GONE else View.VISIBLE
            if (hideActionButtons) {
                legsView.visibility = View.VISIBLE
                val side = when (mode) {
                    // A null mode draws the legs as a buy.
                    ImpactOptionChainSubscription.Mode.BUY, null -> 'B'
                    ImpactOptionChainSubscription.Mode.SELL -> 'S'
                }
                val orderSide = OrderSide.get(side)
                legsView.buildLegs(record, orderSide)
                comboTotalPriceTV.visibility = View.GONE
            } else {
                legsView.visibility = View.GONE
                val legItems = ArrayList<LegListAdapter.LegItem>()

                if (record.getLegs().isEmpty()) {
                    // A record without legs becomes one row with singleLegSize; this path needs
                    // mode to be non-null.
                    legItems.add(LegListAdapter.LegItem(record, mode!!, singleLegSize))
                } else {
                    for (legRecord in record.getLegs()) {
                        // Each record leg is paired with the conIdEx leg of the same conid;
                        // unmatched legs are skipped. The ratio's sign gives the side and its
                        // absolute value the size, so ratio -2 gives a SELL row of size 2.
                        val position = conIdEx.legs().firstOrNull { it.conidEx().getConid() == legRecord.getConidExchange().getConid() } ?: continue
                        val legMode = if (position.ratio() < 0) {
                            ImpactOptionChainSubscription.Mode.SELL
                        } else {
                            ImpactOptionChainSubscription.Mode.BUY
                        }
                        legItems.add(
                            LegListAdapter.LegItem(
                                legRecord,
                                legMode,
                                abs(position.ratio())
                            )
                        )
                    }
                }

                legListAdapter.submitItems(legItems)

                val actionButtonContainer =
                    bottomOrderSectionContainer.requireViewById<View>(R.id.actionButton)
                actionButtonContainer.setOnClickListener { view -> onTradeClick(view) }
                // Only a leg-less record stores the button for the tradability checks in bindViews
                // and updateFromRecord.
                if (record.getLegs().isEmpty()) {
                    actionButton = actionButtonContainer
                }

                // The combo total appears only when there are at least two leg rows.
                comboTotalPriceTV.visibility = if (legItems.size > 1) View.VISIBLE else View.GONE
            }
        } else {
            // Single-leg mode: the leg container and single-leg button are shown and the bottom
            // order section is hidden.
            val singleLegBottomSpacing =
                rootView.requireViewById<View>(R.id.single_leg_bottom_spacing)
            singleLegBottomSpacing.visibility = View.VISIBLE
            legsContainer.visibility = View.VISIBLE
            bottomOrderSectionContainer.visibility = View.GONE
            val singleLegActionButtonContainer =
                rootView.requireViewById<View>(R.id.singleLegActionButton)
            singleLegActionButtonContainer.setOnClickListener { view -> onSingleLegTradeClick(view) }
            actionButton = singleLegActionButtonContainer
        }
        // Hidden action buttons stay gone; otherwise the button is enabled only for tradable
        // security types.
        actionButton?.apply {
            visibility = if (hideActionButtons) View.GONE else View.VISIBLE
            isEnabled = !SecurityType.isNonTradable(record.secTypeObj())
        }

        val detailsBtn = rootView.findViewById<View>(R.id.detailButton)
        if (detailsBtn != null) {
            // Shown only when opened from the single-sided chain and actions are not hidden.
            detailsBtn.visibility = if (singleSidedChain && !hideActionButtons) View.VISIBLE else View.GONE
            detailsBtn.setOnClickListener { view -> onDetailsClick(view) }
        }

        // After recreation the child fragment is restored by the fragment manager, so it is added
        // only for a new state; refreshFromArguments passes null to force a rebuild.
        if (savedInstanceState == null) {
            // The literal equals TAG_PERF_DETAILS, so any earlier performance child is removed
            // before a new one is added.
            childFragmentManager.findFragmentByTag("TAG_PERFORMANCE_DETAILS")?.also {
                childFragmentManager.beginTransaction().remove(it).commit()
            }

            val contractsAmount = arguments?.getInt(ImpactOptionDetailBottomSheetFragment.ARG_PERF_DETAILS_SIZE) ?: 0

            val performanceDetailFragment = ImpactOptPerfDetailFragment()
            val perfSide =
                if (mode == ImpactOptionChainSubscription.Mode.SELL) 'S' else 'B'
            // Example: a performance size of 5 gives 5; size 0 without legs and singleLegSize 3
            // gives 3; size 0 with legs gives 1.
            var normalizeContractsAmount = if (contractsAmount != 0) contractsAmount else if (!conIdEx.hasLegs()) singleLegSize else 1
            val isWebOrder = isWebDrivenOrder()
            val optionId = webDrivenExtras?.getValue()
            var drivenRecord: Record? = null

            val signedQuantity = OrderUtils.signedQuantity(normalizeContractsAmount, perfSide, isWebOrder)
            // A web-driven order looks its record up by the option code; drivenRecord must then be
            // found, or the non-null assertion throws.
            if (isWebOrder) {
                drivenRecord = ControlRegistry.getInstance().findRecordByCode(optionId)
            } else {
                drivenRecord = record
            }

            performanceDetailFragment.setPerfData(drivenRecord!!, signedQuantity)

            childFragmentManager.beginTransaction().add(
                R.id.fl_perf_container,
                performanceDetailFragment,
                ImpactOptionDetailBottomSheetFragment.TAG_PERF_DETAILS
            ).commit()
        }

        // Tags the graph header and the greek details with identifiers for user settings.
        UserSettings.tagView(
            rootView.findViewById<View>(R.id.graphHeader),
            "options_profit_probability_performance_graph"
        )
        UserSettings.tagView(rootView.findViewById<View>(R.id.details), "options_greeks")
    }

    /**
     * Hides the page logic silently while paused; onResume shows it again.
     */
    override fun onPause() {
        super.onPause()
        logic.hideSilently()
    }

    override fun onResume() {
        super.onResume()
        logic.showSilently()
    }

    /**
     * Pauses the subscription when state is saved, in addition to the normal stop and destroy
     * calls.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        logic.onPauseSubscription()
    }

    override fun onStop() {
        super.onStop()
        logic.onStop()
    }

    /**
     * Releases the subscription only on destroy, not on stop.
     */
    override fun onDestroy() {
        super.onDestroy()
        logic.releaseSubscription()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view, savedInstanceState)
    }

    override fun getPageState(): BaseFragmentLogic = logic

    override fun getScreenName(): String = "ImpactOptionDetailBottomSheetFragment"

    /**
     * ActivityCallbacks lookups through this host always return null; views are reached through
     * rootView in bindViews.
     */
    override fun findViewById(id: Int): View? = null

    /**
     * No dialog results are handled here.
     */
    override fun onDialogResult(id: Int, dialog: Dialog?, args: Bundle?): Boolean = false

    /**
     * The key is the class name plus, when attached, the host's subscription status; the host must
     * implement RequestCodeHost or the cast throws.
     */
    fun getSubscriptionKey(): BaseSubscription.SubscriptionKey {
        val activity = getActivity()
        return if (activity != null) {
            val status = (activity as RequestCodeHost).getSubscriptionStatus()
            BaseSubscription.SubscriptionKey(ImpactOptionDetailBottomSheetFragment::class.java.name, status)
        } else {
            BaseSubscription.SubscriptionKey(ImpactOptionDetailBottomSheetFragment::class.java.name)
        }
    }

    /**
     * Returns the cached subscription, else the one the manager holds for this key, else a new one
     * for the current record.
     */
    override fun getSubscription4(): BaseSubscription? {
        if (subscription == null) {
            subscription = SubscriptionMgr.getSubscription(getSubscriptionKey()) as ImpactOptionSubscription?
        }
        if (subscription == null) {
            subscription = ImpactOptionSubscription(getSubscriptionKey(), record)
        }
        return subscription
    }

    /**
     * Needs a created view; rebinds from scratch and points the subscription at the possibly
     * changed record.
     */
    fun refreshFromArguments() {
        readArguments()
        val rootView = requireView()
        bindViews(rootView, null)
        (getSubscription4() as ImpactOptionSubscription?)?.setRecord(record)
    }

    /**
     * Keys in newArgs overwrite matching keys; all other existing arguments stay.
     */
    fun updateArguments(newArgs: Bundle) {
        val currentArgs = requireArguments()
        currentArgs.putAll(newArgs)
        refreshFromArguments()
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onDetailsRequested(conIdEx: String)
        fun onLegChanged(conIdEx: String, newLegValue: Int)
        fun onOptionSelected(conIdEx: String)
        fun onDismissed()
    }

    /**
     * Repaints greeks, prices, stats, title and minimum investment from the current record; needs
     * bindViews to have run.
     */
    fun updateFromRecord(newRecord: Record) {
        if (record != newRecord) return

        actionButton?.isEnabled = !SecurityType.isNonTradable(record.secTypeObj())
        greekView.bind(record)

        var price = record.getAskPrice()
        // The total is drawn only while the total view is visible and the ask text is a number.
        val askPrice = NumberUtils.parseDoubleOrNull(price)
        // The combo total uses the ask price alone and is drawn only while the total view is
        // visible and the ask parses; otherwise the old text stays.
        if (comboTotalPriceTV.visibility == View.VISIBLE  &&  askPrice != null) {
            val totalPrice = NumberUtils.formatNumber(askPrice)
            val formattedPrice = ConnectionUtils.combineValueAndCurrency(totalPrice, record.getCurrency())
            comboTotalPriceTV.text = ResourceStrings.getString(R.string.combo_total_price, formattedPrice)
        }

        openInterestValueTV.text = record.getOpenInterestText()
        volumeTodayValueTV.text = record.getVolumeText()
        impliedVolatilityTV.text = record.getImpliedVolatilityText()

        priceTV.text = ConnectionUtils.combineValueAndCurrency(record.getLastPrice(), record.getCurrency())

        // A value starting with a digit gets a plus sign, so "1.25" becomes "+1.25 " followed by
        // the percent string; "-0.8" is kept as is and coloured as a change downward.
        price = newRecord.getChangePercent()
        if (StringUtils.isNotEmpty(price)) {
            var changePercent = price!!
            if (changePercent.first().isDigit()) {
                changePercent = "+$changePercent"
            }
            val percent = SpannableString("$changePercent "+ResourceStrings.getString(R.string.percent_char)+"")
            val color = if (BaseUIUtil.isNegative(changePercent))
                BaseUIUtil.getThemeColor(context, R.attr.changeNegativeColor)
            else
                BaseUIUtil.getThemeColor(context, R.attr.changePositiveColor)
            percent.setSpan(ForegroundColorSpan(color), 0, percent.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            changePercentTV.text = BaseUIUtil.forceLTRTextDirection(percent)
        }
        // The title is rebuilt on each update, so web or record label changes appear.
        nameTV.text = buildTitle()

        // The multiplier is rounded to a whole number and used as the factor for minimum
        // investment.
        val distanceToBreakEven = NumberUtils.parseLongRounded(StringUtils.notNull(record.getMultiplier()))
        val optionPrice =
            if (mode == ImpactOptionChainSubscription.Mode.BUY) record.getAskPrice()
            else record.getBidPrice()
        val priceDouble = NumberUtils.parseDoubleOrNull(StringUtils.notNull(optionPrice))
        // An unset multiplier or unparseable price hides the investment fields: the single-leg
        // ones take no space, the strategy ones keep their space.
        if (Logger.isNotSet(distanceToBreakEven) || priceDouble == null) {
            minInvestmentStampTV.visibility = View.GONE
            minInvestmentTV.visibility = View.GONE

            strategyMinInvestmentStamp.visibility = View.INVISIBLE
            strategyMinInvestmentTV.visibility = View.INVISIBLE
        } else {
            try {
                // Example: multiplier "100" and price "1.50" give 150.0, shown with the record's
                // currency after the minimum-investment label, the amount in bold.
                val minInvestmentAsDouble = distanceToBreakEven.toDouble() * priceDouble
                val minInvestmentAsString = NumberUtils.formatNumber(minInvestmentAsDouble)
                val formattedMinInvestment =
                    BaseUIUtil.forceLTRTextDirection(ConnectionUtils.combineValueAndCurrency(minInvestmentAsString, record.getCurrency()))

                val minInvestmentString = ResourceStrings.getString(R.string.impact_option_chain_item_minimum_investment)
                val spannableText = SpannableString("$minInvestmentString $formattedMinInvestment")

                spannableText.setSpan(
                    StyleSpan(Typeface.BOLD),
                    minInvestmentString.length,
                    spannableText.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE
                )
                minInvestmentStampTV.visibility = View.VISIBLE

                // The tip comes from the side and amount; a null tip makes the non-null assertion
                // throw.
                val tip =
                    BaseUIUtil.getDebitCreditTip(if (mode == ImpactOptionChainSubscription.Mode.BUY) 'B' else 'S', minInvestmentAsDouble)
                styleDebitCreditTip(minInvestmentStampTV, tip!!)

                minInvestmentTV.visibility = View.VISIBLE
                minInvestmentTV.text = spannableText

                strategyMinInvestmentStamp.visibility = View.VISIBLE

                // The strategy tip depends only on the sign: -150 gives CREDIT, while 150 and 0
                // give DEBIT.
                val strategyTip =
                    if (minInvestmentAsDouble < 0) BaseUIUtil.DebitCreditTip.CREDIT
                    else BaseUIUtil.DebitCreditTip.DEBIT
                styleDebitCreditTip(strategyMinInvestmentStamp, strategyTip)

                strategyMinInvestmentTV.visibility = View.VISIBLE
                strategyMinInvestmentTV.text = formattedMinInvestment
            } catch (nfe: NumberFormatException) {
                logger().err(
                    "ImpactOptionDetailBottomSheetFragment.updateFromRecordUi can't parse string to double. multiplier: $distanceToBreakEven price: $priceDouble",
                    nfe
                )
            }
        }
    }

    /**
     * Forwards a leg record to the adapter, which decides which row it updates.
     */
    fun updateLegRecord(record: Record) {
        legListAdapter.updateRecord(record)
    }

    /**
     * Argument keys for the bundle; some order and symbol keys are written as literals because
     * other pages read them under those names.
     */
    companion object Factory {
        private const val ARG_LEG_MODE = "ARG_LEG_MODE"
        private const val ARG_CON_ID_EX = "ARG_CON_ID_EX"
        private const val ARG_SINGLE_LEG_MODE = "ARG_SINGLE_LEG_MODE"
        private const val ARG_SINGLE_LEG_SIZE = "ARG_SINGLE_LEG_SIZE"
        private const val ARG_ROLL_OVER_OPTION = "ARG_ROLL_OVER_OPTION"
        private const val ARG_ROLLOVER_SIZE = "ARG_ROLLOVER_SIZE"
        private const val ARG_HIDE_ACTION_BUTTONS = "ARG_HIDE_ACTION_BUTTONS"
        private const val ARG_PERF_DETAILS_SIZE = "impact.option.chain.perf.details.size"

        private const val TAG_PERF_DETAILS = "TAG_PERFORMANCE_DETAILS"

        /**
         * Builds combo arguments: single-leg mode is always false and no symbol is stored, so
         * order tickets use the record's symbol.
         */
        fun buildArguments(
            mode: ImpactOptionChainSubscription.Mode? = null,
            conIdEx: String,
            orderOriginator: String,
            hideActionButtons: Boolean = false,
            perfDetailsSize: Int = 0,
            accountData: OrderValueKey? = null,
            webDrivenExtras: OrderEntryBase.KeyValueOption? = null,
            rollover: Boolean = false,
            rolloverSize: Int = 1,
            singleLegSize: Int = 1
        ): Bundle {
            val args = Bundle()
            args.putString(Factory.ARG_CON_ID_EX, conIdEx)

            args.putSerializable(Factory.ARG_LEG_MODE, mode)
            args.putBoolean(Factory.ARG_SINGLE_LEG_MODE, false)
            args.putBoolean(Factory.ARG_ROLL_OVER_OPTION, rollover)
            args.putInt(Factory.ARG_ROLLOVER_SIZE, rolloverSize)
            args.putInt(Factory.ARG_SINGLE_LEG_SIZE, singleLegSize)
            args.putString("atws.act.contractdetails.orderOrigin", orderOriginator)
            args.putBoolean(Factory.ARG_HIDE_ACTION_BUTTONS, hideActionButtons)
            args.putInt(Factory.ARG_PERF_DETAILS_SIZE, perfDetailsSize)
            args.putSerializable("atws.act.order.account.data", accountData)
            args.putSerializable("atws.act.order.webDrivenExtras", webDrivenExtras)
            return args
        }

        /**
         * Its parameters list singleLegSize before rolloverSize, the reverse of buildArguments, so
         * the call passes them by name.
         */
        fun newFragment(
            mode: ImpactOptionChainSubscription.Mode? = null,
            conIdEx: String,
            orderOriginator: String,
            hideActionButtons: Boolean = false,
            perfDetailsSize: Int = 0,
            accountData: OrderValueKey? = null,
            webDrivenExtras: OrderEntryBase.KeyValueOption? = null,
            rollOver: Boolean = false,
            singleLegSize: Int = 1,
            rolloverSize: Int = 1
        ): ImpactOptionDetailBottomSheetFragment {
            val fragment = ImpactOptionDetailBottomSheetFragment()
            fragment.arguments = buildArguments(
                mode = mode,
                conIdEx = conIdEx,
                orderOriginator = orderOriginator,
                hideActionButtons = hideActionButtons,
                perfDetailsSize = perfDetailsSize,
                accountData = accountData,
                webDrivenExtras = webDrivenExtras,
                rollover = rollOver,
                rolloverSize = rolloverSize,
                singleLegSize = singleLegSize
            )
            return fragment
        }

        /**
         * Builds single-leg arguments with size fixed at 1 and no rollover keys, so rollOver reads
         * false and rolloverSize 0.
         */
        fun newSingleLegFragment(
            mode: ImpactOptionChainSubscription.Mode,
            conIdEx: String,
            symbol: String?,
            orderOriginator: String,
            hideActionButtons: Boolean = false,
            perfDetailsSize: Int = 0,
            accountData: OrderValueKey? = null,
            webDrivenExtras: OrderEntryBase.KeyValueOption? = null
        ): ImpactOptionDetailBottomSheetFragment {
            val fragment = ImpactOptionDetailBottomSheetFragment()
            val args = Bundle()
            args.putSerializable(Factory.ARG_LEG_MODE, mode)
            args.putString(ARG_CON_ID_EX, conIdEx)
            args.putString("atws.activity.symbol", symbol)
            args.putBoolean(Factory.ARG_SINGLE_LEG_MODE, true)
            args.putInt(Factory.ARG_SINGLE_LEG_SIZE, 1)
            args.putString("atws.act.contractdetails.orderOrigin", orderOriginator)
            args.putBoolean(Factory.ARG_HIDE_ACTION_BUTTONS, hideActionButtons)
            args.putInt(Factory.ARG_PERF_DETAILS_SIZE, perfDetailsSize)
            args.putSerializable("atws.act.order.account.data", accountData)
            args.putSerializable("atws.act.order.webDrivenExtras", webDrivenExtras)
            fragment.arguments = args
            return fragment
        }

        /**
         * A conIdEx without legs gets a single-leg sheet with no symbol; one with legs gets a
         * combo sheet with rollover and sizes left at defaults.
         */
        private fun createFragment(
            conIdEx: String,
            side: OrderSide,
            orderOriginator: String,
            accountData: OrderValueKey?,
            webDrivenExtras: OrderEntryBase.KeyValueOption?,
            hideActionButtons: Boolean,
            perfDetailsSize: Int
        ): ImpactOptionDetailBottomSheetFragment {
            val singleLegMode = ConidExchange(conIdEx).getLegs().isEmpty()
            // Any side for which isSell() is false becomes BUY.
            val mode =
                if (side.isSell()) ImpactOptionChainSubscription.Mode.SELL
                else ImpactOptionChainSubscription.Mode.BUY
            return if (!singleLegMode) {
                newFragment(mode, conIdEx, orderOriginator, hideActionButtons, perfDetailsSize, accountData, webDrivenExtras)
            } else {
                newSingleLegFragment(mode, conIdEx, null, orderOriginator, hideActionButtons, perfDetailsSize, accountData, webDrivenExtras)
            }
        }

        /**
         * Static entry for Java callers; build() on the returned Builder makes the fragment.
         */
        @JvmStatic
        fun newSpec(
            conidExStr: String,
            side: OrderSide,
            source: String
        ) = Builder(conidExStr, side, source)

        /**
         * Collects optional settings on top of the required key, side and source; the source
         * becomes orderOriginator.
         */
        class Builder(
            private val conIdEx: String,
            private val side: OrderSide,
            private val source: String
        ) {

            private var accountData: OrderValueKey? = null
            private var hideActionButtons: Boolean = false
            private var perfDetailsSize: Int = 0
            private var webDrivenExtras: OrderEntryBase.KeyValueOption? = null

            fun setWebDrivenExtras(webDrivenExtras: OrderEntryBase.KeyValueOption?): Builder {
                this.webDrivenExtras = webDrivenExtras
                return this
            }

            fun setPerfDetailsSize(perfDetailsSize: Int): Builder {
                this.perfDetailsSize = perfDetailsSize
                return this
            }

            fun setAccountData(accountData: OrderValueKey?): Builder {
                this.accountData = accountData
                return this
            }

            fun setHideActionButtons(hideActionButtons: Boolean): Builder {
                this.hideActionButtons = hideActionButtons
                return this
            }

            // Every setting not called keeps its default: no account, no web extras, actions
            // shown, performance size 0.
            fun build(): ImpactOptionDetailBottomSheetFragment = createFragment(
                conIdEx,
                side,
                source,
                accountData = accountData,
                webDrivenExtras = webDrivenExtras,
                hideActionButtons,
                perfDetailsSize
            )
        }
    }
}
