/*
 * Shows a pull-to-refresh list of saved screeners and switches between a progress bar, the list
 * and a failure view as the view model's request state changes. Each state emitted by the view
 * model's flow is rendered while the view is started. Rendering toggles view visibility, submits
 * the list and consumes one-shot events (a selected screener, a scroll-to-top) by clearing them on
 * the view model. While the fragment is resumed, an activity-scoped toolbar view model shows an
 * Edit button, and its click event opens the edit screen. View references live in a binding that
 * exists only between view creation and view destruction.
 */
package atws.activity.screenersv2.savedscreeners

import atws.app.R
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import app.screener.edit.ToolbarViewModel
import atws.activity.base.BaseFragment
import atws.activity.screenersv2.savedscreeners.edit.SavedSelvetroEditActivity
import atws.activity.screenersv2.savedscreeners.table.SavedScreenerTableActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.RequestStateActionButtonParams
import atws.shared.ui.RequestStateViewHolder
import atws.shared.ui.RequestStateViewHolderBindParams
import atws.shared.util.BaseUIUtil
import resources.ResourceStrings
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.RequestState

/**
 * Fragment for managing saved selvetro.
 *
 * This fragment displays a list of saved selvetro and provides actions to interact with them.
 *
 * @property viewModel The view model responsible for managing screener data and interactions.
 * @property binding the fragment binding.
 */
class SavedSelvetroFragment : BaseFragment<BaseSubscription>() {
    private lateinit var viewModel: SavedSelvetroViewModel
    /**
     * Obtained from the activity's ViewModelProvider, so it is shared across the host activity
     * rather than owned by this fragment.
     */
    private lateinit var toolbarSharedViewModel: ToolbarViewModel
    /**
     * Non-null only between onFragmentViewCreated and onFragmentViewDestroyed, which keeps views
     * from being held after the view is gone.
     */
    private var binding: SavedSelvetroBinding? = null

    internal class SavedSelvetroBinding(
        val savedScreenerAdapter: SavedSelvetroAdapter,
        val swipeRefreshLayout: SwipeRefreshLayout,
        val rvList: RecyclerView,
        val progressBar: ProgressBar,
        val failedStateHolder: RequestStateViewHolder,
    )

    override fun onCreateFragment(savedInstanceState: Bundle?) {
        /**
         * Fragment-scoped, so list state survives view recreation but not removal of the fragment.
         */
        viewModel = ViewModelProvider(this)[SavedSelvetroViewModel::class.java]
        toolbarSharedViewModel = ViewModelProvider(requireActivity())[ToolbarViewModel::class.java]
    }

    override fun createFragmentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.selvetro, container, false)
    }

    override fun onFragmentViewDestroyed() {
        super.onFragmentViewDestroyed()
        binding = null
    }

    override fun onFragmentViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onFragmentViewCreated(view, savedInstanceState)
        val adapter = SavedSelvetroAdapter(viewModel)
        binding = SavedSelvetroBinding(
            adapter,
            view.requireViewById(R.id.swipeRefreshLayout),
            view.requireViewById(R.id.recyclerView),
            view.requireViewById(R.id.progressBar),
            RequestStateViewHolder(view.requireViewById(R.id.failedStateHolder)),
        )
        getBinding().run {
            rvList.adapter = savedScreenerAdapter
            // With no item animator, list updates are applied without change animations.
            rvList.itemAnimator = null

            failedStateHolder.bind(RequestStateViewHolderBindParams(
                iconResId = BaseUIUtil.getThemeResourceId(requireContext(), R.attr.info_empty_table),
                title = ResourceStrings.getString(R.string.FAILED_TO_LOAD_SAVED_SELVETRO),
                actionButtonBindParams = RequestStateActionButtonParams(
                    actionText = ResourceStrings.getString(R.string.RETRY),
                    onActionButtonClicked = { viewModel.loadSelvetro(forceRefresh = false) }
                )
            ))

            swipeRefreshLayout.setOnRefreshListener {
                viewModel.loadSelvetro(forceRefresh = true)
                // The swipe spinner is dismissed at once, and loading feedback comes from
                // renderState instead: an Ongoing state hides the swipe layout and shows the
                // progress bar.
                swipeRefreshLayout.isRefreshing = false
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view stops and restarts from the current state on
            // start, so nothing is rendered while the view is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collectLatest { renderState(it) }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // The toolbar is set up again on every resume before click events are collected.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                toolbarSharedViewModel.setActionIconVisible(false)
                toolbarSharedViewModel.setActionButtonVisible(true)
                toolbarSharedViewModel.setActionButtonText(ResourceStrings.getString(R.string.EDIT))
                toolbarSharedViewModel.state.collectLatest {
                    if (it.actionButtonClickedEvent != null) {
                        // The event is cleared before launching, so the same pending event cannot
                        // open the edit screen twice after collection restarts.
                        toolbarSharedViewModel.clearActionClickEvent()
                        SavedSelvetroEditActivity.Launcher.start(requireActivity())
                    }
                }
            }
        }
    }

    /**
     * Returns the fragment binding.
     *
     * @throws IllegalStateException if the binding is not initialized.
     */
    private fun getBinding(): SavedSelvetroBinding {
        return binding
            ?: throw IllegalStateException("Binding is not initialized in SavedSelvetroFragment")
    }

    /**
     * Renders the given [state].
     *
     * @param state the [ScreenerListState] to render.
     */
    private fun renderState(state: ScreenerListState) {
        // The selection is a one-shot event. It is cleared before the table screen opens, so a
        // later emission does not reopen it.
        state.selectedScreener?.let { selectedScreener ->
            viewModel.clearSelectedScreener()
            SavedScreenerTableActivity.launch(
                requireContext(),
                selectedScreener.screenerId,
                selectedScreener.screenerName,
            )
        }

        val b = getBinding()
        b.run {
            // Finished shows the list, Ongoing shows the progress bar and Failed shows the failure
            // holder. A state matching none of these hides all four views.
            swipeRefreshLayout.visibility = if(state.requestState == RequestState.Finished) View.VISIBLE else View.GONE
            rvList.visibility = if(state.requestState == RequestState.Finished) View.VISIBLE else View.GONE
            progressBar.visibility = if(state.requestState == RequestState.Ongoing) View.VISIBLE else View.GONE
            failedStateHolder.setVisible(state.requestState == RequestState.Failed)

            // The callback runs after the diff is applied, so the scroll targets the new items.
            savedScreenerAdapter.submitList(state.selvetro) {
                if (state.scrollToTopEvent != null) {
                    // clearEditing is called only when a scroll-to-top event is present.
                    viewModel.clearEditing()
                    // The view may already be destroyed when the list diff completes
                    val layoutManager = binding?.rvList?.layoutManager as? LinearLayoutManager
                    layoutManager?.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Returns NULL_SUBSCRIPTION for every key and extra data.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    companion object {
        /**
         * Returns a new instance with no arguments set.
         */
        fun create4(): SavedSelvetroFragment  = SavedSelvetroFragment()
    }
}
