/*
 * Shows a full-screen dialog whose only content is a plain View painted with the dark or light
 * background color, covering whatever lies beneath it. The companion adds at most one instance
 * under a fixed tag.
 */
package utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import atws.shared.util.ThemeUtil
import app.ids.ColorIds
import resources.ResourceStrings

/**
 * Full screen dialog that covers the screen with the theme's background color.
 */
class TwsFullScreenDimBackgroundDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val context = requireContext()
        // Dark themes get the black full-screen no-title platform style and others the light one.
        val style =
            if (ThemeUtil.isDarkTheme(context)) android.R.style.Theme_Black_NoTitleBar_Fullscreen else android.R.style.Theme_Light_NoTitleBar_Fullscreen
        setStyle(STYLE_NORMAL, style)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        View(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = view.context
        val colorId = if (ThemeUtil.isDarkTheme(context)) ColorIds.darkBackground else ColorIds.lightBackground

        val color = ResourceStrings.getColor(colorId)

        view.setBackgroundColor(color)
    }

    companion object FullScreenDimLauncher {

        private const val TAG = "TwsFullScreenDimBackgroundDialogFragment"

        /**
         * update commits asynchronously through show and updateNow synchronously through showNow;
         * both do nothing for a null manager or when a fragment tagged TAG is already present.
         */
        fun update(manager: FragmentManager?) {
            if (manager != null && manager.findFragmentByTag(TAG) == null) {
                TwsFullScreenDimBackgroundDialogFragment().show(manager, TAG)
            }
        }

        fun updateNow(manager: FragmentManager?) {
            if (manager != null && manager.findFragmentByTag(TAG) == null) {
                TwsFullScreenDimBackgroundDialogFragment().showNow(manager, TAG)
            }
        }
    }
}
