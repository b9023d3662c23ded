/*
 * Shares one totals-only portfolio subscription for the current account among many listeners. Each
 * listener declares the row-type flags it needs. Their union is encoded into the request, and data
 * is requested again whenever the size of that union changes. Incoming partitions are merged into
 * one kept copy and sent to every listener, and visibility is sent only when it changes. An
 * account change drops the subscription, empties every listener's partition and rebuilds the
 * subscription for the new account while keeping the listeners.
 */
package atws.activity.portfolio

import account.Account
import account.AccountSelectionListener
import atws.shared.persistent.PersistentSettings
import control.AppType
import control.ControlRegistry
import portfoliocolumns.appendCashFields
import portfoliocolumns.appendMarginFields
import portfoliocolumns.appendPnlFields
import portfoliocolumns.appendValueFields
import portfolio.Partition
import portfolio.RowTypeFlags
import uportfolio.PortfolioListener
import uportfolio.UPortfolio
import uportfolio.UPortfolioType
import utils.TaggedLogger
import java.util.LinkedHashMap

internal object PortfolioTotalsManager : AccountSelectionListener, PortfolioListener {

    interface PortfolioTotalsListener {
        fun onPartitionUpdated(partition: Partition) {}

        fun onVisibilityUpdated(visible: Boolean) {}
    }

    private var portfolioTotals: UPortfolio? = null
    private var partition: Partition? = null
    private var visibility: Boolean? = null

    private val listenerToFlagsMap: MutableMap<PortfolioTotalsListener, List<String>> = LinkedHashMap()
    private val logger: TaggedLogger = TaggedLogger("PortfolioTotalsManager")
    /**
     * Holds the app's own default flags so that they join the union once a real listener arrives.
     */
    private val dummyListener: PortfolioTotalsListener = object : PortfolioTotalsListener {}
    private var dummyListenerFlags: List<String>? = null
    private val currentFlags: Set<String>
        get() = listenerToFlagsMap.entries
            .flatMap { it.value }
            .toSet()

    /**
     * Returns null when no flags are needed. Otherwise the flags are encoded through RowTypeFlags,
     * and the first character of the encoding is replaced by "1" while the rest is kept.
     */
    private fun getRowTypesFlag(flags: Collection<String>): String? {
        if (flags.isEmpty()) return null

        val typesFlagMask = RowTypeFlags().apply {
            flags.forEach(this::addFlag)
        }.encodedFlags

        return "1${typesFlagMask.substring(1)}"
    }

    // true when at least one listener requires some flags
    private val listenersPresent: Boolean
        get() {
            // False when there are no entries, or when every entry's flag list is empty.
            val flags = listenerToFlagsMap.entries.map { it.value }
            return if (flags.isEmpty()) {
                false
            } else {
                flags.any { it.isNotEmpty() }
            }
        }

    private fun requestPortfolioTotalsWithCurrentFlags() {
        val selectedPortfolioTotals = portfolioTotals
        if (selectedPortfolioTotals != null) {
            requestPortfolioTotalsWithFlags(selectedPortfolioTotals, getRowTypesFlag(currentFlags))
        } else {
            logger.warning(".requestPortfolioTotalsWithCurrentFlags Attempted to get portfolio totals data without row type flags.")
        }
    }

    private fun requestPortfolioTotalsWithFlags(portfolio: UPortfolio, typesFlag: String?) {
        // A null flag also sends null fields. Otherwise the value, cash, margin and P&L field
        // lists are requested together.
        portfolio.requestData(
            typesFlag,
            if (typesFlag != null) {
                buildString {
                    appendValueFields()
                    appendCashFields()
                    appendMarginFields()
                    appendPnlFields()
                }
            } else {
                null
            }
        )
    }

    override fun accountSelected(account: Account?) {
        // Passing false keeps the registered listeners and visibility, so init can subscribe again
        // for the new account with the same flags.
        cleanup(false)
        init()
    }

    fun addListener(listener: PortfolioTotalsListener, requiredFlags: List<String>) {
        if (portfolioTotals == null) {
            init()
        }

        // The union size before the change decides below whether a new request is needed.
        val currentFlagsSize = currentFlags.size

        // The default flags are inserted only when the map is empty, that is, together with the
        // first listener.
        dummyListenerFlags?.let { flags ->
            if (listenerToFlagsMap.isEmpty()) {
                listenerToFlagsMap[dummyListener] = flags
            }
        }

        listenerToFlagsMap[listener] = requiredFlags

        if (!listenersPresent) {
            return
        }

        // A bigger union means new data must be requested, and it arrives later through
        // onPartitionChanged. Otherwise the last partition and visibility are replayed at once to
        // the new listener, but only if a partition has already arrived.
        if (currentFlags.size != currentFlagsSize) {
            requestPortfolioTotalsWithCurrentFlags()
        } else {
            partition?.let { actualPartition ->
                listener.onPartitionUpdated(actualPartition)
                listener.onVisibilityUpdated(isVisible == true)
            }
        }
    }

    fun cleanup(clearListenersAndSharedState: Boolean) {
        ControlRegistry.instance().removeAccountListener(this)
        portfolioTotals?.unregisterListener(this, false)
        portfolioTotals = null
        partition = null

        // Each listener receives a new Partition, so its displayed totals are cleared even when
        // the listener stays registered.
        listenerToFlagsMap.forEach { (listener, _) ->
            listener.onPartitionUpdated(Partition())
        }


        if (clearListenersAndSharedState) {
            visibility = null
            listenerToFlagsMap.clear()
        }
    }

    val lastPartition: Partition?
        get() = partition

    fun init() {
        // Does nothing while a subscription exists, and skips with a log entry when there is no
        // current account.
        if (portfolioTotals != null) return
        val controlRegistry = ControlRegistry.instance()
        val account = controlRegistry.getCurrentAccount()
        if (account == null) {
            logger.log(".init skip due to missing account")
            return
        }
        val currentAppType = AppType.currentApp()
        // Default flags apply only to the ATWS app type when the legacy menu is off; otherwise
        // they are null and no default entry is added.
        val nativeFlags = if (currentAppType == AppType.ATWS && !PersistentSettings.instance.isShowLegacyMenu) {
            currentAppType.portfolioTotalsFlags()
        } else {
            null
        }
        dummyListenerFlags = nativeFlags

        val portfolio = controlRegistry.getOrCreatePortfolio(account, UPortfolioType.TOTALS_ONLY)
        portfolio.registerListener(this)
        portfolioTotals = portfolio
        controlRegistry.addAccountListener(this)

        // Data is requested only when some listener needs flags; without listeners, the
        // subscription stays registered but idle.
        if (listenersPresent) {
            requestPortfolioTotalsWithCurrentFlags()
        }
    }

    val isVisible: Boolean?
        get() = visibility

    override fun onPartitionChanged(portfolio: UPortfolio?, partition: Partition?) {
        // The first partition is stored as received. Later ones are merged into that stored copy,
        // so listeners always get the accumulated result.
        if (this.partition == null) {
            this.partition = partition
        } else {
            this.partition?.mergeFrom(partition)
        }
        // The first update counts as visible when no visibility has been reported yet.
        if (visibility == null) onVisibilityChanged(portfolio, true)
        this.partition?.let { actualPartition ->
            listenerToFlagsMap.forEach { (listener, flags) ->
                listener.onPartitionUpdated(actualPartition)
            }
        }
    }

    override fun onVisibilityChanged(portfolio: UPortfolio?, visibility: Boolean) {
        // Repeated identical values notify nobody.
        if (this.visibility != visibility) {
            this.visibility = visibility
            listenerToFlagsMap.forEach { (listener, flags) ->
                listener.onVisibilityUpdated(visibility)
            }
        }
    }

    fun removeListener(listener: PortfolioTotalsListener) {
        val currentFlagsSize = currentFlags.size
        listenerToFlagsMap.remove(listener)
        val newFlagsSize = currentFlags.size

        // When no remaining entry, the default one included, needs a flag, the subscription is
        // released, but the listeners are kept.
        if (newFlagsSize == 0) {
            cleanup(false)
            return
        }

        if (newFlagsSize != currentFlagsSize) {
            requestPortfolioTotalsWithCurrentFlags()
        }
    }

    fun resubscribeDataIfNeeded() {
        // Sends the current request again using the present union of flags, and does nothing when
        // no listener needs flags.
        if (listenersPresent) {
            requestPortfolioTotalsWithCurrentFlags()
        }
    }
}
