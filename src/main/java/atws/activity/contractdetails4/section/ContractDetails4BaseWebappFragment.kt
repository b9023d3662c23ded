/*
 * Base for contract details sections shown as a REST web app inside a fragment. The fragment
 * builds a ContractDetails4SectionFragLogic in onAttach and uses it to create a Subscription keyed
 * by class name and conid, deciding from the security type whether that subscription follows
 * market data. The nested Subscription registers with the parent activity and keeps market data
 * flags per security type in a map shared by all instances. When market data is on, it owns a
 * FragmentRecordBinder that it attaches and subscribes in bindFragment and unsubscribes on
 * unsubscribe or release; record updates then only mark a refresh as required unless a subclass
 * forwards them.
 */
package atws.activity.contractdetails4.section

import atws.app.R
import common.StringUtils
import android.content.Context
import android.os.Bundle
import android.view.View
import app.contract.ConidExchange
import app.contract.SecurityType
import atws.activity.base.ActivityCallbacks
import atws.activity.base.BaseActivity
import atws.activity.contractdetails.SectionSubscriptionHost
import atws.activity.contractdetails4.ContractDetailsViewModel
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetails4RecordAware
import atws.activity.contractdetails4.FragmentRecordBinder
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.activity.melneno.restapiwebapp.RestWebAppFragment
import atws.activity.melneno.restapiwebapp.RestWebAppProcessor
import atws.activity.melneno.restapiwebapp.RestWebAppSubscription
import atws.shared.activity.base.BaseSubscription
import atws.shared.web.WebAppContext
import control.FieldFilter
import control.Record
import control.ControlRegistry
import java.util.concurrent.ConcurrentHashMap
import app.contract.Contract
import melneno.WebAppType
import columns.ActionBarConfig
import columns.ColumnIds

abstract class ContractDetails4BaseWebappFragment<SubsT : ContractDetails4BaseWebappFragment.Subscription> : RestWebAppFragment<SubsT>(), ContractDetails4FragmentHost {
    fun supportsFullscreen(): Boolean = false
    override fun shouldShowToolbar(): Boolean = false
    override fun getLayoutId(): Int = R.layout.cd4_webapp_section

    override fun getWebAppType(): WebAppType = WebAppType.RestApi_SSO_JSI
    override fun createWebProcessor(): RestWebAppProcessor = RestWebAppProcessor(this)
    override fun getPageFactory(): SectionSubscriptionHost? {
        return activity as? SectionSubscriptionHost
    }

    override fun getFragmentSubscription(): ContractDetailsViewModel? {
        return getSectionLogic().mainModel
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        super.onCreateGuarded(savedInstanceState)
        val subscription = getOrCreateSubscription() as Subscription
        // A fresh start does not need a pending refresh
        if (savedInstanceState == null && subscription.isRefreshRequired) {
            subscription.isRefreshRequired = false
        }
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        getSectionLogic().bindView(view)
    }

    fun allowsRefresh(): Boolean = false

    abstract fun createSubscription(key: BaseSubscription.SubscriptionKey, fragLogic: ContractDetails4SectionFragLogic, sectionDescriptor: ContractDetails4SectionDescriptor, record: Record, withMktData: Boolean): Subscription

    override fun isTabsEditable(): Boolean = false

    override fun onAttach(context: Context) {
        // getSectionLogic throws until this assignment runs, so it is set before super.onAttach
        // and any call from there finds it.
        sectionLogic = ContractDetails4SectionFragLogic(arguments, this)
        super.onAttach(context)
    }

    override fun onDestroy() {
        sectionLogic?.onDestroy()
        super.onDestroy()
    }

    override fun getSectionLogic(): ContractDetails4SectionFragLogic {
        return sectionLogic ?: throw IllegalStateException("Fragment logic was not initialized")
    }

    private var sectionLogic: ContractDetails4SectionFragLogic? = null

    final override fun createSubscription(key: BaseSubscription.SubscriptionKey, x: WebAppContext?): Subscription {
        val fragLogic = getSectionLogic()
        val record = fragLogic.record
        val contract = record.secTypeObj()
        // withMktData comes from isSecTypeSupported, which by default accepts listed types and
        // FOP, and subclasses may override it.
        return createSubscription(key, fragLogic, fragLogic.requireSectionDescriptor(), record, isSecTypeSupported(contract))
    }

    open fun isSecTypeSupported(secType: SecurityType): Boolean {
        return secType.isListed || secType == SecurityType.FOP
    }

    override fun createSubscriptionKeyImpl(className: String, columnIds: BaseSubscription.SubscriptionKey?, flags: Int): BaseSubscription.SubscriptionKey {
        // Appending the conid makes keys differ per contract: for example, class Foo and conid 123
        // give "Foo_123".
        return super.createSubscriptionKeyImpl("${className}_${getSectionLogic().conid}", columnIds, flags)
    }

    abstract class Subscription(
            key: BaseSubscription.SubscriptionKey,
            val sectionDescriptor: ContractDetails4SectionDescriptor,
            val record: Record,
            private var fragLogic: ContractDetails4SectionFragLogic?,
            val withMktData: Boolean) : RestWebAppSubscription(key, sectionDescriptor.restWebAppDataHolder(record)) {

        /**
         * Null when withMktData is false; otherwise created in init by createRecordBinder.
         */
        private val recordBinder: FragmentRecordBinder?

        /** Whether the section asks for the contract's market data (subclasses read it under this name). */
        val isMktDataEnabled: Boolean get() = withMktData

        companion object {
            private val defaultFlags = ActionBarConfig(ColumnIds.SECTION_COLUMN, ColumnIds.SECTION_EXTRA_COLUMN)
            /**
             * Lives in the companion, so every Subscription shares it; STK starts with the default
             * section columns.
             */
            private val flagsBySecType = ConcurrentHashMap<SecurityType, ActionBarConfig>().apply {
                put(SecurityType.STK, defaultFlags)
            }
            fun getFlagsMap(): ConcurrentHashMap<SecurityType, ActionBarConfig> = flagsBySecType
        }

        init {
            // Construction needs fragLogic, or requireFragLogic throws; a missing parent activity
            // is only logged and leaves the subscription unregistered.
            val listener = requireFragLogic().parentActivity
            if (listener == null) {
                logger.error(".constructor can't register subscription. CD subscription manager was not found")
            } else {
                listener.addSubscription(this, requireFragLogic().carouselIndex)
            }
            recordBinder = createRecordBinder()
        }

        open fun shouldCloseOnError(): Boolean {
            return false
        }

        override fun onContractDetailsData(cdDataBuilder: Contract.ContractDetailsLaunchBuilder) {
            super.onContractDetailsData(cdDataBuilder)
            // shouldCloseOnError is false here, so only subclasses that override it finish the
            // activity once contract details arrive.
            if (shouldCloseOnError()) {
                (activity() as BaseActivity?)?.finish()
            }
        }

        override fun findRecord(conidExStr: String): Record? {
            // Without contract details data no record is created; otherwise the record uses that
            // data's portfolio id.
            fragLogic?.contractDetailsData?.let {
                return ControlRegistry.getInstance().createRecordForSymbol(ConidExchange(conidExStr), it.portfolioId)
            }
            return null
        }

        override fun storeMktFlags(record: Record, flagsHolder: ActionBarConfig) {
            val type = record.secTypeObj()
            // The first flags seen for a type are copied; later ones are merged into that stored
            // instance, so for STK they merge into defaultFlags itself.
            val flags = flagsBySecType[type]
            if (flags == null) {
                flagsBySecType[type] = ActionBarConfig(flagsHolder)
            } else {
                flags.mergeFrom(flagsHolder)
            }
        }

        override fun canLoadWebApp(): Boolean {
            // A section with market data waits until the record has a symbol before the web app
            // may load.
            return if (withMktData && StringUtils.isEmpty(record.symbol)) false else super.canLoadWebApp()
        }

        inner class FragmentUpdater(record: Record, flags: ActionBarConfig?) : FragmentRecordBinder(record, flags!!, null) {
            override fun notifyFragment(fragment: ContractDetails4RecordAware, record: Record, filter: FieldFilter?) {
                // Each record update with market data on marks a refresh as required; the update
                // reaches the fragment only if shouldForwardFragment is overridden to return true.
                if (withMktData && !isRefreshRequired) {
                    isRefreshRequired = true
                }
                if (shouldForwardFragment()) {
                    super.notifyFragment(fragment, record, filter)
                }
            }
        }

        open fun shouldForwardFragment(): Boolean {
            return false
        }

        open fun createRecordBinder(): FragmentRecordBinder? {
            // No binder without market data; with it, fragLogic and its contract details data must
            // both exist, or this throws.
            if (!withMktData) {
                return null
            }
            fragLogic?.let {
                it.contractDetailsData?.let { cdData ->
                    return FragmentUpdater(record, sectionDescriptor.sectionMktDataFlags(cdData))
                }
            }

            throw IllegalArgumentException("Fragment logic is missed")
        }

        override fun unbindFragment(fragment: ActivityCallbacks) {
            // Detaching first stops queued record changes from reaching the outgoing fragment.
            recordBinder?.detachFragment()
            super.unbindFragment(fragment)
        }

        override fun bindFragment(fragment: ActivityCallbacks) {
            super.bindFragment(fragment)
            if (fragment !is ContractDetails4FragmentHost) {
                throw IllegalArgumentException("Expected instance of IContractDetailsFragment4")
            }
            // fragLogic is replaced by the newly bound fragment's logic, so findRecord reads that
            // fragment's contract details.
            fragLogic = fragment.getSectionLogic()

            recordBinder?.let { bind ->
                bind.attachFragment(fragment as ContractDetails4RecordAware)
                bind.subscribeRecord()
            }
        }

        override fun onUnsubscribe() {
            // Both the unsubscribe and release paths remove the record listener; the binder's own
            // return-value check decides whether the registry is told.
            recordBinder?.unsubscribeRecord()
            super.onUnsubscribe()
        }

        override fun onFragmentReleased(f: ActivityCallbacks?) {
            recordBinder?.unsubscribeRecord()
            super.onFragmentReleased(f)
        }

        fun requireFragLogic(): ContractDetails4SectionFragLogic {
            return fragLogic ?: throw IllegalArgumentException("Fragment logic is missed")
        }
    }
}
