package utils

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.ids.StringIds2
import resources.ResourceStrings

/**
 * A helper class for showing a dismissible [Snackbar]. The snackbar will be dismissed when a user closes it.
 * The flag stored under the [DISMISSED_SNACKBAR_KEY] prefix is `true` while the snackbar is shown and is set
 * to `false` once the user dismisses it. Also, the key with the [DISMISSED_SNACKBAR_TIME_KEY] prefix stores the
 * timestamp of the time the user dismissed the snackbar. Use [showIfDue] function to show up the snackbar.
 */
class DismissibleSnackbar(
    private val id: String,
    fragment: Fragment,
    contextView: View,
    message: CharSequence,
    duration: Int = 5000,
    private val durationMillis: Int = DEFAULT_SNACKBAR_DURATION_MILLIS
) {
    /**
     * State is kept in the fragment arguments so it survives fragment recreation. A bundle is
     * created if none exists.
     */
    private val arguments: Bundle = fragment.run {
        arguments ?: bundleOf().also {
            arguments = it
        }
    }

    init {
        // Each new instance clears the "shown" flag. The dismiss timestamp is kept.
        arguments.putBoolean(dismissedKey, false)
    }

    /**
     * Keys are suffixed with id, so several snackbars in one fragment do not collide.
     */
    private val dismissTimeKey: String
        get() = "${DISMISSED_SNACKBAR_TIME_KEY}_$id"

    private val dismissedKey: String
        get() = "${DISMISSED_SNACKBAR_KEY}_$id"

    private val callback: BaseTransientBottomBar.BaseCallback<Snackbar> =
        object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            // Runs for any dismissal (timeout, swipe or the close action) and records when it
            // happened.
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                super.onDismissed(transientBottomBar, event)
                arguments.run {
                    putLong(dismissTimeKey, System.currentTimeMillis())
                    putBoolean(dismissedKey, false)
                }
            }
        }

    private val snackbar = Snackbar
        .make(contextView, message, Snackbar.LENGTH_INDEFINITE)
        .setDuration(duration)

    /**
     * Shows the snackbar unless it is shown already or was dismissed within last [durationMillis] ms.
     */
    fun showIfDue() {
        val dismissed = arguments.getBoolean(dismissedKey, false)
        if (!dismissed) {
            val dismissTime = arguments.getLong(dismissTimeKey, -1)
            // -1 means never dismissed. Dismissed at 10000 with durationMillis 1000, it shows
            // again from 11000 on.
            if (dismissTime == -1L || dismissTime + durationMillis <= System.currentTimeMillis()) {
                show()
            } else {
                /* the snackbar was dismissed recently so don't show it */
            }
        } else {
            /* snackbar is displayed already */
        }
    }

    fun show() {
        // The flag is set before showing, so further showIfDue calls do nothing while it is
        // visible.
        arguments.putBoolean(dismissedKey, true)
        snackbar.show()
        snackbar.addCallback(callback)
        snackbar.setAction(ResourceStrings.getString(StringIds2.close)) {
            snackbar.dismiss()
        }
        snackbar.show()
    }

    companion object {
        private const val DISMISSED_SNACKBAR_KEY = "DISMISSED"
        private const val DISMISSED_SNACKBAR_TIME_KEY = "DISMISS_TIME_MILLIS"
        private const val DEFAULT_SNACKBAR_DURATION_MILLIS = 1000
    }
}
