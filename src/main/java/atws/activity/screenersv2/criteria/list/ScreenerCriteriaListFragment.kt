package atws.activity.screenersv2.criteria.list

import atws.app.R
import screenercriteria.ScreenerCriteriaViewModel
import screenerpanel.TabState
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseActivity
import atws.activity.base.BaseFragment
import atws.activity.screenersv2.criteria.ScreenerCriteriaStore
import atws.shared.activity.base.BaseSubscription
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import popup.PopupListManager
import utils.popup.PopupHelper

class ScreenerCriteriaListFragment : BaseFragment<BaseSubscription>() {

    private lateinit var viewModel: ScreenerCriteriaViewModel
    private lateinit var filterGroup: String

    private var popupListManager: PopupListManager? = null
    private var adapter: ScreenerCriteriaAdapter? = null
    private var recyclerView: RecyclerView? = null

    override fun onCreateGuarded(savedInstanceState: Bundle?) {
        // Fails fast if the fragment was not built through newInstance.
        filterGroup = requireArguments().getString(FILTER_GROUP_PARAM_KEY)!!
        // Scoped to the activity, so every group's fragment shares one store. filterGroup selects
        // this fragment's slice.
        viewModel =
            ViewModelProvider(
                requireActivity(),
                SavedStateViewModelFactory(
                    requireActivity().application,
                    requireActivity(),
                    arguments
                )
            )[ScreenerCriteriaViewModel::class.java]
        popupListManager = PopupHelper()
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.screener_criteria_list_fragment, container, false)

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        val rv = view.requireViewById<RecyclerView>(R.id.recyclerView)
        adapter = ScreenerCriteriaAdapter(
            activity = activity as? BaseActivity ?: throw IllegalStateException("Activity is not found"),
            recyclerView = rv,
            actionListener = viewModel.actions,
            popupListManager = popupListManager ?: PopupHelper().also { popupListManager = it },
            fragmentManagerForDatePickerDialog = parentFragmentManager,
            lifecycleOwnerForDatePickerDialog = requireNotNull(parentFragment)
        ).also {
            rv.adapter = it
        }
        // Item changes never resize the RecyclerView itself, so it can skip a relayout.
        rv.setHasFixedSize(true)
        this.recyclerView = rv
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is at least STARTED and restarts on return.
            // collectLatest drops a state still being handled when a newer one arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel
                    .actions
                    .getGroupState(filterGroup)
                    .collectLatest {
                        submitState(it)
                    }
            }
        }
    }

    /**
     * Submit a new state to the adapter that presents the list of items.
     *
     * It is essential to notice that once the state is submitted to the adapter, it is NOT guaranteed
     * that this list will become the actual state of the adapter. It could be replaced with a newer
     * one while the current state is in the update process.
     *
     * That's why we use the [submitList] overload that accepts a callback on commit to be called only
     * when actual state is reflected to the adapter.
     *
     * @param state The state to be presented in the adapter.
     */
    private fun submitState(state: TabState) {
        adapter!!.submitList(state.items()) {
            onStateCommitted(state)
        }
    }

    private fun onStateCommitted(state: TabState) {
        // Runs only after the list is committed, so the scroll applies to the rows actually shown.
        // Any non-null target scrolls to the top, then the store clears this group's scroll target
        // (resetGroupItems sets its transition to null; the items stay).
        state.scrollTarget()?.let {
            (recyclerView!!.layoutManager as LinearLayoutManager).scrollToPosition(0)
            viewModel.actions.resetGroupItems(filterGroup)
        }
    }

    /**
     * The fragment can outlive its view, so view-bound objects are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        popupListManager?.dispose()
        popupListManager = null
        recyclerView = null
        adapter = null
    }

    /**
     * This screen needs no data subscription.
     */
    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): BaseSubscription =
        BaseSubscription.NULL_SUBSCRIPTION

    companion object {
        private const val FILTER_GROUP_PARAM_KEY = "FILTER_GROUP_PARAM_KEY"

        fun newInstance(filterGroup: String) =
            ScreenerCriteriaListFragment().apply {
                arguments = bundleOf(FILTER_GROUP_PARAM_KEY to filterGroup)
            }
    }
}
