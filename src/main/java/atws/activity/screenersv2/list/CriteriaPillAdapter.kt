/*
 * Renders screener criteria as chips in a RecyclerView, using a ListAdapter diffed by
 * CriteriaPillDiffCallback, with two kinds of row: criteria pills and an add-criteria pill. Each
 * item's type id becomes the view type, which picks the view holder. Criteria pills are rebound
 * for each position, while the add pill is set up once when its holder is created. Taps are
 * forwarded to CriteriaPillListener, and construction also registers a spacing decoration on the
 * given RecyclerView.
 */
package atws.activity.screenersv2.list

import atws.app.R
import android.content.res.ColorStateList
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import atws.shared.util.BaseUIUtil
import com.google.android.material.chip.Chip
import criteriapill.CriteriaPillDiffCallback
import decoration.ItemPositionResolver
import decoration.SpacingItemDecoration
import resources.ResourceStrings
import utils.inflate

internal class CriteriaPillAdapter(
        recyclerView: RecyclerView,
        private val listener: CriteriaPillListener,
) : ListAdapter<IScreenerCriteriaPillItem, CriteriaPillAdapter.PillViewHolder>(CriteriaPillDiffCallback) {

    override fun getItemViewType(position: Int): Int = currentList[position].getItemType().id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PillViewHolder {
        return when (viewType) {
            IScreenerCriteriaPillItem.ItemType.ADD_CRITERIA.id -> AddCriteriaViewHolder(parent)
            IScreenerCriteriaPillItem.ItemType.CRITERIA.id -> CriteriaViewHolder(parent)
            else -> AddCriteriaViewHolder(parent)
        }
    }

    override fun onBindViewHolder(holder: PillViewHolder, position: Int) {
        val item = currentList[position]
        when (item.getItemType()) {
            IScreenerCriteriaPillItem.ItemType.CRITERIA -> (holder as CriteriaViewHolder).bindCriteria(item as CriteriaPillItem)
            // Nothing to bind here, because the add pill's text, icon and click handler are fixed
            // in its init.
            IScreenerCriteriaPillItem.ItemType.ADD_CRITERIA -> {}
        }
    }

    init {
        recyclerView.addItemDecoration(
                SpacingItemDecoration(object : SpacingItemDecoration.SpacingProvider {
                    // Resolved once, when the decoration is created.
                    private val spacing = ResourceStrings.getDimensionPixelSize(R.dimen.screener_criteria_pill_list_item_spacing)

                    // No spacing after the last pill
                    override fun spacingAfter(position: Int): Int {
                        // Reads currentList at layout time, so it follows the latest submitted
                        // list. With four pills, positions 0 to 2 get the spacing and position 3
                        // gets 0.
                        return if (position == currentList.size - 1) 0 else spacing
                    }

                }, ItemPositionResolver(this, recyclerView))
        )
    }

    abstract inner class PillViewHolder(parent: ViewGroup, layoutRes: Int) : RecyclerView.ViewHolder(
            parent.inflate(layoutRes)
    )

    inner class CriteriaViewHolder(
            parent: ViewGroup,
    ) : PillViewHolder(parent, R.layout.screener_criteria_pill) {
        /**
         * Listeners are set again on every bind because a recycled holder may show a different
         * item.
         */
        fun bindCriteria(item: CriteriaPillItem) = with(itemView as Chip) {
            text = item.label
            setOnClickListener {
                // A tap on the body reports isReset false and the close icon reports true, both
                // with the item id.
                listener.onCriteriaChanged(item.id, false)
            }
            setOnCloseIconClickListener {
                listener.onCriteriaChanged(item.id, true)
            }
        }
    }

    inner class AddCriteriaViewHolder(
            parent: ViewGroup
    ) : PillViewHolder(parent, R.layout.screener_criteria_pill) {

        init {
            (itemView as Chip).apply {
                setOnClickListener {
                    listener.onAddCriteria()
                }
                text = ResourceStrings.getString(R.string.SCREENER_FILTER_ADD)
                // Hidden because this pill has nothing to remove.
                isCloseIconVisible = false
                chipIcon = AppCompatResources.getDrawable(context, R.drawable.vd_add)
                chipIconTint = ColorStateList.valueOf(BaseUIUtil.getThemeColor(context, R.attr.color_text_primary))
            }
        }
    }

    interface CriteriaPillListener {
        /**
         * Receives the pill item's id as groupId.
         */
        fun onCriteriaChanged(groupId: String, isReset: Boolean)

        fun onAddCriteria()
    }
}
