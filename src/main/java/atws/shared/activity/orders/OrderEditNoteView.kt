/*
 * Drives the overnight-trading banner of an order edit fragment. bindSchedule shows the banner
 * with the title, description and optional learn-more link from a schedule response, and hides it
 * when overnight trading is not allowed or no response came. Checking the remember box stores the
 * fragment's banner key in savedNote. That key reaches the fragment's addOvernightBanner when the
 * user dismisses the banner, or, if the box is still checked, when bindSchedule hides the banner
 * or the container detaches from the window. savedNote is cleared after each hand-off.
 */
package atws.shared.activity.orders

import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import atws.activity.orders.OvernightTradingScheduleResponse
import atws.shared.util.BaseUIUtil
import atws.shared.util.UserSettings
import common.StringUtils
import atws.app.R
import resources.ResourceStrings

/**
 * Banner with the overnight trading schedule shown in [BaseOrderEditFragment].
 */
class OrderEditNoteView(private val container: View, private val orderEditFragment: BaseOrderEditFragment<*, *, *>) {

    private val titleView: TextView = container.findViewById(R.id.overnight_title)
    private val valueView: TextView = container.findViewById(R.id.overnight_description)
    private val linkView: TextView? = container.findViewById(R.id.overnight_learn_more)
    private val confirmCheckBox: CheckBox = container.findViewById(R.id.overnight_remember_checkbox)
    /**
     * Link URL from the last bound response, opened by the learn-more link.
     */
    private var pendingNote: String? = null
    /**
     * Banner key captured when the box is checked. It is null until then and again after each
     * hand-off.
     */
    private var savedNote: String? = null

    init {
        linkView?.setOnClickListener { onLinkClicked(it) }

        container.findViewById<View?>(R.id.overnight_dismiss)?.let { dismissView ->
            dismissView.setOnClickListener { onDismissClicked(it) }
            // The banner's initial visibility is set here only when the layout contains a dismiss
            // view.
            BaseUIUtil.setVisibleOrGone(container, orderEditFragment.isOvernightAllowed)
        }

        confirmCheckBox.setOnCheckedChangeListener { button, isChecked ->
            onCheckedChanged(button, isChecked)
        }

        container.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                onDetached()
            }
        })
    }

    fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // Unchecking leaves savedNote as it is, because applyPendingNote checks the box state
        // again before using it.
        if (isChecked) savedNote = orderEditFragment.overnightBannerKey
    }

    private fun onDetached() {
        applyPendingNote()
    }

    private fun onLinkClicked(view: View) {
        UserSettings.openLink(pendingNote!!, ResourceStrings.getString(R.string.overnight_trading_link_title), true)
    }

    private fun onDismissClicked(view: View) {
        container.visibility = View.GONE
        // Dismissing always reports to the fragment, passing the current box state and savedNote
        // even when it is null.
        orderEditFragment.addOvernightBanner(savedNote, confirmCheckBox.isChecked)
        savedNote = null
    }

    private fun applyPendingNote() {
        // A key is reported, as remembered, only when the box is checked and the saved key is
        // non-empty.
        if (confirmCheckBox.isChecked && StringUtils.isNotEmpty(savedNote)) {
            orderEditFragment.addOvernightBanner(savedNote, true)
            savedNote = null
        }
    }

    fun bindSchedule(response: OvernightTradingScheduleResponse?) {
        if (orderEditFragment.isOvernightAllowed && response != null) {
            if (container.visibility != View.VISIBLE) {
                container.visibility = View.VISIBLE
            }
            titleView.text = Html.fromHtml(response.titleHtml(), Html.FROM_HTML_MODE_LEGACY)
            valueView.text = Html.fromHtml(response.descriptionHtml(), Html.FROM_HTML_MODE_LEGACY)
            // A null or empty URL hides the learn-more link below.
            pendingNote = response.linkUrl()
            val note = pendingNote
            if (linkView != null) {
                BaseUIUtil.setVisibleOrGone(linkView, StringUtils.isNotEmpty(note))
            }
        } else if (container.visibility != View.GONE) {
            container.visibility = View.GONE
            // Hiding the banner also flushes a remembered key, as detaching does.
            applyPendingNote()
        }
    }
}
