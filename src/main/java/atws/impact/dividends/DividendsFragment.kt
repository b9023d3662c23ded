/*
 * Shows a contract's dividend adjustments in a fixed-column table, with a progress bar that can
 * take the list's place. The DividendsSubscription is created in onCreateGuarded2 and is keyed by
 * the conid/exchange string from the fragment arguments. showProgress and setDividends swap
 * visibility between the list and the progress bar, and setDividends also replaces all adapter
 * rows. Both methods use views that are bound in onViewCreatedGuarded, so calling either one
 * before the view exists fails on an uninitialized lateinit field.
 */
package atws.impact.dividends

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.table.BaseFixedColumnTableRowAdapter
import atws.shared.ui.table.BaseLayoutManager
import atws.shared.ui.table.FixedColumnTableLayoutManager
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView
import atws.shared.ui.table.RowDividerDecoration
import atws.shared.ui.table.TableHost
import dividends.ContractAdjustment
import app.dividends.ContractAdjustmentItem
import app.dividends.DividendsSubscription
import resources.ResourceStrings

class DividendsFragment : BaseFragment<DividendsSubscription>() {

    private lateinit var m_adapter: DividendsAdapter
    private lateinit var m_dividendList: RecyclerView
    private lateinit var m_progressBar: ProgressBar

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        getOrCreateSubscription2()
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dividends_list, container, false)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        m_progressBar = view.findViewById(R.id.progressBar)
        m_adapter = DividendsAdapter(this)
        val list = view.findViewById<OneWayScrollPaceableRecyclerView>(R.id.dividend_list)
        list.layoutManager =
            FixedColumnTableLayoutManager(requireContext(), ResourceStrings.getDimension(R.integer.DIVIDENDS_AMOUNT_COMPRESSION_FOR_SCREEN_WIDTH), 0, true)
        val dividerDecoration = RowDividerDecoration(list.context)
        list.addItemDecoration(dividerDecoration)
        // With item animations off, rows replaced through setItems redraw in place without
        // animating.
        list.itemAnimator = null
        list.setOneWayScrollEnabled(false)
        list.adapter = m_adapter
        m_dividendList = list
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): DividendsSubscription {
        // The !! below throws if the arguments carry no string under this key, because the
        // subscription needs it to be built.
        val conidExchange = requireArguments().getString("atws.activity.conidExchange")
        return DividendsSubscription(
            conidExchange!!,
            key
        )
    }

    fun setDividends(dividends: List<ContractAdjustment>) {
        m_dividendList.visibility = View.VISIBLE
        m_progressBar.visibility = View.GONE
        m_adapter.setItems(dividends)
    }

    fun showProgress() {
        m_dividendList.visibility = View.GONE
        m_progressBar.visibility = View.VISIBLE
    }

    /**
     * Each row uses dividends_series_item with R.layout.cell cells, and the column layout comes
     * from BaseLayoutManager under the IMPACT_DIVIDENDS key for both arguments.
     */
    private class DividendsAdapter(fragment: ActivityCallbacks) : BaseFixedColumnTableRowAdapter(
        TableHost.FragmentHost(fragment),
        R.layout.dividends_series_item,
        R.layout.cell,
        R.layout.empty_layout,
        BaseLayoutManager.getInstance().getLayout("IMPACT_DIVIDENDS", "IMPACT_DIVIDENDS")
    ) {

        override fun getPinnedLayoutId(): Int = R.id.pinned_column

        /**
         * Clearing before adding means repeated updates never duplicate rows, and an empty list
         * leaves the table empty. Each ContractAdjustment is wrapped in a ContractAdjustmentItem
         * before refreshRows redraws.
         */
        fun setItems(dividends: List<ContractAdjustment>) {
            rows.clear()
            rows.addAll(dividends.map { ContractAdjustmentItem(it) })
            refreshRows()
        }
    }

    companion object {

        /**
         * Copies the entries into a fresh Bundle, so later puts or removes on the caller's bundle
         * do not change the fragment arguments.
         */
        fun newInstance(bundle: Bundle): DividendsFragment {
            return DividendsFragment().apply {
                arguments = Bundle().apply {
                    putAll(bundle)
                }
            }
        }
    }
}
