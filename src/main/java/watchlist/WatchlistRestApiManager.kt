/*
 * Singleton that sends watchlist requests through RestClient and turns each reply into one success
 * or failure on the caller's callback. sendRequest wraps that callback and treats the raw result
 * as a JSON string. The string is checked against the ErrorResponse shape first, then handed to
 * the endpoint's parse function. Backend errors, null parses, parse exceptions and transport
 * failures are all logged and end in callback.onFailure(null).
 */
package watchlist

import org.json.JSONObject
import rest.EmptyResult
import utils.ResultCallback
import utils.RestClient
import utils.TaggedLogger

enum class WatchlistRestApiManager {
    INSTANCE;

    companion object {
        private const val URL_COMMON = "/tws.proxy/ccpgw/watchlist/"

        private const val URL_LIST = "${URL_COMMON}list"

        private const val URL_DELETE = "${URL_COMMON}delete"
    }

    private val logger = TaggedLogger("WatchlistRestApiManager")

    private fun <T> sendRequest(
        method: String,
        endpoint: String,
        args: Map<String, String>? = null,
        callback: ResultCallback<Any>,
        parse: (JSONObject) -> T?
    ) {
        RestClient.request(endpoint, null, method, null, args, object : ResultCallback<Any> {
            override fun onSuccess(result: Any) {
                val jsonResult = result as String
                handleResponse(jsonResult)
            }

            override fun onFailure(error: String?) {
                logger.log(error)
                callback.onFailure(null)
            }

            private fun handleResponse(result: String) {
                try {
                    val jsonObject = JSONObject(result)

                    // This check runs before parse, so a one-key error object never reaches the
                    // endpoint parser.
                    ErrorResponse.parse(jsonObject)?.let { errorResponse ->
                        logger.log("Received error response from backend: ${errorResponse.error}")
                        // Goes through this wrapper's onFailure, which logs the null and forwards
                        // onFailure(null) to the caller.
                        onFailure(null)
                        return
                    }

                    val response = parse(jsonObject)
                    if (response == null) {
                        logger.log("Failed to parse response")
                        onFailure(null)
                        return
                    }

                    callback.onSuccess(response)
                } catch (e: Exception) {
                    logger.log("Failed to parse watchlist Rest Api result: ${e.message}")
                    onFailure(null)
                }
            }
        })
    }

    fun getWatchlistList(callback: ResultCallback<Any>) =
        sendRequest("GET", URL_LIST, callback = callback, parse = {
            WatchlistListResponse.parse(it)
        })

    fun deleteWatchlistById(id: String, callback: ResultCallback<Any>) =
        sendRequest("DELETE", URL_DELETE, mapOf("id" to id), callback = callback, parse = { EmptyResult() })
}
