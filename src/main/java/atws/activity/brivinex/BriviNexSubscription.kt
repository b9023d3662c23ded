/*
 * Backs TwsBriviNexFragment, adding portfolio partition totals, trade links and a fallback list of
 * up to five instruments from a volume search. On subscribe it registers the totals listener and
 * requests trade links. It also fetches recent instruments, but only for a TwsBriviNexFragment
 * whose store has no records. On unsubscribe it removes the listener and detaches the record
 * observer before calling super. Listener callbacks post to the UI thread and reach the fragment
 * only if it is currently a TwsBriviNexFragment.
 */
package atws.activity.brivinex

import common.StringUtils
import app.contract.ConidExchange
import app.contract.ContractDetailsOpener
import app.contract.VolumeFilter
import atws.activity.base.ActivityCallbacks
import atws.activity.portfolio.PortfolioBaseSubscription
import atws.activity.portfolio.PortfolioTotalsManager
import atws.impact.search.InstrumentSearch
import atws.impact.search.SearchResults
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.BaseTwsPlatform
import control.FeatureFlags
import control.Record
import control.ControlRegistry
import access.AccessRightHelper
import portfolio.Partition
import portfolio.PartitionAllocationDataAdapter
import links.DepositDestination
import links.VideoLinkCallback
import columns.ActionBarConfig
import columns.ColumnIds

class BriviNexSubscription(key: BaseSubscription.SubscriptionKey) :
    PortfolioBaseSubscription(key) {

    /**
     * Fallback records filled by the volume search, capped at five. getRecords returns them only
     * while the inherited records are empty.
     */
    private val recentRecords: MutableList<Record> = ArrayList()
    /**
     * Pushes each partition update to the fragment's summary on the UI thread.
     */
    private val totalsListener = object : PortfolioTotalsManager.PortfolioTotalsListener {

        override fun onPartitionUpdated(partition: Partition) {
            BaseTwsPlatform.runOnUiThread {
                (getFragment() as? TwsBriviNexFragment)?.updateSummary(partition)
            }
        }

        override fun onVisibilityUpdated(isVisible: Boolean) {
            super.onVisibilityUpdated(isVisible)
        }
    }
    /**
     * When links arrive, the fragment rebuilds its toolbox on the UI thread.
     */
    private val linksListener = object : VideoLinkCallback {
        override fun onLinksReceived(linksMap: MutableMap<*, *>) {
            BaseTwsPlatform.runOnUiThread { (getFragment() as? TwsBriviNexFragment)?.populateToolbox() }
        }

        override fun onLinksError(error: String?) {
            // A link failure is only logged; the toolbox is left as is.
            logger().log(".onSubscribe Failed to get links for ${DepositDestination.TRADE}. Reason: ${StringUtils.nullToEmpty(error)}")
        }
    }

    override fun onSubscribe() {
        super.onSubscribe()
        PortfolioTotalsManager.addListener(totalsListener, PartitionAllocationDataAdapter.ATWS_PORTFOLIO_TOTALS_TRADE_FLAGS)
        // The search runs only when the store yields no records, so stored records take priority
        // over the fallback list.
        if (getFragment() is TwsBriviNexFragment && loadRecordsFromStore().isEmpty()) {
            fetchRecentInstruments()
        }
        AccessRightHelper.requestLinks(
            DepositDestination.TRADE,
            linksListener
        )
    }

    override fun onUnsubscribe() {
        PortfolioTotalsManager.removeListener(totalsListener)
        unsubscribeRecords()
        // Records are detached from the observer before super tears down the base subscription.
        super.onUnsubscribe()
    }

    override fun onFragmentAttached(fragment: ActivityCallbacks) {
        super.onFragmentAttached(fragment)
        if (fragment is TwsBriviNexFragment) {
            // This seeds the summary with the last known partition, so a newly attached fragment
            // need not wait for the next totals update.
            PortfolioTotalsManager.lastPartition?.let { fragment.updateSummary(it) }
        }
    }

    override fun createColumns(): ActionBarConfig {
        val config = super.createColumns()
        config.addColumn(ColumnIds.DEFAULT_COLUMN)
        // The spread operator passes the returned array as separate column ids.
        config.addColumns(*ContractDetailsOpener.defaultColumns())
        if (FeatureFlags.isOptionalColumnEnabled()) {
            config.addColumn(ColumnIds.OPTIONAL_COLUMN)
        }
        return config
    }

    override fun getRecords(): MutableList<Record> {
        // When the inherited list is empty, the same recentRecords instance is returned, not a
        // copy.
        return super.getRecords().ifEmpty { recentRecords }
    }

    override fun refreshView() {
        val fragment = getFragment()
        if (fragment is TwsBriviNexFragment) {
            if (super.getRecords().isNotEmpty()) {
                fragment.showErrorMessage()
            } else {
                fragment.showEmptyMessage()
            }
        }
    }

    fun fetchRecentInstruments() {
        // The search is sent only while the fallback list is empty; otherwise the existing records
        // are just subscribed again.
        if (recentRecords.isEmpty()) {
            val filter = VolumeFilter.create()
            val search = InstrumentSearch(object : InstrumentSearch.SearchListener {
                override fun onInstrumentsFound(instruments: ArrayList<SearchResults.SearchResult>) {
                    runOnUi {
                        instruments.forEach {
                            // The size check caps the list at five. For example, eight results add
                            // only the first five, and fewer are added if the list already holds
                            // some.
                            if (recentRecords.size < 5) {
                                recentRecords.add(
                                    ControlRegistry.getInstance().getRecord(ConidExchange(it.conid))
                                )
                            }
                        }
                        // The new records are subscribed before the fragment's empty message is
                        // shown.
                        subscribeRecords()
                        (getFragment() as? TwsBriviNexFragment)?.showEmptyMessage()
                    }
                }

                override fun onSearchError(error: String?) {
                    // Search errors are ignored.
                }
            })
            ControlRegistry.getInstance().sendMessage(filter, search)
        } else {
            subscribeRecords()
        }
    }

    private fun subscribeRecords() {
        // Each fallback record is subscribed with recordObserver; those for which subscribe
        // returns true are collected and passed to removeRecords.
        val listener = recordObserver
        val list = ArrayList<Record>().also { list ->
            recentRecords.forEach { record ->
                if (record.subscribe(listener, true)) {
                    list.add(record)
                }
            }
        }
        removeRecords(list)
    }

    private fun unsubscribeRecords() {
        // This mirrors subscribeRecords: records for which unsubscribe returns true are collected
        // and passed to removeRecords.
        val listener = recordObserver
        val list = ArrayList<Record>().also { list ->
            recentRecords.forEach { record ->
                if (record.unsubscribe(listener, true)) {
                    list.add(record)
                }
            }
        }
        removeRecords(list)
    }

    companion object {}
}
