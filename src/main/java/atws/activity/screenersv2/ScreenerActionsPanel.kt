/*
 * Binds five option views from the given layout and forwards each tap to the matching listener
 * method, so option one calls the first action, option two the second, and so on. Only the fourth
 * option can be turned on or off from outside.
 */
package atws.activity.screenersv2

import atws.app.R
import android.view.View
import android.widget.TextView

internal class ScreenerActionsPanel(view: View, private val listener: ScreenerActionsListener) {
  /**
   * requireViewById throws if the layout lacks the id, so the passed view must contain all five
   * options.
   */
  val firstOption: TextView = view.requireViewById(R.id.screenerActionOptionFirst)
  val secondOption: TextView = view.requireViewById(R.id.screenerActionOptionSecond)
  val thirdOption: View = view.requireViewById(R.id.screenerActionOptionThird)
  val fourthOption: View = view.requireViewById(R.id.screenerActionOptionFourth)
  val fifthOption: TextView = view.requireViewById(R.id.screenerActionOptionFifth)

  init {
    // Inside these lambdas this is the panel itself, which the companion handlers use to reach the
    // private listener.
    firstOption.setOnClickListener { onFirstOptionClicked(this) }
    secondOption.setOnClickListener { onSecondOptionClicked(this) }
    thirdOption.setOnClickListener { onThirdOptionClicked(this) }
    fourthOption.setOnClickListener { onFourthOptionClicked(this) }
    fifthOption.setOnClickListener { onFifthOptionClicked(this) }
  }

  /**
   * A disabled view stops delivering clicks, so the fourth action cannot fire while this is false.
   */
  fun setFourthOptionEnabled(enabled: Boolean) {
    fourthOption.isEnabled = enabled
  }

  companion object {
    private fun onFirstOptionClicked(panel: ScreenerActionsPanel) {
      panel.listener.onFirstAction()
    }

    private fun onSecondOptionClicked(panel: ScreenerActionsPanel) {
      panel.listener.onSecondAction()
    }

    private fun onThirdOptionClicked(panel: ScreenerActionsPanel) {
      panel.listener.onThirdAction()
    }

    private fun onFourthOptionClicked(panel: ScreenerActionsPanel) {
      panel.listener.onFourthAction()
    }

    private fun onFifthOptionClicked(panel: ScreenerActionsPanel) {
      panel.listener.onFifthAction()
    }
  }

  interface ScreenerActionsListener {
    fun onFirstAction()
    fun onSecondAction()
    fun onThirdAction()
    fun onFourthAction()
    fun onFifthAction()
  }
}
