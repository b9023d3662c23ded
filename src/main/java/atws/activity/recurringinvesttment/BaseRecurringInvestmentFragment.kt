/*
 * Shows recurring investments in a list driven by a RecurringInvestmentSubscriptionBase;
 * subclasses pick the row layout, the table layout and whether the list height is fitted.
 * onViewCreatedGuarded builds the adapter, binds views, restores scroll position and wires row
 * clicks, help and the scroll-up broadcast. onRestoreHook then shows the progress bar, restores
 * the viewport, rebuilds rows, refreshes the manager and selects a conid-exchange key from the
 * arguments. The subscription calls scheduleHideLoading and scheduleRecordUpdate, which move work
 * to the UI thread before touching the adapter.
 */
package atws.activity.recurringinvesttment

import atws.app.R
import common.StringUtils
import help.HelpLauncher
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar
import app.ralvanor.ConidExchangeKey
import app.ralvanor.RecurringInvestmentRow
import app.ralvanor.RecurringInvestmentTable
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.recurringinvestment.RecurringInvestmentManager
import atws.shared.ui.table.TableLayout
import atws.shared.util.BaseUIUtil
import atws.shared.util.ViewPortRestoreLogic
import control.AppType
import control.Record
import keys.KeyBase
import contractdetails.ContractDetailsData
import utils.TwsLocalBroadcastObserver

abstract class BaseRecurringInvestmentFragment : BaseFragment<RecurringInvestmentSubscriptionBase>() {
    /**
     * Null until onViewCreatedGuarded, so adapter calls made before then are skipped by the ?.
     * operator.
     */
    private var recurringAdapter: RecurringInvestmentTable? = null
    /**
     * These lateinit views are set in onViewCreatedGuarded; reading them earlier, for example from
     * setLoading, throws UninitializedPropertyAccessException.
     */
    private lateinit var viewPortRestoreLogic: ViewPortRestoreLogic
    private lateinit var recurringInvestmentList: ListView
    private lateinit var emptyListLinearLayout: View
    private lateinit var progressBar: ProgressBar

    /**
     * True makes onViewCreatedGuarded call BaseUIUtil.fitListViewHeight on the list before setup.
     */
    abstract fun shouldFitList(): Boolean
    abstract fun getLayoutResId(): Int
    abstract fun createLayout(): TableLayout

    override fun onCreateGuarded2(savedInstanceState: Bundle?) = Unit

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // With a null parent, the root element's layout params are not resolved against the
        // container.
        return inflater.inflate(R.layout.layout_recurring_investment_fragment, null)
    }

    override fun onRestoreHook() {
        progressBar.visibility = View.VISIBLE
        super.onRestoreHook()
        // Posting delays the viewport restore until the list has been laid out and the rows below
        // are rebuilt.
        recurringInvestmentList.post {
            viewPortRestoreLogic.restore(arguments)
        }

        recurringAdapter?.rebuildRows()
        RecurringInvestmentManager.instance().refresh(requireContext())

        // An explicit conid-exchange string wins; otherwise it is taken from the contract of any
        // ContractDetailsData in the arguments.
        var conidExchange = arguments?.getString("atws.activity.conidExchange")
        if (StringUtils.isEmpty(conidExchange)) {
            val contract = arguments?.getParcelable<ContractDetailsData>("atws.contractdetails.data")?.contract()
            conidExchange = contract?.conidExchange()?.toString()
        }

        // The !! is covered by this emptiness check; if both sources are empty and a
        // ConidExchangeKey is still selected, that selection is cleared.
        if (StringUtils.isNotEmpty(conidExchange)) {
            getOrCreateSubscription2().selectKey(ConidExchangeKey(conidExchange!!), false)
        } else if (getCurrentSelection() is ConidExchangeKey) {
            getOrCreateSubscription2().selectKey(null, false)
        }
    }

    override fun onSaveState(outState: Bundle) {
        viewPortRestoreLogic.save(outState)
        // Saving into arguments as well lets onRestoreHook restore the viewport from them later.
        viewPortRestoreLogic.save(arguments)
        super.onSaveState(outState)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        // The subscription must exist before createLayout, because subclasses may build their row
        // listener from it.
        getOrCreateSubscription2()
        recurringAdapter = RecurringInvestmentTable(this, getLayoutResId(), createLayout())
        recurringInvestmentList = view.findViewById(R.id.recurringInvestmentList)
        emptyListLinearLayout = view.findViewById(R.id.emptyListLinearLayout)
        progressBar = view.findViewById(R.id.progressBar)
        viewPortRestoreLogic = ViewPortRestoreLogic(recurringInvestmentList)
        viewPortRestoreLogic.restore(savedInstanceState)
        // Clicks on items that are not rows with a recurring investment do nothing.
        recurringInvestmentList.setOnItemClickListener { _, v, position, _ ->
            val item = recurringAdapter?.getItem(position) as RecurringInvestmentRow?
            val r = item?.recurringInvestment
            if (r != null) {
                RecurringInvestmentManager.openRecurringInvestment(v.context, r.id(), r.details())
            }
        }

        if (shouldFitList()) {
            BaseUIUtil.fitListViewHeight(recurringInvestmentList)
        }
        BaseUIUtil.setupList(view, recurringInvestmentList, recurringAdapter)

        view.findViewById<View>(R.id.help_icon).apply {
            visibility = if (AppType.hsbc()) {
                View.GONE
            } else {
                View.VISIBLE
            }

            setOnClickListener {
                HelpLauncher.showHelp(
                    it.context,
                    RecurringInvestmentManager.helpTopic()
                )
            }
        }
        // The observer follows the view lifecycle, so the scroll-up broadcast stops reaching the
        // list when the view is destroyed.
        viewLifecycleOwner.lifecycle.addObserver(
            TwsLocalBroadcastObserver(listOf("atws.SCROLL_UP_ACTION")) { _, _ -> // Context, Intent
                recurringInvestmentList.smoothScrollToPosition(-10)
            }
        )
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): RecurringInvestmentSubscriptionBase {
        return RecurringInvestmentSubscriptionBase(key)
    }

    fun getCurrentSelection(): KeyBase? = getOrCreateSubscription2().selectedKey()

    /**
     * Returns whatever selectKey reports; isRestore is passed through unchanged.
     */
    fun updateSelection(selection: KeyBase?, isRestore: Boolean): Boolean {
        return getOrCreateSubscription2().selectKey(selection, isRestore)
    }

    /**
     * Safe to call from the subscription's thread, because rows are rebuilt and the progress bar
     * hidden on the UI thread.
     */
    fun scheduleHideLoading() {
        runOnUi { hideLoading() }
    }

    private fun hideLoading() {
        recurringAdapter?.rebuildRows()
        progressBar.visibility = View.GONE
    }

    fun scheduleRecordUpdate(record: Record) {
        runOnUi { updateRecord(record) }
    }

    private fun updateRecord(record: Record) {
        recurringAdapter?.updateRecord(record)
    }

    /**
     * Loading hides the list, shows the empty layout and hides the progress bar; not loading
     * reverses the first two but leaves the progress bar alone.
     */
    fun setLoading(loading: Boolean) {
        recurringInvestmentList.visibility = if (loading) View.GONE else View.VISIBLE
        emptyListLinearLayout.visibility = if (loading) View.VISIBLE else View.GONE
        if (loading) {
            progressBar.visibility = View.GONE
        }
    }
}
