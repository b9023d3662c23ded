package utils

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment

/**
 * The debug tool that tries a page at larger font scales: its run button shows only in debug mode; each
 * click steps the text zoom of the page's web views through the scales and back to 100%.
 */
class FontScaler private constructor(val tag: String) {
    private var step = 0

    fun showInFragment(fragment: Fragment, runButton: View?) {
        runButton ?: return
        runButton.visibility = if (AppSession.instance().isDebugMode) View.VISIBLE else View.GONE
        runButton.setOnClickListener {
            step = (step + 1) % SCALES.size
            fragment.view?.let { applyZoom(it, SCALES[step]) }
            Logger.log("$tag: text zoom ${SCALES[step]}%", true)
        }
    }

    private fun applyZoom(view: View, zoom: Int) {
        if (view is WebView) view.settings.textZoom = zoom
        else if (view is ViewGroup) for (i in 0 until view.childCount) applyZoom(view.getChildAt(i), zoom)
    }

    companion object {
        private val SCALES = intArrayOf(100, 130, 160, 200)

        @JvmStatic
        fun create(tag: String): FontScaler = FontScaler(tag)
    }
}
