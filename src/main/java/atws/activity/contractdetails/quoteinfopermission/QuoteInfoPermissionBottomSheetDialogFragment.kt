package atws.activity.contractdetails.quoteinfopermission

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import atws.activity.contractdetails.OptionFlagHelper
import atws.activity.contractdetails.TradingPermissions
import atws.shared.persistent.PersistentSettings
import atws.shared.ui.TwsBottomSheetDialogFragment
import atws.shared.util.UserSettings

import common.StringUtils
import control.ControlRegistry
import control.Record
import text.DisplayText

/**
 * The quote's info and permissions, opened from its info strip: where the contract trades, each of
 * its flags, a warning when it can't be traded here, and (for a restriction the user may lift) the
 * button that asks for the trading permission.
 */
class QuoteInfoPermissionBottomSheetDialogFragment : TwsBottomSheetDialogFragment(), QuoteInfoPermissionAdapter.Listener {

    private var record: Record? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val rec = record ?: ControlRegistry.getInstance().getRecord(args.getString(ARG_CONIDEX))
        record = rec
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        val adapter = QuoteInfoPermissionAdapter(this)
        list.adapter = adapter
        adapter.submitList(items(rec, args.getBoolean(ARG_LINKABLE)))
        return list
    }

    override fun onRequestTradingPermissions() {
        val rec = record
        val activity = activity
        if (rec != null && activity != null) {
            TradingPermissions.enableTrading(rec, activity)
        }
        dismissSafely()
    }

    override fun onQuoteInfoSelected(itemId: String) {
        dismissSafely()
    }

    override fun onLinkClicked(faqTag: String?, tooltip: String?) {
        if (StringUtils.isNotEmpty(faqTag)) {
            UserSettings.showHelp(faqTag, null as String?)
        } else if (StringUtils.isNotEmpty(tooltip)) {
            Toast.makeText(requireContext(), tooltip, Toast.LENGTH_LONG).show()
        }
    }

    /** The row of the request button. */
    private object RequestButtonItem : IQuoteInfoPermissionItem {
        override fun getId(): String = "request_trading_permissions"
        override fun getItemType(): IQuoteInfoPermissionItem.ItemType = IQuoteInfoPermissionItem.ItemType.REQUEST_TRADING_PERMISSIONS_BUTTON
    }

    companion object {
        private const val ARG_CONIDEX = "atws.quoteinfo.conidex"
        private const val ARG_LINKABLE = "atws.quoteinfo.linkable"

        @JvmStatic
        fun newInstance(record: Record, isLinkableRestriction: Boolean): QuoteInfoPermissionBottomSheetDialogFragment {
            val fragment = QuoteInfoPermissionBottomSheetDialogFragment()
            fragment.record = record
            fragment.arguments = Bundle().apply {
                putString(ARG_CONIDEX, record.getConidEx())
                putBoolean(ARG_LINKABLE, isLinkableRestriction)
            }
            return fragment
        }

        /** The sheet's rows for the record (none without a record). */
        @JvmStatic
        fun items(record: Record?, isLinkableRestriction: Boolean): List<IQuoteInfoPermissionItem> {
            val items = mutableListOf<IQuoteInfoPermissionItem>()
            if (record == null) {
                return items
            }
            val textColor = R.attr.atws_theme_general_text_color
            record.exchangeLocation()?.takeIf { StringUtils.isNotEmpty(it) }?.also { location ->
                items += QuoteInfoPermissionItem("exchange_location", location, null, null, DisplayText(location), textColor, null, null, false)
            }
            record.fates()?.forEach { fateId ->
                val entry = PersistentSettings.getInstance()?.getEntry(fateId)
                if (entry != null && !entry.isHidden) {
                    items += QuoteInfoPermissionItem(fateId, fateId, null, null, DisplayText(fateId), textColor, null, null, true)
                }
            }
            if (OptionFlagHelper.isNonTradeable(record)) {
                items += QuoteInfoPermissionItem("non_tradeable_warning", null, null, R.drawable.warning_icon_quote_info,
                    DisplayText(StringUtils.notNull(record.getStatusText())), textColor, null, null, false)
            }
            if (isLinkableRestriction && TradingPermissions.canRequestTradingPermission(record)) {
                items += RequestButtonItem
            }
            return items
        }
    }
}
