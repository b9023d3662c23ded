package dividends

import atws.app.R
import org.json.JSONObject
import resources.ResourceStrings

/**
 * One corporate action of a contract, past or announced, as the server's info answer (IN) gives
 * it: {"type", "exDate", "payDate", "amount", "currency"}. A cash dividend pays an amount per
 * share; a stock dividend or a split changes the number of shares.
 */
class ContractAdjustment(
    private val type: AdjustmentType,
    private val amount: String?,
    private val currency: String?,
    private val exDate: String?,
    private val payDate: String?
) {

    enum class AdjustmentType(val code: String, val titleResId: Int) {
        CASH("cash", R.string.table_header_dividend_amount),
        STOCK("stock", R.string.DIVIDEND_STOCK),
        SPLIT("split", R.string.DIVIDEND_SPLIT);

        companion object {
            /** The type of a code; an unknown or missing one counts as a cash dividend. */
            fun fromCode(code: String?): AdjustmentType = values().firstOrNull { it.code.equals(code, ignoreCase = true) } ?: CASH
        }
    }

    fun type(): AdjustmentType = type

    /** The amount with its currency ("0.24 USD"); a stock action's ratio as it is. */
    fun amount(): String? = if (amount.isNullOrEmpty() || currency.isNullOrEmpty()) amount else "$amount $currency"

    fun title(): String = ResourceStrings.getString(type.titleResId)

    /** When it is paid. */
    fun details(): String? = payDate

    /** The ex-date: who holds the contract before it gets the action. */
    fun date(): String? = exDate

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): ContractAdjustment = ContractAdjustment(
            AdjustmentType.fromCode(json.optString("type", null)),
            json.optString("amount", null),
            json.optString("currency", null),
            json.optString("exDate", null),
            json.optString("payDate", null)
        )
    }
}
