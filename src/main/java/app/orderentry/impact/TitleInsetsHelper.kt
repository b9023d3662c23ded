/*
 * Adds the system top inset to a title panel's minimum heights and sets it as the inner layout's
 * top padding, and can take it back. A flag keeps the inset from being added twice between
 * releases.
 */
package app.orderentry.impact

import atws.app.R
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import atws.shared.util.ScreenMetrics

class TitleInsetsHelper(private val titlePanel: View) {
    private var insetApplied = false

    fun applyTopInset() {
        val insets = ScreenMetrics.systemInsets
        // Nothing changes when insets are unknown or already applied. For example, with a top
        // inset of 24 and a minimum height of 56, the panel's minimum becomes 80.
        if (insets == null || insetApplied) return
        titlePanel.setMinimumHeight(titlePanel.getMinimumHeight() + insets.top)
        val titleConstraintLayout =
            titlePanel.findViewById(R.id.impact_order_entry_title_constraint_layout) as ConstraintLayout?
        if (titleConstraintLayout != null) {
            titleConstraintLayout.setMinHeight(titleConstraintLayout.getMinHeight() + insets.top)
            titleConstraintLayout.setPadding(0, insets.top, 0, 0)
            // The flag is set only when the inner layout was found.
            insetApplied = true
        }
    }

    /** Takes back an applied top inset (heights and padding as before), so that a later applyTopInset starts again. */
    fun release() {
        val insets = ScreenMetrics.systemInsets
        if (insets == null || !insetApplied) return
        titlePanel.setMinimumHeight(titlePanel.getMinimumHeight() - insets.top)
        val titleConstraintLayout =
            titlePanel.findViewById(R.id.impact_order_entry_title_constraint_layout) as ConstraintLayout?
        if (titleConstraintLayout != null) {
            titleConstraintLayout.setMinHeight(titleConstraintLayout.getMinHeight() - insets.top)
            titleConstraintLayout.setPadding(0, 0, 0, 0)
        }
        insetApplied = false
    }
}
