package atws.impact.login

import atws.app.R
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import resources.ResourceStrings

class HsbcDownloadAppHelpFragment : ImpactLoginHelpFragment() {

    init {
        // Set in init, so every instance, including one the system recreates, carries these
        // arguments.
        // The body text is set below; the one button opens the store page (the activity's
        // secondary action).
        arguments = createArgs(R.string.IMPACT_ENHANCEMENT_TITLE, R.string.DOWNLOAD,
            content = R.layout.impact_hsbc_app_download_layout)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        // The lookup is nullable; if the layout has no such view, nothing is set.
        view.findViewById<TextView?>(R.id.impact_login_text_html)?.apply {
            text = Html.fromHtml(
                ResourceStrings.formatString(R.string.IMPACT_ENHANCEMENT_HSBC_DOWNLOAD_TWS, "\${mobileTws}"),
                Html.FROM_HTML_MODE_COMPACT
            )
        }
    }
}
