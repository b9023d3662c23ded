/*
 * Renders an alert's conditions as numbered rows grouped into cards, and opens the alert editor
 * from an edit button. Conditions arrive through applyValue or setItems and are copied into
 * conditions. Each change asks the view model for order rules and redraws the list. Rule results
 * are collected while the lifecycle owner is started, and they redraw the list again so prices can
 * be formatted with those rules. Instrument labels come from control records: a record without a
 * label is subscribed and kept in pendingRecords until its label appears or notifyChanged releases
 * it. Editing waits until every rule request is done; otherwise the press is recorded in
 * alertState and finished when the results arrive.
 */
package alerts.ui

import common.StringUtils
import resources.ResourceStrings
import app.navigation.ServiceLocator
import account.Account
import alerts.AccountProvider
import alerts.AlertTriggerMethod
import alerts.ConditionType
import app.contract.SecurityType
import atws.activity.orders.orderconditions.ConditionMarketDataManager
import atws.app.R
import atws.shared.activity.alerts.AlertConditionConverter
import atws.shared.activity.alerts.AlertConditionType
import atws.shared.activity.alerts.AlertConditionWrapper
import atws.shared.activity.alerts.AlertConditionsViewModel
import atws.shared.activity.alerts.AlertDataParcel
import atws.shared.activity.alerts.AlertFields
import atws.shared.activity.alerts.AlertListAdapter
import atws.shared.activity.alerts.AlertPresenter
import atws.shared.activity.alerts.AlertView
import atws.shared.activity.orders.RulesStateHolder
import atws.shared.activity.orders.OrderEntryFieldBase2
import atws.shared.activity.orders.OrderEntryViewBuilder
import atws.shared.app.BaseTwsPlatform
import atws.shared.util.BaseUIUtil
import control.ControlRegistry
import control.Record
import control.RecordListener
import utils.DateUtils2
import utils.Logger
import utils.StringList
import utils.TextFormatter
import columns.ActionBarConfig
import columns.ColumnIds
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.ArrayList
import java.util.Locale
import java.util.TimeZone

/**
 * Constructor arguments other than dataHolder and provider go only into the builder passed to the
 * superclass. provider supplies the activity, lifecycle owner, saved-state extras, launcher and
 * alertState used below.
 */
class AlertConditionsView(
    ctx: Activity,
    data: ArrayList<AlertConditionWrapper>,
    view: View,
    id: Int,
    callback: OrderEntryFieldBase2.ValueChangeListener,
    private val dataHolder: AlertFields,
    private val provider: AlertView
) : AlertListAdapter(
    OrderEntryViewBuilder().activity(ctx).items(data).container(view).entryId(id).listener(callback)
) {

    private lateinit var editButton: View
    private lateinit var listContainer: LinearLayout
    private lateinit var conditions: MutableList<AlertConditionWrapper>
    /**
     * Fallback formatter for time conditions. Its time zone is set again before each use because
     * the instance is shared across rows.
     */
    private val timeFormat = SimpleDateFormat("MMM dd, yyyy, h:mm a zz", Locale.getDefault())
    /**
     * Records subscribed because their label was still empty. resolveRecordLabel removes one once
     * its label shows, and submitPendingRecords releases all of them at once.
     */
    private val pendingRecords = mutableSetOf<Record>()
    /**
     * Any change to a subscribed record redraws the whole list on the UI thread, which retries the
     * label lookup for every row.
     */
    private val recordListener = object : RecordListener {
        override fun onRecordChanged(record: Record) {
            BaseTwsPlatform.runOnUiThread(Runnable { this@AlertConditionsView.rebuildList() })
        }

        override fun getActionConfig(): ActionBarConfig {
            // Requests the label column plus the market data fields of ConditionMarketDataManager.
            val fieldIds: Array<Int> = arrayOf(ColumnIds.LABEL, *ConditionMarketDataManager.marketDataFields())
            return ActionBarConfig(fieldIds)
        }
    }

    /**
     * Scoped to the hosting activity and built with a saved-state factory seeded from
     * provider.extras, so saveState can keep rule state.
     */
    private val viewModel = run {
        val activity = provider.activity as FragmentActivity
        ViewModelProvider(
            activity,
            SavedStateViewModelFactory(activity.application, activity, provider.extras)
        ).get(AlertConditionsViewModel::class.java)
    }

    /**
     * conditions is assigned only in initView, so initView must already have run before this block
     * reads it. Otherwise the lateinit access would throw.
     */
    init {
        val owner = provider.lifecycleOwner
        // Results are collected only while the owner is at least STARTED. collectLatest cancels a
        // still-running handler when a newer value arrives.
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.rulesUpdates.collectLatest {
                    handleActionResult(it)
                }
            }
        }
        viewModel.requestOrderRules(conditions)
        rebuildList()
    }

    /**
     * Values that are not AccountProvider are ignored. The edit button is shown only when the
     * presenter reports the alert as editable and this view is not read-only.
     */
    override fun applyValue(value: Any?) {
        if (value is AccountProvider) {
            editButton.visibility =
                if (AlertPresenter.isEditable(value) && !isReadOnly) View.VISIBLE else View.GONE
            setConditions(value.conditionList.let { AlertListAdapter.toAdapterItems(it) })
        }
    }

    override fun setItems(ci: MutableList<AlertConditionWrapper>) = setConditions(ci)

    /**
     * The StringList is filled through an unchecked cast, so it holds the condition items
     * themselves.
     */
    override fun getConditionsData(): StringList {
        val result = StringList()
        @Suppress("UNCHECKED_CAST")
        (result as MutableList<Any>).addAll(conditions.map { it.condition() })
        return result
    }

    /**
     * Builds "header operator value" for one row. An unrecognised type key falls back to a
     * ConditionType header, or to the unknown header, and trade conditions get their own wording.
     * Take a price condition with value "150", operator ">=", a loaded price rule and currency
     * "USD": it yields the record label (or fallback label), the trigger method name, "≥", then
     * the rule-formatted price followed by "USD".
     */
    private fun describeCondition(item: AccountProvider.AlertConditionItem): String {
        val typeKey = item.getTypeKey()!!
        val type = AlertConditionType.findByTypeKey(typeKey)
        if (type == null) {
            val conditionType = ConditionType.getAllTypes().find { it.key() == typeKey }
            return conditionType?.conditionHeader() ?: ConditionType.CONDITION_UNKNOWN.conditionHeader()
        }
        if (type == AlertConditionType.CONDITION_TRADE) return describeTradeCondition(item)

        var priceText: String? = null
        val valueText: String = when (type) {
            AlertConditionType.CONDITION_PRICE -> {
                // A missing value is shown as "0". The raw text is used whenever there is no
                // conidEx, no rule, no price rule or no parseable number.
                val rawValue = item.value ?: "0"
                val conidEx = item.conidEx()
                if (conidEx != null) {
                    val response = viewModel.getRule(conidEx)
                    if (response != null) {
                        val priceRule = response.priceRule
                        if (priceRule != null) {
                            val price = rawValue.toDoubleOrNull()?.let { priceRule.createPrice(it).formatted }
                            if (price != null) {
                                val formattedPrice = price.toString()
                                val currency = response.currency
                                priceText = formattedPrice + " " + (currency ?: "")
                            }
                        }
                    }
                }
                BaseUIUtil.wrapBidi(priceText ?: rawValue).toString()
            }
            AlertConditionType.CONDITION_MARGIN -> {
                val marginValue = item.value
                // The unit string is appended straight after the value, with no space.
                BaseUIUtil.wrapBidi(if (marginValue != null) marginValue + type.inputCellUnitString() else priceText).toString()
            }
            AlertConditionType.CONDITION_TIME -> {
                // A missing time value gives an empty value text.
                item.value?.let {
                    val time = DateUtils2.parseDate(it).time
                    val timeZone = TimeZone.getTimeZone(TimeZone.getDefault().id)
                    // Formats in the default zone with the locale's LONG style. If that throws,
                    // the shared SimpleDateFormat pattern is used instead.
                    val formattedTime: String = try {
                        val localDateTime = Instant.ofEpochMilli(time)
                            .atZone(timeZone.toZoneId())
                            .toLocalDateTime()
                        localDateTime.format(
                            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG)
                                .withLocale(Locale.getDefault())
                        )
                    } catch (e: Exception) {
                        timeFormat.timeZone = timeZone
                        timeFormat.format(time)
                    }
                    BaseUIUtil.wrapBidi(formattedTime).toString()
                } ?: ""
            }
            else -> ""
        }

        val cellHeader = type.conditionCellItemHeader()
        val header = when (type) {
            AlertConditionType.CONDITION_PRICE -> {
                // May subscribe to the record as a side effect; see resolveRecordLabel.
                val recordLabel = resolveRecordLabel(item.conidEx())
                val stringBuilder = StringBuilder()
                stringBuilder.append(recordLabel ?: item.fallbackLabel())
                stringBuilder.append(" ")
                stringBuilder.append(AlertTriggerMethod.getByKey(item.triggerKey).displayName())
                stringBuilder.toString()
            }
            AlertConditionType.CONDITION_MARGIN -> cellHeader
            AlertConditionType.CONDITION_TIME -> cellHeader
            else -> ""
        }
        val sb = StringBuilder()
        sb.append(header)
        sb.append(" ")
        sb.append(toOperatorSymbol(item.operator))
        sb.append(" ")
        sb.append(valueText)
        return sb.toString()
    }

    private fun describeTradeCondition(item: AccountProvider.AlertConditionItem): String {
        val conidEx = item.conidEx()
        val parts = conidEx.split("@")
        var symbol = parts[0]
        val exchange = parts[1]
        val securityType = SecurityType.fromCode(item.value)
        if (securityType != SecurityType.UNKNOWN) {
            symbol = "$symbol ${securityType.altLabel}"
        }
        val symbolText = symbol
        return when {
            isBlankSymbol(symbolText) && isBlankSymbol(exchange) -> ResourceStrings.getString(R.string.ANY_STOCK_ON_ANY_EXCHANGE)
            isBlankSymbol(symbolText) && !isBlankSymbol(exchange) -> String.format(
                ResourceStrings.getString(R.string.ANY_STOCK_ON),
                exchange
            )
            !isBlankSymbol(symbolText) && isBlankSymbol(exchange) -> String.format(
                ResourceStrings.getString(R.string.ALL_ON),
                symbol
            )
            else -> String.format(ResourceStrings.getString(R.string.STOCK_ON), symbol, exchange)
        }
    }

    /**
     * If the rules are not all in yet, the press is recorded in alertState. Rules are requested
     * again only when nothing is in flight. handleActionResult then opens the editor or shows a
     * toast once results arrive.
     */
    private fun onEditClick() {
        if (viewModel.allRequestsFinished()) {
            launchEditor()
        } else {
            provider.alertState.refreshState()
            if (!viewModel.hasOngoingRequests()) {
                viewModel.requestOrderRules(conditions)
            }
        }
    }

    /**
     * Returns the record's label when it is non-empty and stops listening to that record.
     * Otherwise it subscribes, remembers the record and returns null so the caller shows the
     * fallback label. propagateRecordOnly runs only when subscribe or unsubscribe reports true.
     */
    private fun resolveRecordLabel(conidEx: String?): String? {
        var label: String? = null
        if (conidEx == null) {
            return null
        }
        val record = ControlRegistry.getInstance().getRecord(conidEx)
        val formatted = StringUtils.notNull(record.value(ColumnIds.LABEL))
        if (formatted.length > 0) {
            if (record.unsubscribe(recordListener, true)) {
                ControlRegistry.getInstance().propagateRecordOnly(record)
            }
            pendingRecords.remove(record)
            label = formatted
        } else {
            if (record.subscribe(recordListener, true)) {
                ControlRegistry.getInstance().propagateRecordOnly(record)
            }
            pendingRecords.add(record)
        }
        return label
    }

    /**
     * A lone "*" counts as blank, matching the wildcard form used in trade conditions.
     */
    private fun isBlankSymbol(value: String?): Boolean {
        return StringUtils.isBlank(value) || StringUtils.areEqual("*", value)
    }

    /**
     * Only states carrying a rulesEvent are handled. A pending edit press is consumed here: the
     * editor opens if every request has finished, otherwise a data-unavailable toast is shown.
     * reset is called after every handled event.
     */
    private fun handleActionResult(state: RulesStateHolder) {
        state.rulesEvent?.let {
            rebuildList()
            if (provider.alertState.hasPendingRecords()) {
                provider.alertState.flushPending()
                if (viewModel.allRequestsFinished()) {
                    launchEditor()
                } else {
                    val activity = provider.activity
                    Toast.makeText(
                        activity,
                        ResourceStrings.getString(R.string.DATA_UNAVAILABLE),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            viewModel.reset()
        }
    }

    /**
     * Binds the views, creates the conditions list and copies the incoming items into it. The
     * unchecked cast assumes every item is an AlertConditionWrapper.
     */
    override fun initView(activity: Activity, list: MutableList<Any?>?) {
        super.initView(activity, list)
        editButton = contentView.findViewById(R.id.order_edit_btn2)
        listContainer = contentView.findViewById(R.id.conditionList)
        conditions = mutableListOf()
        @Suppress("UNCHECKED_CAST")
        replaceConditions(list as List<AlertConditionWrapper>?)
        editButton.setOnClickListener { onEditClick() }
    }

    /**
     * Copies into the existing list instead of replacing it, so conditions keeps its identity. A
     * null list simply empties it.
     */
    open fun replaceConditions(list: List<AlertConditionWrapper>?) {
        conditions.clear()
        list?.let { conditions.addAll(it) }
    }

    /**
     * Rules are re-requested for the new list before redrawing, and rows redraw again when the
     * results arrive.
     */
    private fun setConditions(list: MutableList<AlertConditionWrapper>) {
        replaceConditions(list)
        viewModel.requestOrderRules(conditions)
        rebuildList()
    }

    /**
     * Price values are filled from the order rules map before the conditions are parcelled. The
     * account code is passed only when the account field holds an Account; otherwise it is null.
     */
    private fun launchEditor() {
        val filledConditions = AlertConditionConverter.fillPriceValues(conditions, viewModel.getOrderRulesMap())
        val intentFactory = ServiceLocator.getAlertIntentFactory()
        val activity = provider.activity
        val launcher = provider.reactivateLauncher
        val alertData = AlertDataParcel.Builder().withConditions(filledConditions).build()
        intentFactory.launchAlert(
            activity,
            launcher,
            alertData,
            (dataHolder.accountField?.value as? Account)?.accountCode,
            modifyMode,
            false
        )
    }

    /**
     * Unsubscribes every pending record and propagates, in one batch, only those whose unsubscribe
     * returned true. The set is emptied either way.
     */
    private fun submitPendingRecords() {
        if (pendingRecords.isNotEmpty()) {
            val unsubscribed = ArrayList<Record>()
            for (record in pendingRecords) {
                if (record.unsubscribe(recordListener, true)) {
                    unsubscribed.add(record)
                }
            }
            val records = unsubscribed.toList()

            if (records.isNotEmpty()) {
                ControlRegistry.getInstance().propagateRecords(records)
            }
            pendingRecords.clear()
        }
    }

    /**
     * Releases record subscriptions, then persists view model state.
     */
    override fun notifyChanged() {
        submitPendingRecords()
        viewModel.saveState()
    }

    /**
     * Redraws every row from scratch. The link into a condition is the conjunction of the one
     * before it, or "n" for the first. After an "a" link, a condition joins the current card.
     * After an "n" or "o" link, a condition whose own conjunction is "a" opens a new card, and the
     * rest are deferred to list and drawn last. Example: conjunctions a, o, o on A, B, C give one
     * card "A, AND B" and then a card holding C.
     */
    private fun rebuildList() {
        listContainer.removeAllViews()
        val inflater = LayoutInflater.from(listContainer.context)
        var rowIndex = 1
        var group: ViewGroup? = null
        val list = mutableListOf<AccountProvider.AlertConditionItem>()

        // rowIndex and group are shared across calls. rowIndex numbers rows within the current
        // card and restarts at 1 with each new card.
        fun addConditionToGroup(item: AccountProvider.AlertConditionItem, groupCode: String, sameGroup: Boolean) {
            // A new card is started for the first row and for every "n"/"o" link that does not continue the current card
            if (group == null || (!sameGroup && (Logger.matchesLetter("n", groupCode) || Logger.matchesLetter(
                    "o",
                    groupCode
                )))
            ) {
                // A spacer row goes between cards, never before the first card.
                if (group != null) {
                    val marginTextView =
                        inflater.inflate(R.layout.order_list_cd_group_margin, null)
                    val textView = marginTextView.findViewById<TextView>(R.id.marginTextView)
                    textView.paint.textSize =
                        ResourceStrings.getDimension(R.dimen.order_default_text_size).toFloat()
                    val params = textView.layoutParams as ViewGroup.MarginLayoutParams
                    params.setMargins(0, BaseUIUtil.dpToPx(8), 0, BaseUIUtil.dpToPx(8))
                    textView.layoutParams = params
                    listContainer.addView(marginTextView)
                }
                val container = inflater.inflate(R.layout.group_item_card, null) as ViewGroup
                container.background = AppCompatResources.getDrawable(
                    inflater.context,
                    R.drawable.selectable_button_background
                )
                group = container
                listContainer.addView(container)
                rowIndex = 1
            }
            val description = describeCondition(item)
            val appendView = inflater.inflate(R.layout.condition, null)
            val textViewNumber =
                appendView.findViewById<TextView>(R.id.condition_number_tv)
            val textViewDescription =
                appendView.findViewById<TextView>(R.id.condition_description_tv)
            val textSize = ResourceStrings.getDimension(R.dimen.order_default_text_size).toFloat()
            textViewNumber.paint.textSize = textSize
            textViewDescription.paint.textSize = textSize
            textViewNumber.text = "$rowIndex. "
            val stringBuilder = StringBuilder("")
            // Every row after the first in a card is prefixed with AND when its link matches "a",
            // otherwise with OR.
            if (rowIndex != 1) {
                stringBuilder.append(
                    ResourceStrings.getString(
                        if (Logger.matchesLetter("a", groupCode)) R.string.AND else R.string.OR
                    )
                )
                stringBuilder.append(" ")
            }

            stringBuilder.append(description)

            rowIndex++
            textViewDescription.text = stringBuilder
            // Rows are drawn bold while this entry is dirty.
            BaseUIUtil.setBoldStyle(textViewDescription, this.isDirty)
            group?.addView(appendView)
        }

        conditions.map { it.condition() }
            .forEachIndexed { index, item ->
                val groupCode = if (index > 0) conditions[index - 1].condition().conjunction() else "n"
                when {
                    "a".equals(groupCode, true) -> addConditionToGroup(item, groupCode, false)
                    "n".equals(groupCode, true) || "o".equals(groupCode, true) -> {
                        if (conditions.size < index + 1) {
                            list.add(item)
                        } else {
                            if ("a".equals(
                                    conditions[index].condition().conjunction(),
                                    true
                                )
                            ) addConditionToGroup(item, groupCode, false) else
                                list.add(item)
                        }
                    }
                    else -> list.add(item)
                }
            }

        // The first deferred condition starts a new card and every later one joins it, so all
        // deferred conditions share one card linked as "n".
        list.forEachIndexed { index, item -> addConditionToGroup(item, "n", index != 0) }
    }

    /**
     * Maps ">=" and "<=" to ≥ and ≤, and null to an empty string. Any other operator passes
     * through unchanged.
     */
    private fun toOperatorSymbol(operator: String?): String {
        return when {
            operator == ">=" -> "\u2265"
            operator == "<=" -> "\u2264"
            operator == null -> ""
            else -> operator
        }
    }


}
