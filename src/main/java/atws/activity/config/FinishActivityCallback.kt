package atws.activity.config

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * Back closes the activity: a setting screen opened straight from another screen returns there
 * instead of to the settings list.
 */
class FinishActivityCallback(private val activity: Activity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
