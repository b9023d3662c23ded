/*
 * Shows the filter options for one ScannerType in a list and, when the action button is tapped,
 * saves the selection and opens ScannerInstrumentsActivity. onAttach reads the type from the
 * arguments before super.onAttach, so it is set before onCreateGuarded creates the subscription,
 * before the subscription key is built and before the view sets the button text. setItems takes
 * the options, the previous selection and a loading flag, passes them to the adapter and chooses
 * which flipper child shows. The selection is written to user storage under type.m_name, and
 * createIntentWithSavedOptions reads it back from there. When a result is requested, the returned
 * contract goes to a host activity that implements ContractSelectionListener.
 */
package atws.impact.search.scanner

import atws.app.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.persistent.UserPersistentStorage
import atws.shared.util.RequestCodes
import contractdetails.ContractDetailsData
import control.AppType
import utils.Logger

class ScannerFiltersFragment : BaseFragment<ScannerSubscription>(), ConfigMenuListener {
    val adapter: ScannerFiltersAdapter = ScannerFiltersAdapter()
    private var flipper: ViewFlipper? = null
    private var recyclerView: RecyclerView? = null
    private var actionButton: Button? = null

    /**
     * When true, the instruments screen is started for a result and the chosen contract comes back
     * through onActivityResult. It comes from the "result" argument, and stays false when there
     * are no arguments.
     */
    private var resultRequested: Boolean = false
    private var inDedicatedActivity: Boolean = false

    /**
     * Assigned in onAttach. createSubscription, createSubscriptionKeyImpl and onCreateViewGuarded
     * all read it, so none of them may run before the fragment is attached.
     */
    private lateinit var type: ScannerType

    /**
     * Last values given to setItems. When loading is false, a null array selects flipper child 1
     * and a non-null array selects child 2.
     */
    private var instruments: Array<ScannerSubscription.ScannerOption>? = null
    private var loading: Boolean = false

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        getOrCreateSubscription()
        resultRequested = arguments?.getBoolean(RESULT_KEY) ?: resultRequested
        inDedicatedActivity =
            arguments?.getBoolean("in_dedicated_activity") ?: false
    }

    fun handleBackPressed(): Boolean = !canNavigateBack()

    override fun onCreateViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        bundle: Bundle?
    ): View {
        val view: View = inflater.inflate(atws.app.R.layout.scanner_filters_fragment, container, false)
        flipper = view.findViewById(R.id.scanner_filters_flipper)
        recyclerView = view.findViewById<RecyclerView>(R.id.scanner_filters_recycler_view).apply {
            adapter = this@ScannerFiltersFragment.adapter
        }
        actionButton = view.findViewById<Button>(R.id.scanner_filters_action_button).apply {
            setText(type.m_actionStringId)
            setOnClickListener { onActionClicked() }
        }
        // Applies the state from any setItems call made before the view existed, because
        // updateViewState changes nothing while the views are null.
        updateViewState()
        return view
    }

    override fun onDestroyViewGuarded() {
        super.onDestroyViewGuarded()
        // With the views cleared, later setItems or updateViewState calls only update fields until
        // the next view is created.
        flipper = null
        recyclerView = null
        actionButton = null
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): ScannerSubscription = ScannerSubscription(key, type)

    /**
     * Writes each selected option's toJson() text followed by FIELD_SEPARATOR, so two options give
     * "A␣B␣". The reader splits on the separator, skips the empty last piece and parses each piece
     * as a JSONObject.
     */
    private fun serializeSelectedOptions(): String = adapter.getSelectedItems()
        .fold(StringBuilder()) { acc, v ->
            acc.append((v as ScannerSubscription.SelectedOption).toJson().toString())
                .append(FIELD_SEPARATOR)
                .let { s -> acc }
        }.toString()

    fun getSelectedOptions(): List<*> = adapter.getOptionsToApply()

    private fun onActionClicked() {
        // When there is no storage API nothing happens: nothing is saved and nothing is launched.
        // The save has to come before the intent is built, because createIntentWithSavedOptions
        // reads the options back from this same setting.
        UserPersistentStorage.getStorageApi()?.let { storageApi->
            Logger.info(
                "${ScannerFiltersFragment::class.java.simpleName}.onActionClicked() - selectedOptions: ${adapter.getSelectedItems()}"
            )
            storageApi.setSetting(type.m_name, serializeSelectedOptions())
            val ctx: Context = requireContext()
            val intent = ScannerInstrumentsActivity.createIntentWithSavedOptions(
                context = ctx,
                type = type,
                resultRequested = resultRequested,
                canOpenFilters = !AppType.impact()
            )
            if (resultRequested) {
                startActivityForResult(intent, RequestCodes.REQUEST_SCANNER_INSTRUMENT)
            } else {
                startActivity(intent)
            }
            // When this fragment has its own activity and no result is awaited, the activity
            // closes after launching, so back skips the filters screen.
            if (inDedicatedActivity && !resultRequested) {
                activity?.finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestCodes.REQUEST_SCANNER_INSTRUMENT -> {
                val instrument: ContractDetailsData? = data?.let { d ->
                    ScannerInstrumentsActivity.getResultContract(d)
                }
                // The instrument is null when the result has no data or no contract extra. The
                // result code is not checked.
                if (instrument != null) {
                    (activity as? ImpactQuotesPredefinedFragment.ContractSelectionListener)?.run {
                        onContractSelected(instrument)
                    } ?: Logger.warning("Activity result arrived, but " +
                            "host Activity doesn't implement ContractSelectionListener.")
                } else {
                    Logger.warning("Activity result arrived for REQUEST_SCANNER_INSTRUMENT " +
                            "without selected Instrument. This should not happen.")
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onAttach(context: Context) {
        // -1 marks a missing type, whether there is no bundle or no "type" key. Any other value is
        // used as an ordinal into ScannerType.values(), matching the putInt in newInstance.
        val typeArg = arguments?.getInt("type", -1) ?: -1
        type = if (typeArg == -1) {
            Logger.warning("No Type is provided in ScannerFiltersFragment's arguments. " +
                    "That is wrong. It must have this value. Fall back to Type.STOCKS.")
            ScannerType.STOCKS
        } else {
            ScannerType.values()[typeArg]
        }
        // The type is assigned before super.onAttach, so anything the base class starts from here
        // can already read it.
        super.onAttach(context)
    }

    fun setItems(
        options: Array<ScannerSubscription.ScannerOption>?,
        prevOptions: List<ScannerSubscription.SelectedOption>?,
        isLoading: Boolean
    ) {
        // The adapter is reset only when the options array or the loading flag changes. Kotlin's
        // != on arrays compares references, so passing the same array again with the same flag is
        // ignored, even when prevOptions differ.
        if (instruments != options || loading != isLoading) {
            instruments = options
            adapter.setOptions(
                options ?: emptyArray(),
                prevOptions
            )
            loading = isLoading
            updateViewState()
        }
    }

    /**
     * Child 0 is shown while loading, child 1 when not loading and there is no options array, and
     * child 2 otherwise. The action button is enabled only for child 2.
     */
    private fun updateViewState() {
        if (loading) {
            flipper?.displayedChild = 0
            actionButton?.isEnabled = false
        } else if (instruments == null) {
            flipper?.displayedChild = 1
            actionButton?.isEnabled = false
        } else {
            flipper?.displayedChild = 2
            actionButton?.isEnabled = true
        }
    }

    override fun createSubscriptionKeyImpl(
        className: String,
        parentKey: BaseSubscription.SubscriptionKey?,
        index: Int
    ): BaseSubscription.SubscriptionKey {
        // Appends type.m_filtersFixId to the class name, so each scanner type gets its own
        // subscription key. For example, className "X" with id 3 gives "X-3".
        return super.createSubscriptionKeyImpl("$className-${type.m_filtersFixId}", parentKey, index)
    }

    companion object {
        private const val RESULT_KEY: String = "result"
        private const val TYPE_KEY: String = "type"

        /**
         * U+FFFC joins the serialized options. Any option whose JSON text contains this character
         * would be cut apart when the string is split.
         */
        const val FIELD_SEPARATOR: String = "\uFFFC"

        /**
         * Argument keys must match what onAttach and onCreateGuarded read. The type is stored as
         * its ordinal so that onAttach can index values().
         */
        fun newInstance(
            type: ScannerType,
            resultRequested: Boolean,
            inDedicatedActivity: Boolean
        ) : ScannerFiltersFragment {
            return ScannerFiltersFragment().apply {
                arguments = Bundle().apply {
                    putInt(TYPE_KEY, type.ordinal)
                    putBoolean(RESULT_KEY, resultRequested)
                    putBoolean("in_dedicated_activity", inDedicatedActivity)
                }
            }
        }
    }
}
