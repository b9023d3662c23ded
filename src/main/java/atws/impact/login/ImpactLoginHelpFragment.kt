/*
 * Base for the help pages: one layout, screen_help, whose title, three button labels and inner
 * content layout all come from the argument bundle built by createArgs. The content layout fills a
 * ViewStub in createViewGuarded, and texts and click handlers are set in onViewCreatedGuarded. A
 * resource id of 0 hides the title or the second and third buttons. Clicks are passed to the
 * ActionListener that the host activity sets, and no data subscription is used.
 */
package atws.impact.login

import atws.app.R
import resources.ResourceStrings
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription

abstract class ImpactLoginHelpFragment : BaseFragment<BaseSubscription>() {

    interface ActionListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
        fun onTertiaryAction()
    }

    private var listener: ActionListener? = null

    /**
     * Returns the shared NULL_SUBSCRIPTION, so the fragment has no live data.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.screen_help, container, false)
        val contentStubId = view.findViewById<ViewStub>(R.id.impact_login_help_content_id)
        // requireArguments throws if the fragment was created without arguments, so each page
        // needs a bundle from createArgs.
        contentStubId.layoutResource = requireArguments().getInt("ImpactLoginHelpFragment.content")
        contentStubId.inflate()
        return view
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {}

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()

        val titleId = view.findViewById<TextView>(R.id.impact_login_help_title_id)
        args.getInt("ImpactLoginHelpFragment.title").let {
            if (it != 0) {
                // The title string is formatted with the literal ${mobileTws} as its argument; the
                // backslash only stops Kotlin string templating.
                titleId.text = ResourceStrings.getFormattedString(it, "\${mobileTws}")
            } else {
                titleId.visibility = View.GONE
            }
        }
        view.findViewById<TextView>(R.id.impact_login_help_primary_button_id).apply {
            // The first button is always shown; its label id has no default in createArgs.
            setText(args.getInt("ImpactLoginHelpFragment.primaryActionButton"))
            // Clicks made before setActionListener do nothing because listener is still null.
            setOnClickListener { if (listener != null) listener?.onSecondaryAction() }
        }
        view.findViewById<TextView>(R.id.impact_login_help_secondary_button_id).apply {
            args.getInt("ImpactLoginHelpFragment.secondaryActionButton").let {
                if (it != 0) {
                    text = ResourceStrings.getFormattedString(it, "\${mobileTws}")
                    setOnClickListener { if (listener != null) listener?.onPrimaryAction() }
                } else {
                    visibility = View.GONE
                }
            }
        }
        view.findViewById<TextView>(R.id.impact_login_help_tertiary_button_id).apply {
            args.getInt("ImpactLoginHelpFragment.tertiaryActionButton").let {
                if (it != 0) {
                    text = ResourceStrings.getFormattedString(it, "\${mobileTws}")
                    setOnClickListener { if (listener != null) listener?.onTertiaryAction() }
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    /**
     * The listener is held only in this field and is not saved with the fragment state.
     */
    fun setActionListener(actionListener: ActionListener) {
        listener = actionListener
    }

    companion object {
        /**
         * Secondary and tertiary labels default to 0, which hides those buttons. Content comes
         * after them without a default, so callers that skip them must pass content by name, for
         * example createArgs(title, label, content = layoutId).
         */
        fun createArgs(@StringRes title: Int, @StringRes primaryActionButton: Int, @StringRes secondaryActionButton: Int = 0,
                       @StringRes tertiaryActionButton: Int = 0, @LayoutRes content: Int): Bundle = Bundle().apply {
            putInt("ImpactLoginHelpFragment.title", title)
            putInt("ImpactLoginHelpFragment.primaryActionButton", primaryActionButton)
            putInt("ImpactLoginHelpFragment.secondaryActionButton", secondaryActionButton)
            putInt("ImpactLoginHelpFragment.tertiaryActionButton", tertiaryActionButton)
            putInt("ImpactLoginHelpFragment.content", content)
        }
    }
}
