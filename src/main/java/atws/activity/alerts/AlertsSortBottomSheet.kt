package atws.activity.alerts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import atws.shared.ui.TwsBottomSheetDialogFragment

/**
 * The alerts list's sort choices, one radio row a sort; a tap posts the sort's key to the parent
 * fragment manager under RESULT_ID and closes the sheet.
 */
class AlertsSortBottomSheet : TwsBottomSheetDialogFragment() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val selected = AlertsSortType.fromKey(arguments?.getString(SORT_TYPE_EXTRA))
        return RadioGroup(inflater.context).apply {
            for (sortType in AlertsSortType.entries) {
                addView(RadioButton(context).apply {
                    setText(sortType.title())
                    isChecked = sortType == selected
                    setOnClickListener {
                        parentFragmentManager.setFragmentResult(RESULT_ID, bundleOf(SORT_TYPE_EXTRA to sortType.key))
                        dismiss()
                    }
                })
            }
        }
    }

    companion object {
        private const val TAG = "AlertsSortBottomSheet"

        const val RESULT_ID = "$TAG.RESULT_ID"

        const val SORT_TYPE_EXTRA = "$TAG.SORT_TYPE_EXTRA"

        fun show(fragmentManager: FragmentManager, selectedKey: String) {
            AlertsSortBottomSheet().apply {
                arguments = bundleOf(SORT_TYPE_EXTRA to selectedKey)
                show(fragmentManager, TAG)
            }
        }
    }
}
