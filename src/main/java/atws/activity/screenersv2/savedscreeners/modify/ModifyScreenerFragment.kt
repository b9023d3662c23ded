package atws.activity.screenersv2.savedscreeners.modify

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screener.edit.ToolbarViewModel
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import kotlinx.coroutines.launch
import utils.RequestState
import utils.popup.PopupHelper

/**
 * The saved screener's modify screen: ModifyScreenerViewModel's rows (its name, region, product,
 * industry, locations and criteria panel) in a list; a region or product picked in its row's list is
 * applied. The toolbar's action saves; a finished save hands the saved name back to the screen that
 * opened it (SCREENER_NAME) and closes.
 */
class ModifyScreenerFragment : BaseFragment<BaseSubscription?>() {
    // Its SavedStateHandle starts from the arguments (the activity's extras: the params under "PARAMS").
    private val viewModel: ModifyScreenerViewModel by viewModels()
    private var adapter: ScreenerItemAdapter? = null

    override fun onCreateGuarded2(bundle: Bundle?) {}
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    override fun createViewGuarded(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View =
        RecyclerView(inflater.context).also {
            it.layoutManager = LinearLayoutManager(inflater.context)
            adapter = ScreenerItemAdapter(viewModel, PopupHelper())
            it.adapter = adapter
        }

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val toolbar = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]
        toolbar.setActionButtonVisible(true)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    toolbar.state.collect {
                        if (it.actionButtonClickedEvent != null) {
                            toolbar.clearActionClickEvent()
                            viewModel.onNameSubmitted()
                        }
                    }
                }
                viewModel.stateFlow.collect { render(it) }
            }
        }
    }

    private fun render(state: modifyscreener.ModifyScreenerEffect) {
        @Suppress("UNCHECKED_CAST")
        adapter?.submitList(state.items as List<IModifyScreenerItem>)
        // A region or product picked in its row's list is applied once handed on.
        state.pausedSelectorChange?.let {
            viewModel.onPausedSelectorChangeHandled()
            viewModel.onSortChanged(it.criteria, false)
        }
        state.saveStateEffect?.let {
            viewModel.onSaveStateEffectHandled()
            if (it.requestState == RequestState.Finished) {
                requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra(SCREENER_NAME, it.name))
                requireActivity().finish()
            }
        }
    }

    companion object {
        const val SCREENER_NAME = "SCREENER_NAME"

        fun newInstance(extras: Bundle?): ModifyScreenerFragment = ModifyScreenerFragment().apply { arguments = extras }
    }
}
