package atws.activity.orders.orderconditions

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import atws.activity.base.ActivityCallbacks
import atws.activity.base.FragmentHostActivity
import com.google.gson.GsonBuilder

/**
 * Hosts the order conditions editor (OrderConditionsFragment); its launch parameters travel as JSON
 * under ORDER_CONDITIONS_PARAMS and the edited conditions come back as the activity's result.
 */
class OrderConditionsActivity : FragmentHostActivity() {

    override fun createMainFragment(): ActivityCallbacks = OrderConditionsFragment.newInstance(intent.extras)

    companion object {
        /** visualDebugMode: the debug screen's launch; the editor is the same. */
        fun start(activity: Activity, launcher: ActivityResultLauncher<Intent>, params: OrderConditionsFragmentParams, visualDebugMode: Boolean) {
            val intent = Intent(activity, OrderConditionsActivity::class.java)
                .putExtra("ORDER_CONDITIONS_PARAMS", GsonBuilder().create().toJson(params))
            launcher.launch(intent)
        }
    }
}
