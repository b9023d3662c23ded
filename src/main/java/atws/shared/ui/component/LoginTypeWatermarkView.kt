package atws.shared.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import atws.app.R
import atws.shared.persistent.PersistentSettings
import control.ControlRegistry

/**
 * The "paper trading" mark over screens while the user trades in a paper (simulated) account.
 */
open class LoginTypeWatermarkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        setText(R.string.PAPER_TRADING)
        gravity = Gravity.CENTER
        update()
    }

    /**
     * Shows the mark while a paper session is on.
     */
    fun update() {
        visibility = if (shouldShow()) VISIBLE else GONE
    }

    companion object {
        /**
         * The user logged in to a paper account.
         */
        @JvmStatic
        fun shouldShow(): Boolean {
            val settings = PersistentSettings.instance
            return settings != null && settings.isPaperTrading() && ControlRegistry.getInstance().isLoggedIn()
        }

        @JvmStatic
        fun isWatermarkEnabled(): Boolean = shouldShow()
    }
}
