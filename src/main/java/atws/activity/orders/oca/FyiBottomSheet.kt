/*
 * Shows a bottom sheet with a title and an HTML body. Callers go through show, which stores the
 * two string resource ids in the fragment arguments. onViewCreated reads them back into the layout
 * that createContentView inflates.
 */
package atws.activity.orders.oca

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings

/**
 * Read-only bottom sheet showing an FYI title and body, both given as string resources.
 */
class FyiBottomSheet : TwsBottomSheetDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without arguments, as when the sheet is not built through show, both text views keep
        // whatever text the layout gives them.
        val args = arguments ?: return
        view.findViewById<TextView>(2131432022)?.text = ResourceStrings.getString(args.getInt(TITLE_RES))
        // The body string is parsed as HTML with links, so markup in the resource is rendered and
        // not shown as literal tags.
        view.findViewById<TextView>(2131431867)?.text = BaseUIUtil.fromHtmlWithLinks(getString(args.getInt(BODY_RES)))
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(2131625041, container, false)

    companion object {
        private const val TITLE_RES = "TITLE_RES"
        private const val BODY_RES = "BODY_RES"

        fun show(fragmentManager: FragmentManager, titleRes: Int, bodyRes: Int) {
            val sheet = FyiBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(TITLE_RES, titleRes)
                    putInt(BODY_RES, bodyRes)
                }
            }
            sheet.show(fragmentManager, "FyiBottomSheet")
        }
    }
}
