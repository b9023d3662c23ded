/*
 * Carries display strings and an optional rendering hint for a row, all defaulting to null.
 */
package atws.activity.quotes.simplified

data class Metrics(
    val currentPrice: String? = null,
    val absoluteChange: String? = null,
    val percentChange: String? = null,
    val marketCap: String? = null,
    val priceRenderingHint: Int? = null
)
