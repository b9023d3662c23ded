package atws.impact.search.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import atws.activity.base.BaseFragment
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.shared.activity.base.BaseSubscription
import contractdetails.ContractDetailsData
import control.ControlRegistry
import control.Record
import control.RecordListener
import org.json.JSONObject

/**
 * The instruments a scanner page's filters found (ScannerInstrumentsSubscription): a row per
 * instrument with its symbol and description; a tap hands the contract to the host.
 */
class ScannerInstrumentsFragment : BaseFragment<ScannerInstrumentsSubscription>() {
    private var list: LinearLayout? = null
    private val records = mutableListOf<Pair<Record, RecordListener>>()

    private val type: ScannerType get() = ScannerType.values()[requireArguments().getInt(TYPE_KEY)]

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        getOrCreateSubscription().setInstrumentParams(requireArguments().getStringArray(OPTIONS_KEY)
            ?.map { JSONObject(it).optString("id") }?.toTypedArray())
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View {
        val layout = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        list = layout
        return ScrollView(requireContext()).apply { addView(layout) }
    }

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        clearRows()
        list = null
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): ScannerInstrumentsSubscription =
        ScannerInstrumentsSubscription(key, type)

    fun updateInstruments(instruments: Array<ScannerInstrumentsSubscription.Instrument>?, failure: ScannerInstrumentsSubscription.Failure?) {
        val layout = list ?: return
        clearRows()
        failure?.let { layout.addView(TextView(requireContext()).apply { text = it.reason }) }
        instruments?.forEach { instrument ->
            val row = TextView(requireContext()).apply { setPadding(24, 24, 24, 24) }
            val record = ControlRegistry.getInstance().getRecord(instrument.conId.toString())
            val listener = object : RecordListener {
                override fun onRecordUpdated(record: Record) {
                    row.post { row.text = "${record.symbol() ?: ""} ${record.description() ?: ""}".trim() }
                }

                override fun getActionConfig() = RecordListener.DEFAULT_FLAGS
            }
            row.setOnClickListener {
                (activity as? ImpactQuotesPredefinedFragment.ContractSelectionListener)?.onContractSelected(ContractDetailsData.fromRecord(record))
            }
            layout.addView(row)
            records.add(record to listener)
            record.subscribe(listener)
            ControlRegistry.getInstance().requestRecordUpdate(record)
        }
    }

    /** The instruments page's own filters: nothing on this page asks for them (markFiltersRequested has no caller). */
    fun updateFilters(filters: Array<ScannerSubscription.ScannerOption>) {
    }

    private fun clearRows() {
        records.forEach { (record, listener) -> record.unsubscribe(listener, true, true) }
        records.clear()
        list?.removeAllViews()
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val OPTIONS_KEY = "options"
        private const val RESULT_KEY = "result"

        fun createArguments(type: ScannerType, selectedOptions: ArrayList<ScannerSubscription.SelectedOption>, resultRequested: Boolean) = Bundle().apply {
            putInt(TYPE_KEY, type.ordinal)
            putStringArray(OPTIONS_KEY, selectedOptions.map { it.toJson().toString() }.toTypedArray())
            putBoolean(RESULT_KEY, resultRequested)
        }
    }
}
