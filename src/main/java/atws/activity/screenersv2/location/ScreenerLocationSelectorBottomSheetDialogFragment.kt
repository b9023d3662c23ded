/*
 * Shows a bottom sheet listing screener locations, backed by a LocationSelectorViewModel built
 * with saved state from the fragment arguments. The ViewModel's uiState flow feeds the
 * RecyclerView adapter while the view is started, and onSaveInstanceState asks the ViewModel to
 * persist its state. The two buttons post a fragment result under TAG, using RESULT_KEY, to the
 * parent fragment manager before dismissing. OK sends the saved selection and the other button
 * sends all codes. Callers open the sheet through show, which places the params in the arguments
 * under PARAMS.
 */
package atws.activity.screenersv2.location

import atws.app.R
import locationselector.ScreenerLocationParams
import locationselector.ScreenerLocationState
import resources.ResourceStrings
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
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.BottomSheetButtonsConfig
import atws.shared.ui.BottomSheetButtonsView
import atws.shared.ui.TwsBottomSheetDialogFragment
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ScreenerLocationSelectorBottomSheetDialogFragment : TwsBottomSheetDialogFragment() {

    /**
     * Set in onViewCreated and cleared in onDestroyView, so the adapter does not outlive the view
     * that uses it.
     */
    private var adapter: LocationListAdapter? = null

    private lateinit var viewModel: LocationSelectorViewModel

    override fun createContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.selvetro_location_sheet, container, false)
    }

    private fun submitLocations(state: ScreenerLocationState) {
        // States are collected only inside the view lifecycle scope, after the adapter is
        // assigned, so the non-null assertion holds there.
        adapter!!.submitList(state.items)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing arguments as default args makes the PARAMS entry visible to the ViewModel's
        // SavedStateHandle. Scoping the ViewModel to this fragment keeps it alive across
        // configuration changes.
        viewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this, arguments)
        )[LocationSelectorViewModel::class.java]
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val adapter = LocationListAdapter(viewModel)
        this.adapter = adapter

        view.requireViewById<RecyclerView>(R.id.location_list).also {
            it.adapter = adapter
        }

        val buttons = BottomSheetButtonsView(view.requireViewById(R.id.sheet_round_button_container))
        buttons.bind(
            BottomSheetButtonsConfig(
                top = BottomSheetButtonsConfig.BottomSheetButton(
                    ResourceStrings.getString(R.string.BY_LOCATION_NAME),
                    ::dismissWithSecondResult
                ),
                bottom = BottomSheetButtonsConfig.BottomSheetButton(
                    ResourceStrings.getString(R.string.OK),
                    ::dismissWithFirstResult
                ),
                title = ResourceStrings.getString(R.string.ScreenerLocationTitle)
            )
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return.
            // collectLatest cancels an in-progress submit when a newer state arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiState.collectLatest {
                    submitLocations(it)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        viewModel.saveState()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        adapter = null
    }

    /**
     * Listeners registered on the parent fragment manager for TAG receive this result before the
     * sheet closes.
     */
    private fun dismissWithFirstResult() {
        parentFragmentManager.setFragmentResult(
            TAG, bundleOf(RESULT_KEY to viewModel.getSavedSelection())
        )
        dismiss()
    }

    private fun dismissWithSecondResult() {
        parentFragmentManager.setFragmentResult(
            TAG, bundleOf(RESULT_KEY to viewModel.getAllCodes())
        )
        dismiss()
    }

    companion object ScreenerLocationDialogLauncher {

        const val TAG = "ScreenerLocationSelectorBottomSheetDialogFragment"
        const val RESULT_KEY = "RESULT"

        fun show(fm: FragmentManager, params: ScreenerLocationParams) {
            // Does nothing when a fragment with this tag is already in the manager, so at most one
            // sheet is added.
            if (fm.findFragmentByTag(TAG) == null) {
                val dialog = ScreenerLocationSelectorBottomSheetDialogFragment().also {
                    it.arguments = bundleOf("PARAMS" to params)
                }
                dialog.show(fm, TAG)
            }
        }
    }
}
