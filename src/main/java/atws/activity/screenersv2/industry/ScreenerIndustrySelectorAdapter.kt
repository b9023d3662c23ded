/*
 * Renders a sector and industry picker in a RecyclerView. ListAdapter diffs each submitted list,
 * and each item's itemType picks one of three view holders: sector row, industry chip list or
 * divider. Taps are not applied here; they go to a Listener, and the new state comes back as a new
 * list. Click handlers read their item from currentList at click time through
 * BaseViewHolder.getItem, so they act on the latest submitted list. A rebind carrying the
 * TOGGLE_OPENED_STATE payload rotates the sector arrow with an animation instead of setting it at
 * once.
 */
package atws.activity.screenersv2.industry

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import atws.app.R
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import resources.ResourceStrings
import utils.Logger
import utils.inflate

class ScreenerIndustrySelectorAdapter(
    recyclerView: RecyclerView,
    private val listener: Listener
) : ListAdapter<IScreenerIndustryItem, RecyclerView.ViewHolder>(ScreenerIndustryItemDiffCallback.instance) {

    /**
     * Built from the RecyclerView's context and used by IndustryListViewHolder to inflate extra
     * chips.
     */
    private val layoutInflater: LayoutInflater = LayoutInflater.from(recyclerView.context)

    /**
     * Turning off change animations makes a changed item rebind its existing holder instead of
     * cross-fading to a second one, so the arrow animator in SectorViewHolder runs on the view
     * that stays on screen.
     */
    init {
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }
    }

    /**
     * Gets every user action. The adapter never changes its own items, so a tap shows no effect
     * until the receiver submits a new list.
     */
    interface Listener {
        fun onSectorSelected(groupId: String, filterValue: String)

        fun onToggleSector(groupId: String)

        fun onIndustrySelected(groupId: String, filterValue: String)
    }

    /**
     * The id of the item's itemType becomes the view type, and onCreateViewHolder maps it back to
     * a holder class.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).itemType.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            IScreenerIndustryItem.ItemType.SECTOR.id -> SectorViewHolder(parent)
            IScreenerIndustryItem.ItemType.INDUSTRY_LIST.id -> IndustryListViewHolder(parent)
            IScreenerIndustryItem.ItemType.DIVIDER.id -> DividerViewHolder(parent)
            else -> SectorViewHolder(parent)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as BaseViewHolder, position)
    }

    /**
     * RecyclerView calls this three-argument overload for every bind, with an empty payload list
     * on a full bind, so all real binding happens here.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        bindItemWithPayloads(holder as BaseViewHolder, position, payloads)
    }

    private fun bindItemWithPayloads(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = getItem(position)

        when (item.itemType) {
            IScreenerIndustryItem.ItemType.SECTOR ->
                (holder as SectorViewHolder).bind(
                    item as SectorItem,
                    payloads.lastOrNull() == IndustrySelectorChangePayloadType.TOGGLE_OPENED_STATE
                )

            IScreenerIndustryItem.ItemType.INDUSTRY_LIST ->
                (holder as IndustryListViewHolder).bind(item as IndustryListItem)

            else -> Unit
        }
    }

    private fun bindItem(holder: BaseViewHolder, position: Int) = Unit

    abstract inner class BaseViewHolder(parent: ViewGroup, layoutId: Int) :
        RecyclerView.ViewHolder(parent.inflate(layoutId)) {

        /**
         * Returns null when the holder belongs to another adapter or has no position, for example
         * after its item was removed, so click handlers quietly ignore the tap.
         */
        fun getItem(): IScreenerIndustryItem? {
            if (this@ScreenerIndustrySelectorAdapter !== bindingAdapter) {
                Logger.error(
                    "Adapter bound to BSISIViewHolder is not SISAdapter. This should not happen."
                )
                return null
            }

            val adapterPosition = bindingAdapterPosition
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return null
            }

            // Reads the item at click time, not at bind time, so a handler never acts on an item
            // from an earlier list.
            return currentList[adapterPosition]
        }
    }

    inner class SectorViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.ase_screener_industry_selector_sector_item) {

        private val radioButton: RadioButton = itemView.requireViewById(R.id.sector_item_radio)
        private val arrowIcon: ImageView = itemView.findViewById(R.id.sector_item_arrow_icon_imageView)
        private val arrowAnimator: ViewPropertyAnimator = arrowIcon.animate()

        init {
            // Tapping the radio button selects the whole sector; tapping anywhere else on the row
            // only opens or closes it.
            radioButton.setOnClickListener {
                val item = getItem() as SectorItem? ?: return@setOnClickListener
                listener.onSectorSelected(item.groupId, item.filterValue)
            }

            itemView.setOnClickListener {
                val item = getItem() as SectorItem? ?: return@setOnClickListener
                listener.onToggleSector(item.groupId)
            }
        }

        fun bind(sectorItem: SectorItem, toggleWithAnimation: Boolean) {
            // A plain rebind cancels any rotation still running, so an old animation cannot
            // override the rotation set below.
            if (!toggleWithAnimation) {
                arrowAnimator.cancel()
            }

            radioButton.text = sectorItem.label
            radioButton.isChecked = sectorItem.isSectorSelected

            // An opened sector has its arrow turned upside down (-180 degrees); a closed one has
            // it at 0.
            val rotation = if (sectorItem.isOpened) -180f else 0f
            if (toggleWithAnimation) {
                // The animation starts from the arrow's current angle, so a toggle made
                // mid-animation turns back smoothly.
                arrowAnimator.rotation(rotation)
            } else {
                arrowIcon.rotation = rotation
            }
        }
    }

    inner class IndustryListViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.ase_screener_industry_selector_industry_list_item) {

        private val chipGroup: ChipGroup =
            itemView.findViewById(R.id.industry_selector_industries_chipgroup)

        init {
            // A tap on the chip list's background toggles the owning sector, the same as tapping
            // the sector row.
            itemView.setOnClickListener {
                val item = getItem() as IndustryListItem? ?: return@setOnClickListener
                listener.onToggleSector(item.groupId)
            }
        }

        fun bind(industryListItem: IndustryListItem) {
            val inflater = layoutInflater
            val targetChildCount = industryListItem.options.size
            // Example: 5 existing chips and 3 options give a delta of 2, so the chips at indices 3
            // and 4 are removed; 2 chips and 4 options give -2, so two chips are inflated and
            // attached.
            val childCountDelta = chipGroup.childCount - targetChildCount

            // Reuse existing chips, removing or inflating views to match the option count
            when {
                childCountDelta > 0 -> chipGroup.removeViews(targetChildCount, childCountDelta)
                childCountDelta < 0 -> repeat(-childCountDelta) {
                    inflater.inflate(R.layout.ase_industry_filter_chip, chipGroup, true)
                }
            }

            industryListItem.options.forEachIndexed { index, option ->
                val chip = chipGroup.getChildAt(index) as Chip
                // The listener is replaced on each bind, so it captures this bind's groupId and
                // option. Forcing checked keeps a tapped chip checked even if it was checked
                // already, instead of toggling it off.
                chip.setOnClickListener {
                    chip.isChecked = true
                    listener.onIndustrySelected(industryListItem.groupId, option.filterValue)
                }
                chip.text = option.label
                chip.closeIcon = null
                // Checks only the chips whose filterValue equals the item's selectedFilterValue;
                // all other chips are unchecked.
                chip.isChecked = option.filterValue == industryListItem.selectedFilterValue
            }
        }
    }

    inner class DividerViewHolder(parent: ViewGroup) :
        BaseViewHolder(parent, R.layout.ase_screener_industry_selector_divider_item) {

        init {
            // The start margin is set in code, and the params are assigned back so the view picks
            // up the change.
            val layoutParams = itemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.marginStart = ResourceStrings.getDimensionPixelSize(R.dimen.si_scanner_dialog_divider_start_margin)
            itemView.layoutParams = layoutParams
        }
    }
}
