package atws.activity.transfers

import access.AccessRightHelper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.attrs.AppContext
import atws.app.R
import control.AppType
import links.DepositDestination
import links.LinkEntry
import links.LinksDescriptor
import links.VideoLinkCallback
import resources.ResourceStrings
import uar.UserAccessRight

/**
 * The transfer actions the user may take: asks the server for the transfer links (the user's
 * access rights) and offers a button for each right held. loading is true until the links came.
 */
class TransfersPageViewModel : ViewModel() {

    private val loadingData = MutableLiveData(true)
    private val buttonsData = MutableLiveData<List<TransfersButton>>(emptyList())

    val loading: LiveData<Boolean> = loadingData
    val buttons: LiveData<List<TransfersButton>> = buttonsData

    init {
        if (AccessRightHelper.getRights(DepositDestination.TRANSFERS) != null) {
            publish()
        } else {
            AccessRightHelper.request(DepositDestination.TRANSFERS, object : VideoLinkCallback {
                override fun onLinksResolved(links: Map<String, LinkEntry>) {
                    publish()
                }

                override fun onLinksError(reason: String?) {
                    publish()
                }
            })
        }
    }

    private fun publish() {
        buttonsData.postValue(createButtons())
        loadingData.postValue(false)
    }

    private fun createButtons(): List<TransfersButton> {
        val list = ArrayList<TransfersButton>()
        val inbound = AccessRightHelper.hasAccess(UserAccessRight.FINANCIAL_INBOUND)
        when {
            !AppType.hsbc() -> if (inbound) list.add(button(R.string.TRANSFERS_DEPOSIT_FUNDS, R.drawable.svg_deposit_bank, ITransfersPageItem.ActionType.DEPOSIT_FUNDS))
            inbound -> list.add(button(R.string.TRANSFERS_DEPOSIT_FUNDS, R.drawable.svg_deposit_bank, ITransfersPageItem.ActionType.DEPOSIT_FUNDS_HSBC))
            else -> list.add(button(R.string.TRANSFERS_DEPOSIT_FUNDS, R.drawable.svg_deposit_bank, ITransfersPageItem.ActionType.DEPOSIT_FUNDS_HSBC_NO_UAR))
        }
        if (AccessRightHelper.hasAccess(UserAccessRight.FINANCIAL_OUTBOUND)) {
            list.add(button(R.string.TRANSFERS_WITHDRAW_FUNDS, 0, ITransfersPageItem.ActionType.WITHDRAW_FUNDS))
        }
        if (AppContext.instance().isLorvaViaCheckEnabled()) {
            list.add(button(R.string.TRANSFERS_DEPOSIT_CHECK, R.drawable.svg_ic_fund_sign_string, ITransfersPageItem.ActionType.DEPOSIT_CHECK))
        }
        list.add(
            if (AppType.impact()) button(R.string.CONVERT_CURRENCY, R.drawable.ic_primary_currency_exchange, ITransfersPageItem.ActionType.CONVERT_CURRENCY_GT)
            else button(R.string.CONVERT_CURRENCY, R.drawable.ic_primary_currency_exchange, ITransfersPageItem.ActionType.CONVERT_CURRENCY)
        )
        if (internalTransferUrl() != null) {
            list.add(button(R.string.TRANSFERS_INTERNAL, 0, ITransfersPageItem.ActionType.INTERNAL_TRANSFER))
        }
        if (transferPositionsUrl() != null) {
            list.add(button(R.string.TRANSFERS_POSITIONS, 0, ITransfersPageItem.ActionType.TRANSFER_POSITIONS))
        }
        if (transferCryptoUrl() != null) {
            list.add(button(R.string.TRANSFERS_CRYPTO, 0, ITransfersPageItem.ActionType.TRANSFER_CRYPTO))
        }
        if (AccessRightHelper.hasAccess(UserAccessRight.FINANCIAL_HISTORY)) {
            list.add(button(R.string.TRANSFER_HISTORY, R.drawable.vd_transaction_history, ITransfersPageItem.ActionType.TRANSFER_HISTORY))
        }
        return list
    }

    private fun button(titleResId: Int, iconResId: Int, actionType: ITransfersPageItem.ActionType) =
        TransfersButton(ResourceStrings.getString(titleResId), iconResId, actionType)

    companion object {
        /** The impact flavour's buttons are cards that bring their own spacing. */
        @JvmStatic
        fun hasSpacing(): Boolean = AppType.impact()

        @JvmStatic
        fun internalTransferUrl(): String? = linkUrl(LinksDescriptor.FUNDS_TRANSFER_INTERNAL)

        @JvmStatic
        fun transferPositionsUrl(): String? = linkUrl(LinksDescriptor.TRANSFER_POSITIONS)

        @JvmStatic
        fun transferCryptoUrl(): String? = linkUrl(LinksDescriptor.CRYPTO_TRANSFERS)

        private fun linkUrl(descriptor: LinksDescriptor): String? = AccessRightHelper.linkUrl(descriptor)
    }
}
