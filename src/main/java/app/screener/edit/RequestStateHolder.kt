/*
 * Wraps one RequestState and returns the same reference from getRequestState.
 */
package app.screener.edit

import utils.RequestState

class RequestStateHolder(private val requestState: RequestState) {
    fun getRequestState(): RequestState = requestState
}
