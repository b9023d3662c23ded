/*
 * Shows alerts in a RecyclerView, one row per AlertListItem, with a title, the source name, a
 * condition icon, an on/off switch and a checkbox that appears only in edit mode. Row clicks,
 * switch flips and checkbox changes go straight back to the caller through the constructor
 * lambdas. Swiping a row away is wired up in init through DragCallback and RecyclerSwipeHelper,
 * with this adapter as the listener. The adapter removes the row itself and then reports the alert
 * id through onDelete. The deleting flag allows only one swipe removal at a time until a short
 * main-thread delay has passed.
 */
package atws.activity.alerts

import atws.app.R
import resources.ResourceStrings
import alerts.AlertIcon
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.SilentSwitchCompat
import model.Alert
import java.util.concurrent.atomic.AtomicBoolean
import utils.DragCallback
import utils.RecyclerSwipeHelper

class AlertsAdapter(
    private val onItemClick: (Alert) -> Unit,
    private val onSwitch: (Alert, Boolean, CompoundButton) -> Unit,
    private val onDelete: (Long) -> Unit,
    private val onSelect: (AlertListItem, Boolean) -> Unit,
    recyclerView: RecyclerView
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    DragCallback.Listener {

    private val items = mutableListOf<AlertListItem>()
    /**
     * Set when a swipe removal starts and cleared 150 ms later on the main looper; while set,
     * canSwipe refuses new swipes and onSwiped restores any row swiped anyway.
     */
    private val deleting = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())

    private var editMode = false

    /**
     * Rebinds every row, but only on a real change, because edit mode decides whether the switch
     * is enabled, whether the checkbox shows, whether the row is clickable and whether swipe is
     * allowed.
     */
    fun setEditMode(editMode: Boolean) {
        if (this.editMode != editMode) {
            this.editMode = editMode
            notifyDataSetChanged()
        }
    }

    inner class AlertViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.requireViewById(R.id.title)
        val description: TextView = view.requireViewById(R.id.description)
        val switch: SilentSwitchCompat = view.requireViewById(R.id.alertSwitch)
        val switchRow: View = view.requireViewById(R.id.switchRow)
        val image: ImageView = view.requireViewById(R.id.conditionImage)
        val checkBox: CompoundButton = view.requireViewById(R.id.selectedCheckBox)

        fun bind(itemWrapper: AlertListItem) {
            val alert = itemWrapper.alert
            title.text = alert.title

            val source = alert.source
            val descriptionText = source?.name ?: ResourceStrings.getString(R.string.ALERTS_LOADING_ALERTS)
            description.text = descriptionText

            // The switch can be used when the alert is not triggered or is repeatable
            val switchable = source?.triggered == false || source?.repeatable == true
            // Even a switchable alert has its switch disabled in edit mode; for example, a source
            // with triggered = true and repeatable = false is not switchable and shows unchecked
            // whatever isOn says, and a null source is never switchable.
            val switchEnabled = switchable && !editMode
            switch.setCheckedSilently(switchable && source?.isOn == true)
            switch.isEnabled = switchEnabled

            val resId = AlertIcon.forSource(source)?.iconResId()
            if (resId != null) {
                image.setImageResource(resId)
                image.visibility = View.VISIBLE
            } else {
                image.visibility = View.GONE
            }

            // Flipping isChecked from the row fires the switch's change listener set below, so a
            // row tap reaches onSwitch the same way a direct switch tap does.
            switchRow.setOnClickListener { switch.isChecked = !switch.isChecked }
            switchRow.isClickable = switchEnabled
            switchRow.isFocusable = switchEnabled

            // The old listener is removed before restoring the checked state, so a recycled holder
            // does not report the new state to onSelect with the item it showed before.
            checkBox.setOnCheckedChangeListener(null)
            checkBox.isChecked = itemWrapper.checked
            checkBox.visibility = if (editMode) View.VISIBLE else View.GONE

            itemView.setOnClickListener { onItemClick(alert) }
            itemView.isClickable = !editMode

            // Both listeners are attached after the row's state is set, and they capture this
            // bind's alert and item.
            switch.setOnCheckedChangeListener { buttonView, isChecked ->
                onSwitch(alert, isChecked, buttonView)
            }
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                onSelect(itemWrapper, isChecked)
            }
        }
    }

    /**
     * Replaces the contents without notifying RecyclerView, so the caller must trigger a refresh
     * afterwards.
     */
    fun setItems(newItems: List<AlertListItem>) {
        items.clear()
        items.addAll(newItems)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.alert_item, parent, false)
        return AlertViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        (holder as AlertViewHolder).bind(items[position])

    override fun getItemCount(): Int = items.size

    fun onStateChanged(state: Int) {}

    override fun canDrag(position: Int): Boolean = false

    override fun canDrop(position: Int): Boolean = false

    override fun onMove(fromPosition: Int, toPosition: Int): Boolean = false

    /**
     * Swipe is offered only outside edit mode, while no removal is pending, and for positions
     * inside the current list.
     */
    override fun canSwipe(position: Int): Boolean {
        val count = items.count()
        return !editMode &&
                !deleting.get() &&
                position >= 0 &&
                position < count
    }

    /**
     * Positions outside the list are ignored. An alert with no id, or a swipe during a pending
     * removal, is rebound with notifyItemChanged so the swiped row comes back instead of staying
     * off screen.
     */
    override fun onSwiped(position: Int) {
        if (position !in items.indices) return
        val id = items[position].alert.id ?: run {
            notifyItemChanged(position)
            return
        }

        if (deleting.getAndSet(true)) {
            notifyItemChanged(position)
            return
        }

        // The row is removed locally before onDelete runs, so the list shrinks at once without
        // waiting for the caller.
        items.removeAt(position)
        notifyItemRemoved(position)

        onDelete(id)
        handler.postDelayed({ deleting.set(false) }, 150)
    }

    /**
     * Swipe handling is attached as soon as the adapter is built; the config passes only the
     * settings read from the RecyclerView's context.
     */
    init {
        val callback = DragCallback(
            this,
            DragCallback.Config(null, DragCallback.Settings.fromContext(recyclerView.context), null)
        )
        RecyclerSwipeHelper.attachTo(recyclerView, callback)
    }
}
