/*
 * Requests the overnight trading schedule for one conidex as soon as the loader is built, and
 * hands the result to its listener on the UI thread. The last response is kept and can be read
 * back with getResponse. loadSchedule can be called again to refresh it.
 */
package atws.shared.activity.orders

import atws.activity.orders.OvernightTradingScheduleResponse
import atws.shared.app.BaseTwsPlatform
import control.ControlRegistry
import handlers.JsonResponseHandler
import messages.MessageFactory

class OvernightTradingScheduleLoader(
    val listener: OvernightTradingScheduleListener,
    private val conidex: String
) {
    private var response: OvernightTradingScheduleResponse? = null

    fun interface OvernightTradingScheduleListener {
        fun onResponse(response: OvernightTradingScheduleResponse?)
    }

    private val callback =
        JsonResponseHandler(
            object : JsonResponseHandler.Callback<OvernightTradingScheduleResponse> {
                override fun responseType(): Class<OvernightTradingScheduleResponse> =
                    OvernightTradingScheduleResponse::class.java

                override fun onRequestFailed(errMsg: String?) {
                    // A failure only clears the stored response, and the listener is not called.
                    setResponse(null)
                }

                override fun onResponseReceived(serverResponse: OvernightTradingScheduleResponse?) {
                    // The store and the listener call both run on the UI thread, so the listener
                    // sees the new value.
                    BaseTwsPlatform.runOnUiThread {
                        setResponse(serverResponse)
                        listener.onResponse(getResponse())
                    }
                }
            }
        )

    init {
        // The request is sent from init, so the callback property must already be initialized. It
        // is declared above this block for that reason.
        loadSchedule()
    }

    fun getResponse(): OvernightTradingScheduleResponse? = response

    fun setResponse(response: OvernightTradingScheduleResponse?) {
        this.response = response
    }

    fun loadSchedule() {
        ControlRegistry.getInstance().sendMessage(
            MessageFactory.createOvernightScheduleRequest(conidex),
            callback
        )
    }
}
