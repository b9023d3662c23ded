package utils

import android.app.Activity
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import atws.shared.persistent.PersistentSettings
import atws.shared.persistent.UserPersistentStorage
import atws.shared.util.PrivacyModeChecker
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.ids.StringIds
import resources.ResourceStrings

/**
 * Utility class for showing privacy mode snackbar notifications
 *
 * ## Features:
 * - Shows only once per activity intent or fragment arguments
 * - Only displays when privacy mode applies to the activity and UserFlags.isPrivacyMode() is set
 * - Only shows when user storage is ready (UserPersistentStorage.getStorageApi() != null)
 * - Action button on the snackbar, duration set from [duration]
 * - Prevents duplicate shows using intent extras or fragment arguments
 */
class PrivacyModeSnackbar(
    val duration: Int = 4000,
    val message: String = ResourceStrings.getString(StringIds.snackbarMessage)
) {
    /**
     * The same key marks an activity's intent extras and a fragment's arguments, so one flag stops
     * repeat shows in either host.
     */
    companion object {
        private const val PRIVACY_MODE_SNACKBAR_SHOWN = "atws.app.privacyModeSnackbarShown"

        /**
         * Create a privacy mode snackbar instance whose message names the given screen
         */
        fun create(screenName: String): PrivacyModeSnackbar {
            // Only the message changes; the default duration is kept.
            val message = ResourceStrings.getString(StringIds.snackbarScreenMessage, screenName)
            return PrivacyModeSnackbar(message = message)
        }

        /**
         * Sets the user storage flag and shows a confirmation toast
         */
        @JvmStatic
        fun enablePrivacyMode(viewRoot: View, button: View) {
            // When user storage is not ready, nothing is set and no toast appears.
            UserPersistentStorage.getStorageApi()?.let {
                val user = it
                user.setPrivacyModeSnackbarMuted(true)
                Toast.makeText(viewRoot.context, ResourceStrings.getString(StringIds.snackbarActionDone), Toast.LENGTH_SHORT).show()
            }
        }
    }
    
    /**
     * Show privacy mode snackbar in an activity if it hasn't been shown before
     * 
     * @param activity The activity to show the snackbar in
     * @param rootView The root view to attach the snackbar to
     * @return true if snackbar was shown, false otherwise
     */
    fun showInActivity(activity: Activity, rootView: View?): Boolean {
        return showInActivityWithCallback(activity, rootView, null)
    }
    
    /**
     * Show privacy mode snackbar in an activity with an optional callback
     * 
     * @param activity The activity to show the snackbar in
     * @param rootView The root view to attach the snackbar to
     * @param callback Optional callback to be called when snackbar is shown/dismissed
     * @return true if snackbar was shown, false otherwise
     */
    fun showInActivityWithCallback(
        activity: Activity,
        rootView: View?,
        callback: BaseTransientBottomBar.BaseCallback<Snackbar>?
    ): Boolean {
        // Check if snackbar was already shown for this activity
        if (activity.intent.extras?.getBoolean(PRIVACY_MODE_SNACKBAR_SHOWN, false) == true) {
            return false
        }
        
        // isApplicable is checked first, so the snackbar is never built for a screen it does not
        // apply to. The flag is written only after a successful show, so a call that failed on a
        // null view, missing storage or a refresh can try again later.
        return if (PrivacyModeChecker.isApplicable(activity) && showSnackbar(rootView, callback)) {
            // Mark as shown
            activity.intent.putExtra(PRIVACY_MODE_SNACKBAR_SHOWN, true)
            true
        } else {
            false
        }
    }
    
    /**
     * Show privacy mode snackbar in a fragment if it hasn't been shown before
     * 
     * @param fragment The fragment to show the snackbar in
     * @param rootView The root view to attach the snackbar to
     * @return true if snackbar was shown, false otherwise
     */
    fun showInFragment(fragment: Fragment, rootView: View?): Boolean {
        return showInFragmentWithCallback(fragment, rootView, null)
    }
    
    /**
     * Show privacy mode snackbar in a fragment with an optional callback
     * 
     * @param fragment The fragment to show the snackbar in
     * @param rootView The root view to attach the snackbar to
     * @param callback Optional callback to be called when snackbar is shown/dismissed
     * @return true if snackbar was shown, false otherwise
     */
    fun showInFragmentWithCallback(
        fragment: Fragment,
        rootView: View?,
        callback: BaseTransientBottomBar.BaseCallback<Snackbar>?
    ): Boolean {
        // A fragment not attached to an activity never shows the snackbar.
        val activity = fragment.activity ?: return false
        
        // Check if snackbar was already shown for this fragment
        val fragmentArgs = fragment.arguments
        if (fragmentArgs?.getBoolean(PRIVACY_MODE_SNACKBAR_SHOWN, false) == true) {
            return false
        }
        
        return if (PrivacyModeChecker.isApplicable(activity) && showSnackbar(rootView, callback)) {
            // Mark as shown
            if (fragmentArgs == null) {
                // A fragment created without arguments gets a new bundle holding only the flag.
                // Existing arguments keep their other entries.
                fragment.arguments = bundleOf(PRIVACY_MODE_SNACKBAR_SHOWN to true)
            } else {
                fragmentArgs.putBoolean(PRIVACY_MODE_SNACKBAR_SHOWN, true)
            }
            true
        } else {
            false
        }
    }
    
    /**
     * Creates and shows the actual snackbar
     */
    fun showSnackbar(rootView: View?, callback: BaseTransientBottomBar.BaseCallback<Snackbar>?): Boolean {
        // Checks run in order: view, storage, then the privacy flag and refresh state. Any failure
        // returns false and marks nothing.
        if (rootView == null) return false
        
        // Check if user storage is ready
        val userStorage = UserPersistentStorage.getStorageApi() ?: return false
        
        // Only proceed if privacy mode is enabled and user storage is not refreshing
        if (PersistentSettings.instance.isPrivacyMode() && !userStorage.isPrivacyModeSnackbarMuted) {
            // setDuration replaces LENGTH_INDEFINITE with a custom duration in milliseconds, 4000
            // by default, so the bar hides on its own.
            Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                .setDuration(duration)
                .setAction(ResourceStrings.getString(StringIds.snackbarAction)) { button: View -> PrivacyModeSnackbar.enablePrivacyMode(rootView, button) }
                .addCallback(callback)
                .show()
            
            return true
        }
        
        return false
    }
}
