/*
 * Binds a portfolio group row into a recycled row view. The bound view shows the group name with
 * privacy-mode handling, is highlighted while its group is loading or expanded, and, on qualifying
 * rows, shows a single button in place of the name and detail text. The init block looks up the
 * child views once and routes the button to the companion click handler. The row last bound with
 * the button visible is kept in selectedRow. A click opens the launcher with the key of that
 * group's first item.
 */
package app.partitions

import advisors.AdvisorsLauncher
import android.view.View
import android.view.View.OnClickListener
import android.widget.Button
import app.portfolio.rows.BaseSectionViewHolder
import atws.app.R
import atws.shared.activity.partitions.PartitionedPortfolioRowType
import atws.shared.ui.component.Chevron
import atws.shared.ui.component.ChevronView
import atws.shared.ui.component.PrivacyModeTextView
import atws.shared.ui.table.AdjustableTextView
import atws.util.AppUiUtil
import portfolio.PortfolioRow
import portfolio.PortfolioRow.GroupRow
import portfolio.PortfolioRow.ItemRow
import common.StringUtils

class GroupRowHolder(val rowView: View) : BaseSectionViewHolder(rowView) {
    val groupNameView: AdjustableTextView
    val chevron: ChevronView
    var selectedRow: GroupRow? = null
    val clickListener: OnClickListener
    val button: Button

    override fun getItemView(view: View?, position: Int): View? {
        return rowView
    }

    override fun createRowView(pRow: PortfolioRow, type: PartitionedPortfolioRowType?): View? {
        val gr = pRow.getGroupRow()
        bindSectionData(gr)

        val groupName = StringUtils.notNull(gr.getName())
        groupNameView.text = groupName

        PrivacyModeTextView.updatePrivacyMode(groupNameView, groupName)

        // A group counts as selected from the pending state on, not only once expanded, so the
        // highlight and the DOWN chevron appear as soon as loading starts.
        val selected = gr.isPendingLoad() || gr.isExpanded()
        rowView.setBackgroundResource(
            if (selected) {
                R.drawable.portfolio_row_selected_background
            } else {
                R.drawable.portfolio_row_background
            }
        )

        // if already pending load disable chevron - group will emit loading progress animation.
        rowView.isEnabled = !gr.isPendingLoad()
        chevron.setDirection(if (selected) Chevron.Direction.DOWN else Chevron.Direction.UP)

        // ---------- begin show simple button

        val needShowButton = shouldShowButton(gr)
        // Both branches set visibility because the holder is reused across rows. When the button
        // shows, the name and detail views are hidden.
        if (needShowButton) {
            button.visibility = View.VISIBLE
            selectedRow = gr
        } else {
            button.visibility = View.GONE
        }
        AppUiUtil.setVisibleOrGone(detailView, !needShowButton)
        AppUiUtil.setVisibleOrGone(nameView, !needShowButton)

        // ---------- end show simple button
        return null
    }

    /**
     * Falls back to an empty key when the group has no items. It needs a prior bind with the
     * button visible to have set selectedRow.
     */
    private fun triggerFirstItemAction() {
        val groupRow = selectedRow!!
        val items = groupRow.getItems()
        AdvisorsLauncher.open(
            if (items != null && items.isNotEmpty()) {
                (items[0] as ItemRow).getKey()
            } else {
                ""
            }
        )
    }

    /**
     * In demo mode two fixed account ids qualify. Otherwise only a model group whose status string
     * equals "0" shows the button, and a null row yields false.
     */
    fun shouldShowButton(groupRow: GroupRow?): Boolean {
        if (AdvisorsLauncher.demoMode) {
            if (groupRow!!.getAccountId() == "DU54508." || groupRow.getAccountId() == "U5882001.Core") {
                return true
            }
        }
        return groupRow?.run {
            isModel() && getStatus() == "0"
        } ?: false
    }

    companion object {
        fun onButtonClick(portfolioRowHolder: GroupRowHolder, view: View) {
            portfolioRowHolder.triggerFirstItemAction()
        }
    }

    init {
        groupNameView = rowView.requireViewById(R.id.group_name)
        chevron = rowView.requireViewById(R.id.chevron)

        clickListener = OnClickListener { view -> onButtonClick(this, view) }
        button = itemView.requireViewById<Button>(R.id.button_portfolio_row)
        button.setOnClickListener(clickListener)
    }
}
