package atws.activity.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment

/**
 * The alerts list's filters, one check row a status; each change posts the api keys of the checked
 * filters to the parent fragment manager under RESULT_ID.
 */
class AlertsFilterBottomSheet : TwsBottomSheetDialogFragment() {

    private val checked = mutableSetOf<AlertsFilterType>()

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        checked.addAll(AlertsFilterType.deserialize(arguments?.getStringArray(FILTERS_EXTRA)?.joinToString(",")))
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            for (filter in AlertsFilterType.entries) {
                addView(CheckBox(context).apply {
                    setText(filter.title())
                    isChecked = filter in checked
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) checked.add(filter) else checked.remove(filter)
                        val keys = AlertsFilterType.entries.filter { it in checked }.map { it.apiKey() }
                        parentFragmentManager.setFragmentResult(RESULT_ID, bundleOf(FILTERS_EXTRA to keys.toTypedArray()))
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "AlertsFilterBottomSheet"

        const val RESULT_ID = "$TAG.RESULT_ID"

        const val FILTERS_EXTRA = "$TAG.FILTERS_EXTRA"

        fun show(fragmentManager: FragmentManager, filters: List<AlertsFilterType>) {
            AlertsFilterBottomSheet().apply {
                arguments = bundleOf(FILTERS_EXTRA to filters.map { it.apiKey() }.toTypedArray())
                show(fragmentManager, TAG)
            }
        }
    }
}
