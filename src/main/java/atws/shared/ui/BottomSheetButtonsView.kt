package atws.shared.ui

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Fills the button area of a bottom sheet (a group in its layout) from a BottomSheetButtonsConfig:
 * the title, then one full-width button a row.
 */
class BottomSheetButtonsView(private val container: View) {

    fun bind(config: BottomSheetButtonsConfig) {
        val group = container as? ViewGroup ?: return
        val context = group.context
        group.removeAllViews()
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, config.topSpacing, 0, 0)
        }
        config.title?.let {
            column.addView(TextView(context).apply {
                text = it
                gravity = Gravity.CENTER_HORIZONTAL
                setTextAppearance(android.R.style.TextAppearance_Medium)
            })
        }
        for (button in config.buttons()) {
            column.addView(Button(context).apply {
                text = button.text
                setOnClickListener { button.action() }
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        group.addView(column, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
