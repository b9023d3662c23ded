package currency

/**
 * What stands in the way of closing currency balances, as the close-currency warning names it:
 * the open orders in those currencies (as text), or else the positions.
 */
class ConversionWarnings {
    @Volatile
    var openOrders: String? = null

    fun hasOrders(): Boolean = !openOrders.isNullOrEmpty()

    fun orders(): String = openOrders ?: ""

    companion object {
        @JvmField
        val instance = ConversionWarnings()
    }
}
