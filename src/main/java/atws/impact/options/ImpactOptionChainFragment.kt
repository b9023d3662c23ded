package atws.impact.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import atws.activity.base.BaseFragment
import atws.impact.options.wizard.ImpactOptionsWizardWebAppActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.options.OptionsUtils
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.TwsToolbar
import chain.ContractGroup
import chain.LoadCallback
import chain.OptionChain
import com.google.android.material.tabs.TabLayout

/**
 * The Impact option chain: the underlying's expiries as tabs (weeklies hidden when the settings
 * say so) and the options of the selected expiry, one row each (strike, right, price). The chain
 * comes from the server (chain.OptionChain); the underlying is the startup param of the arguments.
 */
class ImpactOptionChainFragment : BaseFragment<BaseSubscription?>() {

    var toolbar: TwsToolbar? = null
        private set

    /** The toolbar that holds the navigation (back) icon: the screen's one toolbar. */
    val navToolbar: TwsToolbar?
        get() = toolbar

    /** The expiry tabs are picked, not edited, here. */
    val isTabsEditable: Boolean
        get() = false

    private var chain: OptionChain? = null
    private var tabs: TabLayout? = null
    private var groups: List<ContractGroup> = emptyList()
    private var adapter: ArrayAdapter<String>? = null
    private var weekliesHidden = false
    private var shownGroup: ContractGroup? = null

    private val startupParam: OptionsUtils.StartupParam?
        get() = arguments?.getSerializable(STARTUP_PARAM) as OptionsUtils.StartupParam?

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val bar = TwsToolbar(context)
        root.addView(bar)
        toolbar = bar
        val tabLayout = TabLayout(context).apply { tabMode = TabLayout.MODE_SCROLLABLE }
        root.addView(tabLayout)
        tabs = tabLayout
        val list = ListView(context)
        val rows = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        list.adapter = rows
        adapter = rows
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showGroup(tab.tag as ContractGroup?)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        startupParam?.let { param ->
            chain = OptionChain(param.symbol, param.conidEx, param.secType, null)
            loadChain(false)
        }
        return root
    }

    /** The weeklies setting changed: the tabs are shown again when it differs from what they show. */
    fun refreshOptionsIfNeeded() {
        if (weekliesHidden != PersistentSettings.instance.isHideWeeklies) {
            showExpiries()
        }
    }

    fun openOptionsWizard() {
        val activity = activity ?: return
        startActivity(ImpactOptionsWizardWebAppActivity.createIntent(activity, startupParam?.conidEx))
    }

    /** A new column set applies to a newly made screen. */
    fun recreateActivity() {
        activity?.recreate()
    }

    private fun loadChain(reload: Boolean) {
        chain?.load(reload, object : LoadCallback {
            override fun onLoaded() {
                activity?.runOnUiThread { showExpiries() }
            }

            override fun onFail(error: String?) {
                activity?.runOnUiThread { toolbar?.setTitleText(error) }
            }
        })
    }

    private fun showExpiries() {
        val tabLayout = tabs ?: return
        val chain = chain ?: return
        weekliesHidden = PersistentSettings.instance.isHideWeeklies
        val expirations = chain.expirations()
        groups = chain.contractGroups()
        tabLayout.removeAllTabs()
        expirations.forEachIndexed { index, expiration ->
            if (!weekliesHidden || expiration.regular()) {
                tabLayout.addTab(tabLayout.newTab().setText(expiration.title()).setTag(groups.getOrNull(index)))
            }
        }
    }

    private fun showGroup(group: ContractGroup?) {
        val rows = adapter ?: return
        rows.clear()
        shownGroup = group
        group?.loadContracts(object : LoadCallback {
            override fun onLoaded() {
                activity?.runOnUiThread {
                    if (shownGroup !== group) return@runOnUiThread
                    rows.clear()
                    rows.addAll(group.contracts().map { "${it.strike()} ${it.right()}  ${it.price()}" })
                }
            }

            override fun onFail(error: String?) {
                activity?.runOnUiThread { if (shownGroup === group) rows.add(error ?: "") }
            }
        })
    }

    companion object {
        /** The header indexes of the side columns: the buy side (asks) and the sell side (bids). */
        const val buyIndex = 0
        const val sellIndex = 1

        private const val STARTUP_PARAM = "atws.impact.options.startup_param"

        @JvmStatic
        fun putStartupParam(bundle: Bundle, startupParam: OptionsUtils.StartupParam): Bundle {
            bundle.putSerializable(STARTUP_PARAM, startupParam)
            return bundle
        }
    }
}
