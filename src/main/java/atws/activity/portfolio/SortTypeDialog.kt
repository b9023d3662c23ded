/*
 * Bottom sheet that lets the user pick the portfolio orders sort type and flip two order-list
 * display switches. On construction it inflates the layout and adds one radio row per sort type,
 * checking the type saved in persistent settings; tapping a row saves that type and closes the
 * sheet. When user storage exists, it also adds two switch rows that show the stored filled-order
 * and cancelled-order flags. Tapping a switch row flips its switch and calls the listener's
 * primary or secondary action. The dark tablet popup theme is used only when the theme is dark and
 * the device is a tablet.
 */
package atws.activity.portfolio

import atws.app.R
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import atws.shared.orders.PortfolioOrdersSortType
import atws.shared.persistent.PersistentSettings
import atws.shared.persistent.UserPersistentStorage
import atws.shared.persistent.PersistentState
import atws.shared.ui.BaseBottomSheetDialog
import atws.shared.util.ThemeUtil
import resources.ResourceStrings

class SortTypeDialog(
    private val account: SortDialogListener?,
    activity: Activity,
    isTablet: Boolean
) : BaseBottomSheetDialog(
    activity,
    if (ThemeUtil.isDarkTheme(activity) && isTablet) R.style.AppTheme_PopupTablet_Dark else R.style.AppTheme_Popup
) {

    /**
     * Root of the inflated layout; it is set once in init, before any rows are added.
     */
    private var container: ViewGroup? = null

    init {
        setOwnerActivity(activity)
        container = layoutInflater.inflate(R.layout.dialog_portfolio_orders_sort, null) as ViewGroup
        setContentView(container as View)
        populateSortOptions()
    }

    private fun populateSortOptions() {
        // Read once, so every row compares against the type that was saved when the dialog opened.
        val selected: PortfolioOrdersSortType = PersistentSettings.instance.getPortfolioOrdersSortType()
        val sectionContainer: ViewGroup? = container?.let { c: ViewGroup ->
            c.findViewById<ViewGroup?>(R.id.sortTypeDialogItemsLayout)
        }
        // Rows are appended to the items layout in enum declaration order.
        for (type in PortfolioOrdersSortType.entries.toTypedArray()) {
            val optionView: View = layoutInflater.inflate(R.layout.dialog_portfolio_orders_sort_option, sectionContainer, false)
            val label: TextView? = optionView.findViewById(R.id.textTitle)
            val radio: RadioButton? = optionView.findViewById(R.id.radioButton)
            label?.setText(type.displayName())

            val radioRef: RadioButton? = radio

            // Checking is deferred to the button's message queue, and jumping the drawables skips
            // the check animation.
            radioRef?.post({
                updateRadioState(
                    radioRef,
                    type,
                    selected
                )
            })
            optionView.setOnClickListener { v: View? ->
                onSortOptionClicked(
                    type,
                    radio,
                    selected,
                    this,
                    v
                )
            }

            sectionContainer?.addView(optionView)
        }
        val storageApi: PersistentState? = UserPersistentStorage.getStorageApi()
        // Without storage the sort rows remain, but both switch rows are left out.
        if (storageApi == null) return
        val toggleContainer: ViewGroup? = container?.findViewById<ViewGroup?>(R.id.sortTypeDialogLayout)
        addSwitchRow(
            R.string.PORTFOLIO_ORDERS_FILTER_MARKET_ORDERS_ONLY,
            storageApi.isShowFilledOrdersOnOrdersScreen(),
            toggleContainer,
            Runnable {
                onPrimaryOptionClicked(this)
            }
        )

        addSwitchRow(
            R.string.PORTFOLIO_ORDERS_FILETER_WORKING_ORDERS_ONLY,
            storageApi.isShowCancelledOrdersOnOrdersScreen(),
            toggleContainer,
            Runnable {
                onSecondaryOptionClicked(
                    this
                )
            }
        )
    }

    /**
     * Inflates a switch row into the given container, sets its switch to the given state and runs
     * the action on every tap of the row.
     */
    fun addSwitchRow(titleRes: Int, isOn: Boolean, container: ViewGroup?, action: Runnable) {
        val row: View = layoutInflater.inflate(R.layout.dialog_context_menu_option_with_switch, container, false)
        val toggle: SwitchCompat? = row.findViewById<SwitchCompat?>(R.id.switchView)?.apply { visibility = View.VISIBLE }
        val title: TextView? = row.findViewById<TextView?>(R.id.textTitle)?.apply { text = ResourceStrings.getString(titleRes) }
        toggle?.setChecked(isOn)
        row.setOnClickListener({ v: View? ->
            onSwitchRowClicked(
                toggle,
                action,
                v
            )
        })
        container?.addView(row)
    }

    /**
     * Callbacks for the switch rows; the dialog holds a nullable listener, so when none is set, a
     * tap only flips the switch.
     */
    interface SortDialogListener {
        fun onPrimaryAction()
        fun onSecondaryAction()
    }

    companion object {
        private fun updateRadioState(button: RadioButton, type: PortfolioOrdersSortType, selected: PortfolioOrdersSortType) {
            button.setChecked(type == selected)
            button.jumpDrawablesToCurrentState()
        }

        private fun onSortOptionClicked(
            type: PortfolioOrdersSortType,
            radio: RadioButton?,
            selected: PortfolioOrdersSortType,
            dialog: SortTypeDialog,
            view: View?
        ) {
            // The type is saved and the dialog dismissed on every tap, even when the chosen type
            // is already the selected one.
            PersistentSettings.instance.setPortfolioOrdersSortType(type)
            radio?.setChecked(type == selected)
            dialog.dismiss()
        }

        private fun onPrimaryOptionClicked(dialog: SortTypeDialog) {
            dialog.account?.onPrimaryAction()
        }

        private fun onSecondaryOptionClicked(dialog: SortTypeDialog) {
            dialog.account?.onSecondaryAction()
        }

        private fun onSwitchRowClicked(toggle: SwitchCompat?, action: Runnable, view: View?) {
            // Flips the visible switch first, then runs the row's action.
            toggle?.setChecked(!toggle.isChecked)
            action.run()
        }
    }
}
