/*
 * Shows a debug screen of a two-part table: a scrolling list of rows plus a header row, both
 * driven by one shared ScreenerTableController. The subscription owns the data and state; the
 * fragment builds the controller from the subscription's screener snapshot, wires the adapters and
 * layout managers, then collects the subscription's state flow while the view is started. Each
 * state replaces both adapters' lists and may carry a one-off message, which is toasted and then
 * acknowledged back to the subscription. The button only forwards a market-data toggle to the
 * subscription.
 */
package atws.activity.layoutmanager.debug

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.shared.activity.base.BaseSubscription
import atws.shared.ui.recyclertable.TableContainerLayoutManager
import atws.shared.ui.recyclertable.TableRowLayoutManager
import atws.shared.util.ScreenMetrics
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import layoutdebug.DebugMessage
import layoutdebug.DebugState
import org.json.JSONException
import table.ScreenerTableController
import table.TableItemDecoration

class LayoutManagerDebugFragment : BaseFragment<LayoutManagerDebugSubscription>() {
    /**
     * Body list of table rows; set in bindViews and laid out by a TableContainerLayoutManager over
     * the shared controller.
     */
    private lateinit var rvList: RecyclerView

    /**
     * Header row list; uses a TableRowLayoutManager and item decoration over the same controller
     * as the body, so both lay out against one set of columns.
     */
    private lateinit var rvHeader: RecyclerView

    private lateinit var btnToggleMktData: Button

    private lateinit var layoutManagerDebugAdapter: LayoutManagerDebugAdapter

    private lateinit var headerAdapter: HeaderAdapter

    /**
     * Shared table controller for body and header; lateinit, so any use before
     * onViewCreatedGuarded, including onSaveState, throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerTableFragmentLogic: ScreenerTableController

    companion object {
        fun newInstance(): LayoutManagerDebugFragment {
            return LayoutManagerDebugFragment()
        }
    }

    override fun onCreateGuarded(savedInstanceState: Bundle?) {}

    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_manager_debug_fragment, container, false)
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        // Hands the fragment's current arguments to the controller at save time.
        recyclerTableFragmentLogic.applyArguments(getArguments())
    }

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // Views must be bound first because the controller constructor takes rvList and rvHeader.
        bindViews(view)
        // Creates the subscription before the controller, which needs the subscription's screener
        // snapshot.
        getOrCreateSubscription()
        val screenWidth = ScreenMetrics.getScreenWidthOrDefault(activity)
        recyclerTableFragmentLogic = ScreenerTableController(rvList, rvHeader, screenWidth,
                (getOrCreateSubscription() as LayoutManagerDebugSubscription).screener.snapshot(), getArguments())
        // The subscription doubles as the adapter's row callback, so it must implement
        // LayoutManagerDebugAdapter.Callback or this cast throws ClassCastException.
        layoutManagerDebugAdapter = LayoutManagerDebugAdapter(recyclerTableFragmentLogic, getOrCreateSubscription() as LayoutManagerDebugAdapter.Callback)
        rvList.setAdapter(layoutManagerDebugAdapter)
        rvList.setLayoutManager(TableContainerLayoutManager(recyclerTableFragmentLogic, view.getContext()))
        // No item animator and a fixed size, so list updates rebind rows in place without
        // animation or a full relayout of the RecyclerView itself.
        rvList.setItemAnimator(null)
        rvList.setHasFixedSize(true)
        headerAdapter = HeaderAdapter()
        rvHeader.setLayoutManager(TableRowLayoutManager(recyclerTableFragmentLogic))
        rvHeader.addItemDecoration(TableItemDecoration(recyclerTableFragmentLogic, rvHeader.getContext()))
        rvHeader.setHasFixedSize(true)
        rvHeader.setItemAnimator(null)
        rvHeader.setAdapter(headerAdapter)
        // Render the subscription state while the view is at least started
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts from scratch on the
            // next start; collectLatest drops an in-progress collector block when a newer state
            // arrives.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                (getOrCreateSubscription() as LayoutManagerDebugSubscription).stateFlow.collectLatest {
                    renderState(it)
                }
            }
        }
        btnToggleMktData.setOnClickListener {
            (getOrCreateSubscription() as LayoutManagerDebugSubscription).toggleMarketData()
        }
    }

    fun bindViews(view: View) {
        btnToggleMktData = view.findViewById(R.id.btnToggleMktData)
        rvList = view.findViewById(R.id.rvList)
        rvHeader = view.findViewById(R.id.rvHeader)
    }

    override fun createSubscription(key: BaseSubscription.SubscriptionKey, vararg extraData: Any?): LayoutManagerDebugSubscription {
        return LayoutManagerDebugSubscription(key)
    }

    private fun renderState(ui: DebugState) {
        // Body and header lists are replaced together from the same state, keeping header columns
        // in step with the rows.
        layoutManagerDebugAdapter.submitList(ui.getRows())
        headerAdapter.submitList(ui.getHeaderRows())
        val message: DebugMessage? = ui.getMessage()
        if (message != null) {
            val toast: Toast = Toast.makeText(context, message.getText(), Toast.LENGTH_SHORT)
            toast.show()
            (getOrCreateSubscription() as LayoutManagerDebugSubscription).acknowledgeMessage()
        }
    }
}
