/*
 * Loads a scanner's instrument list, and on demand its filter options, through ControlRegistry,
 * caches the result and hands it to the attached ScannerInstrumentsFragment. subscribe sends the
 * requests and keeps their ids so unsubscribe can pass them back. The callbacks parse the JSON and
 * then post the result through postToUi. setInstrumentParams, refresh and setInstrumentsResult all
 * change the cached instruments and failure, and each change is pushed to the fragment when one is
 * attached.
 */
package atws.impact.search.scanner

import android.app.Activity
import atws.activity.base.ActivityCallbacks
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import control.ControlRegistry
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import customrequest.ActionCommand as FiltersProcessor
import customrequest.ActionCommand as InstrumentsProcessor
import app.attrs.SubscriptionManager

class ScannerInstrumentsSubscription(key: BaseSubscription.SubscriptionKey, val m_scannerType: ScannerType) : ActionHelper(key) {

    /**
     * Null means not loaded yet or invalidated; subscribe requests instruments only while this is
     * null.
     */
    var instruments: Array<Instrument>? = null
        private set
    /**
     * Set together with instruments by setInstrumentsResult; a failed load leaves instruments null
     * and this non-null.
     */
    var failure: Failure? = null
    /**
     * Sent with the instruments request; changing it through setInstrumentParams drops the cached
     * list.
     */
    private var instrumentParams: Array<String>? = null
    /**
     * Id of the pending instruments request, or null when none is outstanding; it is cleared on
     * reply or on unsubscribe.
     */
    private var instrumentsRequestId: String? = null
    private var filtersRequestId: String? = null
    /**
     * Set by markFiltersRequested and cleared by either filters callback, so filters are requested
     * once for each mark.
     */
    private var filtersRequested = false

    init {
        // Every new instance registers itself with SubscriptionManager at construction.
        SubscriptionManager.addSubscription(this)
    }

    override fun refresh() {
        // Clearing the cache makes the next subscribe send a fresh instruments request instead of
        // reusing the old list.
        instruments = null
        super.refresh()
    }

    override fun subscribe() {
        // Instruments are requested only when nothing is cached, so subscribing again after a
        // successful load does not fetch again.
        if (instruments == null) {
            instrumentsRequestId = ControlRegistry.getInstance().sendMessageWithCallback(m_scannerType.m_instrumentsFixId, instrumentParams, InstrumentsCallback())
        }
        if (filtersRequested) {
            filtersRequestId = ControlRegistry.getInstance().sendMessageWithCallback(m_scannerType.m_filtersFixId, null, FiltersCallback())
        }
    }

    override fun unsubscribe() {
        // Each outstanding id is passed to sendDispatcherText and then forgotten; ids already
        // cleared by a reply are skipped.
        instrumentsRequestId?.let {
            ControlRegistry.getInstance().sendDispatcherText(it)
            instrumentsRequestId = null
        }
        filtersRequestId?.let {
            ControlRegistry.getInstance().sendDispatcherText(it)
            filtersRequestId = null
        }
    }

    override fun onActivityCreated(activity: Activity) {
        // The cast throws ClassCastException if the subscription is bound to any other activity
        // type.
        onScannerActivityCreated(activity as ScannerInstrumentsActivity)
    }

    open fun onScannerActivityCreated(activity: ScannerInstrumentsActivity) {
    }

    override fun onActivityAttached(activity: Activity) {
        onScannerActivityAttached(activity as ScannerInstrumentsActivity)
    }

    open fun onScannerActivityAttached(activity: ScannerInstrumentsActivity) {
    }

    override fun onFragmentDetached(fragmentProxy: ActivityCallbacks) {
        super.onFragmentDetached(fragmentProxy)
    }

    override fun onFragmentAttached(fragmentProxy: ActivityCallbacks) {
        super.onFragmentAttached(fragmentProxy)
        // A newly attached fragment at once receives the cached instruments and failure, which may
        // both be null while loading.
        pushInstruments(fragmentProxy)
    }

    private fun pushInstruments(f: ActivityCallbacks) {
        (f.hostFragment as ScannerInstrumentsFragment).updateInstruments(instruments, failure)
    }

    fun setInstruments(newInstruments: Array<Instrument>?) = setInstrumentsResult(newInstruments, null)

    fun setInstrumentsResult(newInstruments: Array<Instrument>?, newFailure: Failure?) {
        // Clearing the id marks the request as answered, so unsubscribe will not send it again.
        instrumentsRequestId = null
        instruments = newInstruments
        failure = newFailure
        // The result is pushed only when a fragment proxy is present; otherwise the fragment picks
        // it up in onFragmentAttached.
        fragmentProxy()?.let { pushInstruments(it) }
    }

    fun setInstrumentParams(newParams: Array<String>?) {
        // contentEquals compares element by element. Stored ["A","B"] with new ["A","B"] does
        // nothing, while new ["A","C"], or any null argument, resets the list and failure.
        if (newParams == null || instrumentParams?.contentEquals(newParams) != true) {
            instrumentParams = newParams
            instruments = null
            failure = null
            // The fragment sees the cleared state right away. refresh runs only when attached;
            // otherwise the null cache makes the next subscribe fetch with the new params.
            fragmentProxy()?.let { pushInstruments(it) }
            if (isAttached()) {
                refresh()
            }
        }
    }

    fun markFiltersRequested() {
        filtersRequested = true
    }

    private fun pushFilters(filters: Array<ScannerSubscription.ScannerOption>) {
        fragmentProxy()?.let { (it.hostFragment as ScannerInstrumentsFragment).updateFilters(filters) }
    }

    private fun handleInstrumentsFailure(reason: String?) {
        logger().log("onInstrumentsReceivedFailure(reason = $reason)")
        // Stores null instruments together with the reason, so the fragment can show the failure.
        setInstrumentsResult(null, Failure(reason))
    }

    class Failure(val reason: String?)

    class Instrument(jsonData: JSONObject) {
        val conId: Int

        init {
            // getInt throws JSONException when conid is missing or not convertible to an int;
            // parseInstruments catches it and drops that entry.
            conId = jsonData.getInt("conid")
        }

        companion object
    }

    inner class FiltersCallback : FiltersProcessor.Callback {

        override fun onSuccess(filterJsonArray: JSONArray) {
            // Cleared before parsing, so a later subscribe does not ask for filters again unless
            // markFiltersRequested is called again.
            filtersRequested = false
            filtersRequestId = null
            val filters = parseFilters(filterJsonArray)
            // Filters are parsed inside the callback and delivered to the fragment only through
            // postToUi.
            postToUi { pushFilters(filters) }
        }

        override fun onFail(s: String?) {
            // A failure is only logged and nothing is pushed; filters stay unrequested until they
            // are marked again.
            filtersRequested = false
            filtersRequestId = null
            logger().log("FiltersProcessor.onFail: $s")
        }

        private fun parseFilters(filterJsonArray: JSONArray): Array<ScannerSubscription.ScannerOption> {
            val list = mutableListOf<ScannerSubscription.ScannerOption>()
            // Malformed entries are logged and skipped, so the result may be shorter than the
            // input or empty.
            for (i in 0 until filterJsonArray.length()) {
                try {
                    list.add(ScannerSubscription.ScannerOption(filterJsonArray.getJSONObject(i)))
                } catch (e: JSONException) {
                    logger().err("parseFilters(...) - Parsing a Filter instance is failed and dropped.", e)
                }

            }
            return list.toTypedArray()
        }
    }

    inner class InstrumentsCallback : InstrumentsProcessor.Callback {

        override fun onSuccess(instrumentJsonArray: JSONArray) {
            // Parsing happens here; storing and pushing the result through setInstruments is
            // posted to the UI thread.
            val instruments = parseInstruments(instrumentJsonArray)
            postToUi { setInstruments(instruments) }
        }

        override fun onFail(s: String?) {
            // The reason is handled on the UI thread, where it replaces the cached list with a
            // Failure.
            postToUi { handleInstrumentsFailure(s) }
        }

        fun parseInstruments(instrumentJsonArray: JSONArray): Array<Instrument> {
            val instruments = mutableListOf<Instrument>()
            // The same drop-and-log rule applies as for filters: one bad object does not fail the
            // whole list.
            for (i in 0 until instrumentJsonArray.length()) {
                try {
                    instruments.add(Instrument(instrumentJsonArray.getJSONObject(i)))
                } catch (e: JSONException) {
                    logger().err("parseInstruments(...) - Parsing a Instrument instance is failed and dropped.", e)
                }

            }
            return instruments.toTypedArray()
        }
    }
}
