/*
 * Shows a full-height, non-modal bottom sheet for one futures spread, with its formatted contract
 * date and buttons for contract details and add to watchlists. Each button does its action and
 * then dismisses the sheet. newInstance packs ContractDetailsData and the date text from
 * formatContractDate into the arguments, and onViewCreated reads them back. The sheet's window is
 * not dimmed and lets touches reach the screen behind.
 */
package atws.activity.futurespread

import atws.app.R
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.navigation.ServiceLocator
import atws.fragment.addtowatchlists.AddToWatchlistsBottomSheetDialogFragment
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.BaseUIUtil
import atws.shared.util.ThemeUtil
import futures.SpreadContract
import common.StringUtils
import app.contract.Contract
import contractdetails.ContractDetailsData
import login.MaintenanceManager
import java.text.SimpleDateFormat

class FutureSpreadBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {
    /**
     * Set in createContentView; onViewCreated reads it, and an access before it is set throws.
     */
    private lateinit var content: View
    private lateinit var contract: ContractDetailsData
    private lateinit var contractDate: String

    override fun getTheme(): Int {
        val isDark = ThemeUtil.isDarkTheme(requireContext())
        return if (isDark) R.style.BottomSheetTheme_AppCompatFullHeight
        else R.style.BottomSheetTheme_AppCompatLightFullHeight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The !! needs the details argument, which newInstance always writes; a missing date falls
        // back to an empty string.
        contract = requireArguments().getParcelable("atws.contractdetails.data")!!
        contractDate = requireArguments().getString("atws.activity.futures.contract_date", "")
        content.findViewById<TextView>(R.id.contract_date).text = BaseUIUtil.wrapBidi(contractDate)
        content.findViewById<View>(R.id.view_details).setOnClickListener { onViewDetailsClicked(it) }
        content.findViewById<View>(R.id.add_to_watchlists).setOnClickListener { onAddToWatchlistsClicked(it) }

        dialog?.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // FLAG_NOT_TOUCH_MODAL passes touches outside this window to the windows behind, and
            // clearing the dim keeps that screen fully visible.
            it.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            it.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.attributes.gravity = Gravity.BOTTOM
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = inflater.inflate(R.layout.fragment_futures_month_view, container, false)
        return content
    }

    private fun onViewDetailsClicked(view: View) {
        openContractDetails(contract)
        dismiss()
    }

    private fun onAddToWatchlistsClicked(view: View) {
        // A detached fragment has no manager, so the watchlist sheet is skipped but this sheet is
        // still dismissed.
        val fm = fragmentManager
        if (fm != null) {
            AddToWatchlistsBottomSheetDialogFragment.show(listOf(contract.contract), fm)
        }
        dismiss()
    }

    private fun openContractDetails(contractDetails: ContractDetailsData) {
        val activity = activity
        if (activity != null) {
            val contractIntent = Intent(activity, ServiceLocator.getPageIntentFactory().contractDetailsActivity)
            contractIntent.putExtra("atws.contractdetails.data", contractDetails)
            // The details activity is started with the transparent extra set to true, alongside
            // the contract details.
            contractIntent.putExtra("atws.activity.transparent", true)
            startActivity(contractIntent)
        } else {
            logger().err("Activity is null for FutureSpreadFragment")
        }
    }

    companion object ContractFragmentFactory {
        @JvmStatic
        fun newInstance(contract: SpreadContract, contractDetails: Contract?): FutureSpreadBottomSheetDialogFragment {
            // Null details throw IllegalArgumentException, so every created sheet has contract
            // details to show.
            if (contractDetails == null)
                throw IllegalArgumentException("Missed required contractDetails argument for FutureSpreadBottomSheetDialogFragment")
            val bundle = FutureSpreadBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("atws.contractdetails.data", ContractDetailsData(contractDetails))
                    putString("atws.activity.futures.contract_date", formatContractDate(contract))
                }
            }
            return bundle
        }

        /**
         * A non-empty name is returned as is. Otherwise the text is "<left date> <first 3 of
         * lDesc> - <right date> <first 3 of rDesc>", dates in "MMM dd yyyy" form. For example,
         * descriptions "Crude" and "Heating" give the suffixes "Cru" and "Hea".
         */
        fun formatContractDate(contract: SpreadContract): String {
            return if (StringUtils.isEmpty(contract.name())) {
                // Month abbreviations follow the locale from MaintenanceManager, not the device
                // default.
                val expDateFormatter = SimpleDateFormat("MMM dd yyyy", MaintenanceManager.locale())
                val affectionFrom = if (StringUtils.isEmpty(contract.lDesc())) "" else contract.lDesc().substring(0, 3)
                val affectionTo = if (StringUtils.isEmpty(contract.rDesc())) "" else contract.rDesc().substring(0, 3)
                "${expDateFormatter.format(contract.lDate())} $affectionFrom - ${expDateFormatter.format(contract.rDate())} $affectionTo"
            } else contract.name()
        }
    }
}
