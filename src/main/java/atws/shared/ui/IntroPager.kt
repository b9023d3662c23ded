/*
 * Builds a three-step intro sequence on top of CoachmarkBase, with the steps anchored to the
 * bottom navigation, the trade launchpad button and the account icon, in that order. Every step
 * gets the same next and dismiss actions, and the base class receives the steps through getPages
 * and tracks progress in currentPage.
 */
package atws.shared.ui

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.ids.StringIds2
import app.ids.ViewIds
import resources.ResourceStrings

class IntroPager(activity: Activity, contentView: View) : CoachmarkBase(activity, contentView) {

    /**
     * Each bound reference is created once, so all items share the same next and dismiss
     * instances.
     */
    private val nextIntroAction = ::nextIntro

    private val dismissAction = ::dismiss

    /**
     * The button title and subtitle are read once and reused; only the account icon step swaps in
     * its own subtitle and passes an extra trailing true.
     */
    private val items = run {
        val title = ResourceStrings.getString(StringIds2.intro_bottom_navigation_title)
        val btnTitle = ResourceStrings.getString(StringIds2.intro_button_title)
        val subTitle = ResourceStrings.getString(StringIds2.intro_subtitle)
        listOf(
            BottomNavItem(ViewIds.bottom_navigation, title, btnTitle, subTitle, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, false, nextIntroAction, dismissAction, "Bottom Navigation"),
            BottomNavItem(ViewIds.trade_launchpad_fab, ResourceStrings.getString(StringIds2.intro_trade_launchpad_title), btnTitle, subTitle, Gravity.BOTTOM or Gravity.RIGHT, false, nextIntroAction, dismissAction, "Trade Launchpad Fab"),
            BottomNavItem(ViewIds.account_icon, ResourceStrings.getString(StringIds2.intro_account_icon_title), btnTitle, ResourceStrings.getString(StringIds2.intro_account_icon_subtitle), Gravity.TOP, true, nextIntroAction, dismissAction, "Account icon", true),
        )
    }

    /**
     * Index into getPages, starting at the first step.
     */
    override var currentPage: Int = 0

    override fun getPages(): List<BottomNavItem> = items

    companion object {

        @JvmStatic
        fun wasIntroShown(savedInstanceState: Bundle): Boolean {
            // Passes the saved bundle to CoachmarkBase.wasShown together with 0.
            return CoachmarkBase.wasShown(savedInstanceState, 0)
        }
    }
}
