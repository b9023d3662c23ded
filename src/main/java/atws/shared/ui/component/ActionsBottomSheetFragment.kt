package atws.shared.ui.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.attrs.AppContext
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.app.R
import bulletin.BulletinMessage
import resources.ResourceStrings

/**
 * The actions of a bulletin in a bottom sheet: its text, then one button per link of the bulletin
 * (and a details one for the bulletin's own page, when it has one). A button opens its address and closes
 * the sheet.
 */
class ActionsBottomSheetFragment : TwsBottomSheetDialogFragment() {

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val args = arguments ?: Bundle()
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        root.addView(TextView(context).apply { text = args.getString(KEY_MESSAGE) })
        val captions = args.getStringArray(KEY_CAPTIONS) ?: emptyArray()
        val urls = args.getStringArray(KEY_URLS) ?: emptyArray()
        for (i in captions.indices) {
            val url = urls.getOrNull(i) ?: continue
            root.addView(Button(context).apply {
                text = captions[i]
                setOnClickListener {
                    AppContext.getInstance().openUrl(url, true)
                    dismiss()
                }
            })
        }
        return root
    }

    companion object {
        private const val TAG = "BulletinActions"
        private const val KEY_MESSAGE = "atws.bulletin.actions.message"
        private const val KEY_CAPTIONS = "atws.bulletin.actions.captions"
        private const val KEY_URLS = "atws.bulletin.actions.urls"

        fun show(activity: FragmentActivity, msg: BulletinMessage) {
            val captions = ArrayList<String>()
            val urls = ArrayList<String>()
            msg.getUrl()?.let {
                captions.add(ResourceStrings.getString(R.string.DETAILS))
                urls.add(it)
            }
            msg.getLinks()?.forEach { link ->
                link.getUrl()?.let {
                    captions.add(link.getCaption() ?: it)
                    urls.add(it)
                }
            }
            val sheet = ActionsBottomSheetFragment()
            sheet.arguments = Bundle().apply {
                putString(KEY_MESSAGE, msg.getMessage())
                putStringArray(KEY_CAPTIONS, captions.toTypedArray())
                putStringArray(KEY_URLS, urls.toTypedArray())
            }
            sheet.show(activity.supportFragmentManager, TAG)
        }
    }
}
