/*
 * Defines the time-in-force options: six fixed instances, plus instances built on demand for codes
 * the fixed ones do not match. Each instance carries an order code and an index. The adapter uses
 * the index as the view type, and it is passed as the priority when converting to
 * OrderDestination. The companion converts in both directions and turns a destination list into
 * types.
 */
package atws.shared.activity.orders.oe2

import resources.ResourceStrings
import app.ids.ResourceIdsA
import app.ids.StringIds2
import items.DescribedItem
import orders.OrderDestination
import orders.TimeInForce

/**
 * Equality is identity. The adapter's == checks work only because findByIndex and fromOrderTif
 * hand back the shared fixed instances.
 */
internal class Oe2TifType(
        val tif: String,
        val index: Int,
        override val title: String,
        override val descriptionResource: Int,
        override val iconResource: Int) : DescribedItem {

    companion object {
        /**
         * Titles are resolved to strings once, when the companion object is first initialized.
         */
        val DAY = Oe2TifType(
                TimeInForce.DAY.code, 0, ResourceStrings.getString(StringIds2.tifDayTitle), StringIds2.tifDayDescription, ResourceIdsA.tifDayIcon)
        val GTC = Oe2TifType(
                TimeInForce.GTC.code, 1, ResourceStrings.getString(StringIds2.tifGtcTitle), StringIds2.tifGtcDescription, ResourceIdsA.tifGtcIcon)
        val IOC = Oe2TifType(
                TimeInForce.IOC.code, 3, ResourceStrings.getString(StringIds2.tifIocTitle), StringIds2.tifIocDescription, ResourceIdsA.tifIocIcon)
        val FOK = Oe2TifType(
                TimeInForce.PAX.code, 2, ResourceStrings.getString(StringIds2.tifFokTitle), StringIds2.tifFokDescription, ResourceIdsA.tifFokIcon)
        val GTD = Oe2TifType(
                TimeInForce.OVT.code, 4, ResourceStrings.getString(StringIds2.tifGtdTitle), StringIds2.tifGtdDescription, ResourceIdsA.tifGtdIcon)
        val OPG = Oe2TifType(
                TimeInForce.OND.code, index = 5,
                title = ResourceStrings.getString(StringIds2.tifOpgTitle),
                descriptionResource = StringIds2.tifOpgDescription,
                iconResource = ResourceIdsA.tifGtdIcon)

        /**
         * List order is not index order: IOC (3) comes before FOK (2).
         */
        val values = listOf(DAY, GTC, IOC, FOK, GTD, OPG)

        /**
         * Returns null when no fixed type has the index.
         */
        fun findByIndex(index: Int) = values.find { it.index == index }

        /**
         * The index becomes the destination's priority.
         */
        fun toOrderTif(tifType: Oe2TifType): OrderDestination = OrderDestination(tifType.tif, tifType.index)

        /**
         * Null input gives null. An unrecognized destination gets a new instance that uses its
         * priority as the index and the DAY description and icon. For example, priority 7 gives
         * view type 7, findByIndex returns null, and the adapter shows a MarketHoursViewHolder.
         */
        fun fromOrderTif(orderDestination: OrderDestination?) =
            orderDestination?.let {
                when (it.destination) {
                    TimeInForce.DAY -> DAY
                    TimeInForce.GTC -> GTC
                    TimeInForce.PAX -> FOK
                    TimeInForce.IOC -> IOC
                    TimeInForce.OVT -> GTD
                    TimeInForce.OND -> OPG
                    else -> {
                        val tif = it.destination
                        Oe2TifType(tif.code, it.priority, tif.description, StringIds2.tifDayDescription, ResourceIdsA.tifDayIcon)
                    }
                }
            }

        /**
         * A null or empty list gives an empty list. fromOrderTif returns null only for null input,
         * and the list elements are non-null, so the !! does not throw.
         */
        fun toTifTypes(list: List<OrderDestination>?) =
            list.takeIf { !it.isNullOrEmpty() }?.map { fromOrderTif(it)!! } ?: emptyList()
    }

    // no need to define intellij's equals/hashCode - let's simply compare objects
}
