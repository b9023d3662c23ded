/*
 * Hosts the alert editor screen: the fragment inflates the editor layout, builds an
 * AlertEditController on the view provider and exposes that provider to the shared alert presenter
 * code. The provider object forwards view callbacks such as showAlert, showLoading, hideLoading
 * and refreshAlert back into the controller. The controller wires the save, cancel and delete
 * buttons and reports whether the alert can be submitted. An AlertSubscription, created on demand,
 * carries the alert id, source id and filter taken from the controller. A result launcher feeds
 * condition edits from another activity back into the subscription and controller, and a
 * save-changes dialog routes its buttons to the controller through onDialogButtonClicked.
 */
package atws.activity.alerts.v2

import atws.app.R
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import atws.activity.alerts.AlertSubscription
import atws.activity.base.BaseFragment
import atws.shared.activity.alerts.AlertDataParcel
import atws.shared.activity.alerts.AlertPresenter
import atws.shared.activity.alerts.AlertView
import atws.shared.activity.alerts.AlertViewProvider
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.configmenu.ConfigMenuListener
import atws.shared.ui.AlertDialogFragment
import atws.shared.util.BaseUIUtil
import atws.shared.util.RequestCodes
import alerts.AccountProvider
import resources.ResourceStrings
import telemetry.AlertsTelemetryHolder
import telemetry.AlertsTelemetryManager
import utils.PrivacyModeSnackbar
import utils.ResultCallback

@Suppress("TooManyFunctions")
class AlertEditFragment : BaseFragment<AlertSubscription>(), AlertViewProvider, ConfigMenuListener,
    AlertDialogFragment.AlertDialogListener {

    override fun onCreateGuarded(savedInstanceState: Bundle?) {}

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.alert_editor_v2, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // The controller must exist before the steps below, which read its alertId; it is created
        // on every view creation and restores itself from the saved bundle.
        AlertEditController(viewProvider).also { presenter = it }.initialize(savedInstanceState)
        (childFragmentManager.findFragmentByTag(SAVE_CANCEL_DIALOG_TAG) as? AlertDialogFragment)?.apply {
            // A dialog restored by the fragment manager after recreation does not keep its
            // listener, so the listener is set again on the instance found by tag.
            setListener(this@AlertEditFragment)
        }
        // The privacy snackbar is shown only when editing an existing alert, that is, when the
        // controller has an alert id.
        if (presenter?.alertId != null) {
            PrivacyModeSnackbar().showInFragment(this, findViewById(R.id.default_container))
        }
        // Telemetry is sent once per fresh open: a recreated fragment has a saved bundle and skips
        // it, and a new alert without an id sends nothing.
        if (savedInstanceState == null) {
            presenter?.takeIf { it.alertId != null }?.let {
                AlertsTelemetryManager.reset()
                val args = AlertsTelemetryHolder("open_edit", it.apiKey, it.sourceId)
                AlertsTelemetryManager.sendAlertEvent(args)
            }
        }
    }

    override fun onDialogButtonClicked(dialog: Int, which: DialogInterface?, button: Int) {
        // Positive saves, negative (labelled CANCEL in showSaveChangesDialog) runs submitAction,
        // and neutral (labelled DISCARD) runs onPause; any other button code is ignored.
        when (button) {
            DialogInterface.BUTTON_POSITIVE -> presenter?.onSave()
            DialogInterface.BUTTON_NEGATIVE -> presenter?.submitAction()
            DialogInterface.BUTTON_NEUTRAL -> presenter?.onPause()
        }
    }

    override fun onDialogDismissed(dialog: Int, which: DialogInterface?) {}

    override fun onDialogCancelled(dialog: Int, which: DialogInterface?) {}

    override fun onRestoreHook() {
        super.onRestoreHook()
        presenter?.onResume()
    }

    override fun onSaveState(state: Bundle) {
        super.onSaveState(state)
        presenter?.saveState(state)
    }

    /**
     * Adapter handed to the shared presenter code; most callbacks forward into the controller, and
     * presenter is read at call time, so the forwards do nothing after onDestroy clears it.
     */
    private val viewProvider: AlertView = object : AlertView {

        override fun findViewById(id: Int): View? = requireView().findViewById(id)

        override fun requireViewById(id: Int): View = requireView().requireViewById(id)

        override fun showAlert(accountProvider: AccountProvider?) {
            presenter?.bindAlert(accountProvider)
        }

        override fun showError(error: String?) {
        }

        override fun onDataChanged() {
        }

        override fun refreshAlert() {
            presenter?.updateButtons()
        }

        // Hides the soft keyboard; a missing activity is only logged, and the hide call still runs
        // with it.
        override fun closeScreen() {
            val fragmentActivity = this@AlertEditFragment.activity
            if (fragmentActivity == null) {
                logger.err("FragmentActivity was null inside ${logTag()}")
            }
            BaseUIUtil.hideSoftKeyboard(fragmentActivity)
        }

        // Load listeners are attached to the subscription, which is created first if it does not
        // exist yet.
        override fun addLoadListener(callback: ResultCallback<*>?) {
            getOrCreateSubscription().loadAlertNames(callback)
        }

        override fun getActivity(): Activity = requireActivity()

        override fun getLifecycleOwner(): LifecycleOwner = viewLifecycleOwner

        override fun showLoading() {
            presenter?.reloadAlert()
        }

        override fun hideLoading() {
            presenter?.rebaseModel()
        }

        // Falls back to an empty bundle so callers never receive null arguments.
        override fun getExtras(): Bundle = arguments ?: Bundle()

        override fun getAlertState(): AlertSubscription = getOrCreateSubscription()

        override fun onSubmitted() {
            requireActivity().finish()
        }

        override fun getReactivateLauncher(): ActivityResultLauncher<Intent> = resultLauncher

        override fun resetView() {
            presenter?.submitChanges()
        }

        override fun showSaveChangesDialog() {
            // Dialog id 4 and the negative and neutral labels decide which buttons can reach
            // onDialogButtonClicked.
            val builder = AlertDialogFragment.Builder()
                .dialogId(4)
                .title(ResourceStrings.getString(R.string.SAVE_CHANGES))
                .message(ResourceStrings.getString(R.string.MODIFY_ALERT))
                .negativeText(ResourceStrings.getString(R.string.CANCEL))
                .neutralText(ResourceStrings.getString(R.string.DISCARD))
            AlertDialogFragment.newInstance(builder).apply {
                setListener(this@AlertEditFragment)
                // Not cancelable, so back presses and outside taps do not close it and the user
                // must pick a button.
                isCancelable = false
                // The tag check prevents showing a second copy while the dialog is already showing
                // or has been restored.
                if (this@AlertEditFragment.childFragmentManager.findFragmentByTag(SAVE_CANCEL_DIALOG_TAG) == null) {
                    show(this@AlertEditFragment.childFragmentManager, SAVE_CANCEL_DIALOG_TAG)
                }
            }
        }
    }

    override fun logTag(): String = "AlertEditFragment"

    var presenter: AlertEditController? = null
        private set

    /**
     * Inner class so its handlers can reach the fragment; buttons are looked up once at
     * construction, so the layout must already be inflated when it is built.
     */
    inner class AlertEditController(alertView: AlertView) : AlertPresenter(alertView) {

        /**
         * Save is wired directly here, while cancel and delete are handed to the base presenter as
         * the primary and secondary buttons.
         */
        private val saveButton: Button? = (alertView.findViewById(R.id.save_button) as Button?)?.apply {
            BaseUIUtil.setContentDescriptionByMode(this, null, "SAVE_BTN")
            setOnClickListener { onSave() }
        }
        private val cancelButton: Button? = alertView.findViewById(R.id.cancel_button) as Button?
        private val deleteButton: Button? = alertView.findViewById(R.id.delete_button) as Button?
        private val statusView: View? = alertView.findViewById(R.id.alert_status)

        override fun createPrimaryButton(): Button? = cancelButton

        override fun createSecondaryButton(): Button? = deleteButton

        override fun createExtraView(): View? = statusView

        /**
         * The title is WORKING_ORDER when the provider reports an order, otherwise NEW_ALERT; a
         * null provider also yields NEW_ALERT.
         */
        public override fun getTitle(accountProvider: AccountProvider?): String =
            ResourceStrings.getString(if (accountProvider?.isOrder() == true) R.string.WORKING_ORDER else R.string.NEW_ALERT)

        override fun createModel(alertView: AlertView): AlertEditSection = AlertEditSection(alertView, this)

        override fun updateButtons() {
            super.updateButtons()
            // Save is enabled and shown only while the alert is submittable, and this runs after
            // the base class has updated its own buttons.
            saveButton?.isEnabled = isSubmittable
            saveButton?.isVisible = isSubmittable
        }

        /**
         * Relies on createModel having produced an AlertEditSection for the cast below.
         */
        fun submitChanges() {
            (model as AlertEditSection).validateFields()
        }
    }

    /**
     * Registered in a property initializer because activity result launchers must be registered
     * while the fragment is being initialised.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { intent ->
            if (intent.resultCode == RequestCodes.ALERT_DATA_RESULT) {
                // Only the ALERT_DATA_RESULT code with a parcel is handled; the wasModified flag
                // defaults to false when absent, and the filter reaches the subscription before
                // the controller gets the new conditions.
                intent.data?.extras?.getParcelable<AlertDataParcel>("atws.activity.alerts.AlertData")?.let { parcel ->
                    val isModified: Boolean = intent.data?.extras?.getBoolean("atws.act.order.orderData.conditions.wasModified") ?: false
                    subscription?.setAlertFilter(parcel.alertFilter())
                    presenter?.onListUpdated(isModified, parcel.conditions())
                }
            }
        }

    override fun createSubscription(subscriptionKey: BaseSubscription.SubscriptionKey, vararg args: Any?): AlertSubscription =
        AlertSubscription(subscriptionKey).apply {
            // The values come from the controller at creation time; if no controller has been set
            // yet, nulls are passed.
            removeAlert(presenter?.alertId)
            markAlert(presenter?.sourceId)
            setAlertFilter(presenter?.apiKey)
        }

    override fun onDestroy() {
        // The model is reloaded while the controller still exists; the reference is dropped
        // afterwards so later provider callbacks do nothing.
        presenter?.reloadModel()
        presenter = null
        super.onDestroy()
    }

    override fun getAlertView(): AlertView {
        return viewProvider
    }

    companion object {

        const val TAG = "AlertEditFragment"

        /**
         * Used both to find a restored dialog and to avoid showing duplicates.
         */
        private const val SAVE_CANCEL_DIALOG_TAG = "$TAG.saveCancelDialog"
    }
}
