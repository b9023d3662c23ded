/*
 * Drives the alerts list screen: createViewGuarded binds the views and sends each user action
 * (search, sort, filter, toggles, bulk edit, delete) to an AlertsListSubscription, and the screen
 * state comes back as a flow that handleState renders. Results from the sort sheet, the filter
 * sheet and the delete dialog arrive through child fragment result listeners keyed by fixed
 * strings, and each one updates the subscription. handleState also handles one-shot fields of the
 * state (message, count, id, action, reset and bulk-action holders): it acts on each one and then
 * asks the subscription to clear it, so a later emission does not repeat the action. The back
 * button and a global layout listener also read the subscription's current state directly rather
 * than through the flow.
 */
package atws.activity.alerts

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import atws.activity.base.BaseFragment
import atws.shared.activity.alerts.AlertDataParcel
import atws.shared.activity.base.BaseSubscription
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.SilentSwitchCompat
import atws.shared.ui.TextBadge
import atws.shared.ui.component.AccountChoicerHelper
import atws.shared.util.BaseUIUtil
import atws.shared.util.ThemeUtil
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.textfield.TextInputLayout
import control.ControlRegistry
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import model.Alert
import app.navigation.ServiceLocator
import resources.ResourceStrings
import common.StringUtils
import utils.dialog.DialogFactory as DialogParams
import utils.dialog.TwsDialogFragment

class Alerts2ListFragment : BaseFragment<AlertsListSubscription>() {

    companion object {}

    /**
     * Attached to its container in createViewGuarded, then resumed in onRestoreHook and paused in
     * onPostCreate; it is hidden while bulk edit is on.
     */
    lateinit var accountChooser: AccountChoicerHelper

    /**
     * Built in createViewGuarded; refreshList replaces all of its rows and updateRow replaces the
     * rows but notifies only one position.
     */
    lateinit var listAdapter: AlertsAdapter
    lateinit var progressBar: View
    lateinit var btnContainer: View
    lateinit var emptyState: View
    lateinit var emptyImage: ImageView
    lateinit var emptyText: TextView
    lateinit var sortFilterSearchContainer: View
    lateinit var selectAllContainer: View
    lateinit var btnSelectAll: CompoundButton
    lateinit var tvSelectAll: TextView
    lateinit var btnDelete: View
    lateinit var btnPause: View
    lateinit var btnActivate: View
    lateinit var createAlertButton: View
    lateinit var ivSearch: View
    lateinit var btnSort: View
    lateinit var btnFilter: View

    lateinit var tilFilter: TextInputLayout
    lateinit var etFilter: EditText
    lateinit var rvContainer: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView

    lateinit var collapsingToolbar: CollapsingToolbarLayout
    lateinit var noAlertsButton: TextView
    lateinit var tvSortPicker: TextView
    lateinit var filtersCounter: TextBadge

    /**
     * Runs on every layout pass, so opening or closing the keyboard, which changes the root view
     * height, hides or shows the bottom buttons; it uses the same rule as handleState and is added
     * in onRestoreHook and removed in onPostCreate.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        btnContainer.visibility =
            if (getOrCreateSubscription().hasAlertsNow() && !isKeyboardShown()) View.VISIBLE else View.GONE
    }

    /**
     * In bulk edit the back press is consumed and passed to the subscription as showMessage(null);
     * otherwise the callback disables itself before forwarding, because the dispatcher would call
     * it again while it is still enabled.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (getOrCreateSubscription().getStateValueNow().bulkEdit) {
                getOrCreateSubscription().showMessage(null)
            } else {
                isEnabled = false
                activity?.onBackPressedDispatcher?.onBackPressed()
            }
        }
    }

    /**
     * The extra data is ignored; only the key is passed to the subscription.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any): AlertsListSubscription {
        return AlertsListSubscription(key)
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {}

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Called first so the subscription exists before any listener below can use it.
        getOrCreateSubscription()

        val rootView = inflater.inflate(2131624010, container, false)

        accountChooser = AccountChoicerHelper.createGeneralAccountChooserAdapter(this.requireContext()).apply {
            attachTo(rootView.requireViewById<ViewGroup>(2131427668))
            accountChoicerView()?.setDelay(20)
        }

        // The chosen sort key is read from the result bundle and mapped back with
        // AlertsSortType.fromKey; a missing extra passes null to fromKey.
        childFragmentManager.setFragmentResultListener("AlertsSortBottomSheet.RESULT_ID", this) { _, result ->
            getOrCreateSubscription().setSortType(
                AlertsSortType.fromKey(result.getString("AlertsSortBottomSheet.SORT_TYPE_EXTRA"))
            )
        }

        // The filter keys come back as a string array and are joined with commas into the single
        // string that deserialize takes, so ["a","b"] becomes "a,b"; a missing array passes null.
        childFragmentManager.setFragmentResultListener("AlertsFilterBottomSheet.RESULT_ID", this) { _, result ->
            val filters = AlertsFilterType.deserialize(
                result.getStringArray("AlertsFilterBottomSheet.FILTERS_EXTRA")?.joinToString(",")
            )
            getOrCreateSubscription().setFilters(filters)
        }

        // Only result code 1 triggers the bulk delete; any other code closes the dialog and does
        // nothing else.
        childFragmentManager.setFragmentResultListener("Alerts2ListFragment.DELETE_CONFIRMATION_TAG", this) { _, bundle ->
            if (bundle.getInt("TWS_DIALOG_FRAGMENT_RESULT_CODE") == 1) {
                getOrCreateSubscription().submitBulkDelete()
            }
        }

        progressBar = rootView.requireViewById(2131430884)
        emptyState = rootView.requireViewById(2131428936)

        createAlertButton = rootView.requireViewById<View>(2131428112).apply {
            // Passes the alerts currently held by the subscription, and shareAlerts starts an
            // intent carrying their symbols.
            setOnClickListener {
                shareAlerts(getOrCreateSubscription().getStateValueNow().alerts)
            }
        }

        noAlertsButton = rootView.requireViewById<TextView>(2131428126).apply {
            setOnClickListener { getOrCreateSubscription().clearAllFilters() }
        }

        emptyImage = rootView.requireViewById(2131428934)
        emptyText = rootView.requireViewById(2131428939)
        btnContainer = rootView.requireViewById(2131428110)
        collapsingToolbar = rootView.requireViewById(2131428467)

        val isTablet = BaseUIUtil.isTablet(requireContext())
        // On phones the collapsing toolbar scrolls away with the list and comes back on any
        // downward scroll; on tablets the scroll flags from the layout are kept.
        if (!isTablet) {
            val params = collapsingToolbar.layoutParams as AppBarLayout.LayoutParams
            params.scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
        }

        etFilter = rootView.requireViewById<EditText>(2131428995).apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(c: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(c: CharSequence?, start: Int, before: Int, count: Int) {}

                // Sends the full text on every edit. handleState writes the text back only when it
                // differs, which stops setText from firing this watcher again in a loop.
                override fun afterTextChanged(editable: Editable?) {
                    getOrCreateSubscription().setSearch(etFilter.text.toString())
                }
            })
        }

        tilFilter = rootView.requireViewById<TextInputLayout>(2131431702).apply {
            // The end icon both drops focus and closes search, so the keyboard goes away together
            // with the field.
            setEndIconOnClickListener {
                clearSearchFocus()
                getOrCreateSubscription().setSearchActive(false)
            }
        }

        ivSearch = rootView.requireViewById(2131429782)
        ivSearch.setOnClickListener {
            getOrCreateSubscription().setSearchActive(true)
        }

        btnSort = rootView.requireViewById<View>(2131431411).apply {
            setOnClickListener {
                clearSearchFocus()
                // The sheet gets the current sort key so it can preselect it; its choice comes
                // back through the sort result listener.
                AlertsSortBottomSheet.show(childFragmentManager, getOrCreateSubscription().getStateValueNow().sortType.key)
            }
        }

        tvSortPicker = rootView.requireViewById(2131432004)

        btnFilter = rootView.requireViewById<View>(2131429178).apply {
            setOnClickListener {
                // Focus is cleared first so the keyboard does not stay open over what follows.
                clearSearchFocus()
                getOrCreateSubscription().refreshFragment()
            }
        }

        // Wraps the counter view; handleState sets its text to the number of active filters.
        filtersCounter = TextBadge(rootView.requireViewById<TextView>(2131429187))

        rvContainer = rootView.requireViewById<SwipeRefreshLayout>(2131431121).apply {
            setOnRefreshListener {
                // handleState later stops the spinner, when the state carries a message.
                getOrCreateSubscription().refresh()
            }
        }

        recyclerView = rootView.requireViewById<RecyclerView>(2131431120).apply {
            // The adapter gets callbacks to open, toggle, delete and select rows. For the toggle,
            // setInFlight is asked first: when it returns true the switch is flipped back and no
            // request is sent, and only when it returns false is setAlertStatus called.
            listAdapter = AlertsAdapter(
                { alert -> openAlert(alert) },
                { alert, isChecked, switchView ->
                    if (getOrCreateSubscription().setInFlight(alert.alertId)) {
                        // Revert the switch without notifying its listener while an update is pending
                        if (switchView is SilentSwitchCompat) {
                            switchView.setCheckedSilently(!isChecked)
                        }
                    } else {
                        getOrCreateSubscription().setAlertStatus(alert, isChecked)
                    }
                },
                { alertId -> getOrCreateSubscription().deleteAlert(alertId) },
                { row, isSelected -> getOrCreateSubscription().setAlertActive(row.row, isSelected) },
                this
            )
            adapter = listAdapter
        }

        sortFilterSearchContainer = rootView.requireViewById(2131431410)
        selectAllContainer = rootView.requireViewById(2131431268)
        btnSelectAll = rootView.requireViewById(2131428136)
        tvSelectAll = rootView.requireViewById(2131431996)

        selectAllContainer.setOnClickListener {
            // The checkbox flips 300 ms after the tap. The change reaches the subscription only
            // through the listener that handleState installs when a bulk action is pending.
            rootView.postDelayed({ btnSelectAll.isChecked = !btnSelectAll.isChecked }, 300L)
        }

        btnDelete = rootView.requireViewById(2131428113)
        btnDelete.setOnClickListener {
            // Deletion runs only after the confirmation dialog answers through the
            // DELETE_CONFIRMATION_TAG result listener.
            showDeleteConfirmation()
        }

        btnPause = rootView.requireViewById(2131428130)
        btnPause.setOnClickListener {
            // false pauses the selected alerts; the activate button below sends true for the same
            // bulk call.
            getOrCreateSubscription().submitBulkActivation(false)
        }

        btnActivate = rootView.requireViewById(2131428102)
        btnActivate.setOnClickListener {
            getOrCreateSubscription().submitBulkActivation(true)
        }

        // Every toolbar view with this id opens bulk edit; handleState shows them only outside
        // bulk edit when there are rows.
        hostCallbacks?.findToolbarViewsById(2131428901)?.forEach { toolbarButton ->
            (toolbarButton as View).setOnClickListener {
                getOrCreateSubscription().openBulkEdit()
            }
        }

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(viewLifecycleOwner, backPressedCallback)

        return rootView
    }

    fun showError(message: String) {
        Toast.makeText(context, "Alerts Request Failed: $message", Toast.LENGTH_SHORT).show()
    }

    fun refreshList(newList: List<AlertListItem>) {
        // Replaces every row and redraws the whole list; updateRow is used when a single position
        // changed.
        listAdapter.setItems(newList)
        listAdapter.notifyDataSetChanged()
    }

    override fun onPostCreate() {
        super.onPostCreate()
        // Pauses the account chooser and removes the layout listener, undoing what onRestoreHook
        // sets up.
        accountChooser.onPause()
        rootView()?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onRestoreHook() {
        super.onRestoreHook()
        // Resumes the chooser and adds the layout listener that keeps the bottom buttons in step
        // with the keyboard.
        accountChooser.onResume()
        rootView()?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and starts again on return.
            // collectLatest would cancel an unfinished block when a newer state arrives, but
            // handleState does not suspend, so each call runs to the end.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getOrCreateSubscription().getStateHolder().collectLatest {
                    handleState(it)
                }
            }
        }
    }

    fun openAlert(alert: Alert) {
        // An alert without an id opens nothing.
        val conid = alert.alertId ?: return
        val intent = ServiceLocator.getAlertIntentFactory()
            .createAlertIntentForId(
                requireActivity(),
                conid,
                "alert_management"
            )
        startActivity(intent)
    }

    fun shareAlerts(alerts: List<Alert>) {
        // A missing source or symbol becomes an empty string, so the list keeps one entry per
        // alert in the same order.
        val symbols = alerts.map {
            it.source?.symbol ?: ""
        }

        val intent = ServiceLocator
            .getAlertIntentFactory()
            .createAlertsIntent(requireActivity(), ArrayList(symbols))
            .apply {
                putExtra(
                    "atws.activity.alerts.AlertData",
                    AlertDataParcel.AlertModelBuilder()
                        .source("alert_management")
                        .build()
                )
            }
        startActivity(intent)
    }

    fun showFilters(filters: List<AlertsFilterType>) {
        // The sheet starts from the given filters; the user's choice comes back through the filter
        // result listener in createViewGuarded.
        AlertsFilterBottomSheet.show(childFragmentManager, filters)
    }

    fun handleState(state: SectionStore) {
        // This emptiness is based on state.alerts, while the list, the empty view and the bulk
        // buttons use state.items.
        val empty = state.alerts.isEmpty()

        collapsingToolbar.visibility = if (!empty) View.VISIBLE else View.GONE
        ThemeUtil.setImageAttr(emptyImage, if (!empty) 2130969916 else 2130968635)
        emptyText.text = ResourceStrings.getString(if (!empty) 2132082792 else 2132082786)
        noAlertsButton.text = ResourceStrings.getString(if (!empty) 2132083224 else 2132082785)

        // Same rule as the global layout listener, so the buttons stay hidden while the keyboard
        // is up.
        btnContainer.visibility = if (!empty && !isKeyboardShown()) View.VISIBLE else View.GONE

        if (empty) {
            hideKeyboard()
        }

        val isBulkEdit = state.bulkEdit

        // The holder is cleared before the intent starts, so a later emission no longer carries it
        // and the intent is not started a second time.
        if (state.resetHolder != null) {
            getOrCreateSubscription().clearResetHolder()
            shareAlerts(state.alerts)
        }

        val uiRows = state.items

        accountChooser.accountChoicerView()?.visibility = if (!isBulkEdit) View.VISIBLE else View.GONE

        // When state.loading is true the progress bar is hidden and the one-shot holders are
        // applied; when it is false the progress bar is shown and both the list and the empty view
        // are hidden.
        if (state.loading) {
            progressBar.visibility = View.GONE

            // A message marks a finished reload: all rows are redrawn and the swipe spinner stops.
            if (state.message != null) {
                refreshList(uiRows)
                rvContainer.isRefreshing = false
                getOrCreateSubscription().clearMessage()
            }

            // countHolder holds a position to redraw in place, and idHolder a position that was
            // removed; updateRow ignores -1 for both.
            state.countHolder?.let {
                updateRow(uiRows, it.value, false)
                getOrCreateSubscription().clearCountHolder()
            }

            state.idHolder?.let {
                updateRow(uiRows, it.value, true)
                getOrCreateSubscription().clearIdHolder()
            }

            // A pending action switches the adapter's edit mode and the title, and turns off swipe
            // refresh during bulk edit.
            if (state.actionHolder != null) {
                clearSearchFocus()
                listAdapter.setEditMode(isBulkEdit)
                getOrCreateSubscription().clearActionHolder()
                hostActivity?.setTitle(ResourceStrings.getString(if (isBulkEdit) 2132084857 else 2132082784))
                rvContainer.isEnabled = !isBulkEdit
            }

            updateEmptyState(uiRows)
        } else {
            progressBar.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
            rvContainer.visibility = View.GONE
        }

        tvSortPicker.setText(state.sortType.title())

        val isSearchActive = state.searchActive

        if (!isSearchActive) {
            hideKeyboard()
        }

        ivSearch.visibility = if (!isSearchActive) View.VISIBLE else View.GONE
        tilFilter.visibility = if (isSearchActive && !isBulkEdit) View.VISIBLE else View.GONE

        // The text is written only when it differs, so the watcher does not echo it back and the
        // cursor is not reset on every emission.
        if (!StringUtils.areEqual(etFilter.text.toString(), state.searchText)) {
            etFilter.setText(state.searchText)
        }

        filtersCounter.setText(state.filters.size.toString())

        sortFilterSearchContainer.visibility = if (!isBulkEdit) View.VISIBLE else View.GONE

        selectAllContainer.visibility = if (isBulkEdit) View.VISIBLE else View.GONE
        createAlertButton.visibility = if (!isBulkEdit) View.VISIBLE else View.GONE
        btnDelete.visibility = if (isBulkEdit) View.VISIBLE else View.GONE
        btnPause.visibility = if (isBulkEdit) View.VISIBLE else View.GONE
        btnActivate.visibility = if (isBulkEdit) View.VISIBLE else View.GONE

        val isListEmpty = uiRows.isEmpty()
        logger.log("isBulkEdit: $isBulkEdit, ui rows not empty: ${!isListEmpty}")

        // The bulk edit toolbar button is hidden when the list has no rows; privacy buttons show
        // only outside bulk edit, with privacy mode on and primary allocation mode active.
        hostCallbacks?.run {
            findToolbarViewsById(2131428901).forEach { toolbarButton ->
                (toolbarButton as View).visibility = if (!isBulkEdit && !isListEmpty) View.VISIBLE else View.GONE
            }

            findToolbarViewsWithTag("privacy").forEach { privacyButton ->
                (privacyButton as View).visibility = if (!isBulkEdit && PersistentSettings.instance.isPrivacyMode && ControlRegistry.getInstance().isPrimaryAllocationMode) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        // A pending bulk action recomputes the select-all box and button states. Example: rows
        // [selected active, selected inactive, unselected] give select-all false and enable all
        // three buttons. With no rows, all{} is true, so the box shows checked.
        if (state.bulkAction != null) {
            val isSelectAllCurrentState = uiRows.all { it.selected }

            // Update the checkbox without triggering the select-all callback
            btnSelectAll.setOnCheckedChangeListener(null)
            btnSelectAll.isChecked = isSelectAllCurrentState
            btnSelectAll.setOnCheckedChangeListener { _, newIsChecked ->
                getOrCreateSubscription().setAllSelected(newIsChecked)
            }

            tvSelectAll.text = ResourceStrings.getString(if (isSelectAllCurrentState) 2132083494 else 2132085762)

            btnDelete.isEnabled = uiRows.any { it.selected }
            btnPause.isEnabled = uiRows.any { it.selected && AlertsListSubscription.isActive(it.row) }
            btnActivate.isEnabled = uiRows.any { it.selected && AlertsListSubscription.isInactive(it.row) }

            getOrCreateSubscription().clearBulkAction()
        }
    }

    fun showDeleteConfirmation() {
        // The message is a plural built from the number of selected rows; the tag passed last
        // matches the result listener that runs the delete.
        TwsDialogFragment.showIfAbsent(
            childFragmentManager,
            DialogParams(
                "233",
                false,
                ResourceStrings.getString(2132082911),
                ResourceStrings.getPlural(
                    2132086040,
                    getOrCreateSubscription().getStateValueNow().items.count { it.selected }
                ),
                ResourceStrings.getString(2132083472),
                iconAttr = 2130968946
            ),
            "Alerts2ListFragment.DELETE_CONFIRMATION_TAG"
        )
    }

    fun updateEmptyState(uiRows: List<AlertListItem>?) {
        // A null or empty list shows the empty view instead of the list.
        if (uiRows.isNullOrEmpty()) {
            emptyState.visibility = View.VISIBLE
            rvContainer.visibility = View.GONE
        } else {
            emptyState.visibility = View.GONE
            rvContainer.visibility = View.VISIBLE
        }
    }

    override fun getLogTag(): String = "Alerts2ListFragment"

    private fun isKeyboardShown(): Boolean {
        // Treats the keyboard as open when the window's root view is more than 200 dp taller than
        // this fragment's root. Example: at density 2, 2000 px against 1200 px is 800 px, above
        // 400 px, so it counts as open. With no root view it returns false.
        return rootView()?.let { rootView ->
            val heightDiff = rootView.rootView.height - rootView.height
            heightDiff > (BaseUIUtil.dpToPx(200))
        } ?: run { false }
    }

    private fun hideKeyboard() {
        // A missing activity is only logged; the possibly null activity is passed on regardless.
        val act = activity
        if (act == null) {
            logger.warning("FragmentActivity was null inside ${getLogTag()}")
        }
        BaseUIUtil.hideKeyboard(act)
    }

    fun clearSearchFocus() {
        hideKeyboard()
        // The keyboard is hidden before focus is dropped from the field.
        etFilter.clearFocus()
    }

    fun updateRow(uiRows: List<AlertListItem>, position: Int, isRemoved: Boolean) {
        // -1 means there is no row to update.
        if (position == -1) return

        // The new rows are set before notifying, so the adapter reads the right data at that
        // position; removal plays the delete animation instead of a redraw.
        listAdapter.setItems(uiRows)

        if (isRemoved) {
            listAdapter.notifyItemRemoved(position)
        } else {
            listAdapter.notifyItemChanged(position)
        }
    }
}
