/*
 * Holds the alerts list screen's state in a single StateFlow of SectionStore. A storage
 * subscription for the current account feeds order updates into the alert list, and each change
 * either patches the display rows or rebuilds them through the filters, the search text and the
 * sort order. User actions such as filter, sort, search, bulk edit, status changes and deletes
 * update that state and send requests whose callbacks report back through status messages and
 * telemetry. The fragment reads the state through getStateHolder and then clears the one-shot
 * holders with the clear methods. Updates flow only between onSubscribe and onUnsubscribe, which
 * attach and detach the account listener and the storage subscription.
 */
package atws.activity.alerts

import alertdata.AlertRequestCallback
import alertdata.AlertStatusHolder
import alertdata.AlertStatusRequest
import alerts.AlertsStorage
import alerts.DeleteAlertRequest
import alerts.AlertStatus
import android.app.Activity
import atws.activity.base.ActivityCallbacks
import atws.shared.activity.base.ActionHelper
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.UserPersistentStorage
import account.AccountSelectionListener
import control.ControlRegistry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import resources.ResourceStrings
import model.Alert as ScreenerCriteriaStore
import atws.activity.alerts.AlertsHolderB as AlertsRefreshHolder
import atws.activity.alerts.AlertsHolderC as AlertsSelectionHolder
import atws.activity.alerts.AlertsHolderD as AlertsModeHolder
import orders.AlertNamesListener
import telemetry.AlertsTelemetryHolder
import telemetry.AlertsTelemetryManager
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Alerts List subscription.
 */
class AlertsListSubscription(subscriptionKey: BaseSubscription.SubscriptionKey) : ActionHelper(subscriptionKey) {
    override fun getLogTag() = "Alerts2ListSubscription"

    /**
     * Loading state in progress.
     */
    private val progress = ActionHelper.LoadingGuard(false)

    /**
     * Alerts storage instance. Subscribes to listen for alert orders.
     */
    private val storage: AlertsStorage = ControlRegistry.instance.createAlertsStorage()

    /**
     * Map of alert actions currently in flight, by alert id.
     */
    private val inFlightFlags = ConcurrentHashMap<Long, AtomicBoolean>()

    /**
     * The only source of screen state. The sort type and the filter set start from the values that
     * setSortType and setFilters persist; when no persistent storage instance exists, the parsers
     * receive null.
     */
    private val state = MutableStateFlow(
        SectionStore(
            alerts = mutableListOf(),
            items = mutableListOf(),
            loading = false,
            sortType = AlertsSortType.fromKey(UserPersistentStorage.instance?.alertsSortType),
            searchActive = false,
            searchText = null,
            filters = AlertsFilterType.deserialize(UserPersistentStorage.instance?.filterSetting),
            bulkEdit = false,
            message = null,
            countHolder = null,
            idHolder = null,
            resetHolder = null,
            actionHolder = null,
            bulkAction = null
        )
    )

    /**
     * Shorthand for reading or replacing the flow's value. Several methods change var fields of
     * the current value in place instead of assigning a new one, and nothing is emitted until a
     * later copy is assigned.
     */
    private var stateValue: SectionStore
        get() = state.value
        set(value) {
            state.value = value
        }

    companion object {
        /**
         * Whether an alert is active.
         */
        fun isActive(alert: ScreenerCriteriaStore): Boolean {
            // False whenever fromSource returns null, because a null status never equals ACTIVE.
            // The same holds for isInactive below.
            return (AlertStatusHolder.fromSource(alert.source)?.status == AlertStatus.ACTIVE)
        }

        /**
         * Whether an alert is inactive.
         */
        fun isInactive(alert: ScreenerCriteriaStore): Boolean {
            return (AlertStatusHolder.fromSource(alert.source)?.status == AlertStatus.INACTIVE)
        }

        /**
         * Whether an alert is waiting for a user action.
         */
        fun isAwaitingAction(alert: ScreenerCriteriaStore): Boolean = alert.source?.run {
            // A null source gives false. A null isPending counts as not pending, and a null
            // isCompleted counts as not completed.
            isPending == true && isCompleted != true
        } ?: false
    }

    /**
     * The account listener is added first, then the subscription for whichever account is current.
     * With no current account, nothing is subscribed until the listener fires.
     */
    override fun onSubscribe() {
        ControlRegistry.instance.addAccountListener(accountListener)
        subscribeAlerts()
    }

    /**
     * Resetting the loading guard keeps a bulk request's progress from outliving the subscription.
     */
    override fun onUnsubscribe() {
        ControlRegistry.instance.removeAccountListener(accountListener)
        storage.unsubscribe()
        resetLoading(progress)
    }

    /**
     * On attach the fragment gets a fresh mode holder. If loading was set, a refresh message is
     * queued, plus a selection holder when bulk edit is on. Otherwise both are set to null.
     */
    override fun onFragmentAttached(fragment: ActivityCallbacks) {
        super.onFragmentAttached(fragment)
        val s = state.value
        val wasLoading = s.loading
        state.value = s.copy(
            actionHolder = AlertsModeHolder(),
            message = if (wasLoading) AlertsRefreshHolder() else null,
            bulkAction = if (wasLoading && s.bulkEdit) AlertsSelectionHolder() else null
        )
    }

    /**
     * Null when no fragment is attached or when it is of another type.
     */
    override fun getFragment(): Alerts2ListFragment? {
        val fragment = super.getFragment()
        return fragment as? Alerts2ListFragment
    }

    /**
     * Subscribe to alerts for the currently selected account.
     */
    private fun subscribeAlerts() {
        // With no current account this does nothing, and the list keeps its previous content.
        ControlRegistry.instance.currentAccount?.let { account ->
            storage.subscribe(account, orderListener)
        }
    }

    /** Another account was chosen: its alerts are listed instead. */
    private fun reloadAccount() {
        storage.unsubscribe()
        subscribeAlerts()
    }

    /**
     * Account selection listener.
     */
    private val accountListener = AccountSelectionListener { reloadAccount() }

    /**
     * Order listener for alert orders.
     */
    private val orderListener = object : AlertNamesListener {
        // Errors mark the state as loading and queue a list refresh. The text is then shown on the
        // UI thread if a fragment is attached.
        override fun onError(message: String) {
            state.value = state.value.copy(loading = true, message = AlertsRefreshHolder())
            runOnUi { getFragment()?.showError(message) }
        }

        // With entireUpdate, the whole list is replaced from the given ids. Otherwise only the
        // first id is handled, as one changed or removed alert.
        override fun onAlerts(orderIds: MutableList<Long>, entireUpdate: Boolean) {
            val alerts = stateValue.alerts
            // The alerts list is cleared and refilled in place, so the same list object stays in
            // the state. Filters and search are reset when the new list is empty, before the rows
            // are rebuilt.
            if (entireUpdate) {
                alerts.clear()
                for (id in orderIds) {
                    val value = storage.getAlert(id.toLong())
                    // Alerts keep the order of the given ids; sorting happens only for the rows in
                    // buildRowsFromList.
                    alerts.add(ScreenerCriteriaStore(value, null))
                }
                resetFilters(alerts.isEmpty())
                state.value = state.value.copy(
                    alerts = alerts, items = buildRowsFromList(alerts),
                    loading = true, message = AlertsRefreshHolder(), bulkAction = bulkEditActionOrNull()
                )
            } else {
                // Precondition: orderIds holds at least one id whenever entireUpdate is false.
                val orderId = orderIds[0].toLong()
                val source = storage.getAlert(orderId)
                val it = alerts.indexOfFirst { it.orderId == orderId }
                if (it >= 0 && it < alerts.size) {
                    val alert = alerts[it]
                    val rows = stateValue.items
                    // rowIndex is -1 when the filters or the search hide the alert, because rows
                    // hold only the visible alerts.
                    val rowIndex = rows.indexOfFirst { it.row.orderId == orderId }

                    // A non-null source means the alert changed. A null source means storage no
                    // longer has it, so it is removed.
                    if (source != null) {
                        alert.source = source
                        if (rowIndex != -1) {
                            rows[rowIndex].row.source = source
                        }

                        val currentFilters = stateValue.filters
                        // If the alert still passes the filters, or no filters are set, the rows
                        // stay in place. In that case countHolder carries the row index: 3 when
                        // the fourth row changed, or -1 when the row is hidden. Otherwise the rows
                        // are rebuilt so the alert drops out.
                        if (currentFilters.isEmpty() || currentFilters.any { it.isAlertMatchesFilter(alert) }) {
                            state.value = state.value.copy(
                                alerts = alerts,
                                items = rows,
                                countHolder = AlertCountHolder(rowIndex),
                                bulkAction = bulkEditActionOrNull()
                            )
                        } else {
                            state.value = state.value.copy(
                                message = AlertsRefreshHolder(),
                                alerts = alerts,
                                items = buildRowsFromList(alerts),
                                bulkAction = bulkEditActionOrNull()
                            )
                        }
                        return
                    } else {
                        // Alerts and rows are removed in step. idHolder gets the removed row's
                        // index, or -1 when the alert had no row. Filters reset if this was the
                        // last alert.
                        alerts.removeAt(it)
                        resetFilters(alerts.isEmpty())
                        if (rowIndex != -1) rows.removeAt(rowIndex)
                        state.value = state.value.copy(
                            alerts = alerts, items = rows,
                            idHolder = AlertIdHolder(rowIndex),
                            bulkAction = bulkEditActionOrNull()
                        )
                        return
                    }
                }
                // Reached only when the id is not in alerts; the state is left unchanged.
                logger.warn("Alert update received for orderId=$orderId but not found in current list")
            }
        }
    }

    /** returns the bulk edit action if bulk edit mode is enabled, otherwise null */
    private fun bulkEditActionOrNull(): AlertsSelectionHolder? =
        if (state.value.bulkEdit) AlertsSelectionHolder() else null

    /**
     * Update the adapter models with their alerts.
     */
    fun updateRows() {
        // Filter, sort and search changes all pass through here. Rows are rebuilt from the full
        // alerts list, and fresh refresh and bulk holders go out with the new copy.
        state.value = state.value.copy(
            items = buildRowsFromList(state.value.alerts),
            message = AlertsRefreshHolder(),
            bulkAction = bulkEditActionOrNull()
        )
    }

    /**
     * Build the rows using the current alerts list, filters and selected sort option.
     */
    private fun buildRowsFromList(alerts: List<ScreenerCriteriaStore>): MutableList<AlertListItem> {
        // Works on a copy, so filtering and sorting never reorder the stored alerts list.
        var filtered: List<ScreenerCriteriaStore> = alerts.toList()
        // filter by filter settings
        val filters = stateValue.filters
        // Filters combine with OR: an alert is shown if it matches any selected filter. An empty
        // set shows every alert.
        if (filters.isNotEmpty()) {
            filtered = filtered.filter { alert ->
                filters.any { type ->
                    type.isAlertMatchesFilter(alert)
                }
            }
        }
        // filter by search
        stateValue.searchText?.let { text ->
            filtered = filtered.filter { alert ->
                val query = text.lowercase(Locale.ROOT)
                // The match is a case-insensitive substring test on the title or the source label.
                // A null search text skips this step. An empty text matches every alert that has a
                // non-null title or label, since any string contains "".
                val title = alert.title?.lowercase(Locale.ROOT)
                val source = alert.source
                val label = source?.label?.lowercase(Locale.ROOT)
                (title?.contains(query) ?: false) || (label?.contains(query) ?: false)
            }
        }
        // sort
        filtered = when (stateValue.sortType) {
            // sortedWith is stable, so alerts that compare equal keep their order from the stored
            // alerts list.
            AlertsSortType.STATUS -> filtered.sortedWith(StatusComparator())
            AlertsSortType.MOST_RECENT -> filtered.sortedWith(OrderNumberDescComparator())
            AlertsSortType.LEAST_RECENT -> filtered.sortedWith(OrderNumberComparator())
            AlertsSortType.ALPHABETICAL_ASC -> filtered.sortedWith(SymbolComparator())
            AlertsSortType.ALPHABETICAL_DESC -> filtered.sortedWith(SymbolDescComparator())
        }
        // In bulk edit, selection survives a rebuild by matching alertId against the previous
        // rows. Alerts that were hidden or are new start unselected.
        return if (stateValue.bulkEdit) {
            val items = this.stateValue.items
            // preserve state of "selected" for existing items
            filtered.map { alert ->
                val previous = items.firstOrNull { it.row.alertId == alert.alertId }
                AlertListItem(alert, previous?.selected ?: false)
            }.toMutableList()
        } else {
            filtered.map { AlertListItem(it) }.toMutableList()
        }
    }

    /**
     * Api keys of the given filters; `null` for no filters unless [sendWithAll] is set.
     */
    fun toApiKeys(currentFilter: List<AlertsFilterType>?, sendWithAll: Boolean): List<String>? =
        if (sendWithAll || !currentFilter.isNullOrEmpty()) currentFilter?.map { it.apiKey() } else null

    /**
     * Set an alert active or inactive, direct without going through the alert view.
     */
    fun setAlertStatus(alertRow: ScreenerCriteriaStore, active: Boolean) {
        // The telemetry state is reset and seeded with the alert's source before the request is
        // sent.
        AlertsTelemetryManager.run {
            reset()
            alertRow.source?.let { setAlertStatus(it) }
        }
        val alertId = alertRow.alertId
        val request = AlertStatusRequest()
        request.setActive(
            alertId,
            active,
            object : AlertRequestCallback {
                // On failure, the request's error text is logged and a status message is shown. As
                // on success, the alert's in-flight flag is cleared so another action on it can
                // start.
                override fun onFailure() {
                    logger.error("[alertId=$alertId;active=$active] failed:${request.getErrorMessage()}")
                    showStatusMessage(ResourceStrings.get(2132082747))
                    getOrCreateInFlightFlag(alertId).set(false)
                }

                override fun onSuccess() {
                    // Logged only in verbose mode. The telemetry event is sent only when the alert
                    // has a source.
                    if (logger.isVerbose) logger.info("[alertId=$alertId] Alert status set to active=$active")
                    alertRow.source?.let { AlertsTelemetryManager.sendAlertEvent("submit", "alert_management", it) }
                    getOrCreateInFlightFlag(alertId).set(false)
                }
            }
        )
    }

    /**
     * Ignored in bulk edit, so the selection rows stay stable. A changed set is persisted, written
     * into the current value in place, and then emitted by updateRows. Telemetry gets an empty key
     * list rather than null for an empty set, because sendWithAll is true.
     */
    fun setFilters(filters: List<AlertsFilterType>) {
        val s = stateValue
        if (s.bulkEdit) return
        // List equality depends on order, so the same filters in a different order count as a
        // change.
        if (filters != s.filters) {
            UserPersistentStorage.instance?.setFilterSetting(AlertsFilterType.serialize(filters))
            s.filters = filters
            updateRows()
            AlertsTelemetryManager.sendFilterEvent(AlertsTelemetryHolder.FilterAlertHolder(toApiKeys(filters, true)))
        }
    }

    /**
     * With no alerts, the fragment is told to show its empty placeholder instead of resetting
     * anything.
     */
    fun clearAllFilters() {
        if (stateValue.alerts.isEmpty()) {
            showEmptyPlaceholder()
        } else {
            // resetFilters(true) also clears the persisted filter setting and the search state.
            resetFilters(true)
            updateRows()
        }
    }

    /**
     * Follows the same pattern as setFilters: blocked in bulk edit, persisted by key, changed in
     * place, then emitted by updateRows.
     */
    fun setSortType(sortType: AlertsSortType) {
        val s = stateValue
        if (s.bulkEdit) return
        if (s.sortType != sortType) {
            UserPersistentStorage.instance?.setAlertsSortType(sortType.key)
            s.sortType = sortType
            updateRows()
            AlertsTelemetryManager.sendAlertEvent(AlertsTelemetryHolder("sort", sortType.apiKey()))
        }
    }

    /**
     * Blocked in bulk edit. Repeating the same text does nothing, and the text is never persisted.
     */
    fun setSearch(text: String?) {
        val s = stateValue
        if (s.bulkEdit) return
        if (text != s.searchText) {
            s.searchText = text
            updateRows()
        }
    }

    fun setSearchActive(active: Boolean) {
        // Search text is cleared on every toggle, and the rows are rebuilt.
        state.value = stateValue.copy(searchActive = active, searchText = null)
        // The copy above is emitted, and then updateRows emits again with the rebuilt rows.
        // Telemetry is sent only when search opens.
        updateRows()
        if (active) {
            AlertsTelemetryManager.sendAlertEvent(AlertsTelemetryHolder("search"))
        }
    }

    /**
     * Runs against an Alerts2ListActivity through ActionHelper's activity state. It leaves bulk
     * edit, clears every selection, and only then shows the message.
     */
    inner class ShowMessageAction(private val message: String?) : ActionHelper.ActivityState() {
        override fun onActivity(activity: Activity) = clearAndShow(activity as Alerts2ListActivity)
        fun clearAndShow(activity: Alerts2ListActivity) {
            // Selections are cleared on the existing rows before bulk edit ends, so the next bulk
            // edit starts with nothing selected.
            stateValue.items.forEach { it.selected = false }
            stateValue = stateValue.copy(
                actionHolder = AlertsModeHolder(),
                bulkAction = AlertsSelectionHolder(),
                bulkEdit = false
            )
            message?.let { showStatusMessage(it) }
        }
    }

    /**
     * Open bulk edit mode for actions (activate/deactivate/delete).
     */
    fun openBulkEdit() {
        // While bulkEdit is true, filter, sort and search changes are ignored. In this class, only
        // ShowMessageAction turns it off again.
        state.value = state.value.copy(
            bulkEdit = true,
            actionHolder = AlertsModeHolder(),
            bulkAction = AlertsSelectionHolder()
        )
        AlertsTelemetryManager.sendAlertEvent(AlertsTelemetryHolder("open_bulk_edit"))
    }

    /** Show status message with handling for base page */
    override fun showMessage(message: String?) {
        // Every message shown through this path also ends bulk edit.
        ShowMessageAction(message).execute()
    }

    /** perform bulk activate/pause */
    fun submitBulkActivation(activate: Boolean) {
        // selectedCount counts all selected rows, for telemetry. selection keeps only the rows
        // whose status would change. Example: with 5 selected and activate true, if 2 are active
        // and 3 inactive, 3 ids are sent and the message counts 3.
        val selected = this.stateValue.items
        val selectedCount = selected.count { it.selected }
        // only submit for selections that matter (i.e. active->pause, or inactive->activate), regardless of view mode
        val selection = selected.filter { it.selected && (if (activate) isInactive(it.row) else isActive(it.row)) }
        // The filter keys and the sort key are captured at submit time. filter is null when no
        // filters are set, because sendWithAll is false.
        val filter = toApiKeys(this.stateValue.filters, false)
        val sortType = this.stateValue.sortType.apiKey()
        // When no selected row would change status, there is no request, no progress and no
        // message.
        if (selection.isEmpty()) return
        showProgress(progress)
        val request = AlertStatusRequest()
        val ids = selection.map { it.row.alertId }
        request.setActiveBulk(ids, activate,
            object : AlertRequestCallback {
                override fun onSuccess() {
                    // On success, showMessage ends bulk edit and reports the number of changed
                    // alerts.
                    resetLoading(progress)
                    val message = if (activate) 2132082789 else 2132082791
                    showMessage(ResourceStrings.format(message, selection.size))
                    AlertsTelemetryManager.sendAlertEvent(
                        AlertsTelemetryHolder(
                            "bulk_submit",
                            if (activate) "activate" else "pause",
                            "bulk_edit",
                            AlertsTelemetryHolder.AlertInfo(
                                null, null, null, null, null, null, null, null, null, null, null, null,
                                filter, sortType, selectedCount, selection.size
                            )
                        )
                    )
                }

                override fun onFailure() {
                    resetLoading(progress)
                    showStatusMessage(ResourceStrings.get(2132082747))
                    // A failed bulk change resubscribes while the screen is still subscribed, so
                    // the list is reloaded through the storage subscription.
                    if (isSubscribed()) subscribeAlerts()
                }
            }
        )
    }

    /** perform bulk delete */
    fun submitBulkDelete() {
        // Every selected row is deleted, with no status check. An empty selection returns before
        // any request is made or the subscription is dropped.
        val selection = this.stateValue.items.filter { it.selected }
        val filter = toApiKeys(this.stateValue.filters, false)
        val sortType = this.stateValue.sortType.apiKey()
        if (selection.isEmpty()) return
        showProgress(progress)
        // ignore order updates while the delete runs; resubscribe once it completes
        storage.unsubscribe()
        val request = DeleteAlertRequest()
        val ids = selection.map { it.row.alertId }
        request.deleteAlerts(ids, object : AlertRequestCallback {
            override fun onSuccess() {
                resetLoading(progress)
                // The message counts the deleted alerts and, through showMessage, ends bulk edit.
                showMessage(ResourceStrings.format(2132082790, selection.size))
                // Updates were dropped by the unsubscribe above, so the subscription is restored
                // on success and on failure alike while the screen is still subscribed.
                if (isSubscribed()) subscribeAlerts()
                AlertsTelemetryManager.sendAlertEvent(
                    AlertsTelemetryHolder(
                        "bulk_submit",
                        "delete",
                        "bulk_edit",
                        AlertsTelemetryHolder.AlertInfo(
                            null, null, null, null, null, null, null, null, null, null, null, null,
                            filter, sortType, selection.size, selection.size
                        )
                    )
                )
            }
            // Failure only logs: bulk edit and the selection remain, and no status message is
            // shown.
            override fun onFailure() {
                resetLoading(progress)
                logger.error("Alerts bulk delete failed")
                if (isSubscribed()) subscribeAlerts()
            }
        })
    }

    /** select/deselect all items (relevant in bulk edit mode) */
    fun setAllSelected(selected: Boolean) {
        // Only the currently built rows are affected, so alerts hidden by filters or search stay
        // unselected. Flags change in place, and the new holders make the list and the bulk bar
        // redraw.
        for (it in this.stateValue.items) {
            it.selected = selected
        }
        state.value = state.value.copy(message = AlertsRefreshHolder(), bulkAction = AlertsSelectionHolder())
    }

    /** select/deselect the alert (in bulk edit mode) */
    fun setAlertActive(alert: ScreenerCriteriaStore, active: Boolean) {
        // Matches the row whose alert equals the given one; an alert with no row is ignored. This
        // sets only the row's selection flag and leaves the alert's status unchanged.
        this.stateValue.items.firstOrNull { it.row == alert }?.selected = active
        state.value = state.value.copy(bulkAction = AlertsSelectionHolder())
    }


    /**
     * Acts only when isEmpty is true. It clears the persisted filters and the search state on the
     * current value in place, without emitting; both callers emit a copy afterwards.
     */
    private fun resetFilters(isEmpty: Boolean) {
        if (isEmpty) {
            UserPersistentStorage.instance?.setFilterSetting(null)
            val value = stateValue
            value.searchActive = false
            value.searchText = null
            value.filters = emptyList()
        }
    }

    private fun showEmptyPlaceholder() {
        // Only the reset holder changes; rows and filters are left as they are.
        state.value = state.value.copy(resetHolder = AlertsResetHolder())
    }

    /**
     * Comparator for [ScreenerCriteriaStore] models by status (suspended, then others, then awaiting action).
     */
    private class StatusComparator : Comparator<ScreenerCriteriaStore> {
        override fun compare(o1: ScreenerCriteriaStore, o2: ScreenerCriteriaStore): Int {
            // Ranks are 0 for suspended, 1 for others and 2 for awaiting action, and awaiting
            // action wins. For example, a suspended alert that also awaits action ranks 2 and
            // sorts last.
            val order1 = if (isAwaitingAction(o1)) 2 else if (o1.source?.isSuspended == true) 0 else 1
            val order2 = if (isAwaitingAction(o2)) 2 else if (o2.source?.isSuspended == true) 0 else 1
            return compareValues(order1, order2)
        }
    }

    /**
     * Comparator for [ScreenerCriteriaStore] models by symbol (A -> Z).
     */
    private class SymbolComparator : Comparator<ScreenerCriteriaStore> {
        /**
         * compareValues treats null as smaller, so alerts without a symbol come first here and
         * last in the descending comparator, which swaps the arguments.
         */
        override fun compare(o1: ScreenerCriteriaStore, o2: ScreenerCriteriaStore): Int =
            compareValues(o1.source?.symbol, o2.source?.symbol)
    }

    /**
     * Comparator for [ScreenerCriteriaStore] models by symbol (Z -> A).
     */
    private class SymbolDescComparator : Comparator<ScreenerCriteriaStore> {
        override fun compare(o1: ScreenerCriteriaStore, o2: ScreenerCriteriaStore): Int =
            compareValues(o2.source?.symbol, o1.source?.symbol)
    }

    /**
     * Comparator for [ScreenerCriteriaStore] models by order ref (least recent first).
     */
    private class OrderNumberComparator : Comparator<ScreenerCriteriaStore> {
        /**
         * Null orderRef values sort first here and last in OrderNumberDescComparator, by the same
         * argument swap.
         */
        override fun compare(o1: ScreenerCriteriaStore, o2: ScreenerCriteriaStore): Int =
            compareValues(o1.source?.orderRef, o2.source?.orderRef)
    }

    /**
     * Comparator for [ScreenerCriteriaStore] models by order ref (most recent first).
     */
    private class OrderNumberDescComparator : Comparator<ScreenerCriteriaStore> {
        override fun compare(o1: ScreenerCriteriaStore, o2: ScreenerCriteriaStore): Int =
            compareValues(o2.source?.orderRef, o1.source?.orderRef)
    }

    /** Deletes an alert. */
    fun deleteAlert(alertId: Long) {
        // Unknown ids return without a request. The list is not changed here; orderListener
        // removes an alert when storage reports a null source for it.
        val alert = stateValue.alerts.firstOrNull { it.alertId == alertId } ?: return
        val request = DeleteAlertRequest()
        request.deleteAlert(alertId, object : AlertRequestCallback {
            override fun onFailure() {
                logger.error("[alertId=$alertId; deletion failed:${request.getErrorMessage()}")
            }

            override fun onSuccess() {
                if (logger.isVerbose) logger.info("[alertId=$alertId] Alert deleted")
                // The alert captured before the request supplies the title, even if it has since
                // left the list.
                showStatusMessage(ResourceStrings.format(2132082824, alert.title))
                AlertsTelemetryManager.sendAlertEvent(
                    "submit",
                    AlertsTelemetryManager.ActionType.Delete.apiKey,
                    null,
                    "alert_management"
                )
            }
        })
    }

    /**
     * Collectors see assignments of new values, not the in-place field changes made elsewhere in
     * this class.
     */
    fun getStateHolder(): StateFlow<SectionStore> = state


    fun refreshFragment() {
        // Pushes the current filters to the fragment, if one is attached.
        getFragment()?.showFilters(stateValue.filters)
    }

    fun clearMessage() {
        // The one-shot holders are cleared in place without emitting, so clearing does not itself
        // notify collectors. The next assigned copy carries the null.
        stateValue.message = null
    }

    fun clearCountHolder() {
        // Clears the changed-row index set by a single-alert update.
        stateValue.countHolder = null
    }

    fun clearIdHolder() {
        // Clears the removed-row index set when an alert disappears.
        stateValue.idHolder = null
    }

    fun clearResetHolder() {
        // Clears the holder set by showEmptyPlaceholder.
        stateValue.resetHolder = null
    }

    fun clearActionHolder() {
        stateValue.actionHolder = null
    }

    fun clearBulkAction() {
        stateValue.bulkAction = null
    }

    fun getStateValueNow(): SectionStore {
        // Returns the live value, whose mutable lists and var fields are shared with the state.
        return stateValue
    }

    fun refreshRowsNow() {
        updateRows()
    }

    fun hasAlertsNow(): Boolean {
        // Checks every alert, not just the visible rows.
        return stateValue.alerts.isNotEmpty()
    }

    /** In-flight flag of an alert action; a missing id shares the [Long.MIN_VALUE] slot. */
    private fun getOrCreateInFlightFlag(id: Long?): AtomicBoolean {
        // computeIfAbsent creates at most one flag per key, so callers for the same id share one
        // AtomicBoolean. Entries are never removed, so the map grows by one entry for each
        // distinct id.
        return inFlightFlags.computeIfAbsent(id ?: Long.MIN_VALUE) { AtomicBoolean(false) }
    }

    /** Marks an action on the alert as in flight and returns whether one already was. */
    fun setInFlight(id: Long?): Boolean {
        // getAndSet returns the previous value: false if nothing was marked, true if an earlier
        // mark has not yet been cleared by setAlertStatus's callbacks.
        return getOrCreateInFlightFlag(id).getAndSet(true)
    }

}
