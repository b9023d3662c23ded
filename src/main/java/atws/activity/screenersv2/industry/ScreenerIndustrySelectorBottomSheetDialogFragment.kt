/*
 * Shows the sector and industry picker as a bottom sheet and returns the picked filter through the
 * parent FragmentManager's fragment result API, with TAG as the request key. The
 * IndustryFilterViewModel is created with the fragment arguments as default saved state, handles
 * the adapter's callbacks, and pushes a UI state flow. The fragment collects that flow while
 * started and submits each state's items to the adapter. Done posts the view model's selection,
 * and Reset posts a null result; both then dismiss the sheet.
 */
package atws.activity.screenersv2.industry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import atws.app.R
import atws.shared.ui.BottomSheetButtonsConfig
import atws.shared.ui.BottomSheetButtonsView
import atws.shared.ui.TwsBottomSheetDialogFragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import screenerindustry.IndustryFilterUiState
import resources.ResourceStrings

class ScreenerIndustrySelectorBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    /**
     * Nullable because it exists only between onViewCreated and onDestroyView; a state that
     * arrives outside that span is dropped.
     */
    private var adapter: ScreenerIndustrySelectorAdapter? = null

    private lateinit var viewModel: IndustryFilterViewModel

    private fun dismissWithSelectedResult() {
        val result = viewModel.getSelectionResult()
        // With no selection, no result is posted and the sheet just closes, so the caller's result
        // listener is not called.
        if (result != null) {
            parentFragmentManager.setFragmentResult(
                TAG,
                bundleOf(RESULT_KEY to result)
            )
        }
        dismiss()
    }

    private fun dismissWithEmptyResult() {
        // A result whose RESULT_KEY value is null tells the caller that the filter was reset,
        // which is different from getting no result at all.
        parentFragmentManager.setFragmentResult(
            TAG,
            bundleOf(RESULT_KEY to null)
        )
        dismiss()
    }

    private fun submitUiState(uiState: IndustryFilterUiState) {
        adapter?.submitList(uiState.items)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory passes the arguments as default values, so the view model's SavedStateHandle
        // starts with the selected filter value and the reset-button flag put there by show.
        viewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this, arguments)
        ).get(IndustryFilterViewModel::class.java)
    }

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.ase_bottom_sheet_industry_selector_sheet, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter means the fragment keeps no reference to the destroyed RecyclerView
        // while it waits for a new view.
        adapter = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The view model is called after the superclass saves state, on every state save, whether
        // or not the sheet is closing.
        viewModel.saveSelection()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.requireViewById<RecyclerView>(R.id.industry_selector_recyclerview)
        // The view model doubles as the adapter's Listener, so sector and industry taps go
        // straight to it.
        val adapterInstance = ScreenerIndustrySelectorAdapter(recyclerView, viewModel)
        recyclerView.adapter = adapterInstance
        adapter = adapterInstance

        val bottomSheetButtonsView = BottomSheetButtonsView(
            view.requireViewById<View>(R.id.bottom_sheet_buttons_view)
        )

        bottomSheetButtonsView.bind(
            BottomSheetButtonsConfig(
                title = ResourceStrings.getString(R.string.FILTER),
                topSpacing = ResourceStrings.getDimensionPixelSize(R.dimen.si_user_input_margin),
                neutralButton = if (viewModel.getUiState().showResetButton) {
                    BottomSheetButtonsConfig.BottomSheetButton(
                        ResourceStrings.getString(R.string.RESET),
                        ::dismissWithEmptyResult
                    )
                } else {
                    null
                },
                positiveButton = BottomSheetButtonsConfig.BottomSheetButton(
                    ResourceStrings.getString(R.string.DONE_BUTTON),
                    ::dismissWithSelectedResult
                )
            )
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view lifecycle drops below STARTED and starts again on
            // return. collectLatest drops a state still being handled when a newer one arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getStateFlow().collectLatest {
                    submitUiState(it)
                }
            }
        }
    }

    companion object {
        private const val TAG = "ScreenerIndustrySelectorBottomSheetDialogFragment"
        private const val RESULT_KEY = "RESULT"
        private const val SELECTED_FILTER_VALUE = "SELECTED_FILTER_VALUE"
        private const val SHOW_RESET_BUTTON = "SHOW_RESET_BUTTON"

        fun show(
            fragmentManager: FragmentManager,
            selectedFilterValue: String?,
            showResetButton: Boolean
        ) {
            // The tag lookup stops a second sheet from opening, for example after a double tap,
            // while one is already attached.
            if (fragmentManager.findFragmentByTag(TAG) == null) {
                val fragment = ScreenerIndustrySelectorBottomSheetDialogFragment()
                fragment.arguments = bundleOf(
                    SELECTED_FILTER_VALUE to selectedFilterValue,
                    SHOW_RESET_BUTTON to showResetButton
                )
                fragment.show(fragmentManager, TAG)
            }
        }
    }
}
