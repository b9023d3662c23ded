/*
 * Base screen for contract search lists: it owns the shared loading spinner, empty-state views and
 * recents header, and either hands records to a subclass's showContracts or shows an empty or
 * error message. The ImpactSearchSubscription is created in onCreateGuarded2, before any view
 * exists, from the subclass's derivative flag and an optional required security type argument.
 * Views are bound in onViewCreatedGuarded, so the show methods only work after that point. For an
 * ImpLens account, a failed top-movers load shows a link to settings. Returning from the settings
 * screen marks the subscription for reload.
 */
package atws.activity.selectcontract

import atws.app.R
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import atws.activity.base.BaseFragment
import atws.activity.base.BaseFragmentLogic
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.impact.search.ImpactSearchDisclaimer
import atws.impact.search.ImpactSearchSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes
import com.google.android.material.snackbar.Snackbar
import control.Record
import app.navigation.ServiceLocator as IntentFactory
import resources.ResourceStrings
import utils.Logger

abstract class BaseQuoteListContainerFragment : BaseFragment<ImpactSearchSubscription>(),
    ImpactQuotesPredefinedFragment.SearchController {

    /**
     * These lateinit views are bound in onViewCreatedGuarded; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var m_listLoading: View
    lateinit var m_noResults: View
    lateinit var m_noResultsText: TextView
    lateinit var m_noResultsMessage: TextView
    lateinit var m_recentHeader: TextView
    /**
     * Placeholder until onAttachGuarded2 reads the theme link color; it is used only to tint the
     * open-settings text.
     */
    private var linkColor: Int = Color.MAGENTA

    abstract fun getLayoutResId(): Int
    abstract fun setupContentView(contentView: View)

    open fun onSearchCleared() {}
    open fun onIndustriesLoaded(industries: ArrayList<*>, industryError: String?) {}
    /**
     * The required security type is null when the argument is absent; subclasses may return a
     * different subscription type.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ImpactSearchSubscription {
        val requiredDerivativeSecType = arguments?.getString("atws.selectcontract.required_derivative_sec_type")
        return ImpactSearchSubscription(key, isDerivativeSearch(), requiredDerivativeSecType)
    }

    /**
     * The base version ignores disclaimerData and just hides the header and empty view behind the
     * loading indicator.
     */
    open fun showDisclaimer(disclaimerData: ImpactSearchDisclaimer.ImpactSearchDisclaimerData) {
        m_recentHeader.visibility = View.GONE
        m_noResults.visibility = View.GONE
        m_listLoading.visibility = View.VISIBLE
    }

    abstract fun isDerivativeSearch(): Boolean

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        // Creating the subscription at fragment creation means it exists before setupContentView
        // or showContracts ask for it.
        getOrCreateSubscription()
    }

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutResId(), container, false)
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        // On restore the content is rebuilt against the existing view; requireView throws if the
        // view is gone.
        setupContentView(requireView())
    }

    override fun onAttachGuarded2(context: Context?) {
        super.onAttachGuarded2(context)
        linkColor = BaseUIUtil.getThemeColor(context, R.attr.text_color_link)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        m_recentHeader = view.findViewById(R.id.recents_result)
        m_listLoading = view.findViewById(R.id.loading_indicator)
        m_noResults = view.findViewById(R.id.no_results)
        m_noResultsText = m_noResults.findViewById(R.id.no_results_text)
        m_noResultsMessage = m_noResults.findViewById(R.id.no_results_message)
    }

    abstract fun showContracts(records: List<Record?>, isTopContracts: Boolean)

    fun showRecentHeaderText() {
        m_recentHeader.visibility = View.VISIBLE
        m_recentHeader.setText(R.string.RECENTS)
    }

    fun showSnackbar(message: String?) {
        // Does nothing when the fragment currently has no view.
        view?.let {
            Snackbar.make(it, message!!, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun showPopularError(search: String?) {
        // Only a null search is handled; with a non-null search the current views stay as they
        // are.
        if (null == search) {
            Logger.error("ImpactQueryContractActivity - Could not load popular.")
            m_listLoading.visibility = View.GONE
            m_noResults.visibility = View.VISIBLE
            m_noResultsMessage.text = ""
            // The click listener is cleared so a settings link left by showTopContracts cannot
            // still fire.
            m_noResultsMessage.setOnClickListener(null)
        }
    }

    fun showTopMoversError() {
        Logger.error("QuoteListContainerFragment - Could not load top movers.")
        m_listLoading.visibility = View.GONE
        m_noResults.visibility = View.VISIBLE
        m_noResultsMessage.text = ResourceStrings.getString(R.string.FAILED_TO_LOAD)
        m_noResultsMessage.setOnClickListener(null)
    }
    /**
     * Results are applied only when search is null. An empty list then shows the empty view with a
     * blank message, and a non-empty list goes to showContracts as a non-top list.
     */
    fun showQueryResults(contracts: List<Record>, search: String?) {
        if (null == search) {
            if (contracts.isEmpty()) {
                m_noResults.visibility = View.VISIBLE
                m_listLoading.visibility = View.GONE
                m_noResultsMessage.text = ""
                m_noResultsMessage.setOnClickListener(null)
            } else {
                showContracts(contracts, false)
            }
        }
    }
    fun showTopContracts(topContracts: List<Record>, isImpLensAccount: Boolean) {
        if (topContracts.isEmpty()) {
            m_listLoading.visibility = View.GONE
            m_noResults.visibility = View.VISIBLE
            if (isImpLensAccount) {
                val failedToLoadTopMovers =
                    ResourceStrings.getString(R.string.CANT_LOAD_TOP_MOVERS)
                val openSettings = "$failedToLoadTopMovers ${ResourceStrings.getString(R.string.OPEN_SETTINGS)}"
                // Example: a 20-character failure text and a 13-character settings text give a
                // 34-character string, and the span covers indices 20 to 34, which is the joining
                // space plus the settings text.
                val spannableString = SpannableString(openSettings)
                // Only the settings part is tinted as a link
                spannableString.setSpan(
                    ForegroundColorSpan(linkColor),
                    failedToLoadTopMovers.length,
                    spannableString.length,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
                m_noResultsMessage.text = spannableString
                m_noResultsMessage.setOnClickListener { openImpLensSettings() }
            } else {
                m_noResultsMessage.text = ResourceStrings.getString(R.string.FAILED_TO_LOAD)
                m_noResultsMessage.setOnClickListener(null)
            }
        } else {
            showContracts(topContracts, true)
        }
    }

    private fun openImpLensSettings() {
        val intent = IntentFactory.getAccountIntentFactory().getImpLensSettingStartIntent(m_noResultsMessage.context)
        // The request code lets onActivityResultHandled recognize the return from settings.
        startActivityForResult(
            intent, RequestCodes.IMPACT_LENS_SETTINGS
        )
    }

    override fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResultHandled(requestCode, resultCode, data)
        // Any result code, including a cancel, marks the subscription for reload; nothing happens
        // if there is no subscription.
        if (requestCode == RequestCodes.IMPACT_LENS_SETTINGS) {
            subscription4?.setReloadNeeded(true)
        }
    }

    fun isChildFragmentShown(): Boolean {
        // A fragment with no host is not attached, and childFragmentManager throws in that state,
        // so false is returned first.
        return if (host == null) {
            false
        } else {
            childFragmentManager.findFragmentById(R.id.content_fragment) != null
        }
    }

    override fun createLifecycleHelper(): BaseFragmentLogic {
        return object : BaseFragmentLogic(this@BaseQuoteListContainerFragment, navigator) {
            /**
             * Keep-alive is always on for these list screens.
             */
            override fun isKeepAlive(): Boolean {
                return true
            }
        }
    }

    fun removeChildFragment() {
        childFragmentManager.findFragmentById(R.id.content_fragment)?.let {
            val beginTransaction = childFragmentManager.beginTransaction()
            beginTransaction.remove(it)
            // commitNow removes the child at once, so isChildFragmentShown returns false right
            // after; if no child is present, nothing is done.
            beginTransaction.commitNow()
        }
    }
}
