/*
 * Keeps three pieces of order-ticket state in a SavedStateHandle: whether quantity is entered as
 * cash, which quantity control changed last, and a local order id. Each is exposed as LiveData
 * backed by the handle. The setters for cash mode and last control write only when the value
 * differs, so observers are not notified of repeats. getInstance scopes the model to the activity
 * and seeds the handle from the launching intent's extras. saveState and restoreLocalOrderId also
 * carry the id through a plain Bundle.
 */
package atws.shared.activity.orders

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * ViewModel keeping data of the active order in the [SavedStateHandle].
 */
class OrderEntryViewModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    private val cashQuantityMode: LiveData<Boolean>
    private val localOrderId: LiveData<String>
    private val lastModifiedControl: LiveData<BaseOrderEntryDataHolder.ControlType>

    init {
        // An id is created only when the handle has none, so one taken from intent extras or
        // restored state is kept.
        if (savedStateHandle.get<String>(LOCAL_ORDER_ID_KEY) == null) {
            generateLocalOrderId()
        }
        // Cash mode defaults to false when the handle holds nothing for it.
        cashQuantityMode = savedStateHandle.getLiveData(ORDER_CASH_QTY_MODE_KEY, false)
        localOrderId = savedStateHandle.getLiveData(LOCAL_ORDER_ID_KEY)
        lastModifiedControl = savedStateHandle.getLiveData(LAST_MODIFIED_QUANTITY_CONTROL)
    }

    fun setCashQuantityMode(toValue: Boolean) {
        if (toValue != cashQuantityMode.value) {
            savedStateHandle[ORDER_CASH_QTY_MODE_KEY] = toValue
        }
    }

    fun setLastModifiedControl(toValue: BaseOrderEntryDataHolder.ControlType?) {
        if (toValue != lastModifiedControl.value) {
            savedStateHandle[LAST_MODIFIED_QUANTITY_CONTROL] = toValue
        }
    }

    fun setLocalOrderId(baseId: String?) {
        // Without a base id, the elapsed time since boot in milliseconds, for example "123456",
        // becomes the id.
        val localOrderId = baseId ?: SystemClock.elapsedRealtime().toString()
        savedStateHandle[LOCAL_ORDER_ID_KEY] = localOrderId
    }

    fun isCashQuantityMode(): Boolean {
        // Reads the handle directly rather than the LiveData, and falls back to false.
        return savedStateHandle.get<Boolean>(ORDER_CASH_QTY_MODE_KEY) ?: false
    }

    fun getLastModifiedControlLiveData(): LiveData<BaseOrderEntryDataHolder.ControlType> {
        return lastModifiedControl
    }

    fun getLocalOrderIdLiveData(): LiveData<String> {
        return localOrderId
    }

    fun getCashQuantityModeLiveData(): LiveData<Boolean> {
        return cashQuantityMode
    }

    fun generateLocalOrderId() {
        setLocalOrderId(null)
    }

    /** Keeps the local order id in the state (restoreLocalOrderId reads it back). */
    fun saveState(outState: Bundle) {
        outState.putString("atws.act.order.localOrderId", localOrderId.value)
    }

    fun restoreLocalOrderId(savedInstanceState: Bundle?) {
        // A missing bundle or key produces a fresh id, which replaces the one in the handle.
        setLocalOrderId(savedInstanceState?.getString("atws.act.order.localOrderId"))
    }

    companion object {
        private const val ORDER_CASH_QTY_MODE_KEY = "cash_quantity_mode"
        private const val LOCAL_ORDER_ID_KEY = "local_order_id"
        private const val LAST_MODIFIED_QUANTITY_CONTROL = "last_modified_quantity_control"

        @JvmStatic
        fun getInstance(
            activity: Activity
        ): OrderEntryViewModel {
            // Callers must pass a FragmentActivity, since the cast throws otherwise.
            val activity = activity as FragmentActivity
            val viewModelProvider = ViewModelProvider(
                activity,
                SavedStateViewModelFactory(
                    activity.application,
                    activity,
                    activity.intent.extras
                )
            )
            return viewModelProvider.get(OrderEntryViewModel::class.java)
        }
    }

}
