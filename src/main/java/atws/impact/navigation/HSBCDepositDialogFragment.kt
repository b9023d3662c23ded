/*
 * Shows a dismissible dialog whose message is formatted HTML rendered in a LinkTextView. show adds
 * it under a fixed tag only when no fragment with that tag is attached. createDialogView inflates
 * the layout, stores the message view and wires the close button. onDialogViewCreated then fills
 * the message, relying on that view having been looked up first.
 */
package atws.impact.navigation

import atws.app.R
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentManager
import atws.shared.activity.launcher.BaseDialogFragment
import atws.shared.ui.component.LinkTextView
import resources.ResourceStrings

class HSBCDepositDialogFragment : BaseDialogFragment() {

    private lateinit var messageTextview: LinkTextView

    private var accountCode: String? = null

    override fun getDialogName(): String = "HSBC deposit dialog"

    override fun createDialogView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_impact_hsbc_deposit_dialog, container, false)
        messageTextview = root.findViewById(R.id.hsbc_deposit_dialog_message)

        root.findViewById<Button?>(R.id.close)?.run {
            // dismissAllowingStateLoss lets the close tap work even after the state has been
            // saved, where a plain dismiss would throw.
            setOnClickListener { dismissAllowingStateLoss() }
        }

        return root
    }

    override fun onDialogViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onDialogViewCreated(view, savedInstanceState)
        messageTextview.text = Html.fromHtml(ResourceStrings.getFormatted(
            2132083964,
            if (!accountCode.isNullOrEmpty()) {
                // This inner string is built only when accountCode is non-empty, joining it with
                // the fragment's own tag, which show sets to the fixed tag. Otherwise an empty
                // string goes into the outer format.
                ResourceStrings.getFormatted(2132083746, "${accountCode}/${tag}")
            } else {
                ""
            }
        ), Html.FROM_HTML_MODE_COMPACT)
    }

    companion object {
        fun show(fragmentManager: FragmentManager) {
            val tag = "HSBC_DEPOSIT_DIALOG_FRAGMENT"
            if (fragmentManager.findFragmentByTag(tag) == null) {
                HSBCDepositDialogFragment()
                        .show(fragmentManager, tag)
            }
        }
    }
}
