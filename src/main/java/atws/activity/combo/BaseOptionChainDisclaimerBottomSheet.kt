/*
 * Holds the shared behavior of option-chain disclaimer bottom sheets. Subclasses supply the layout
 * and an event id, while this class fills the disclaimer text and wires the accept button. The
 * sheet cannot be dismissed by back press or an outside touch. The path out is the accept click,
 * which records acceptance for the event id and then dismisses the sheet.
 */
package atws.activity.combo

import atws.app.R
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.ui.component.LinkTextView
import atws.shared.util.MobileTool
import resources.ResourceStrings
import orders.OrderDialogUtils
import utils.FeaturesHelper

abstract class BaseOptionChainDisclaimerBottomSheet : TwsBottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lookups are nullable, so a subclass layout without the disclaimer text or the
        // accept view is tolerated.
        view.findViewById<LinkTextView?>(R.id.tv_options_chain_disclaimer)
            ?.let {
                // With links enabled, the link string is filled with two FAQ URLs and inserted
                // into the disclaimer before HTML parsing; otherwise the same slot gets an empty
                // string and the text is used without HTML parsing.
                if (FeaturesHelper.getInstance().isOptionChainDisclaimerLinksEnabled()) {
                    it.text = Html.fromHtml(
                        ResourceStrings.formatString(
                            R.string.OPTIONS_CHAIN_INTERACTIVE_MODEL_DISCLAIMER,
                            ResourceStrings.formatString(
                                R.string.OPTIONS_CHAIN_INTERACTIVE_MODEL_DISCLAIMER_LINK,
                                buildFaqUrl("options_profit_probability_calculation"),
                                buildFaqUrl("options_wizard_aggressive")
                            )
                        ),
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    it.text = ResourceStrings.formatString(R.string.OPTIONS_CHAIN_INTERACTIVE_MODEL_DISCLAIMER, "")
                }
            }
        view.findViewById<View?>(R.id.tv_accept)
            ?.setOnClickListener { onAcceptClick(this, it) }
    }

    @LayoutRes
    abstract fun getLayoutId(): Int
    abstract fun getEventId(): Int
    /**
     * Appends the postfix as a path segment, e.g. "options_wizard_aggressive" becomes the FAQ base
     * URL followed by "/options_wizard_aggressive".
     */
    fun buildFaqUrl(postfix: String) = "${MobileTool.FAQ.url()}/$postfix"

    companion object {
        /**
         * Acceptance is recorded before the sheet is dismissed; JvmStatic lets Java callers reach
         * this without going through the companion.
         */
        @JvmStatic
        fun onAcceptClick(sheet: BaseOptionChainDisclaimerBottomSheet, view: View) {
            OrderDialogUtils.acceptDisclaimer(sheet.getEventId())
            sheet.dismiss()
        }
    }
}
