/*
 * Shows the modify-screener list as a ListAdapter of IModifyScreenerItem rows, diffed by
 * ScreenerItemDiffCallback. getItemViewType returns each item's itemType id. onCreateViewHolder
 * maps that id to one of four holders, and bindItem casts holder and item back by the same
 * itemType. Holders report user actions to ScreenerItemListener: name edits, selector taps, sort
 * picks from a PopupListManager popup, add-criteria requests and actions-panel events. The name
 * editor detaches its text watcher while binding, so text set by the adapter is not reported as a
 * user edit.
 */
package atws.activity.screenersv2.savedscreeners.modify

import atws.app.R
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import atws.activity.screenersv2.ScreenerActionsPanel
import atws.shared.util.BaseUIUtil
import com.google.android.material.textfield.TextInputLayout
import resources.ResourceStrings
import app.navigation.ServiceLocator
import popup.PopupListManager
import modifyscreener.ScreenerCriteria
import screenerdata.ScreenerItemDiffCallback
import utils.inflate

class ScreenerItemAdapter internal constructor(
    private val listener: ScreenerItemListener,
    private val popupListManager: PopupListManager
) :
    ListAdapter<IModifyScreenerItem, ScreenerItemAdapter.BaseViewHolder>(
        ScreenerItemDiffCallback.DIFF_CALLBACK
    ) {


    /**
     * Inflates the given layout into the parent; being inner lets subclasses reach listener and
     * popupListManager.
     */
    inner abstract class BaseViewHolder(viewGroup: ViewGroup, id: Int) : RecyclerView.ViewHolder(
        viewGroup.inflate(id)
    )

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        bindItem(holder, position)
    }

    private fun bindItem(holder: BaseViewHolder, position: Int) {
        // The casts hold only because onCreateViewHolder made the matching holder for this type
        // id; a mismatch throws ClassCastException.
        when (getItem(position).itemType) {
            IModifyScreenerItem.ItemType.SELECTOR_ITEM -> {
                val selector = holder as SelectorViewHolder
                selector.bind(getItem(position) as ScreenerSelectorItem)
            }

            IModifyScreenerItem.ItemType.ADD_CRITERIA_PANEL -> {
                val addCriteriaPanel = holder as AddCriteriaViewHolder
                addCriteriaPanel.bind(getItem(position) as AddCriteriaPanelItem)
            }

            // Section titles have no per-item data; their click handler is set once in the
            // holder's init.
            IModifyScreenerItem.ItemType.CRITERIA_SECTION_TITLE -> {}
            IModifyScreenerItem.ItemType.SCREENER_NAME_EDITOR -> {
                holder as ScreenerNameViewHolder
                val screenerNameItem = getItem(position) as ScreenerNameEditorItem
                holder.bind(screenerNameItem)
            }
        }
    }

    private inner class SectionTitleViewHolder(viewGroup: ViewGroup) : BaseViewHolder(
        viewGroup,
        R.layout.screener_criteria_section_header
    ) {
        init {
            itemView.requireViewById<Button>(R.id.add_search_filter).setOnClickListener {
                // Always requests with isDialogConfigured set to true.
                listener.onAddCriteriaRequested(true)
            }
        }
    }

    private inner class ScreenerNameViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder(viewGroup, R.layout.screener_criteria_name_editor) {
        private val nameLayout: TextInputLayout = itemView.requireViewById(R.id.layout)
        private val nameEditText: EditText = itemView.requireViewById(R.id.name_edittext)
        /**
         * Kept as a field so bind can remove and re-add this same instance around setText.
         */
        private val nameWatcher: TextWatcher

        init {
            nameWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // Any edit clears the blank-name error at once and reports the full text, or ""
                // when the text is null.
                override fun afterTextChanged(s: Editable?) {
                    nameLayout.error = null
                    listener.onNameChanged(nameEditText.text?.toString() ?: "")
                }
            }

            nameEditText.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    // Posted, so the selection runs after the current focus event has been
                    // handled.
                    nameEditText.post { nameEditText.selectAll() }
                } else {
                    // Keep the keyboard open when focus moved to another text field
                    val activity = ServiceLocator.getTopActivity()
                    // The keyboard is hidden only when the newly focused view of the top activity
                    // is not an EditText, or nothing is focused.
                    if (activity != null && activity.currentFocus !is EditText) {
                        BaseUIUtil.hideSoftKeyboard(activity)
                    }
                }
            }

            nameEditText.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nameEditText.clearFocus()
                }
                // Returning false leaves the editor action to the default handling as well.
                return@setOnEditorActionListener false
            }
        }

        fun bind(screenerName: ScreenerNameEditorItem) {
            // The error text is shown only while the item flags blank input; otherwise null clears
            // it.
            val blankNameError =
                if (screenerName.isBlankInputError) ResourceStrings.getString(2132085004) else null
            nameLayout.isCounterEnabled = true
            nameLayout.counterMaxLength = screenerName.maxLength
            nameLayout.error = blankNameError
            // The counter and the length filter both use maxLength; with maxLength 30, a 31st
            // typed character is rejected.
            nameEditText.filters = arrayOf(InputFilter.LengthFilter(screenerName.maxLength))
            // Without detaching, setText would fire afterTextChanged, clear the error just set
            // above and call onNameChanged for text that came from the item.
            nameEditText.removeTextChangedListener(nameWatcher)
            nameEditText.setText(screenerName.name)
            nameEditText.addTextChangedListener(nameWatcher)
        }
    }

    private inner class SelectorViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder(viewGroup, R.layout.screener_select_item) {
        private val icon: ImageView = itemView.requireViewById(R.id.icon)
        private val row: View = itemView.requireViewById(R.id.row)
        private val label: TextView = itemView.requireViewById(R.id.title)
        private val value: TextView = itemView.requireViewById(R.id.value)

        fun bind(selector: ScreenerSelectorItem) {
            icon.setImageResource(selector.type.iconResId)
            label.text = selector.type.label
            value.text = selector.value
            // Replaced on every bind, so the click uses the selector bound now, not one from a
            // recycled row.
            row.setOnClickListener {
                if (selector.type.isPopupMenuAction) {
                    // Popup rows are the listener's pairs for this selector; first and second feed
                    // the two extractor lambdas, and the current value is passed along with them.
                    popupListManager.show(
                        row,
                        listener.getPopupItems(selector.id),
                        selector.value,
                        { item -> item.first },
                        { item -> item.second },
                    ) { itemValue ->
                        listener.onSortChanged(ScreenerCriteria(selector.id,itemValue.first,itemValue.second), true)

                    }
                } else {
                    listener.onItemSelected(selector.id)
                }
            }
        }
    }

    private inner class AddCriteriaViewHolder(viewGroup: ViewGroup) :
        BaseViewHolder(viewGroup, R.layout.screener_criteria_panel_v2) {
        private val criteriaPanel: ScreenerActionsPanel

        init {
            val panelContainer = itemView.requireViewById<View>(R.id.screener_actions_container)
            // Created once per holder; the adapter's listener works as the panel's listener
            // because ScreenerItemListener extends ScreenerActionsListener.
            criteriaPanel = ScreenerActionsPanel(panelContainer, listener)
        }

        fun bind(addCriteriaPanelItem: AddCriteriaPanelItem) {
            // Turned on or off on each bind, since a recycled holder keeps its panel.
            criteriaPanel.setFourthOptionEnabled(addCriteriaPanelItem.isMultiSortEnabled)
        }
    }

    /**
     * Callbacks for every action raised by the rows; getPopupItems must return the choices for a
     * popup-menu selector by id.
     */
    internal interface ScreenerItemListener : ScreenerActionsPanel.ScreenerActionsListener {
        fun onAddCriteriaRequested(isDialogConfigured: Boolean)
        fun onItemSelected(id: String)
        fun onSortChanged(screenerCriteria: ScreenerCriteria, isAfterItems: Boolean)
        fun getPopupItems(itemId: String): List<Pair<String, String>>
        fun onNameChanged(name: String)
    }

    override fun getItemViewType(position: Int): Int {
        // Each item type's id serves as the view type, so ids must differ between types.
        return getItem(position).itemType.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // Unknown view types fall back to a SelectorViewHolder.
        return when (viewType) {
            IModifyScreenerItem.ItemType.SELECTOR_ITEM.id -> SelectorViewHolder(
                parent
            )

            IModifyScreenerItem.ItemType.ADD_CRITERIA_PANEL.id -> AddCriteriaViewHolder(
                parent
            )

            IModifyScreenerItem.ItemType.CRITERIA_SECTION_TITLE.id -> SectionTitleViewHolder(
                parent
            )

            IModifyScreenerItem.ItemType.SCREENER_NAME_EDITOR.id -> ScreenerNameViewHolder(
                parent
            )

            else -> SelectorViewHolder(parent)
        }
    }
}
