package utils

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Smooth scroller that shifts the fit distance by half of the target view's size
 */
class CenteringSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
        // Calculate the standard distance to fit
        val dt = super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference)
        
        // Shift by half of the view's size against the scroll direction
        return if (dt > 0) {
            // With a 100px view, dt 300 gives 250 and dt -300 gives -250. A dt of 0 takes the else
            // branch and gives 50.
            dt - (viewEnd - viewStart) / 2
        } else {
            dt + (viewEnd - viewStart) / 2
        }
    }
}
