package atws.activity.exercise

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProvider
import atws.app.R
import atws.shared.persistent.UserPersistentStorage
import atws.shared.ui.TwsBottomSheetDialogFragment

/**
 * The option exercise list's filter sheet, opened from the list's filter bar: one choice per filter (the stored one
 * checked); a choice goes to the list's view model (OptionExerciseListViewModel), which stores it and has the list
 * ask the server again, and the sheet closes.
 */
class OptionExerciseFilterBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    companion object {
        fun newInstance() = OptionExerciseFilterBottomSheetDialogFragment()
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewModel = ViewModelProvider(requireParentFragment())[OptionExerciseListViewModel::class.java]
        val days = UserPersistentStorage.getStorageApi()?.position ?: 0
        val current = viewModel.cellContext?.filterType
        val group = RadioGroup(inflater.context)
        for (filter in OptionFilter.entries) {
            val button = RadioButton(inflater.context)
            button.id = View.generateViewId()
            button.text = label(filter, days)
            button.isChecked = filter == current
            button.setOnClickListener {
                viewModel.selectFilter(filter, days)
                dismissAllowingStateLoss()
            }
            group.addView(button)
        }
        return group
    }

    private fun label(filter: OptionFilter, days: Int): String = when (filter) {
        OptionFilter.LONG_AND_SHORT -> getString(R.string.OPTION_EXERCISE_FILTER_LONG_AND_SHORT)
        OptionFilter.UPCOMING_EXP_AND_DIV -> getString(R.string.OPTION_EXERCISE_FILTER_UPCOMING_EXP_AND_DIV)
        OptionFilter.EXP_IN_DAYS -> getString(R.string.OPTION_EXERCISE_FILTER_EXP_IN_DAYS, days)
        OptionFilter.STRATEGY -> getString(R.string.OPTION_EXERCISE_FILTER_STRATEGY)
    }
}
