/*
 * Hosts a transactions web view fragment below a header that has a callout panel and an action
 * button. createViewGuarded inflates the header, createFragment builds a
 * TransactionsWebappFragment from the given arguments for the transactionsWebApp container, and
 * createSubscription supplies its TransactionsSubscription. The action panel's visibility is set
 * by three hooks. onRestoreHook shows it only for a read-only token, onBeforeShowFragment hides
 * it, and onFragmentReady shows it again and resets the texts. The button calls the companion
 * onActionClick, which calls onEnterPip on the subscription.
 */
package atws.activity.liveorders

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragment
import atws.activity.melneno.restapiwebapp.am.Gen2WebViewFragmentContainer
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.ConfigMenuListener
import control.AppType
import control.ControlRegistry
import transactions.TransactionsSubscription

class TransactionsContainerFragment : Gen2WebViewFragmentContainer<TransactionsSubscription?>(),
    ConfigMenuListener {

    companion object{
        @JvmStatic
        fun onActionClick(fragment: TransactionsContainerFragment, v: View) {
            // The nullable cast yields null when subscription4 is null, so the call is skipped.
            // Any other type throws.
            val subscription = fragment.subscription4 as TransactionsSubscription?
            subscription?.onEnterPip()
        }
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.transactions_header, container, false)
        val tvActionTitle = v.findViewById<TextView>(R.id.callout)
        val tvActionText = v.findViewById<TextView>(R.id.calloutText)
        // The header views are passed in directly because they come from the freshly inflated
        // layout.
        setTitleTexts(tvActionTitle, tvActionText)

        v.findViewById<Button>(R.id.actionBtn).setOnClickListener {
            onActionClick(this, it)
        }
        return v
    }

    override fun getFragmentTag(): String {
        return "TransactionsWebAppFragment"
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        // The panel is visible only when the session tracker reports a read-only token, and gone
        // otherwise.
        findViewById(R.id.actionPanel)?.visibility =
            if (ControlRegistry.getInstance().sessionTracker.readOnlyToken) View.VISIBLE else View.GONE
    }

    override fun createFragment(arguments: Bundle): Gen2WebViewFragment? {
        val fragment = TransactionsWebappFragment()
        fragment.arguments = arguments
        return fragment
    }

    override fun getContainerId(): Int {
        return R.id.transactionsWebApp
    }

    override fun onFragmentReady() {
        findViewById(R.id.actionPanel)?.visibility = View.VISIBLE
        // Reapplying the texts here replaces any secondary text that setSecondaryText set earlier.
        setTitleTexts(
            findViewById(R.id.callout) as TextView?,
            findViewById(R.id.calloutText) as TextView?
        )
    }

    override fun onBeforeShowFragment() {
        findViewById(R.id.actionPanel)?.visibility = View.GONE
    }

    /**
     * Both views may be null, and each null is skipped. Impact app types get a title and a body.
     * All others get a title and an empty body.
     */
    fun setTitleTexts(tvActionTitle: TextView?, tvActionText: TextView?) {
        if (AppType.impact()) {
            tvActionTitle?.setText(R.string.TO_YOUR_MOBILE)
            tvActionText?.setText(R.string.COMPLETE_ACTIONS_WITH_OUR_MOBILE)
        } else {
            tvActionTitle?.setText(R.string.TRADING_ON_THE_GO)
            tvActionText?.text = ""
        }
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): TransactionsSubscription? {
        return TransactionsSubscription(key)
    }

    /**
     * The non-null cast throws if the callout text view is not present.
     */
    fun setSecondaryText() {
        (findViewById(R.id.calloutText) as TextView).setText(R.string.MOBILE_CALLOUT_SECONDARY_TEXT)
    }
}
