/*
 * Pairs each attached order kind with a short text id and an icon resource.
 */
package atws.activity.orders

import app.ids.ResourceIdsA

enum class AttachedOrderType(val id: String, val iconResId: Int) {
    PROFIT_TAKER("PT", ResourceIdsA.iconProfitTaker),
    STOP_LOSS("SL", ResourceIdsA.iconStopLoss);

    companion object {
        @JvmStatic
        fun getById(id: String?): AttachedOrderType? {
            // A linear search over the entries; a null or unknown id yields null.
            return entries.find { it.id == id }
        }
    }
}
