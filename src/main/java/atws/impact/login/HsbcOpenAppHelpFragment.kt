/*
 * Help screen for opening the app in HSBC builds. It passes its title, header and content layout
 * to ImpactLoginHelpFragment as arguments, then fills three info lines once the view exists.
 */
package atws.impact.login

import atws.app.R
import android.os.Bundle
import android.view.View
import android.widget.TextView
import resources.ResourceStrings

class HsbcOpenAppHelpFragment : ImpactLoginHelpFragment() {

    init {
        arguments = createArgs(R.string.hsbc_open_app_help_title, R.string.hsbc_open_app_help_header, content = R.layout.fragment_impact_login_help_hsbc)
    }

    /**
     * Each info line is its string resource, passed to ResourceStrings.getStringWithPlaceholder
     * with the ${mobileTws} placeholder. A line whose view is missing from the layout is skipped.
     */
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        view.findViewById<TextView>(R.id.info_1_title)?.text =
            ResourceStrings.getStringWithPlaceholder(
                R.string.hsbc_open_app_auth_help_info1,
                "\${mobileTws}"
            )
        view.findViewById<TextView>(R.id.info_2_title)?.text =
            ResourceStrings.getStringWithPlaceholder(
                R.string.hsbc_open_app_auth_help_info2,
                "\${mobileTws}"
            )
        view.findViewById<TextView>(R.id.info_3_title)?.text =
            ResourceStrings.getStringWithPlaceholder(
                R.string.hsbc_open_app_auth_help_info3,
                "\${mobileTws}"
            )
    }

}
