package atws.activity.screenersv2.savedscreeners.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screener.edit.ToolbarViewModel
import app.screener.savedscreeners.SavedScreenerEditViewModel
import atws.activity.base.BaseFragment
import atws.app.R
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.defaulteditorscreen.DefaultEditorScreenViewImpl
import kotlinx.coroutines.launch
import utils.RequestState

/**
 * The saved screeners' editor: the user's saved screeners in the editor list, where they are moved
 * and removed. The screen's save button (the activity's ToolbarViewModel) applies the edit; once
 * the server has answered for every changed screener the screen closes.
 */
class SavedSelvetroEditFragment : BaseFragment<SavedScreenerEditViewModel>() {

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg additionalParams: Any?) =
        SavedScreenerEditViewModel(key)

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_saved_selvetro_edit, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val model = getOrCreateSubscription2()
        val list = view.requireViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
        }
        DefaultEditorScreenViewImpl(model.defaultEditorScreen, DefaultEditorScreenViewImpl.UndoSnackbarConfig({ view }), list)
        val progress = view.requireViewById<View>(R.id.progressBar)
        val toolbarViewModel = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    model.stateView.collect { state ->
                        progress.visibility = if (state.listRequestState == RequestState.Ongoing) View.VISIBLE else View.GONE
                        state.requestStateChangedEvent?.let {
                            progress.visibility = if (it.getRequestState() == RequestState.Ongoing) View.VISIBLE else View.GONE
                            if (it.getRequestState() == RequestState.Finished) {
                                model.clearRequestState()
                                requireActivity().finish()
                            }
                        }
                    }
                }
                launch {
                    toolbarViewModel.state.collect {
                        if (it.actionButtonClickedEvent != null) {
                            toolbarViewModel.clearActionClickEvent()
                            model.loadNewSelvetro()
                        }
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance() = SavedSelvetroEditFragment()
    }
}
