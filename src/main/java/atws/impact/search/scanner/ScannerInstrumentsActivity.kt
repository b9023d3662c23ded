/*
 * Hosts ScannerInstrumentsFragment for one ScannerType and returns a chosen contract to whoever
 * started it. The companion builds the launch intent from the type ordinal, a flag that allows
 * opening filters, and the fragment's argument bundle. createIntentWithSavedOptions first rebuilds
 * the selected options from the string that ScannerFiltersFragment stored under type.m_name. The
 * can-open-filters flag also picks the content layout and decides whether the open-filters view
 * gets a listener, which starts ScannerFiltersActivity with the same type. On contract selection
 * the activity sets RESULT_OK with the contract and finishes.
 */
package atws.impact.search.scanner

import atws.app.R
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity
import atws.activity.scanners.ScannerFiltersActivity
import atws.impact.quotes.ImpactQuotesPredefinedFragment
import atws.shared.persistent.UserPersistentStorage
import contractdetails.ContractDetailsData
import org.json.JSONObject
import utils.Logger

class ScannerInstrumentsActivity : FragmentHostActivity(),
    ImpactQuotesPredefinedFragment.ContractSelectionListener {
    fun isCustomToolbarEnabled(): Boolean = false

    override fun onCreateContent(bundle: Bundle?) {
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT)
        super.onCreateContent(bundle)

        setTitleFromType()
        setupNavigation()

        val canOpenFilters =
            intent.getBooleanExtra(CAN_OPEN_FILTERS_KEY, false)
        // getContentLayoutId picks the layout from the same extra. The safe call leaves nothing
        // wired if the view is not found.
        if (canOpenFilters) {
            findViewById<View>(R.id.scanners_instruments_open_filters)?.setOnClickListener(
                this@ScannerInstrumentsActivity::onOpenFiltersClick
            )
        }
    }

    override fun createMainFragment(): ScannerInstrumentsFragment {
        return ScannerInstrumentsFragment().apply {
            // The arguments are null when the intent has no bundle extra.
            arguments = intent.getBundleExtra(ARGUMENTS_KEY)
        }
    }

    /**
     * Because of the CLEAR_TOP and SINGLE_TOP flags the activity can be reused. A new intent then
     * replaces the existing fragment's arguments instead of creating a new fragment.
     */
    override fun onNewIntentHandled(intent: Intent) {
        super.onNewIntentHandled(intent)
        (mainFragment as ScannerInstrumentsFragment?)?.apply {
            arguments = intent.getBundleExtra(ARGUMENTS_KEY)
        }
    }

    override fun showsHeaderTitle(): Boolean = true
    fun isLegacyToolbar(): Boolean = true

    /**
     * The result intent is read back with getResultContract, as ScannerFiltersFragment does in
     * onActivityResult.
     */
    override fun onContractSelected(contractSelectedParcelable: ContractDetailsData) {
        setResult(RESULT_OK, createResultIntent(contractSelectedParcelable))
        finish()
    }

    // private functions
    private fun setTitleFromType() {
        // -1 means the extra is missing and falls back to STOCKS. Any other value is used as an
        // ordinal, as written by createIntent.
        intent.getIntExtra(TYPE_KEY, -1).let { typeValue ->
            val type: ScannerType = if (typeValue == -1) {
                Logger.warning("No Type is provided in ScannerResultsActivity's " +
                        "Intent. That is wrong. It must have this value. " +
                        "Fall back to Type.STOCKS.")
                ScannerType.STOCKS
            } else {
                ScannerType.values()[typeValue]
            }
            setTitle(type.m_actionStringId)
        }
    }

    private fun setupNavigation() {
        // The toolbar's navigation view acts as a back press.
        primaryToolbar?.navigationView?.setOnClickListener(this::onNavigationClick)
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    private fun onOpenFiltersClick(view: View) {
        val intent = Intent(this@ScannerInstrumentsActivity, ScannerFiltersActivity::class.java).apply {
            // An existing ScannerFiltersActivity in the task is brought forward, and the
            // activities above it are closed, instead of stacking a new one. The type extra is
            // forwarded unchanged, so it is -1 if it was missing.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(TYPE_KEY, getIntent().getIntExtra(TYPE_KEY, -1))
        }
        startActivity(intent)
    }

    fun isBottomBarEnabled(): Boolean = false
    /**
     * Chosen from the same extra that decides whether onCreateContent wires the open-filters
     * click.
     */
    override fun getContentLayoutId(): Int =
        if (intent.getBooleanExtra(CAN_OPEN_FILTERS_KEY, false))
            R.layout.scanner_instruments_can_open_filters_activity
        else R.layout.scanner_instruments_activity

    companion object {
        private const val TYPE_KEY = "atws.impact.search.scanner.ScannerInstrumentsActivity.TYPE_KEY"
        private const val ARGUMENTS_KEY = "atws.impact.search.scanner.ScannerInstrumentsActivity.ARGUMENTS_KEY"
        private const val RESULT_KEY = "atws.impact.search.scanner.ScannerInstrumentsActivity.RESULT_KEY"
        private const val CAN_OPEN_FILTERS_KEY = "atws.impact.search.scanner.ScannerInstrumentsActivity.CAN_OPEN_FILTERS_KEY"

        private fun createResultIntent(contract: ContractDetailsData): Intent {
            return Intent().apply { putExtra(RESULT_KEY, contract) }
        }

        /**
         * Returns null when the intent carries no contract under RESULT_KEY.
         */
        fun getResultContract(data: Intent): ContractDetailsData? {
            return data.getParcelableExtra(RESULT_KEY) as ContractDetailsData?
        }

        @JvmStatic
        fun createIntent(
            context: Context,
            type: ScannerType,
            selectedOptions: ArrayList<ScannerSubscription.SelectedOption>,
            resultRequested: Boolean,
            canOpenFilters: Boolean
        ): Intent = Intent(context, ScannerInstrumentsActivity::class.java).apply {
                putExtra(TYPE_KEY, type.ordinal)
                putExtra(CAN_OPEN_FILTERS_KEY, canOpenFilters)
                putExtra(
                    ARGUMENTS_KEY,
                    ScannerInstrumentsFragment.createArguments(
                        type,
                        selectedOptions,
                        resultRequested
                    )
                )
            }

        fun createIntentWithSavedOptions(
            context: Context,
            type: ScannerType,
            resultRequested: Boolean,
            canOpenFilters: Boolean
        ): Intent {
            // Rebuilds the options from the separator-joined setting. For "A␣B␣", split gives "A",
            // "B" and "", and the empty last piece is skipped. Each remaining piece is parsed as a
            // JSONObject into a SelectedOption. With no storage API the list stays empty.
            val preSavedOptions = arrayListOf<ScannerSubscription.SelectedOption>().apply {
                UserPersistentStorage.getStorageApi()?.let {
                    it.getSetting(type.m_name)!!
                        .split(ScannerFiltersFragment.FIELD_SEPARATOR)
                        .forEach { t ->
                            if (t.isNotEmpty()) {
                                add(ScannerSubscription.SelectedOption(JSONObject(t)))
                            }
                        }
                }
            }

            return createIntent(context, type, preSavedOptions, resultRequested, canOpenFilters).apply {
                // Set after createIntent, so a running instance of this activity is reused through
                // onNewIntentHandled instead of being duplicated.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
        }
    }
}
