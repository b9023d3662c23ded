/*
 * Builds the editable fields of an alert screen by overriding the factory hooks of AlertFields,
 * keeping references to the name, email and note fields so it can read, restore and validate them
 * later. The name field exists only after createNameField runs, and the email and note fields only
 * after initItems, so the getters and restore work on whatever has been created by then. The name
 * and email fields share AlertEditTextField, which asks the controller for an error message, shows
 * it on the TextInputLayout and clears it on the next keystroke. The outside-RTH toggle and
 * description items show or hide the top and bottom views held here.
 */
package atws.activity.alerts.v2

import atws.app.R
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import alerts.AccountProvider
import alerts.ui.AlertConditionsView
import datetime.AlertDateTimeFieldImpl
import atws.shared.activity.alerts.AlertDataParcel
import atws.shared.activity.alerts.AlertDateTimeField
import atws.shared.activity.alerts.AlertFieldItem
import atws.shared.activity.alerts.AlertFields
import atws.shared.activity.alerts.AlertListAdapter
import atws.shared.activity.alerts.AlertView
import atws.shared.activity.orders.AccountSelector
import atws.shared.activity.orders.BaseOrderFieldPresenter
import atws.shared.activity.orders.OrderEntryFieldBase2
import orders.OrderEntryMode
import resources.ResourceStrings
import common.StringUtils
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class AlertEditSection(provider: AlertView, val logic: AlertEditFragment.AlertEditController) : AlertFields(provider) {
    private var nameField: AlertEditNameField? = null
    private var emailField: AlertEditEmailField? = null
    private var ordersField: AlertNotePresenter? = null
    /**
     * Both views are looked up when the object is constructed, so the provider's layout must
     * already contain these ids at that point.
     */
    private val topView = provider.requireViewById(R.id.alert_order_outside_rth_top)
    private val bottomView = provider.requireViewById(R.id.alert_order_outside_rth_bottom)

    /**
     * Falls back to an empty string while the name field has not been created yet.
     */
    override fun getNameValue(): String {
        return nameField?.getCurrentValue() ?: ""
    }

    override fun getEmailValue(): String {
        return emailField?.getCurrentValue() ?: ""
    }

    /**
     * The note is applied after the base restore; if initItems has not run yet, ordersField is
     * null and the note is skipped.
     */
    override fun restoreFromParcel(parcel: AlertDataParcel) {
        super.restoreFromParcel(parcel)
        ordersField?.setValue(parcel.note)
    }

    override fun getLayoutId(): Int {
        return R.id.alert_edit_fields_container
    }

    /**
     * The key is not consulted: every value is written into the email field. When associatedValue
     * is false, the write is bracketed by setIgnoreChanges(true) and setIgnoreChanges(false), so
     * it runs with changes ignored and the flag is reset afterwards.
     */
    override fun setFieldValue(key: String?, value: String?, associatedValue: Boolean) {
        if (!associatedValue) {
            setIgnoreChanges(true)
        }
        emailField?.setValue(value)
        if (!associatedValue) {
            setIgnoreChanges(false)
        }
    }

    override fun collectItems() {
        super.collectItems()
        // The email and note fields are registered after the base items, and only if initItems has
        // already assigned them.
        add(emailField)
        add(ordersField)
    }

    override fun createAccountItem(provider: AlertView, activity: Activity): AccountSelector = AccountSelector.create(activity, ArrayList(), provider.requireViewById(R.id.alerts_account_filter_container) as LinearLayout, false)

    override fun createEditItem(activity: Activity): AlertListAdapter =
        AlertConditionsView(activity, ArrayList(), activity.requireViewById<View>(R.id.alert_conditions_content_container), R.id.alert_conditions_container, m_callback, this, m_provider)

    override fun createTextItem(provider: AlertView): AlertDateTimeField = AlertDateTimeFieldImpl(provider, m_callback)

    override fun createNameField(provider: AlertView): AlertFieldItem {
        // The not-null assertion throws if m_callback is still null when the name field is built.
        nameField = AlertEditNameField(provider, m_callback!!)
        return nameField!!
    }

    override fun createTitleItem(provider: AlertView): OrderEntryFieldBase2 {
        return object : AlertOrderFieldItem(R.string.OUTSIDE_RTH, provider, R.id.alert_order_outside_rth_title,
            ResourceStrings.getString(R.string.OUTSIDE_RTH_TITLE), ResourceStrings.getString(R.string.OUTSIDE_RTH_SUBTITLE)) {
            /**
             * Unlike the toggle, which calls the instance method updateFieldFromAlert, this item
             * fills itself through the static setFieldFromAlert.
             */
            override fun getFieldType(): OrderEntryMode = AlertFields.OUTSIDE_RTH

            override fun applyValue(data: Any) {
                AlertFields.setFieldFromAlert(data as AccountProvider, this)
            }
        }
    }

    override fun initItems(provider: AlertView, activity: Activity) {
        // The base setup runs first, and the email and note fields are created after it; both need
        // a non-null m_callback.
        super.initItems(provider, activity)
        emailField = AlertEditEmailField(provider, m_callback!!)
        ordersField = AlertNotePresenter(provider).also {
            it.setListener(m_callback)
        }
    }

    override fun createToggleItem(provider: AlertView): OrderEntryFieldBase2 = AlertEditToggleItem(provider)

    override fun createDescriptionItem(provider: AlertView, activity: Activity): BaseOrderFieldPresenter =
        AlertEditDescriptionItem(activity, provider.requireViewById(R.id.alert_order_outside_rth_description))

    /**
     * The Boolean results are discarded, and the email check runs even when the name fails, so
     * both errors can be shown at once.
     */
    fun validateFields() {
        nameField?.validate()
        emailField?.validate()
    }

    private inner class AlertEditToggleItem(provider: AlertView) : AlertOrderFieldItem(R.string.outsideRth, provider, R.id.alert_order_outside_rth_switch) {
        override fun applyValue(data: Any) {
            this@AlertEditSection.updateFieldFromAlert(data as AccountProvider, this)
        }

        override fun refresh() {
            // The toggle's value doubles as the read-only flag: true locks the field and shows
            // topView, and false hides topView. A null value throws.
            val readOnly = getCurrentValue()!!
            setReadOnly(readOnly)
            topView.visibility = if (readOnly) View.VISIBLE else View.GONE
        }
    }

    private inner class AlertEditDescriptionItem(activity: Activity, view: View) : BaseOrderFieldPresenter(activity, view, R.id.alert_order_outside_rth_description_field) {
        override fun applyValue(data: Any) {
            // Unless the item is marked dirty, the alert is ignored and the text and icon stay as
            // they were.
            if (!isDirty) {
                return
            }
            val alert = data as AccountProvider
            with(getTextView()) {
                text = this@AlertEditSection.getDisplayText(alert)
                // The icon goes in the start slot, which follows layout direction, and its
                // intrinsic size is used.
                setCompoundDrawablesRelativeWithIntrinsicBounds(this@AlertEditSection.getIconDrawable(alert), null, null, null)
            }
        }

        override fun refresh() {
            // bottomView simply mirrors whether the description container is currently visible.
            val visible = containerView.visibility == View.VISIBLE
            bottomView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    private inner class AlertEditNameField(provider: AlertView, callback: OrderEntryFieldBase2.FlaggedValueListener) : AlertEditTextField(
        provider, R.id.alert_edit_name_container, R.id.alert_edit_name_field, Int.MAX_VALUE, callback) {

        override fun applyValue(data: Any) {
            data as AccountProvider
            this.setValue(data.name())
        }

        override fun validateValue(currentValue: String?): String? {
            return logic.getConditionError(currentValue)
        }

        override fun getFieldType(): OrderEntryMode = AlertFields.NAME
    }

    private inner class AlertEditEmailField(provider: AlertView, callback: OrderEntryFieldBase2.FlaggedValueListener) : AlertEditTextField(
        provider, R.id.alert_edit_email_container, R.id.alert_edit_email_field, Int.MAX_VALUE, callback) {

        override fun applyValue(data: Any) {
            data as AccountProvider
            this.setValue(data.email())
        }

        override fun validateValue(currentValue: String?): String? {
            return logic.getEmailError(currentValue)
        }

        override fun getFieldType(): OrderEntryMode = AlertFields.EMAIL
    }

    abstract class AlertEditTextField(provider: AlertView, containerId: Int, editTextId: Int, maxLength: Int, callback: OrderEntryFieldBase2.FlaggedValueListener) : AlertFieldItem(
        provider.getActivity(), provider.requireViewById(containerId), editTextId, maxLength, callback) {
        /**
         * Both casts assume the layout uses a TextInputEditText inside a TextInputLayout, and they
         * throw ClassCastException when the item is constructed if it does not.
         */
        private val textField: TextInputEditText = fieldView as TextInputEditText
        val textLayout: TextInputLayout = container() as TextInputLayout

        init {
            textField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Any edit clears a shown error, so a stale message never outlives the text it
                // referred to.
                override fun afterTextChanged(s: Editable?) {
                    val textLayout = textLayout
                    textLayout.apply {
                        error = null
                        isErrorEnabled = false
                    }
                }
            })

        }

        fun validate(): Boolean {
            val currentValue = (fieldView as EditText).text.toString()
            return validateText(currentValue)
        }

        abstract fun validateValue(currentValue: String?): String?

        fun validateText(currentValue: String?): Boolean {
            // A null or empty message means the value is valid. For example, null clears the
            // error, disables it and returns true, while a non-empty message is shown and the
            // method returns false.
            val error = validateValue(currentValue)
            textLayout.apply {
                this.error = error
                isErrorEnabled = StringUtils.isNotEmpty(error)
            }
            // The result is read back from the layout's error state rather than from the message
            // itself.
            return !textLayout.isErrorEnabled
        }
    }
}
