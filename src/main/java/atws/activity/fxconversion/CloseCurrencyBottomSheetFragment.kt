/*
 * Warns the user before closing currency positions, on top of
 * BaseCloseCurrencyBottomSheetFragment, which supplies contentView, symbols,
 * applyPermissionVisibility and refresh. bindWarningView lets the base class bind first, then
 * fills the warning and verification label with the displayed symbols and wires the OK button.
 * onWarningShown rebuilds the warning so it reflects whatever base currency the provider has at
 * that moment. On OK, a checked verification box suppresses a dialog unless the session is
 * read-only, and the sheet refreshes in every case.
 */
package atws.activity.fxconversion

import atws.app.R
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import control.ControlRegistry
import currency.BaseCurrencyProvider
import orders.OrderDialogUtils
import resources.ResourceStrings

class CloseCurrencyBottomSheetFragment : BaseCloseCurrencyBottomSheetFragment() {

  /**
   * Assigned in bindWarningView; onWarningShown reads it, so reaching onWarningShown before
   * binding would throw UninitializedPropertyAccessException.
   */
  lateinit var closeCurrencyWarning: TextView

  override fun getRowLayoutId(): Int = R.layout.close_currency_x2y_checkbox

  override fun getLayoutId(): Int = R.layout.close_currency_layout

  override fun bindWarningView() {
    super.bindWarningView()
    closeCurrencyWarning = contentView.findViewById(R.id.close_currency_warning)
    val closeVerificationLabel = contentView.findViewById<TextView>(R.id.close_verification_label)
    val symbolsStr = BaseCloseCurrencyBottomSheetFragment.symbolsToDisplay(symbols)
    closeCurrencyWarning.text = buildWarningText(symbolsStr)
    closeVerificationLabel.text = ResourceStrings.getString(R.string.ERROR_CANCEL_ORDER_WARNING, symbolsStr)
    val cbx = contentView.findViewById<CheckBox>(R.id.close_verification_checked_box)
    applyPermissionVisibility(cbx)
    // Captures the fragment so the companion helper, which has no instance of its own, can call
    // refresh on it.
    val me = this
    contentView.findViewById<Button>(R.id.ok).setOnClickListener { confirmClose(cbx, me, it) }
  }

  override fun onWarningShown() {
    closeCurrencyWarning.text = buildWarningText(BaseCloseCurrencyBottomSheetFragment.symbolsToDisplay(symbols))
  }

  fun buildWarningText(symbolsStr: String): String {
    // Chooses the long message with the base currency when the provider has one, else the short
    // message with symbols only; with symbols "EUR" and base "USD" both values are formatted in.
    return BaseCurrencyProvider.instance.let { if (it.hasBaseCurrency()) ResourceStrings.getString(R.string.ERROR_CLOSE_CURRENCY_WARNING, symbolsStr, it.baseCurrency()) else ResourceStrings.getString(R.string.ERROR_CLOSE_CURRENCY_WARNING_SHORT, symbolsStr) }
  }

  companion object {
    /**
     * Suppression of the fixed dialog id happens only when the box is checked and the session is
     * writable; refresh runs whether or not the box is checked.
     */
    private fun confirmClose(cbx: CheckBox, me: CloseCurrencyBottomSheetFragment, it: View?) {
      if (cbx.isChecked) {
        val sessionTracker = ControlRegistry.getInstance().getSessionTracker()
        if (!sessionTracker.isReadOnly()) OrderDialogUtils.suppressDialog(144)
      }
      me.refresh()
    }
  }
}
