/*
 * Runs a short nudge animation on the navigation menu. The arrow images of each row move up by the
 * slide offset and then back, while the account view moves to zero and then down by the same
 * offset. Each animator is started on its own with a fixed start delay, so those delays set the
 * timing of the steps.
 */
package atws.activity.navmenu

import atws.app.R
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import resources.ResourceStrings
import atws.shared.util.BaseUIUtil

abstract class NavMenuAnimations {

    companion object {

        /**
         * Read once, when the companion is first used; callers treat the value as dp and convert
         * it with dpToPx before moving views.
         */
        private val slideOffset: Float = ResourceStrings.getDimension(R.dimen.nav_menu_slide_offset).toFloat()

        @JvmStatic
        fun getSlideOffset(): Float {
            return slideOffset
        }

        fun animateMenuItems(menuView: ViewGroup, accountView: View?) {
            // Both arrow views of every row are collected, missing ones as null
            val arrowImages = (0..menuView.childCount).flatMap { index ->
                listOf(
                    menuView.getChildAt(index)?.findViewById<View>(R.id.menuRightArrow),
                    menuView.getChildAt(index)?.findViewById<View>(R.id.menuRightImg)
                )
            }

            arrowImages.forEach { arrow ->
                AnimatorSet().apply {
                    val menuSlideUp = ObjectAnimator.ofFloat(arrow, "translationY", -BaseUIUtil.dpToPx(getSlideOffset().toInt()).toFloat()).apply {
                        // Timing example: the upward move starts 500 ms after the call and ends at
                        // 800 ms, and the downward move runs from 5800 ms to 6100 ms, so the arrow
                        // stays raised about five seconds.
                        startDelay = 500
                        duration = 300
                    }
                    menuSlideUp.start()

                    val menuSlideDown = ObjectAnimator.ofFloat(arrow, "translationY", 0f).apply {
                        startDelay = 5800
                        duration = 300
                    }
                    menuSlideDown.start()

                    playSequentially(menuSlideUp, menuSlideDown)
                }
            }

            AnimatorSet().apply {
                val accountSlideUp = ObjectAnimator.ofFloat(accountView, "translationY", 0f).apply {
                    startDelay = 500
                    duration = 300
                }
                accountSlideUp.start()

                val accountSlideDown = ObjectAnimator.ofFloat(accountView, "translationY", BaseUIUtil.dpToPx(getSlideOffset().toInt()).toFloat()).apply {
                    startDelay = 5800
                    duration = 300
                }
                accountSlideDown.start()

                playSequentially(accountSlideUp, accountSlideDown)
            }
        }
    }
}
