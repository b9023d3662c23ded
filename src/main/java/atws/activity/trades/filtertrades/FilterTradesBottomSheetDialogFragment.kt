package atws.activity.trades.filtertrades

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import atws.activity.trades.filtertrades.FilterItems.Group as FilterSwitch
import atws.activity.trades.filtertrades.FilterTradesViewModel.TradeFilter
import atws.app.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import resources.ResourceStrings

/**
 * The unlimited trades page's filter sheet: the filters the loaded trades offer, by type (checked:
 * those applied now), the grouping switches and the action rows. Apply hands the checked filters
 * and the switches to the screen's FilterTradesViewModel.
 */
class FilterTradesBottomSheetDialogFragment : BottomSheetDialogFragment() {

    private lateinit var viewModel: FilterTradesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewModel = ViewModelProvider(requireActivity()).get(FilterTradesViewModel::class.java)
        val context = inflater.context
        val padding = resources.getDimensionPixelSize(R.dimen.trades_sheet_row_padding)
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }

        // the filters the trades offer, each once, by type
        val offered = LinkedHashMap<FilterTradesViewModel.TradeFilterType, LinkedHashSet<TradeFilter>>()
        viewModel.filterGroups.value?.flatten()?.forEach { offered.getOrPut(it.filterType) { LinkedHashSet() }.add(it) }
        val applied = viewModel.appliedFilters
        val boxes = ArrayList<Pair<CheckBox, TradeFilter>>()
        for ((type, filters) in offered) {
            if (!type.showOnFiltersScreen) continue
            list.addView(TextView(context).apply { text = type.title })
            for (filter in filters) {
                val box = CheckBox(context).apply {
                    text = filter.filterName
                    isChecked = filter in applied
                }
                boxes.add(box to filter)
                list.addView(box)
            }
        }

        val switches = ArrayList<Pair<CheckBox, FilterSwitch>>()
        viewModel.switches.value?.forEach { group ->
            val box = CheckBox(context).apply {
                text = group.title
                isChecked = viewModel.switchStates[group.id] ?: group.checked
            }
            switches.add(box to group)
            list.addView(box)
        }

        viewModel.filterButtons.value?.filterIsInstance<FilterItems.ActionItem>()?.forEach { item ->
            list.addView(TextView(context).apply {
                text = item.title
                setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconId, 0, 0, 0)
                setPadding(0, padding, 0, padding)
                setOnClickListener {
                    dismiss()
                    item.action()
                }
            })
        }

        list.addView(Button(context).apply {
            text = ResourceStrings.getString(R.string.TRADES_FILTER_APPLY)
            setOnClickListener {
                viewModel.applySwitches(ArrayList(switches.map { (box, group) -> FilterSwitch(group.id, group.title, box.isChecked) }))
                viewModel.setSelectedFilters(boxes.filter { it.first.isChecked }.map { it.second }.toSet())
                dismiss()
            }
        })
        return ScrollView(context).apply { addView(list) }
    }

    companion object {
        const val TAG = "FILTER_TRADES_BOTTOM_SHEET_DIALOG_FRAGMENT"

        fun show(fragmentManager: FragmentManager): FilterTradesBottomSheetDialogFragment {
            val dialog = FilterTradesBottomSheetDialogFragment()
            dialog.show(fragmentManager, TAG)
            return dialog
        }
    }
}
