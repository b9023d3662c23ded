/*
 * Converts conditions between the order-condition form (OrderCondition with an
 * OrderConditionParam) and alert condition items wrapped in AlertConditionWrapper, in both
 * directions. Going to alerts, wrapConditions and toAlertCondition store each condition's
 * "and"/"or" link on the item before it as a one-letter conjunction. Going back, toOrderConditions
 * moves that letter onto the following condition. createAlert builds a full AlertDataParcel from
 * order conditions. fillPriceValues rewrites price values through the order rules fetched per
 * conidEx, and "*" and "ANY" placeholders are swapped between the two forms.
 */
package atws.shared.activity.alerts

import alerts.AccountProvider
import alerts.AlertTriggerMethod
import app.contract.SecurityType
import atws.activity.orders.orderconditions.OrderRulesMarketDataManager as ConditionRuleManager
import atws.activity.orders.orderconditions.OrderCondition
import atws.activity.orders.orderconditions.OrderConditionParam
import atws.activity.orders.orderconditions.PriceTriggerMethod
import atws.shared.util.BaseUIUtil
import common.StringUtils
import control.ControlRegistry
import orders.OrderRulesResponse
import utils.DateUtils2
import utils.NumberUtils
import utils.TextFormatter

object AlertConditionConverter {

    // Sets the value of each price condition to the price taken from its order rules
    fun fillPriceValues(
        conditions: List<AlertConditionWrapper>,
        orderRules: Map<String, OrderRulesResponse>,
    ): List<AlertConditionWrapper> {

        // Non-price wrappers are returned as the same instance; price ones get a new wrapper, and
        // the value is set on the result of copy() rather than on the input's condition object.
        return conditions.map { wrapper ->
            val condition = wrapper.condition()

            if (condition.type() == AlertConditionType.CONDITION_PRICE.alertConditionType().key()) {
                val condition = condition.copy()
                // If there is no rule for the conidEx, or parsing gives null, the condition keeps
                // its original value string.
                val lastPrice =
                    orderRules[condition.conidEx()]?.priceRule()?.parsePrice(condition.value())?.value()
                if (lastPrice != null) {
                    condition.value(lastPrice.toString())
                }
                AlertConditionWrapper(condition)
            } else {
                wrapper
            }
        }
    }

    /**
     * Wraps each order condition as an alert item, giving item i a joiner taken from the
     * checkMethod of condition i+1.
     */
    fun wrapConditions(
        conditions: List<OrderCondition>,
        priceRules: List<ConditionRuleManager.ConditionPriceRuleResult>,
    ): ArrayList<AlertConditionWrapper> {
        return ArrayList<AlertConditionWrapper>().apply {
            // Example: checkMethods [x, "and", "or"] give joiners "a", "o", "n"; the first
            // condition's checkMethod is never read, and the last item or an unrecognised method
            // always gets "n".
            addAll(conditions.mapIndexed { i, cond ->
                val joiner = when {
                    i != conditions.lastIndex ->
                        when (conditions[i + 1].checkMethod) {
                            "and" -> "a"
                            "or" -> "o"
                            else -> "n"
                        }
                    else -> "n"
                }
                AlertConditionWrapper(cond.toAlertCondition(joiner, priceRules))
            })
        }
    }

    /**
     * Builds an alert parcel whose conditions come from wrapConditions; every other field is
     * copied from the arguments as given.
     */
    fun createAlert(
        condition: List<OrderCondition>,
        priceRules: List<ConditionRuleManager.ConditionPriceRuleResult>,
        name: String = "",
        message: String = "",
        activated: Boolean = false,
        tif: String? = null,
        outsideRth: Boolean = false,
        showPopup: Boolean = false,
        emailAddress: String? = null,
        iBMessage: String? = null,
        alertSource: String? = null,
        alertActionType: String? = null,
        accountCode: String? = null,
        repeatable: Boolean = false,
    ): AlertDataParcel {
        return AlertDataParcel.AlertModelBuilder().apply {
            val conditionWrappers = wrapConditions(condition, priceRules)
            // An empty name is replaced by the label of the first condition, so this path needs at
            // least one condition or indexing [0] throws.
            name(if (StringUtils.isEmpty(name)) conditionLabel(conditionWrappers[0]) else name)
            message(message)
            condition(conditionWrappers)
            activated(activated)
            tif(tif)
            emailAddr(emailAddress)
            outsideRth(outsideRth)
            showPopup(showPopup)
            iBMessage(iBMessage)
            source(alertSource)
            actionType(alertActionType)
            accountCode(accountCode)
            repeatable(repeatable)
        }.build()
    }

    /**
     * Conditions whose type key AlertConditionType doesn't recognise are dropped first, so indexes
     * and conjunctions are worked out on the filtered list only.
     */
    fun toOrderConditions(alertConditions: List<AlertConditionWrapper>): List<OrderCondition> {
        val knownConditions = alertConditions
            .filter { AlertConditionType.findByTypeKey(it.condition().type()) != null }
        return knownConditions
            .mapIndexed { index, cond ->
                val type = AlertConditionType.findByTypeKey(cond.condition().type())!!
                // The conjunction comes from the previous item's letter, e.g. alert conjunctions
                // ["a", "o", "n"] become order conjunctions [null, "and", "or"].
                val conjunction = when (index) {
                    0 -> null
                    else ->
                        when (knownConditions[index - 1].condition().conjunction()) {
                            "a" -> "and"
                            "o" -> "or"
                            else -> null
                        }
                }
                val param = when (type) {
                    AlertConditionType.CONDITION_PRICE -> {
                        // Maps each alert trigger key to the same-named PriceTriggerMethod; an
                        // unknown key falls back to DEFAULT.
                        val alertTriggerMethod = when (cond.condition().triggerMethod()) {
                            AlertTriggerMethod.DEFAULT.key() -> PriceTriggerMethod.DEFAULT
                            AlertTriggerMethod.LAST.key() -> PriceTriggerMethod.LAST
                            AlertTriggerMethod.DOUBLE_LAST.key() -> PriceTriggerMethod.DOUBLE_LAST
                            AlertTriggerMethod.BID_ASK.key() -> PriceTriggerMethod.BID_ASK
                            AlertTriggerMethod.DOUBLE_BIDASK.key() -> PriceTriggerMethod.DOUBLE_BIDASK
                            AlertTriggerMethod.LAST_OR_BIDASK.key() -> PriceTriggerMethod.LAST_OR_BIDASK
                            AlertTriggerMethod.MIDPOINT.key() -> PriceTriggerMethod.MIDPOINT
                            else -> PriceTriggerMethod.DEFAULT
                        }
                        OrderConditionParam(
                            conId = cond.condition().conidEx(),
                            orderConditionComparison = cond.condition().operator(),
                            orderConditionPrice = NumberUtils.parseDouble(cond.condition().value()) ?: 0.0,
                            triggerMethod = alertTriggerMethod.code
                        )
                    }

                    AlertConditionType.CONDITION_TRADE -> {
                        // Expects conidEx shaped "left@right": the left part becomes
                        // conditionCon0Ex and the right part multiCdtyAndOr, each with "*" turned
                        // into "ANY"; without an "@", split[1] throws.
                        val split = cond.condition().conidEx().split("@")
                        OrderConditionParam(
                            conditionCon0Cnv = toAnyIfDefault(
                                cond.condition().value()
                            ),
                            multiCdtyAndOr = anyIfWildcard(split[1]),
                            conditionCon0Ex = anyIfWildcard(split[0])
                        )
                    }

                    AlertConditionType.CONDITION_MARGIN -> {
                        // A null value gives a null cushion, while a non-numeric string makes
                        // toInt throw NumberFormatException.
                        OrderConditionParam(orderConditionComparison = cond.condition().operator(), marginCushion = cond.condition().value()?.toInt())
                    }

                    AlertConditionType.CONDITION_TIME -> {
                        OrderConditionParam(
                            orderConditionComparison = cond.condition().operator(),
                            orderConditionDateTime = DateUtils2.formatDateTime(DateUtils2.parseDate(cond.condition().value()))
                        )
                    }
                }
                OrderCondition(
                    type.key(),
                    conjunction,
                    param
                )
            }
    }

    /**
     * Describes the condition through AccountProvider.describe, then strips Unicode formatting
     * characters from the text.
     */
    fun conditionLabel(s: AlertConditionWrapper): String =
        BaseUIUtil.removeUnicodeFormattingCharacters(AccountProvider.describe(s.condition()))

    /**
     * Any code that SecurityType.fromCode maps to UNKNOWN, including null, becomes "ANY"; known
     * codes pass through unchanged.
     */
    fun toAnyIfDefault(s: String?) =
        if (SecurityType.fromCode(s) == SecurityType.UNKNOWN) "ANY" else s

    /**
     * Only the exact string "*" becomes "ANY"; any other value is kept.
     */
    fun anyIfWildcard(s: String) =
        s.takeIf { !StringUtils.isEqual(s, "*") } ?: "ANY"

    /**
     * Builds one alert item from an order condition, where s is the one-letter conjunction chosen
     * in wrapConditions.
     */
    fun OrderCondition.toAlertCondition(
        s: String,
        priceRules: List<ConditionRuleManager.ConditionPriceRuleResult>,
    ): AccountProvider.AlertConditionItem {
        val item = AccountProvider.AlertConditionItem()
        item.conjunction(s)
        // The order type key is resolved with findByKey, and the item stores the matching alert
        // type key instead.
        val type = AlertConditionType.findByKey(type())
        item.type(type.alertConditionType().key())
        val cond = param
        when (type) {
            AlertConditionType.CONDITION_PRICE -> {
                item.operator(cond.orderConditionComparison)
                val priceTriggerMethod = PriceTriggerMethod.fromId(cond.triggerMethod)
                // This when covers every PriceTriggerMethod and is the inverse of the key mapping
                // in toOrderConditions.
                val triggerMethod = when (priceTriggerMethod) {
                    PriceTriggerMethod.DEFAULT -> AlertTriggerMethod.DEFAULT
                    PriceTriggerMethod.LAST -> AlertTriggerMethod.LAST
                    PriceTriggerMethod.DOUBLE_LAST -> AlertTriggerMethod.DOUBLE_LAST
                    PriceTriggerMethod.BID_ASK -> AlertTriggerMethod.BID_ASK
                    PriceTriggerMethod.DOUBLE_BIDASK -> AlertTriggerMethod.DOUBLE_BIDASK
                    PriceTriggerMethod.LAST_OR_BIDASK -> AlertTriggerMethod.LAST_OR_BIDASK
                    PriceTriggerMethod.MIDPOINT -> AlertTriggerMethod.MIDPOINT
                }
                item.conidEx(cond.conId)
                item.triggerMethod(triggerMethod.key())
                // The instrument record from ControlRegistry supplies the contract description
                // shown for the price condition.
                val instrument = ControlRegistry.getInstance().getRecord(item.conidEx())

                item.description(TextFormatter.format(instrument.contractDescription()))
                // The price is formatted with the price rule of the matching conIdEx; with no
                // match, or a null from createPriceOrNull, the raw double's text is used instead
                // (1.5 gives "1.5").
                val value = priceRules.find { it.conIdEx == cond.conId }
                    ?.orderRulesResponse
                    ?.priceRule()
                    ?.createPriceOrNull(cond.orderConditionPrice)
                    ?.toString() ?: cond.orderConditionPrice.toString()

                item.value(value)
            }

            AlertConditionType.CONDITION_TRADE -> {
                val s = cond.multiCdtyAndOr
                // Only the part after "@" has "ANY" (any case) turned back into "*", which
                // reverses anyIfWildcard for that side.
                item.conidEx(cond.conditionCon0Ex + "@" + (if ("ANY".equals(s, true)) "*" else s))
                item.value(cond.conditionCon0Cnv)
            }

            AlertConditionType.CONDITION_MARGIN -> {
                item.operator(cond.orderConditionComparison)
                // A null cushion leaves the item value null.
                item.value(cond.marginCushion?.toString())
            }

            AlertConditionType.CONDITION_TIME -> {
                item.operator(cond.orderConditionComparison)
                item.value(cond.orderConditionDateTime)
            }
        }
        return item
    }

}
