package atws.shared.ui.tooltip

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

/**
 * A hint over the screen next to an anchor view: a layout with the hint's text, shown in the
 * screen's FrameLayout root. A cancelable tooltip closes on a touch outside it; one with a delay
 * closes by itself. Its type records that the user has seen it.
 */
open class Tooltip(
    val context: Context,
    val layoutResId: Int,
    val anchorView: View? = null,
    val color: Int = 0,
    val text: CharSequence? = null,
    val cancelable: Boolean = true,
    val autoDismissInMillis: Long? = null,
    val isTransparentBackground: Boolean = false,
    val textColor: Int? = null,
    val gravity: Int = Gravity.TOP or Gravity.START,
    val type: TooltipType? = null,
    val icon: Drawable? = null
) {

    enum class State { CREATED, SHOWING, DISMISSED }

    constructor(
        context: Context,
        layoutResId: Int,
        icon: Drawable?,
        color: Int,
        gravity: Int,
        cancelable: Boolean,
        type: TooltipType?,
        saveShown: Boolean,
        autoDismissInMillis: Long?
    ) : this(context, layoutResId, null, color, null, cancelable, autoDismissInMillis, false, null, gravity, type, icon) {
        this.saveShown = saveShown
    }

    var state: State = State.CREATED
        private set

    /** The type is saved as shown when the tooltip shows. */
    var saveShown: Boolean = true

    val tooltipView: View by lazy { createView(context, layoutResId) }

    private var root: FrameLayout? = null
    private var outsideCatcher: View? = null
    private var onClose: Runnable? = null
    private var onHide: Runnable? = null
    private var dontShowAgain: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    fun getView(): View = tooltipView

    fun contentView(): View = tooltipView

    /**
     * The tooltip's view: the layout, with the text, colours and icon given.
     */
    open fun createView(context: Context, i: Int): View {
        val v = if (i != 0) LayoutInflater.from(context).inflate(i, null, false) else TextView(context)
        if (!isTransparentBackground) {
            v.background = GradientDrawable().apply {
                setColor(if (this@Tooltip.color != 0) this@Tooltip.color else Color.DKGRAY)
                cornerRadius = 8 * context.resources.displayMetrics.density
            }
        }
        val textView = v as? TextView ?: v.findViewById<View>(android.R.id.text1) as? TextView
        if (text != null && textView != null) {
            textView.text = text
        }
        if (textColor != null && textView != null) {
            textView.setTextColor(textColor)
        }
        if (icon != null) {
            (v.findViewById<View>(android.R.id.icon) as? ImageView)?.setImageDrawable(icon)
        }
        return v
    }

    /** The side of the anchor that the tooltip takes (a Gravity); the gravity given at first. */
    var position: Int = gravity

    /** Extra space (px) between the anchor and the tooltip. */
    var anchorOffset: Int = 0

    /**
     * Where the anchor is on the screen.
     */
    open fun anchorRect(anchor: View): Rect = Rect().apply { anchor.getGlobalVisibleRect(this) }

    /** The anchor's rectangle that the tooltip is placed by (anchorRect, unless overridden), grown by anchorOffset on the tooltip's side. */
    open fun getAnchorRect(anchorView: View): Rect = anchorRect(anchorView).apply {
        if ((position and Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) top -= anchorOffset else bottom += anchorOffset
    }

    /** Whether the tooltip may go past the edges of its root (else it is kept inside). */
    open fun isClippingAllowed(): Boolean = false

    /**
     * Shows the tooltip in root next to anchor.
     */
    fun show(root: FrameLayout, anchor: View) {
        if (state == State.SHOWING) {
            reposition(root, anchor)
            return
        }
        this.root = root
        if (cancelable) {
            outsideCatcher = View(context).apply {
                setOnClickListener { dismiss() }
                root.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        }
        (tooltipView.parent as? ViewGroup)?.removeView(tooltipView)
        root.addView(tooltipView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        state = State.SHOWING
        if (saveShown) {
            type?.saveAsShown()
        }
        reposition(root, anchor)
        autoDismissInMillis?.let { handler.postDelayed({ dismiss() }, it) }
    }

    /**
     * Places the tooltip next to the anchor again (the layout changed).
     */
    fun reposition(root: FrameLayout, anchor: View) {
        val rect = getAnchorRect(anchor)
        val rootRect = Rect()
        root.getGlobalVisibleRect(rootRect)
        rect.offset(-rootRect.left, -rootRect.top)
        tooltipView.measure(
            View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.AT_MOST)
        )
        val w = tooltipView.measuredWidth
        val h = tooltipView.measuredHeight
        val vertical = position and Gravity.VERTICAL_GRAVITY_MASK
        val horizontal = Gravity.getAbsoluteGravity(position, root.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK
        // TOP: the tooltip hangs under the anchor, pointing up at it; BOTTOM: above it.
        val y = if (vertical == Gravity.BOTTOM) rect.top - h - MARGIN else rect.bottom + MARGIN
        val x = when (horizontal) {
            Gravity.RIGHT -> rect.right - w
            Gravity.CENTER_HORIZONTAL -> rect.centerX() - w / 2
            else -> rect.left
        }
        val lp = tooltipView.layoutParams as FrameLayout.LayoutParams
        lp.leftMargin = if (isClippingAllowed()) x else x.coerceIn(0, maxOf(0, root.width - w))
        lp.topMargin = if (isClippingAllowed()) y else y.coerceIn(0, maxOf(0, root.height - h))
        lp.gravity = Gravity.TOP or Gravity.START
        tooltipView.layoutParams = lp
    }

    fun dismiss() {
        if (state != State.SHOWING) {
            state = State.DISMISSED
            return
        }
        handler.removeCallbacksAndMessages(null)
        root?.removeView(tooltipView)
        outsideCatcher?.let { root?.removeView(it) }
        outsideCatcher = null
        root = null
        state = State.DISMISSED
        onHide?.run()
        onClose?.run()
    }

    fun setOnCloseAction(action: Runnable?) {
        onClose = action
    }

    fun setOnHide(action: Runnable?) {
        onHide = action
    }

    fun setOnHideListener(action: Runnable?) {
        onHide = action
    }

    fun setDontShowAgainCallback(action: Runnable?) {
        dontShowAgain = action
    }

    /**
     * The user asked not to see the tooltip again.
     */
    fun dontShowAgain() {
        dontShowAgain?.run()
        dismiss()
    }

    companion object {
        /** Space between the anchor and the tooltip, in px. */
        @JvmField
        val MARGIN = 8
    }
}
