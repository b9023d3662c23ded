package contract

import android.app.Activity
import app.contract.ConidExchange
import app.contract.Contract
import atws.app.R
import resources.ResourceStrings

/**
 * The check a contract passes before its details screen opens: the screen needs the contract's conid.
 * A contract without one is refused through the callback (the subscription tells the user).
 */
class ContractCheck {

    /** Hears a refused contract. */
    interface Callback {
        fun onContractCheckFailed(activity: Activity, message: String)
    }

    /** Runs onPassed when the contract the builder launches passes; otherwise tells the callback. */
    fun run(callback: Callback, activity: Activity, builder: Contract.ContractDetailsLaunchBuilder, onPassed: () -> Unit) {
        if (ConidExchange.isInvalid(builder.getContract().getConidEx())) {
            callback.onContractCheckFailed(activity, ResourceStrings.getString(R.string.CONTRACT_NOT_LOADED_LABEL))
        } else {
            onPassed()
        }
    }
}
