/*
 * Connects a watchlist screen's views to a subscription logic object. The constructor looks up the
 * views, builds the list adapter and the actions toolbar presenter, and wires sorting, long-press
 * handling and the expand and collapse buttons. While the lifecycle owner is at least STARTED, it
 * collects the logic's state flow and renders each state: header, list, footer, expand icons,
 * toolbar and a removal snackbar. One-shot requests in a state, such as a deleted row, a pending
 * anchor or a scroll request, are reported back through the logic's consume calls once handled.
 * View state is saved and restored under the logic's current instance id.
 */
package atws.activity.quotes.simplified

import atws.app.R
import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import atws.shared.ui.SpacingItemDecoration
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import common.ILogger
import app.trading.popup.LongPressPopupViewLogic
import watchlist.SimplifiedWatchlistPresenter
import resources.ResourceStrings
import table.TableBinder
import watchlist.WatchlistItemCallbacks

class SimplifiedWatchlistViewHolder2(
    val activity: Activity,
    private val itemView: View,
    lifecycleOwner: LifecycleOwner,
    logger: ILogger,
    val subscriptionLogic: SimplifiedWatchlistSubscriptionLogic,
    savedInstanceState: Bundle?,
    private val actionsToolbarListener: SimplifiedWatchlistPresenter.PresenterListener,
    layoutInflater: LayoutInflater,
    withSpacing: Boolean,
) : WatchlistItemCallbacks {
    private val recyclerView: RecyclerView =
        itemView.requireViewById(R.id.simplified_watchlist_list)
    private val headerNameView: TextView =
        itemView.requireViewById(R.id.simplified_watchlist_column_title)
    private val listHeaderContainer: ViewGroup =
        itemView.requireViewById(R.id.simplified_watchlist_context_header_container)
    private val collapseButton: ViewGroup =
        itemView.requireViewById(R.id.simplified_watchlist_collapse_button)
    private val headerGuideline: Guideline =
        itemView.requireViewById(R.id.simplified_fixed_column_guideline)
    private val sectionTitle: TextView =
        itemView.requireViewById(R.id.simplified_section_title)
    private val expandButton: ViewGroup =
        itemView.requireViewById(R.id.simplified_watchlist_expand_button)
    private val expandIconUp: ImageView =
        itemView.requireViewById(R.id.simplified_watchlist_expand_icon_up)
    private val expandIconDown: ImageView =
        itemView.requireViewById(R.id.simplified_watchlist_expand_icon_down)
    private val appBarLayout: AppBarLayout =
        itemView.requireViewById(R.id.simplified_watchlist_app_bar_layout)
    private val footerView: View =
        itemView.requireViewById(R.id.simplified_watchlist_footer)
    /**
     * Keeps the last removal snackbar so that a newer removal dismisses it before showing its own.
     */
    private var snackbar: Snackbar? = null
    private val adapter: SimplifiedWatchlistAdapter
    val actionsToolbar: SimplifiedWatchlistPresenter

    override fun refresh() {
        adapter.release()
    }

    /**
     * Saves the whole view hierarchy under currentInstanceId. The init block reads the same key,
     * so the id must match between save and restore.
     */
    override fun saveState(outState: Bundle) {
        val stateArray = SparseArray<Parcelable>()
        itemView.saveHierarchyState(stateArray)
        outState.putSparseParcelableArray(subscriptionLogic.currentInstanceId, stateArray)
    }

    /**
     * Stops any running fling first so it cannot override the jump. The app bar is then expanded
     * without animation so the top row is not hidden under it.
     */
    override fun scrollToTop(animated: Boolean) {
        recyclerView.stopScroll()
        if (animated) {
            recyclerView.smoothScrollToPosition(0)
        } else {
            recyclerView.scrollToPosition(0)
        }
        appBarLayout.setExpanded(true, false)
    }

    /**
     * Handles the deleted row first. The snackbar's UNDO action only calls scrollToPendingRow on
     * the logic.
     */
    private fun renderState(state: QuotesViewState) {
        val deleted = state.deletedRow()
        if (deleted != null) {
            subscriptionLogic.consumeRemovedSnackBar()
            snackbar?.dismiss()
            snackbar = Snackbar.make(
                activity.requireViewById(R.id.rootView),
                ResourceStrings.getString(
                    R.string.REMOVED_FROM_LIST,
                    deleted.contractName
                ),
                Snackbar.LENGTH_LONG
            ).setAction(R.string.UNDO) {
                subscriptionLogic.scrollToPendingRow()
            }
            snackbar?.show()
        }
        // A pending anchor tells the toolbar listener and marks the popup dismiss event as
        // consumed.
        state.pendingAnchor()?.let {
            actionsToolbarListener.onPendingAnchor()
            subscriptionLogic.consumePopupDismissEvent()
        }

        val showOnlyError = state.showOnlyError()
        // Scroll requests are handled in the commit callback, so positions refer to the newly
        // submitted list rather than the previous one.
        adapter.submitList(state.items()) {
            if (state.scrollToTopRequest() != null) {
                subscriptionLogic.consumeScrollRequest()
                scrollToTop(false)
            }
            state.scrollToPositionRequest()?.let {
                subscriptionLogic.consumeSelectionAnchor()
                scrollToPosition(it.index)
            }
        }
        headerNameView.text =
            state.metricType().headerName
        adapter.setMetricType(state.metricType())
        listHeaderContainer.visibility = if (showOnlyError) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // The toolbar is updated only when it will be shown, but its visibility is set on every
        // render.
        val showActionsToolbar = shouldShowActionsToolbar()
        if (showActionsToolbar) {
            actionsToolbar.update(
                state.actionsToolbarContractsCount(),
                state.show52Highlows(),
                false
            )
        }
        actionsToolbar.setVisible(showActionsToolbar)

        recyclerView.visibility = if (showOnlyError) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Icons appear only for expandable states. Collapsed uses 180 degrees and anything else
        // uses 0. For example, expandable, collapsed and useDownIcon false shows the up icon
        // rotated 180 while the down icon is gone. A non-expandable state hides both icons.
        val shouldAnimate = state.isExpandable()
        val rotation = if (shouldAnimate) {
            if (state.isCollapsed()) ROTATION_COLLAPSED else ROTATION_EXPANDED
        } else {
            ROTATION_EXPANDED
        }
        val showUpIcon = shouldAnimate && !state.useDownIcon()
        expandIconUp.visibility = if (showUpIcon) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (showUpIcon) {
            expandIconUp.rotation = rotation
        }

        val showDownIcon = shouldAnimate && state.useDownIcon()
        expandIconDown.visibility = if (showDownIcon) {
            View.VISIBLE
        } else {
            View.GONE
        }
        if (showDownIcon) {
            expandIconDown.rotation = rotation
        }
        // The footer is the inverse of the header and the list: it is visible only in error-only
        // mode.
        footerView.visibility = if (showOnlyError) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun scrollToPosition(index: Int) {
        recyclerView.stopScroll()
        recyclerView.smoothScrollToPosition(index)
    }

    /**
     * Reads the logic's current state, not a rendered state, and requires the screen type to allow
     * the toolbar.
     */
    private fun shouldShowActionsToolbar(): Boolean = subscriptionLogic.screenType.showActionsToolbar()
            && !subscriptionLogic.state.showOnlyError()

    /**
     * Property initializers above run before this block, so every view lookup is done before the
     * adapter and the presenter are built here.
     */
    init {
        val currentState = subscriptionLogic.state.metricType()
        // The long-press touch interceptor is installed on the list before the adapter is
        // attached.
        val longPressPopupViewLogic =
            LongPressPopupViewLogic(subscriptionLogic.longPressPopup).also {
                it.installTouchInterceptor(recyclerView)
            }
        adapter = SimplifiedWatchlistAdapter(
            recyclerView = recyclerView,
            listener = subscriptionLogic,
            dataProvider = subscriptionLogic,
            metricType = currentState,
            longPressPopupViewLogic = longPressPopupViewLogic,
            screenType = subscriptionLogic.screenType
        )
        actionsToolbar = SimplifiedWatchlistPresenter(
            itemView.requireViewById(R.id.simplified_watchlist_contract_actions_toolbar),
            layoutInflater,
            actionsToolbarListener
        )
        recyclerView.apply {
            adapter = this@SimplifiedWatchlistViewHolder2.adapter
            // A null item animator turns off the change and move animations of the list.
            val animator: RecyclerView.ItemAnimator? = null
            itemAnimator = animator
            setHasFixedSize(true)

            if (withSpacing) {
                // The spacing is the filter toolbar height plus twice margin_4. For example, 48 px
                // plus 2 × 4 px gives 56 px.
                val spaceHeight =
                    ResourceStrings.getDimensionPixelSize(R.dimen.simplified_filter_toolbar_height) + (
                            ResourceStrings.getDimensionPixelSize(R.dimen.simplified_margin_4)
                                    * 2
                            )
                addItemDecoration(
                    SpacingItemDecoration(spaceHeight)
                )
            }
        }

        // The subscription logic acts as the sort manager for the list and its adapter.
        TableBinder.bind(
            sortManager = subscriptionLogic,
            recycleView = recyclerView,
            adapter = adapter,
            logger = logger
        )

        // Collection is cancelled when the owner drops below STARTED and starts again each time it
        // returns, so every restart renders the latest state again.
        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                subscriptionLogic.stateObservable.collectLatest {
                    this@SimplifiedWatchlistViewHolder2.renderState(it)
                }
            }
        }
        // Restoring happens after the adapter is attached, so the list can apply its saved scroll
        // state.
        savedInstanceState?.apply {
            val recyclerSavedState = getSparseParcelableArray<Parcelable>(
                subscriptionLogic.currentInstanceId
            )
            if (recyclerSavedState != null) {
                itemView.restoreHierarchyState(recyclerSavedState)
            }
        }
        // Collapse passes false and expand passes true to the same toggle.
        collapseButton.setOnClickListener {
            subscriptionLogic.toggleSortState(false)
        }
        expandButton.setOnClickListener {
            subscriptionLogic.toggleSortState(true)
        }

        // The guideline and the section title are shown or hidden together, based only on the
        // screen type.
        if (subscriptionLogic.screenType.showHeaderForSparklineChart()) {
            headerGuideline.visibility = View.VISIBLE

            sectionTitle.visibility = View.VISIBLE
        } else {
            headerGuideline.visibility = View.GONE
            sectionTitle.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Rotations in degrees for the expand icons.
         */
        private val ROTATION_EXPANDED = 0f
        private val ROTATION_COLLAPSED = 180f
    }
}
