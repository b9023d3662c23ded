/*
 * Shows the user's devices in a list with an edit mode, driven by the state flow of a
 * ManageDevicesSubscription. The view binds a DeviceListAdapter to that subscription and collects
 * its state while started. Each state can carry one-shot list and toolbar updates, which
 * renderState applies and then reports back to the subscription. Toolbar buttons and the back key
 * pass user actions to the subscription, which emits new state, so the fragment holds no mode of
 * its own.
 */
package atws.activity.fyi

import atws.app.R
import resources.ResourceStrings

import app.fyi.DeviceListAdapter
import app.fyi.ManageDevicesState
import app.fyi.ManageDevicesSubscription

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView

import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.TwsToolbar

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ManageDevicesFragment : BaseFragment<ManageDevicesSubscription>() {
    /**
     * Created for each view in onViewCreatedGuarded and dropped in clearRootView, so a render that
     * arrives while no view exists skips the list.
     */
    private var adapter: DeviceListAdapter? = null

    /**
     * Enabled from construction, so while it is registered it takes every back press; handleBack
     * decides between leaving edit mode and closing the activity.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() = handleBack()
    }

    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ) = ManageDevicesSubscription(key)

    /**
     * Creates the subscription at fragment creation so it already exists when the view or back
     * handling asks for it.
     */
    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        getOrCreateSubscription()
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_manage_devices, container, false)

    override fun clearRootView() {
        adapter = null
        super.clearRootView()
    }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val subscription = getOrCreateSubscription()

        adapter = DeviceListAdapter(subscription).also {
            view.findViewById<RecyclerView>(R.id.manage_devices_list).adapter = it
        }

        // Observe state from subscription
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least STARTED and restarts from the
            // current state each time the view returns to it, so updates left unconsumed while
            // stopped are applied on return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscription.stateFlow().collectLatest { state ->
                    renderState(state)
                }
            }
        }

        // Tied to the view lifecycle, so the callback is removed with the view and is not
        // registered twice when the view is recreated.
        activity?.onBackPressedDispatcher?.addCallback(
            viewLifecycleOwner,
            backPressedCallback
        )
    }

    override fun isNotificationVisible(): Boolean = false

    private fun handleBack() {
        val subscription = getOrCreateSubscription()

        // In edit mode, back only turns edit mode off, unlike Done, which calls commitEdits; only
        // a back press outside edit mode finishes the activity.
        if (subscription.stateFlow().value.isEditMode()) {
            subscription.setEditMode(false)
        } else {
            requireActivity().finish()
        }
    }

    private fun renderState(state: ManageDevicesState) {
        // listUpdate and toolbarUpdate act as one-shot signals: a non-null value triggers the
        // work, and the matching consumed call tells the subscription that it was applied.
        state.listUpdate()?.let {
            adapter?.submitItems(state.listItems(), state.isEditMode())
            getOrCreateSubscription().onListUpdateConsumed()
        }

        state.toolbarUpdate()?.let {
            configureToolbar(state.devices().isNotEmpty(), state.isEditMode())
            getOrCreateSubscription().onToolbarUpdateConsumed()
        }
    }

    private fun configureToolbar(
        hasDevices: Boolean,
        isEditMode: Boolean
    ) {
        // Assumes the host is a ManageDevicesActivity; with any other host this cast throws.
        val activity = requireActivity() as ManageDevicesActivity

        if (isEditMode) {
            activity.setNavDrawable(TwsToolbar.NavDefaultDrawable.CLOSE)
            activity.setTitle(ResourceStrings.getString(R.string.MANAGE_DEVICES_NAV_BAR_TITLE))
            activity.removeToolbarViewsWithTag(TAG_EDIT)
            // This runs on every toolbar update, so the Done button is looked up by tag first to
            // avoid stacking duplicates.
            if (activity.findToolbarViewsByTag(TAG_DONE).isEmpty()) {
                activity.addToolbarViews(
                    R.layout.right_button_layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    Gravity.CENTER,
                    TAG_DONE
                )
            }
            // Listeners are set on every render, and setOnClickListener replaces the previous one,
            // so repeated renders do not stack handlers.
            val doneTextView = activity.findToolbarViewsByTag(TAG_DONE)
            for (textView in doneTextView)
                (textView as View).setOnClickListener { onDoneClicked() }
        } else {
            activity.setNavDrawable(TwsToolbar.NavDefaultDrawable.BACK)
            activity.setTitle(ResourceStrings.getString(R.string.MANAGE_DEVICES_SCREEN_TITLE))
            activity.removeToolbarViewsWithTag(TAG_DONE)
            // The Edit button is added only when at least one device exists and no Edit button is
            // already present.
            if (hasDevices && activity.findToolbarViewsByTag(TAG_EDIT).isEmpty()) {
                activity.addToolbarViews(
                    R.layout.right_text_button_layout,
                    ResourceStrings.getDimension(R.dimen.toolbar_button_width),
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    0,
                    Gravity.CENTER,
                    TAG_EDIT
                )
            }
            val editTextView = activity.findToolbarViewsByTag(TAG_EDIT)
            for (textView in editTextView)
                (textView as View).setOnClickListener { onEditClicked() }
        }
    }

    private fun onEditClicked() {
        getOrCreateSubscription().setEditMode(true)
    }

    private fun onDoneClicked() {
        getOrCreateSubscription().commitEdits()
    }

    override fun getLogTag(): String = TAG

    companion object {
        /**
         * TAG_EDIT and TAG_DONE derive from TAG, giving for example "ManageDevicesFragment.EDIT",
         * and mark this fragment's toolbar buttons for lookup and removal.
         */
        const val TAG = "ManageDevicesFragment"
        const val TAG_EDIT = "$TAG.EDIT"
        const val TAG_DONE = "$TAG.DONE"
    }
}
