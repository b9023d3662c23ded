/*
 * A bottom sheet that inflates the search disclaimer layout and fills its title and body from the
 * "atws.activity.title" and "atws.activity.text" fragment arguments.
 */
package atws.impact.search

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.shared.ui.TwsBottomSheetDialogFragment

class ImpactSearchDisclaimerBottomSheetDialog : TwsBottomSheetDialogFragment() {
    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.impact_search_disclaimer_layout, container, false)
        // Missing arguments, or a missing key in them, leave the matching text view empty instead
        // of failing.
        var title = ""
        var body = ""
        val bundle = arguments
        if (bundle != null) {
            val titleArg = bundle.getString("atws.activity.title")
            if (titleArg != null) {
                title = titleArg
            }
            val textArg = bundle.getString("atws.activity.text")
            if (textArg != null) {
                body = textArg
            }
        }
        val titleTextView = view.findViewById<TextView>(R.id.impact_search_disclaimer_title)
        val bodyTextView = view.findViewById<TextView>(R.id.impact_search_disclaimer_body)
        titleTextView.text = title
        bodyTextView.text = body
        return view
    }
}
