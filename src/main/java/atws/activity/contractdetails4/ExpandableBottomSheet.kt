/*
 * Wraps a bottom-sheet view whose header container's measured height becomes the collapsed peek
 * height. A SheetHeader supplies the header view, says whether the sheet may expand and is told
 * each state change. Tapping the header toggles between expanded and collapsed. Dragging a
 * non-expandable sheet to expanded is forced back to collapsed. Peek-height changes are reported
 * to the HeightListener the subclass creates, as 0 while the sheet is hidden. Reaching expanded or
 * collapsed sends a local broadcast.
 */
package atws.activity.contractdetails4

import atws.app.R
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import atws.app.TwsApp
import atws.shared.util.BaseUIUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import common.ILogger
import utils.TaggedLogger

abstract class ExpandableBottomSheet(val bottomSheet: ViewGroup) {

    /**
     * bottomSheet must contain a view with id peekHeightContainer; the non-null type makes
     * construction fail otherwise.
     */
    private val headerContainer: ViewGroup = bottomSheet.findViewById(R.id.peekHeightContainer)
    val behavior: BottomSheetBehavior<ViewGroup> = BottomSheetBehavior.from(bottomSheet)
    private var heightListener: HeightListener? = null
    private var header: SheetHeader? = null

    val logger: ILogger = TaggedLogger(tagPrefix + "@" + this.hashCode())

    companion object {
        // Sets the peek height to the header's current height, but reports 0 to the listener when
        // the sheet is not VISIBLE, so listeners reserve no space for a hidden sheet.
        internal fun refreshPeekHeight(sheet: ExpandableBottomSheet) {
            sheet.behavior.apply {
                peekHeight = sheet.headerContainer.height
                sheet.heightListener?.onPeekHeightChanged(
                    if (sheet.bottomSheet.visibility == View.VISIBLE)
                        sheet.headerContainer.height
                    else
                        0
                )
            }
        }

        // Takes visibility as an argument instead of reading it, because it runs in a post after
        // setVisible and reports the requested state.
        private fun applyPeekHeight(sheet: ExpandableBottomSheet, visible: Boolean) {
            sheet.behavior.apply {
                peekHeight = sheet.headerContainer.height
                sheet.heightListener?.onPeekHeightChanged(
                    if (visible)
                        sheet.headerContainer.height
                    else
                        0
                )
            }
        }

        // Ignored unless the header is expandable. The header is told the target state before the
        // sheet scrolls to top and the behavior moves.
        private fun onContainerClick(sheet: ExpandableBottomSheet, v: View) {
            if (sheet.header?.isExpandable() == true) {
                val expand =
                    if (sheet.behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                        BottomSheetBehavior.STATE_COLLAPSED
                    else
                        BottomSheetBehavior.STATE_EXPANDED

                sheet.header?.onStateChanged(expand)
                sheet.bottomSheet.scrollTo(0, 0)
                sheet.behavior.state = expand
            }
        }

        private fun getHeader(sheet: ExpandableBottomSheet): SheetHeader? {
            return sheet.header
        }
    }

    /**
     * Clears the references only; the header view stays in the container and the listeners
     * registered in init stay attached.
     */
    open fun reset() {
        header = null
        heightListener = null
    }

    interface SheetHeader {
        fun isExpandable(): Boolean
        fun setOnLayoutChanged(listener: Runnable)
        fun onStateChanged(state: Int)
        fun createView(parent: ViewGroup): View
    }

    interface HeightListener {
        fun onPeekHeightChanged(peekHeight: Int)
    }

    abstract val tagPrefix: String

    abstract fun createHeightListener(): HeightListener?

    fun getContainerHeight(): Int {
        return headerContainer.height
    }

    fun getState(): Int {
        return behavior.state
    }

    fun refreshHeader() {
        header?.onStateChanged(behavior.state)
    }

    /**
     * Syncs the new header with the current state, makes its layout changes refresh the peek
     * height, then replaces any previous header view. The view gets match-parent width and
     * wrap-content height.
     */
    fun setHeader(header: SheetHeader) {
        header.onStateChanged(behavior.state)
        header.setOnLayoutChanged {
            refreshPeekHeight(this)
        }
        headerContainer.removeAllViews()
        headerContainer.addView(
            header.createView(headerContainer).apply {
                layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
            }
        )
        this.header = header
    }

    /**
     * The peek height is applied in a post so the header's height reflects the layout after the
     * visibility change.
     */
    fun setVisible(visible: Boolean) {
        BaseUIUtil.setVisibleOrGone(bottomSheet, visible)
        bottomSheet.post {
            applyPeekHeight(this, visible)
        }
    }

    /**
     * Runs after the property initializers above, so the container and behavior exist;
     * createHeightListener is called last, during the base constructor.
     */
    init {
        headerContainer.setOnClickListener {
            onContainerClick(this, it)
        }
        behavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                }

                // The forced collapse happens before the header is notified, so the header also
                // sees EXPANDED first and then the COLLAPSED state that follows.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    getHeader(this@ExpandableBottomSheet)?.apply {
                        if (!isExpandable() && newState == BottomSheetBehavior.STATE_EXPANDED) {
                            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    getHeader(this@ExpandableBottomSheet)?.onStateChanged(newState)
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED ->
                            showHideGradTableLoadMessage(true)
                        BottomSheetBehavior.STATE_COLLAPSED ->
                            showHideGradTableLoadMessage(false)
                    }

                }

            })
        heightListener = createHeightListener()
    }

    /**
     * The extra is true on expanded and false on collapsed; dragging, settling and other states
     * send nothing.
     */
    private fun showHideGradTableLoadMessage(fadeOut: Boolean) {
        LocalBroadcastManager.getInstance(TwsApp.instance()).sendBroadcast(
            Intent("atws.contractdetails.bottomsheet.ACTION_EXPANDED")
                .putExtra("atws.contractdetails.bottomsheet.EXPANDED", fadeOut)
        )
    }
}
