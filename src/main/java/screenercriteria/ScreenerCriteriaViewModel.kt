package screenercriteria

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import atws.activity.screenersv2.criteria.ScreenerCriteriaSelectorViewModelLogic

/**
 * The criteria screen's model, shared by the screen and its tab pages: its logic (state, tabs and
 * the user's actions), started from the screen's params in the saved state.
 */
class ScreenerCriteriaViewModel(savedStateHandle: SavedStateHandle) : ViewModel() {
    val actions = ScreenerCriteriaSelectorViewModelLogic(savedStateHandle)

    override fun onCleared() {
        actions.close()
    }
}
