/*
 * Presents the alert note field: the current note text, an edit button that opens
 * AlertNoteEditBottomSheet, and a clear button. Results from the sheet arrive through a fragment
 * result listener on the activity's support fragment manager, the same manager the sheet is shown
 * on. A result updates the value, the dirty flag and the value-changed listener. updateViews sets
 * visibility from the value and from AlertPresenter.isEditable for the given alert.
 */
package atws.activity.alerts.v2

import atws.app.R
import common.StringUtils
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import atws.shared.activity.alerts.AlertFields
import atws.shared.activity.alerts.AlertPresenter
import atws.shared.activity.alerts.AlertView
import atws.shared.activity.orders.BaseOrderFieldPresenter
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings
import alerts.AccountProvider
import orders.OrderEntryMode

class AlertNotePresenter(private val provider: AlertView) : BaseOrderFieldPresenter(
    provider.activity,
    provider.requireViewById(R.id.outside_rth_layout),
    R.id.alert_message_text
) {

    override fun getFieldType(): OrderEntryMode = AlertFields.MESSAGE

    private val messageView: TextView = provider.requireViewById(R.id.alert_message_text) as TextView

    private val editButton: TextView = (provider.requireViewById(R.id.alert_message_edit_btn) as TextView).apply {
        val fragmentActivity: FragmentActivity = provider.activity as FragmentActivity
        setOnClickListener { onEditClicked(fragmentActivity, this@AlertNotePresenter, it) }
    }

    private val clearButton: View = provider.requireViewById(R.id.alert_message_clear_btn).apply {
        setOnClickListener { onClearClicked(this@AlertNotePresenter, it) }
    }

    init {
        val activity: FragmentActivity = provider.activity as FragmentActivity
        // Scoped to the activity lifecycle and registered on the same manager that onEditClicked
        // passes to showNoteEditor, so the sheet's result reaches this presenter.
        activity.supportFragmentManager.setFragmentResultListener(
            AlertNoteEditBottomSheet.RESULT_ID,
            activity
        ) { requestKey, result ->
            onResultReceived(this@AlertNotePresenter, requestKey, result)
        }

        // The first pass has no alert data; onRefresh and updateFromOrder run it again with the
        // real alert.
        updateViews(null)
    }

    override fun updateFromOrder(data: Any?) {
        (data as? AccountProvider)?.let { accountInfo ->
            val message = accountInfo.message()
            // A message equal to the placeholder literal is not taken as the value, so the
            // placeholder is never shown as note text.
            if (!StringUtils.areEqual(PLACEHOLDER, message)) {
                setValue(message)
                messageView.visibility = View.VISIBLE
            } else {
                messageView.visibility = View.GONE
            }
            updateViews(accountInfo)
        }
    }

    /**
     * Example: a value of "call broker" on an editable alert shows the text, labels the edit
     * button CHANGE_ALL_CAPS and shows clear; an empty or null value hides the text and clear and
     * labels it ADD_NOTE. Edit and clear are hidden whenever the alert is not editable.
     */
    fun updateViews(accountInfo: AccountProvider?) {
        messageView.apply {
            visibility = if (StringUtils.isEmpty(value as String?)) View.GONE else View.VISIBLE
        }
        editButton.apply {
            text = if (StringUtils.isEmpty(value as String?)) ResourceStrings.getString(R.string.ADD_NOTE) else ResourceStrings.getString(R.string.CHANGE_ALL_CAPS)
            val isVisible = AlertPresenter.isEditable(accountInfo)
            visibility = if (isVisible) View.VISIBLE else View.GONE
        }
        clearButton.apply {
            val isVisible = AlertPresenter.isEditable(accountInfo)
            visibility = if (isVisible && !StringUtils.isEmpty(value as String?)) View.VISIBLE else View.GONE
        }
    }

    override fun refreshDisplay() {
        super.refreshDisplay()
        // Bold text marks a note that differs from the stored one.
        BaseUIUtil.setBoldStyle(messageView, isDirty())
    }

    override fun onRefresh() {
        super.onRefresh()
        updateViews(provider.alertState.alert)
    }

    companion object {

        private const val PLACEHOLDER: String = "\$MESSAGE\$"

        private fun onEditClicked(activity: FragmentActivity, presenter: AlertNotePresenter, view: View) {
            AlertNoteEditBottomSheet.showNoteEditor(activity.supportFragmentManager, presenter.value as String?)
        }

        /**
         * Clearing marks the field dirty and sets null, but unlike onResultReceived it does not
         * call the value-changed listener.
         */
        private fun onClearClicked(presenter: AlertNotePresenter, view: View) {
            presenter.setDirty(true)
            presenter.setValue(null)
            presenter.provider.refreshAlert()
            presenter.updateViews(presenter.provider.alertState.alert)
        }

        private fun onResultReceived(presenter: AlertNotePresenter, requestKey: String, result: Bundle) {
            val message: String? = result.getString(AlertNoteEditBottomSheet.MESSAGE_EXTRA)
            // Unchanged text, such as resubmitting the same note, is ignored and leaves the dirty
            // flag alone; because the sheet trims, added trailing spaces alone never count as a
            // change.
            if (!StringUtils.areEqual(message, presenter.value)) {
                presenter.setDirty(true)
                presenter.setValue(message)
                presenter.provider.refreshAlert()
                presenter.updateViews(presenter.provider.alertState.alert)
                presenter.refreshDisplay()
                presenter.listener.onValueChanged(presenter, presenter.value)
            }
        }
    }
}
