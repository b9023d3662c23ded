/*
 * Impact variant of the close-currencies list. It borrows a button from the host activity's layout
 * as its action button and opens a bottom sheet for the selected balances. Account changes are
 * ignored.
 */
package atws.impact.converter

import atws.app.R
import account.Account
import android.os.Bundle
import android.view.View
import android.widget.Button
import atws.activity.converter.BaseCloseCurrenciesFragment
import atws.activity.converter.ConfigMenuProvider as CloseCurrenciesModel
import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment
import utils.Logger

class ImpactCloseCurrenciesFragment : BaseCloseCurrenciesFragment<ImpactCloseCurrenciesActivity>() {

    override fun getLayoutId3(): Int = R.layout.fragment_impact_close_currencies

    override fun onAccountChanged(campaignAccount: Account?) = Unit

    override fun initViews(rootView: View, savedInstanceState: Bundle?) {
        // The button is looked up in the host activity's views, not in rootView.
        setActionButton(hostActivity2.findViewById<Button>(R.id.tb_bottom_pos_button))
    }

    override fun openBottomSheet() {
        // Comma-joined currencies with a trailing comma, e.g. EUR and GBP give "EUR,GBP,": the sheet's symbols.
        val contractIds = StringBuilder()

        (getSubscription4() as CloseCurrenciesModel?)?.selectedBalances?.takeIf { !Logger.isEmpty(it) }?.let {
            it.forEach {
                contractIds.append(it.currency).append(",")
            }
        } ?: apply {
            Logger.warning("Trying to open Close Currency bottom sheet w/o selection...")
            return
        }

        // The order origin is read from the fragment arguments, which the activity fills from its
        // intent extras.
        BaseCloseCurrencyBottomSheetFragment.showWhenActivityReady(
            hostActivity2,
            childFragmentManager,
            contractIds.toString(),
            arguments?.getString("atws.act.contractdetails.orderOrigin"),
            null,
            null
        )
    }
}
