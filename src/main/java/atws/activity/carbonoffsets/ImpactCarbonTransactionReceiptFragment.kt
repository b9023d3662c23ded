/*
 * Builds a read-only receipt screen for a carbon-impact transaction from two strings in the
 * fragment arguments. One string is parsed into CarbonOffsets.ReceiptData and the other into a
 * ReceiptLibrary, whose categories are looked up by the receipt type. createViewGuarded fills a
 * header (colored status title, optional category icon, offset count and description) and then
 * appends label/value rows through addInfoRow. No live data is involved: createSubscription
 * returns BaseSubscription.NULL_SUBSCRIPTION, and the create and resume hooks are empty.
 */
package atws.activity.carbonoffsets

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import atws.activity.base.BaseActivity
import atws.activity.base.SharedBaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.base.FragmentStateMask
import atws.shared.sydalio.CategoryIcons
import atws.shared.transactionhistory.TransactionStatus
import atws.shared.util.BaseUIUtil
import atws.util.TransactionStatusViewHelper
import carbon.CarbonOffsets
import control.ControlRegistry
import resources.ResourceStrings
import common.StringUtils
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat

/**
 * Fragment to display the receipt of an impact carbon transaction.
 */
class ImpactCarbonTransactionReceiptFragment : SharedBaseFragment<BaseSubscription?>() {
    override fun onCreateGuarded(bundle: Bundle?) {}

    override fun onResumeGuarded() {}

    override fun hasRootLayout(): Boolean {
        return false
    }

    override fun createViewGuarded(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val contentView = layoutInflater.inflate(R.layout.impact_carbon_transaction_receipt_docked, viewGroup, false)
        // Both argument strings must be present; a missing key makes the !! throw
        // NullPointerException before anything is shown.
        val receiptDataString = requireArguments().getString("impact.carbon.transaction.receipt.data")!!
        val receiptLibString = requireArguments().getString("impact.carbon.transaction.receipt.library")!!
        val rd = CarbonOffsets.ReceiptData(receiptDataString)
        val library = CarbonOffsets.ReceiptLibrary(receiptLibString)
        // ind is null when the library has no category for the receipt type, and that case falls
        // into the plain header branch below.
        val ind = library.categories[rd.type]
        // The status code must map to a TransactionStatus, otherwise the !! throws; the status
        // supplies the title word, its color and the status icon.
        val status = TransactionStatus.fromCode(rd.statusCode)!!

        // Set impact carbon details
        val title = ResourceStrings.formatString(R.string.USING_COLOR_SUCCEEDED, rd.amount, status.displayName.lowercase())
        // Only the lowercase status word inside the formatted title is colored, so it must be the
        // same text that was passed to formatString above.
        val coloredTitle = TransactionStatusViewHelper.colorizeSubstring(requireContext(), title, status.displayName.lowercase(), status.iconColor)
        // The detailed header needs a known category other than OTHER; otherwise only the colored
        // title is kept, and the icon, subtitle and description are hidden.
        if (rd.type != "OTHER" && ind != null) {
            val typeName = ResourceStrings.getString(ind.nameResource!!)
            // The offset count is the amount divided by the category rate, rounded to 3 decimals
            // with HALF_DOWN. Both values go through toString so BigDecimal gets the decimal text
            // rather than the binary double. Example: amount 25 and rate 10 give 2.500, and
            // toBigInteger below drops the fraction to show 2. The rate must be non-zero, since
            // divide throws on zero.
            val carbonOffsets = BigDecimal(rd.amount.toString()).divide(BigDecimal(ind.rate.toString()), 3, RoundingMode.HALF_DOWN)
            contentView.findViewById<TextView>(R.id.impactCarbonTitle).text = coloredTitle
            val categoryIcon = contentView.findViewById<ImageView>(R.id.categoryIcon)
            // If no drawable exists for the type, the icon view is hidden rather than left empty.
            CategoryIcons.getIcon(categoryIcon.context, rd.type)?.let { it -> categoryIcon.setImageDrawable(it) } ?: categoryIcon.setVisibility(View.GONE)
            // Right-to-left layouts put the count first, e.g. "(2x) Name" instead of "Name (x2)".
            contentView.findViewById<TextView>(R.id.impactCarbonSubtitle).text = (if (BaseUIUtil.isRtl()) "(${carbonOffsets.toBigInteger()}x) $typeName" else "$typeName (x${carbonOffsets.toBigInteger()})")
            contentView.findViewById<TextView>(R.id.impactCarbonDescription).text = ResourceStrings.formatString(R.string.USING_COLOR_DESCRIPTION_COLOR, rd.unit, rd.amount)
        } else {
            contentView.findViewById<TextView>(R.id.impactCarbonTitle).text = coloredTitle
            contentView.findViewById<ImageView>(R.id.categoryIcon).setVisibility(View.GONE)
            contentView.findViewById<TextView>(R.id.impactCarbonSubtitle).setVisibility(View.GONE)
            contentView.findViewById<TextView>(R.id.impactCarbonDescription).setVisibility(View.GONE)
        }
        getOrCreateSubscription()
        val statusIcon = contentView.findViewById<ImageView>(R.id.statusIcon)
        statusIcon.setImageResource(status.iconResource)
        // The tint is resolved from the same status color as the title word, so the icon and the
        // title match.
        statusIcon.setColorFilter(BaseUIUtil.resolveColor(statusIcon, status.iconColor))

        // Set info table
        val infoContainer = contentView.findViewById<LinearLayout>(R.id.infoTableContainer)
        // Rows appear in call order. With no current account the value is null, and the row's
        // value text is left empty.
        addInfoRow(ResourceStrings.getString(R.string.ACCOUNT_ID_LOWER), ControlRegistry.getInstance().getCurrentAccount()?.accountId, infoContainer, layoutInflater)
        // Date and time come from the same receipt timestamp, split by the two shared formats in
        // the companion object.
        addInfoRow(ResourceStrings.getString(R.string.DATE), dateFormat.format(rd.date), infoContainer, layoutInflater)
        addInfoRow(ResourceStrings.getString(R.string.TIME), timeFormat.format(rd.date), infoContainer, layoutInflater)
        addInfoRow(ResourceStrings.getString(R.string.DETAILS_MERCHANT), StringUtils.valueOrDash(rd.merchant), infoContainer, layoutInflater)
        addInfoRow(ResourceStrings.getString(R.string.TRANSACTION_DETAILS_TOTAL_AMOUNT), ResourceStrings.formatString(R.string.CURRENCY_PLUS_AMOUNT, StringUtils.valueOrDash(rd.amount.toString())), infoContainer, layoutInflater)
        addInfoRow(ResourceStrings.getString(R.string.ORDER_VIEW_REFERENCE), StringUtils.valueOrDash(rd.reference), infoContainer, layoutInflater)
        addInfoRow(ResourceStrings.getString(R.string.NOTE), StringUtils.valueOrDash(rd.note), infoContainer, layoutInflater)
        return contentView
    }

    /**
     * Adds a receipt information row to the specified container.
     *
     * @param label The label for the receipt field
     * @param value The value for the receipt field
     * @param container The LinearLayout container to add the row to
     * @param layoutInflater The LayoutInflater used to inflate the row view
     */
    fun addInfoRow(label: String, value: String?, container: LinearLayout, layoutInflater: LayoutInflater) {
        // The row is inflated with attachToRoot false so it gets the container's layout params,
        // and is then added explicitly at the end of the container.
        val row = layoutInflater.inflate(R.layout.impact_carbon_receipt_info_row, container, false)
        row.findViewById<TextView>(R.id.infoLabel).text = label
        row.findViewById<TextView>(R.id.infoValue).text = value
        container.addView(row)
    }

    override fun createSubscription(
        subscriptionKey: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription {
        return BaseSubscription.NULL_SUBSCRIPTION
    }

    override fun getLogTag(): String {
        return "ImpactCarbonTransactionReceiptFragment"
    }

    override fun getAccountPanel(): FragmentStateMask? {
        // Returns the hosting BaseActivity's state mask, or null when the fragment is detached or
        // hosted by another activity type.
        return if (getActivity() is BaseActivity) {
            (getActivity() as BaseActivity).getFragmentStateMask()
        } else null
    }

    companion object {
        /**
         * Shared by every instance and created once, using the default locale at the time the
         * companion initializes.
         */
        val dateFormat = SimpleDateFormat("MMM dd, yyyy")
        val timeFormat = SimpleDateFormat("h:mm a")
    }
}
