/*
 * Holds the per-section state a contract details section fragment needs, read from its argument
 * bundle: screen counter, carousel index, section descriptor and UI position. Contract data is
 * reached lazily through the parent fragment's view model, so record, conid and cdData throw until
 * that model has a value. When the fragment blocks refresh, a local broadcast receiver is
 * registered in bindView and removed by unregisterRefreshReceiver; it calls the fragment's
 * onLayoutReady on the screen's refresh action. onDestroy drops the fragment reference, after
 * which the model and host lookups give null and the receiver does nothing.
 */
package atws.activity.contractdetails4.section

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.activity.contractdetails.ContractDetailsModel
import atws.activity.contractdetails.SectionSubscriptionHost
import atws.activity.contractdetails4.ContractDetails4FragmentHost
import atws.activity.contractdetails4.ContractDetailsViewModel
import atws.activity.contractdetails4.config.ContractDetails4SectionDescriptor
import atws.app.TwsApp
import atws.shared.util.RecordUtils
import control.Record
import common.ILogger
import utils.PrefixedLogger

open class ContractDetails4SectionFragLogic(private val args: Bundle?, fragment: ContractDetails4FragmentHost?) {

    var fragment: ContractDetails4FragmentHost? = fragment
        private set

    /**
     * A missing args bundle and a missing key both give Int.MAX_VALUE.
     */
    val counter: Int = args?.getInt("atws.intent.counter", Int.MAX_VALUE) ?: Int.MAX_VALUE
    val carouselIndex: Int = args?.getInt("atws.activity.contractdetails4.carousel_idx", Int.MAX_VALUE) ?: Int.MAX_VALUE
    /**
     * Throws when the fragment or its logger is null, so a null fragment cannot construct this
     * logic despite the nullable parameter type.
     */
    private val logger: ILogger = PrefixedLogger(fragment?.logger ?: throw IllegalArgumentException("Logger can't be null"), "ContractDetails4SectionFragLogic@${hashCode()}")

    val conid: String get() = record.conidExch()

    val sectionDescriptor = args?.getString("contract_detail4_section_name")?.let { ContractDetails4SectionDescriptor.byCodeName(it) }

    /**
     * Decided once, at construction, from isRefreshBlocked; a fragment that does not block refresh
     * gets no receiver, and registering and unregistering then do nothing.
     */
    private val refreshReceiver: BroadcastReceiver? = if (fragment?.isRefreshBlocked() == true) object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == refreshAction) {
                // Reads the current fragment property, so a broadcast that arrives after onDestroy
                // is ignored.
                this@ContractDetails4SectionFragLogic.fragment?.onLayoutReady()
            }
        }
    } else {
        null
    }

    /**
     * Unlike counter, this has no default: Bundle.getInt gives 0 for a missing key, so the value
     * is null only when args is null.
     */
    private val counterId = args?.getInt("atws.intent.counter")

    /** The page's view model that this logic's fragment reads its contract from. */
    fun fragmentSubscription(): ContractDetailsViewModel? = mainModel

    fun sectionSubscriptionHost(): SectionSubscriptionHost? = parentActivity

    /** Tells the pages of one screen (its intent counter) and of the carousel apart. */
    fun instanceId(): String = "${counter}_$carouselIndex"

    fun requireSectionDescriptor(): ContractDetails4SectionDescriptor {
        return sectionDescriptor ?: throw IllegalStateException("Section descriptor was not found")
    }

    fun onDestroy() {
        logger.log(".onDestroy")
        fragment = null
    }

    /**
     * By default, only a parent fragment that implements ContractDetails4FragmentHost supplies the
     * model; any other parent, or none, logs an error and gives null.
     */
    open val mainModel: ContractDetailsViewModel?
        get() {
            val parent = fragment?.parentFragment
            if (parent is ContractDetails4FragmentHost) {
                return parent.fragmentSubscription
            }
            logger.err(".mainModel model was not found!")
            return null
        }

    fun unregisterRefreshReceiver() {
        refreshReceiver?.let {
            LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).unregisterReceiver(it)
        }
    }

    /**
     * Margins are applied only when a descriptor was found. The receiver registered here must
     * later be removed through unregisterRefreshReceiver.
     */
    fun bindView(view: View) {
        sectionDescriptor?.let {
            RecordUtils.applyMargins(view, it.sideMargins(), it.topBottomMargins())
        }
        refreshReceiver?.let {
            LocalBroadcastManager.getInstance(TwsApp.instance().applicationContext).registerReceiver(it, IntentFilter(refreshAction))
        }
    }

    val contractDetailsData: ContractDetailsModel?
        get() {
            return mainModel?.liveData?.value
        }

    val sectionPosition: ContractDetails4SectionDescriptor.SectionPosition
        get() = ContractDetails4SectionDescriptor.SectionPosition.byCodeName(args?.getString("CD4_FRAGMENT_UI_POSITION"))

    /**
     * Example: counter 7 gives "cd4_tabs_refresh7"; a null args bundle gives "cd4_tabs_refresh",
     * and args without the counter key give "cd4_tabs_refresh0".
     */
    val refreshAction: String
        get() {
            return if (counterId == null) "cd4_tabs_refresh" else "cd4_tabs_refresh$counterId"
        }

    /**
     * Throws both when no model is found and when the model's live data has no value yet.
     */
    fun requireContractDetailsData(): ContractDetailsModel {
        return contractDetailsData ?: throw IllegalStateException("Contract details data was not found")
    }

    /** The screen's contract details data (the sections' name for requireContractDetailsData). */
    val cdData: ContractDetailsModel
        get() = requireContractDetailsData()

    val record: Record
        get() = requireContractDetailsData().record

    /**
     * Null after onDestroy, or when the fragment's context does not implement
     * SectionSubscriptionHost.
     */
    val parentActivity: SectionSubscriptionHost?
        get() = fragment?.getContext() as? SectionSubscriptionHost
}
