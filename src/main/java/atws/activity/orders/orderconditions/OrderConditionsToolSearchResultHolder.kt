/*
 * Carries a tool-search pick and copies its conid, trade security type string and trade symbol
 * onto an OrderConditionUiParam, overwriting those fields even with null.
 */
package atws.activity.orders.orderconditions

data class OrderConditionsToolSearchResultHolder(val conIdEx: String, val tradeSecTypeString: String?, val tradeSymbol: String?) {
    fun applyTo(uiOrderConditionParam: OrderConditionUiParam) {
        uiOrderConditionParam.conIdEx = conIdEx
        uiOrderConditionParam.tradeSecTypeString = tradeSecTypeString
        uiOrderConditionParam.tradeSymbol = tradeSymbol
    }
}
