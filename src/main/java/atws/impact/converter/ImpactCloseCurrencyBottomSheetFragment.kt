/*
 * Impact bottom sheet for closing currencies that fills a rejection warning view with the affected
 * symbols. bindWarningView looks up the title and description views, sets their text and wires the
 * confirm and cancel buttons. onWarningShown rewrites both texts later, so bindWarningView must
 * run first or the lateinit fields throw.
 */
package atws.impact.converter

import atws.app.R
import android.view.View
import android.widget.Button
import android.widget.TextView
import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment
import control.ControlRegistry
import currency.ConversionWarnings
import orders.OrderDialogUtils
import resources.ResourceStrings

class ImpactCloseCurrencyBottomSheetFragment : BaseCloseCurrencyBottomSheetFragment() {

    /**
     * Assigned in bindWarningView; reading either field before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var m_warningTitle: TextView

    lateinit var m_warningDescription: TextView

    override fun getRowLayoutId(): Int = R.layout.view_close_currencies_warning_rejected_row

    override fun bindWarningView() {
        super.bindWarningView()

        m_warningTitle = warningView.findViewById(R.id.tvWarningTitle)
        m_warningDescription = warningView.findViewById(R.id.tvDescription)

        val symbolsJoined = BaseCloseCurrencyBottomSheetFragment.symbolsToDisplay(symbols)

        m_warningTitle.text = buildWarningText(symbolsJoined)

        m_warningDescription.text = ResourceStrings.getString(R.string.close_currencies_warning_rejected_description, symbolsJoined)

        warningView.findViewById<View>(R.id.btnConfirm).run {
            // Button visibility is left to the base class's permission check.
            applyPermissionVisibility(this)
            setOnClickListener {
                // A status message is shown when the session is disconnected, but refresh runs in
                // both cases.
                if (!ControlRegistry.instance().sessionTracker.isConnected()) {
                    OrderDialogUtils.showStatusMessage(144)
                }
                refresh()
            }
        }

        warningView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            refresh()
        }
    }

    override fun getLayoutId() = R.layout.fragment_impact_close_currency

    override fun onWarningShown() {

        val symbolsJoined = BaseCloseCurrencyBottomSheetFragment.symbolsToDisplay(symbols)

        m_warningTitle.text = buildWarningText(symbolsJoined)

        m_warningDescription.text = ResourceStrings.getString(R.string.close_currencies_warning_rejected_description, symbolsJoined)
    }

    /**
     * The title mentions pending orders when ConversionWarnings has any and positions otherwise;
     * the !! throws if the string lookup returns null.
     */
    fun buildWarningText(symbolsJoined: String): String =
        with(ConversionWarnings.instance) {
            if (hasOrders()) {
                ResourceStrings.getString(R.string.close_currencies_warning_rejected_title_orders, symbolsJoined, orders())!!
            } else {
                ResourceStrings.getString(R.string.close_currencies_warning_rejected_title_positions, symbolsJoined)!!
            }
        }
}
