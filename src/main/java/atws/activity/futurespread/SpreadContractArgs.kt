/*
 * Holds a conid, an exchange and an optional symbol read from a fragment's arguments bundle.
 * fromBundle combines the two readers, and each reader returns an empty string when its source is
 * missing. factory exposes the companion object as a static field for Java callers.
 */
package atws.activity.futurespread

import common.StringUtils
import android.os.Bundle
import app.contract.ConidExchange
import spreadsub.FutureSpreadUtils

class SpreadContractArgs(val conid: String, val exchange: String, val symbol: String?) {
    companion object SpreadContractArgsFactory {
        @JvmField
        val factory: SpreadContractArgsFactory = this

        fun fromBundle(arguments: Bundle): SpreadContractArgs {
            return SpreadContractArgs(readConid(arguments),
                    readExchange(arguments),
                    arguments.getString("atws.activity.symbol"))
        }

        fun readConid(bundle: Bundle): String {
            return bundle.getString("atws.activity.conidExchange").let {
                // The stored value is a combined conid-exchange string parsed by ConidExchange; a
                // null or empty value gives "".
                if (StringUtils.isNotEmpty(it)) ConidExchange(it!!).conid().toString() else ""
            }
        }

        fun readExchange(bundle: Bundle): String {
            val exchanges = FutureSpreadUtils.getExchangeList(bundle)
            // Only the first exchange in the list is used; an empty list gives "".
            return if (exchanges.isNotEmpty()) exchanges[0] else ""
        }
    }
}
