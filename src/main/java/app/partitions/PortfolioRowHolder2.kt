/*
 * Binds a portfolio item row on top of the base item holder. It picks a background from the
 * closable and selected state, and it swaps the name and detail text for an action button. It also
 * toggles an info details area, then shows either a registry logo with a connect label or the
 * expand chevron. The action button, info icon, details area, logo and label are optional lookups,
 * but bind dereferences the button, details area, label and logo, so layouts passed to bind must
 * contain them. The action button opens the launcher for selectedItem, the item last bound with
 * the button visible. Logo bitmaps arrive through a loader callback into setLogo.
 */
package app.partitions

import advisors.AdvisorsLauncher
import android.graphics.Bitmap
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.portfolio.rows.BasePartitionPortfolioRowViewHolder
import app.portfolio.rows.BasePortfolioRowHolder
import atws.app.R
import atws.shared.activity.partitions.PartitionedPortfolioRowType
import atws.shared.ui.component.Chevron
import atws.shared.ui.component.ChevronView
import atws.util.AppUiUtil
import images.IconLoader
import logos.ImageRegistry
import portfolio.PortfolioRow
import portfolio.PortfolioRow.ItemRow
import portfolio.RowAnimation
import resources.ResourceStrings
import common.StringUtils

open class PortfolioRowHolder2(val rowView: View) : BasePortfolioRowHolder(rowView) {
    val chevronView: ChevronView
    val expandView: View

    val actionButton: Button?
    val extraView: View?
    val logoView: ImageView?
    val labelView: TextView?

    // remember last row used by 'actionButton' callback
    var selectedItem: ItemRow? = null

    init {
        expandView = rowView.requireViewById(R.id.detail)
        chevronView = rowView.requireViewById(R.id.chevron)
        actionButton = itemView.findViewById<Button?>(R.id.button_portfolio_row)
            ?.apply { setOnClickListener(OnClickListener { view -> onActionClick(this@PortfolioRowHolder2, view) }) }
        itemView.findViewById<View?>(R.id.image_portfolio_row_info)
            ?.let { view -> view.setOnClickListener(OnClickListener { v -> onInfoClick(view, v) }) }
        extraView = itemView.findViewById<View?>(R.id.details_portfolio_row_info)
        logoView = itemView.findViewById<ImageView?>(R.id.image_portfolio_row_logo)
        labelView = itemView.findViewById<TextView?>(R.id.label_portfolio_row_info)
    }

    override fun canExpand(): Boolean {
        return false
    }

    fun openAction() {
        val itemRow = selectedItem!!
        AdvisorsLauncher.open(itemRow.getKey())
    }

    /**
     * The details area shows only for a closable item that is not expanded. Such an item qualifies
     * in demo mode for two fixed account ids, or when its group reports details. A null row
     * returns false.
     */
    fun shouldShowDetail(itemRow: ItemRow?): Boolean {
        if (itemRow != null && itemRow.isClosable()
            && !itemRow.isExpanded()
        ) {
            if (AdvisorsLauncher.demoMode
                && (itemRow.getAccountId() == "DU54508.AllTop10Bottom101"
                        || itemRow.getAccountId() == "DUC00074.Core")
            ) {
                return true
            }
            val groupRow = itemRow.getGroup()
            if (groupRow != null && groupRow.hasDetails()) {
                return true
            }
        }
        return false
    }

    /**
     * This is the same rule as the group button: outside the demo ids, only a model item whose
     * status equals "0" shows the action. Outside demo mode a null row yields false.
     */
    fun shouldShowAction(itemRow: ItemRow?): Boolean {
        if (AdvisorsLauncher.demoMode) {
            if (itemRow!!.getAccountId() == "DU54508.AllTop10Bottom101"
                || itemRow.getAccountId() == "DUC00074.MrktCpTp10Bttm0"
            ) {
                return true
            }
        }
        return itemRow?.run {
            isModel() && StringUtils.equals(getStatus(), "0")
        } ?: false
    }

    override fun getItemView(view: View?, position: Int): View? {
        return rowView
    }

    override fun prepareAnimation(
        sharedAnim: BasePartitionPortfolioRowViewHolder.RowViewSet,
        partitionAnim: RowAnimation,
        portfolioRow: PortfolioRow
    ) {
        // no-op
    }

    override fun bind(pRow: PortfolioRow, rowType: PartitionedPortfolioRowType?): View? {
        val view = super.bind(pRow, rowType)

        val itemRow = pRow.getItemRow()
        val selected = itemRow.isPendingLoad() || itemRow.isExpanded()
        val canClose = itemRow.isClosable()
        // Only a closable row that is neither pending nor expanded gets the item background.
        // Selected or non-closable rows use the background without a separator.
        rowView.setBackgroundResource(
            if (canClose && !selected) {
                R.drawable.portfolio_item_row_background
            } else {
                R.drawable.portfolio_row_background_no_sep
            }
        )
        // if already pending load disable chevron - group will emit loading progress animation.
        rowView.isEnabled = !itemRow.isPendingLoad()

        // ---------- begin show simple button

        val needShowButton = shouldShowAction(itemRow)
        // The action button replaces the name and detail text. Both branches set visibility
        // because the holder is recycled.
        if (needShowButton) {
            actionButton!!.visibility = View.VISIBLE
            selectedItem = itemRow
        } else {
            actionButton!!.visibility = View.GONE
        }
        AppUiUtil.setVisibleOrGone(detailView, !needShowButton)
        AppUiUtil.setVisibleOrGone(nameView, !needShowButton)

        // ---------- end show simple button

        // ---------- begin show details button
        val needShowDetail = shouldShowDetail(itemRow)
        if (needShowDetail) {
            extraView!!.visibility = View.VISIBLE
        } else {
            extraView!!.visibility = View.GONE
        }
        // ---------- end show details button

        val rowKey = itemRow.getKey()
        // An empty key skips the registry lookup. With an entry, the logo is loaded from its URL,
        // tagged with the logo view's hash (0 if absent), and the connect label names the entry;
        // the expand view is then hidden. Without an entry, the logo and label are hidden and the
        // chevron points DOWN for a selected row, UP otherwise.
        val docInfo = if (StringUtils.isNotEmpty(rowKey)) ImageRegistry.instance.find(rowKey) else null
        if (docInfo != null) {
            IconLoader.instance().load(
                docInfo.getImageUrl(),
                logoView?.hashCode() ?: 0
            ) { output: Bitmap? ->
                    setLogo(
                        this,
                        output
                    )
                }
            labelView!!.text = ResourceStrings.formatString(R.string.pa_connect, docInfo.getName())
            labelView.visibility = View.VISIBLE
            expandView.visibility = View.GONE
        } else {
            logoView!!.visibility = View.GONE
            labelView!!.visibility = View.GONE
            expandView.visibility = View.VISIBLE
            chevronView.setDirection(if (selected) Chevron.Direction.DOWN else Chevron.Direction.UP)
        }

        return view
    }

    /**
     * Drops everything up to and including the first ": ", so "Acct: Growth" becomes "Growth".
     * Null titles and titles without the separator go to the base adjustment.
     */
    override fun adjustTitle(title: String?): String {
        val res = title
        if (res != null) {
            val columnIndex = res.indexOf(": ")
            if (columnIndex != -1) {
                return res.substring(columnIndex + 2)
            }
        }
        return super.adjustTitle(res)
    }

    companion object {
        fun onActionClick(portfolioRowHolder: PortfolioRowHolder2, view: View?) {
            portfolioRowHolder.openAction()
        }

        fun onInfoClick(view: View, v: View?) {
            AdvisorsLauncher.openInfo(view.context)
        }

        /**
         * A null bitmap clears the image and hides the logo view. A non-null one shows it.
         */
        @JvmStatic
        fun setLogo(portfolioRowHolder: PortfolioRowHolder2, it: Bitmap?) {
            portfolioRowHolder.logoView!!.setImageBitmap(it)
            portfolioRowHolder.logoView.visibility = if (it != null) View.VISIBLE else View.GONE
        }
    }
}
