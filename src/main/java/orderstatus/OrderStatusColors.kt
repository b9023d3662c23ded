/*
 * Maps each order status hex color to a string resource id. The linked map keeps declaration order
 * for the list. An unknown color is logged and yields null.
 */
package orderstatus

import utils.Logger

internal object OrderStatusColors {
    // Status color hex code to the string resource describing it
    private val colorResIds: LinkedHashMap<String, Int> = linkedMapOf(
        "#3399CC" to 2132084498,
        "#997EE5" to 2132084503,
        "#0000CC" to 2132084496,
        "#00F000" to 2132084499,
        "#006400" to 2132084497,
        "#FF64FF" to 2132084502,
        "#FF7E38" to 2132084501,
        "#AA0000" to 2132084504,
        "#780701" to 2132084500,
    )

    /**
     * Pairs come out in insertion order, so "#3399CC" is always the first row.
     */
    fun toPairList(): List<Pair<String, Int>> = colorResIds.toList()

    fun getColorResId(statusColor: String): Int? {
        val result = colorResIds[statusColor]
        if (result == null) {
            Logger.log("No matching order status color for $statusColor.")
        }
        return result
    }
}
