/*
 * Key that holds conidEx and builds a ConidExchange request from it.
 */
package app.ralvanor

import app.contract.ConidExchange
import keys.KeyBase

class ConidExchangeKey(val conidEx: String) : KeyBase(null) {

    fun buildRequest(): ConidExchange {
        return ConidExchange(this.conidEx)
    }
}
