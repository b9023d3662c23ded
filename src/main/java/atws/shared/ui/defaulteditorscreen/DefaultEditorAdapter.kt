/*
 * Shows the listener's items in a RecyclerView with a vertical linear layout, using one of three
 * row kinds picked from each item type's id. The adapter keeps no list of its own: counts, view
 * types, binding and divider choices all read listener.items, so that list must already hold a
 * change before the matching notify call reaches the adapter. Row holders send remove clicks,
 * drag-handle touches and header toggles back to the listener. They use the holder's current
 * binding position and ignore events while it is NO_POSITION. Group icons are loaded once per name
 * and then reused from a cache.
 */
package atws.shared.ui.defaulteditorscreen

import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import decoration.DividerDecorationHelper
import decoration.EditorDividerDecoration
import app.ids.LayoutIds2
import app.ids.ViewIds
import utils.DragCallback
import utils.RecyclerSwipeHelper
import utils.ViewInflater

/**
 * Adapter for displaying [IDefaultEditorItem]s in a [RecyclerView].
 * Supports drag-and-reorder, item removal, and different view types.
 */
class DefaultEditorAdapter(
    private val recyclerView: RecyclerView,
    private val listener: DefaultEditorAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keyed by the name passed to loadDrawable, which is a groupId here; entries are never
     * removed, so each drawable lives as long as the adapter.
     */
    private val drawableCache = mutableMapOf<String, Drawable>()
    /**
     * Property initializers run before the init block, so the drag helper is attached before the
     * layout manager and decoration are set; setupDragTouch uses it to start drags.
     */
    private val dragHelper = RecyclerSwipeHelper.attachTo(
        recyclerView,
        DragCallback(listener, DragCallback.Config(DragCallback.Settings.createDefault(recyclerView.context), DragCallback.Settings.createDefault(recyclerView.context), null))
    )

    /**
     * Resolves the resource id through the listener only on the first request for a name; later
     * calls return the cached drawable, and requireNotNull throws IllegalArgumentException if the
     * resource yields no drawable.
     */
    fun loadDrawable(name: String): Drawable {
        return drawableCache.getOrPut(name) {
            requireNotNull(AppCompatResources.getDrawable(recyclerView.context, listener.getDrawableResId(name)))
        }
    }

    /**
     * Every position passed to these callbacks is an index into items.
     */
    interface DefaultEditorAdapterListener : DragCallback.Listener {
        /**
         * Single source of row data for the adapter and the divider decoration.
         */
        val items: List<IDefaultEditorItem>
        /** Returns the drawable resource ID for the given id. */
        fun getDrawableResId(itemId: String): Int
        /** Returns whether the item at the given position can be removed by the user. */
        fun isRemovable(position: Int): Boolean
        /** Returns whether the group header at the given position is currently expanded. */
        fun isGroupExpanded(position: Int): Boolean
        /** Returns whether the item at the given position is the last one in its group. */
        fun isLastInGroup(position: Int): Boolean
        /** Called when the remove icon is clicked. */
        fun onRemoveClicked(position: Int)
        /** Called when the dual-group item's icon is clicked. */
        fun onRemoveItemAt(position: Int)
        /** Toggles the expansion state of the group header at the given position. */
        fun toggleExpanded(position: Int)
    }

    init {
        // The unchecked cast below throws if the item animator is null or is not a
        // SimpleItemAnimator.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Disable change animations of the item animator
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.addItemDecoration(
            EditorDividerDecoration(object : EditorDividerDecoration.MarginProvider {
                // A divider is drawn only when the row is not last in its group and its type asks
                // for one. For example, a DEFAULT_EDITOR_SCREEN_ITEM ending its group gets none,
                // and a GROUP_HEADER_ITEM never does.
                override fun hasDivider(position: Int): Boolean = !listener.isLastInGroup(position) && listener.items[position].itemType.needsDivider()
                // Only DUAL_GROUP_EDITOR_ITEM overrides the start margin with a dimension; the
                // other types use 0, and every type's end margin is 0.
                override fun getStartMargin(position: Int): Int = listener.items[position].itemType.dividerStartMargin()
                override fun getEndMargin(position: Int): Int = listener.items[position].itemType.dividerEndMargin()
            }, recyclerView.context, DividerDecorationHelper(this, recyclerView))
        )
    }

    override fun getItemCount(): Int = listener.items.size

    /**
     * The view type is the enum's id (0, 1 or 2), which onCreateViewHolder maps back to a holder
     * class.
     */
    override fun getItemViewType(position: Int): Int = listener.items[position].itemType.id

    /**
     * Every ItemType id has a branch, so the else fallback only handles an id outside the enum.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder = when (viewType) {
        IDefaultEditorItem.ItemType.DEFAULT_EDITOR_SCREEN_ITEM.id -> DefaultItemViewHolder(parent)
        IDefaultEditorItem.ItemType.GROUP_HEADER_ITEM.id -> GroupHeaderViewHolder(parent)
        IDefaultEditorItem.ItemType.DUAL_GROUP_EDITOR_ITEM.id -> DualGroupEditorViewHolder(parent)
        else -> DefaultItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as ItemViewHolder, position)
    }

    /**
     * The holder was created from the same type id, so the holder cast holds; an item whose class
     * does not match its itemType fails with ClassCastException.
     */
    fun bindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = listener.items[position]
        when (item.itemType) {
            IDefaultEditorItem.ItemType.DEFAULT_EDITOR_SCREEN_ITEM -> (holder as DefaultItemViewHolder).bind(item as DefaultEditorItem)
            IDefaultEditorItem.ItemType.GROUP_HEADER_ITEM -> (holder as GroupHeaderViewHolder).bind(item as GroupHeaderItem, position)
            IDefaultEditorItem.ItemType.DUAL_GROUP_EDITOR_ITEM -> (holder as DualGroupEditorViewHolder).bind(item as DualGroupEditorItem)
        }
    }

    /** Base class for all editor item view holders. */
    abstract inner class ItemViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(ViewInflater.inflate(parent, layoutId)) {
        /**
         * The position is read at bind time; without a valid position the handle stays hidden.
         */
        fun updateDragIconVisibility(dragIconContainer: View) {
            val pos = bindingAdapterPosition
            dragIconContainer.isVisible = pos != RecyclerView.NO_POSITION && listener.canDrag(pos)
        }

        fun updateRemoveIconVisibility(ivRemove: ImageView) {
            val pos = bindingAdapterPosition
            ivRemove.isVisible = pos != RecyclerView.NO_POSITION && listener.isRemovable(pos)
        }

        /**
         * performClick runs on ACTION_DOWN so the touch still counts as a click. Returning true
         * for every event makes the handle consume all of its touches.
         */
        fun setupDragTouch(dragIconContainer: View) {
            dragIconContainer.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    v.performClick()
                    dragHelper.startDrag(this)
                }
                true
            }
        }

        /**
         * The position is read when the click happens, not at bind, so it stays correct after rows
         * move.
         */
        fun setupRemoveClick(ivRemove: ImageView) {
            ivRemove.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) listener.onRemoveClicked(pos)
            }
        }
    }

    /** View holder for standard editor items. */
    inner class DefaultItemViewHolder(parent: ViewGroup) : ItemViewHolder(parent, LayoutIds2.defaultEditorItem) {
        private val removeIcon: ImageView = itemView.requireViewById(ViewIds.removeIcon)
        private val label: TextView = itemView.requireViewById(ViewIds.label)
        private val dragIconContainer: View = itemView.requireViewById(ViewIds.dragIconContainer)

        init {
            setupRemoveClick(removeIcon)
            setupDragTouch(dragIconContainer)
        }

        fun bind(item: DefaultEditorItem) {
            updateRemoveIconVisibility(removeIcon)
            updateDragIconVisibility(dragIconContainer)
            label.text = item.label
        }
    }

    /** View holder for group headers. Handles expansion/collapsing. */
    inner class GroupHeaderViewHolder(parent: ViewGroup) : ItemViewHolder(parent, LayoutIds2.groupHeaderItem) {
        private val title: TextView = itemView.requireViewById(ViewIds.label)
        private val expandIcon: ImageView = itemView.requireViewById(ViewIds.expandIcon)
        /**
         * One animator per holder; later rotation calls and cancel act on the same icon animation.
         */
        private val rotationAnimator: ViewPropertyAnimator = expandIcon.animate()

        init {
            // The target angle comes from the state before toggleExpanded runs. An expanded header
            // animates to 0f and a collapsed one to -180f, so swapping these two calls would
            // invert the arrow.
            expandIcon.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    animateRotation(if (listener.isGroupExpanded(pos)) 0f else -180f, true)
                    listener.toggleExpanded(pos)
                }
            }
        }

        fun bind(item: GroupHeaderItem, position: Int) {
            title.text = item.label
            // Binding sets the angle instantly and cancels any running animation, so a recycled
            // holder does not keep a stale rotation; expanded means -180f.
            animateRotation(if (listener.isGroupExpanded(position)) -180f else 0f, false)
        }

        private fun animateRotation(rotation: Float, animated: Boolean) {
            if (animated) {
                rotationAnimator.rotation(rotation)
            } else {
                rotationAnimator.cancel()
                expandIcon.rotation = rotation
            }
        }
    }

    /** View holder for dual group editor items. */
    inner class DualGroupEditorViewHolder(parent: ViewGroup) : ItemViewHolder(parent, LayoutIds2.dualGroupEditorItem) {
        private val icon: ImageView = itemView.requireViewById(ViewIds.groupIcon)
        private val title: TextView = itemView.requireViewById(ViewIds.title)
        private val subtitle: TextView = itemView.requireViewById(ViewIds.subtitle)
        private val removeIcon: ImageView = itemView.requireViewById(ViewIds.removeIcon)
        private val dragIconContainer: View = itemView.requireViewById(ViewIds.dragIconContainer)

        init {
            setupRemoveClick(removeIcon)
            setupDragTouch(dragIconContainer)
            // A tap on the group icon goes to onRemoveItemAt, not onRemoveClicked.
            icon.setOnClickListener {
                val pos = bindingAdapterPosition
                if (pos != RecyclerView.NO_POSITION) listener.onRemoveItemAt(pos)
            }
        }

        fun bind(item: DualGroupEditorItem) {
            updateRemoveIconVisibility(removeIcon)
            updateDragIconVisibility(dragIconContainer)
            title.text = item.label
            // The subtitle is hidden when there is no secondary label.
            subtitle.apply { text = item.secondaryLabel; isVisible = item.secondaryLabel != null }

            // With isMoveIconDisabled set, the icon is not clickable, disabled, and drawn at half
            // opacity; otherwise it is fully interactive and opaque.
            icon.run {
                setImageDrawable(loadDrawable(item.groupId))
                isClickable = !item.isMoveIconDisabled
                isEnabled = !item.isMoveIconDisabled
                alpha = if (item.isMoveIconDisabled) 0.5f else 1.0f
            }
        }
    }

    companion object
}
