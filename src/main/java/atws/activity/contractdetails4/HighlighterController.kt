/*
 * Drives an animated highlight over two views, the market data expander and the page config
 * button, from bit flags kept in PersistentSettings. Init hides or removes each view by its flag,
 * and when the flags are non-zero it inflates one animator, starts it on the first eligible view
 * and registers a listener that pauses or resumes it as the app bar moves. onFlagsChanged clears
 * the flag for a given view and moves the highlight to the next one. onHighlighterVisible brings
 * back a view that was set to GONE. highlightedView tracks the one view being highlighted.
 */
package atws.activity.contractdetails4

import atws.app.R
import android.animation.Animator
import android.animation.AnimatorInflater
import android.view.View
import atws.shared.persistent.PersistentSettings
import com.google.android.material.appbar.AppBarLayout

class HighlighterController(private val m_mktDataExpHighlighter: View, private val m_pageConfigBtnHighlighter: View, appBarLayout: AppBarLayout) {

    private var highlightedView: View? = null
    /**
     * Null when no flag was set at start, which turns every later pause, resume and flag change
     * into a no-op.
     */
    private val highlightAnim: Animator?

    val flagsSource: PersistentSettings?
        get() = PersistentSettings.instance

    init {
        highlightedView = null
        val flags = flagsSource?.qd4ItemsHighlight ?: 0
        updateVisibilities(flags)
        highlightAnim = if (flags == 0) {
            null
        } else {
            AnimatorInflater.loadAnimator(m_mktDataExpHighlighter.context, R.animator.qd4_item_highlighter).apply {
                highlightByFlags(this, flags)
                appBarLayout.addOnOffsetChangedListener(OffsetListener())
            }
        }
    }

    fun highlightByFlags(anim: Animator, flags: Int) {
        when {
            // Bid/ask is checked first: with flags 5 (1 or 4) and both views present, the market
            // data highlighter is chosen; with flags 4, only the config button is. A GONE view is
            // skipped.
            flags and ITEM_BID_ASK != 0 && m_mktDataExpHighlighter.visibility != View.GONE -> startHighlight(anim, m_mktDataExpHighlighter)
            flags and ITEM_CONIG_SETTINGS != 0 && m_pageConfigBtnHighlighter.visibility != View.GONE -> startHighlight(anim, m_pageConfigBtnHighlighter)
            else -> {
                highlightedView = null
                anim.cancel()
            }
        }
    }

    fun startHighlight(anim: Animator, view: View) {
        // Asking again for the same view leaves the running animation alone; switching views hides
        // the old one before the animator is retargeted.
        if (highlightedView != view) {
            highlightedView?.let {
                it.visibility = View.INVISIBLE
            }
            view.visibility = View.VISIBLE
            anim.setTarget(view)
            anim.start()
            highlightedView = view
        }
    }

    // Runs the highlight only while the app bar is fully expanded
    inner class OffsetListener : AppBarLayout.OnOffsetChangedListener {
        override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
            if (verticalOffset == 0) {
                resumeHighlight()
            } else {
                pauseHighlight()
            }
        }
    }

    fun onFlagsChanged(highlighterView: View) {
        highlightAnim?.let { anim ->
            val flags = flagsSource
            flags?.let {
                // Only the two owned views map to a flag, and the visibilities and highlight are
                // refreshed only if disableQd4ItemHighlight reports a change.
                val disabled = when (highlighterView) {
                    m_mktDataExpHighlighter -> it.disableQd4ItemHighlight(ITEM_BID_ASK)
                    m_pageConfigBtnHighlighter -> it.disableQd4ItemHighlight(ITEM_CONIG_SETTINGS)
                    else -> false
                }
                if (disabled) {
                    val newFlags = it.qd4ItemsHighlight
                    updateVisibilities(newFlags)
                    highlightByFlags(anim, newFlags)
                }
            }
        }
    }

    fun updateViewVisibility(flags: Int, itemFlag: Int, v: View) {
        // A view that is already GONE stays GONE even when its flag is set, until
        // onHighlighterVisible makes it INVISIBLE. A flagged view waits as INVISIBLE and becomes
        // VISIBLE only once highlighted.
        v.visibility = if (flags and itemFlag != 0 && v.visibility != View.GONE) View.INVISIBLE else View.GONE
    }

    fun updateVisibilities(flags: Int) {
        updateViewVisibility(flags, ITEM_BID_ASK, m_mktDataExpHighlighter)
        updateViewVisibility(flags, ITEM_CONIG_SETTINGS, m_pageConfigBtnHighlighter)
    }

    fun pauseHighlight() {
        highlightAnim?.let { anim ->
            highlightedView?.visibility = View.INVISIBLE
            anim.pause()
        }
    }

    fun resumeHighlight() {
        highlightAnim?.let { anim ->
            highlightedView?.visibility = View.VISIBLE
            anim.resume()
        }
    }

    fun onHighlighterVisible(highlighterView: View) {
        highlightAnim?.let { anim ->
            val flags = flagsSource
            flags?.let {
                // Identity checks limit this to the two owned views, and only while they are GONE.
                if ((highlighterView === m_mktDataExpHighlighter || highlighterView === m_pageConfigBtnHighlighter) && highlighterView.visibility == View.GONE) {
                    highlighterView.visibility = View.INVISIBLE
                    highlightByFlags(anim, it.qd4ItemsHighlight)
                }
            }
        }
    }

    companion object {
        const val ITEM_BID_ASK = 1
        const val ITEM_CONIG_SETTINGS = 4
    }
}
