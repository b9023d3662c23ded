package atws.activity.quotes.managewatchlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.app.R
import atws.fragment.newwatchlist.NewWatchlistBottomSheetFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.defaulteditorscreen.DefaultEditorScreenViewImpl
import atws.shared.util.BaseUIUtil
import kotlinx.coroutines.launch
import resources.ResourceStrings

/**
 * The manage watchlists screen: the user's watchlists (on this device, and the cloud's others) in
 * the editor list, where they are moved, removed (once the user confirms) and shown or hidden on the
 * device; a new one is created from the add button. Going back saves the new order first.
 */
class ManageWatchlistsFragment : BaseFragment<ManageWatchlistSubscription>() {

    private fun model() = getOrCreateSubscription() as ManageWatchlistSubscription

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg additionalParams: Any?) =
        ManageWatchlistSubscription(key)

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_manage_watchlists, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val model = model()
        val list = view.requireViewById<RecyclerView>(R.id.manage_watchlists_list).apply {
            layoutManager = LinearLayoutManager(context)
        }
        DefaultEditorScreenViewImpl(model.getEditor(), DefaultEditorScreenViewImpl.UndoSnackbarConfig({ view }), list)
        val progress = view.requireViewById<View>(R.id.progress)
        view.requireViewById<Button>(R.id.add_watchlist).setOnClickListener {
            NewWatchlistBottomSheetFragment.show(childFragmentManager, true)
        }
        // A watchlist made in the sheet shows up once the pages load again.
        childFragmentManager.setFragmentResultListener("NewWatchlistBottomSheetFragment", viewLifecycleOwner) { _, _ -> model.loadPages() }

        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                model.saveReorderedTabs {
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    model.pagesLoadingState.collect { progress.visibility = if (it) View.VISIBLE else View.GONE }
                }
                launch {
                    model.errorMessageState.collect { error ->
                        error?.let {
                            BaseUIUtil.showSnackbarMessage(requireActivity(), view, it.text, false)
                            model.clearErrorMessageState()
                        }
                    }
                }
                launch {
                    model.selectedItemState.collect { item ->
                        item?.let {
                            model.clearSelectedItemState()
                            BaseUIUtil.createTitledDialog(requireContext(), it.name, R.string.OK, R.string.CANCEL,
                                { model.removeWatchlist(it.itemId) }, null, ResourceStrings.getString(R.string.ARE_YOU_SURE_TO_DELETE_PAGE)).show()
                        }
                    }
                }
            }
        }
    }

    override fun onResumeGuarded() {
        super.onResumeGuarded()
        model().onResumeReload()
    }

    companion object {
        fun newInstance() = ManageWatchlistsFragment()
    }
}
