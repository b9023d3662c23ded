/*
 * Sets up the friend-referral screen variant. createIntent builds the launching intent with share
 * extras already written onto it. Each page comes from ImpactFriendReferralFragment.newInstance
 * for its index, and the toolbar's navigation view is wired to back navigation.
 */
package atws.impact.friendreferral

import android.content.Context
import android.content.Intent
import android.os.Bundle
import atws.activity.rating.FriendReferralActivity

class ImpactFriendReferralActivity : FriendReferralActivity() {

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)

        // The safe calls mean that when the toolbar or its navigation view is absent, no listener
        // is set and nothing fails.
        primaryToolbar?.navigationView?.setOnClickListener {
            onBackPressed()
        }
    }

    fun supportsBackNavigation() = true

    override fun newFragment(index: Int) = ImpactFriendReferralFragment.newInstance(index)

    override fun getScreenName() = "ImpactFriendReferralActivity"

    override fun getHeaderLayoutRes() = 2131625677

    fun hasNavigationDrawer() = false

    companion object {
        @JvmStatic
        fun createIntent(packageContext: Context): Intent {
            return Intent(packageContext, ImpactFriendReferralActivity::class.java).apply {
                // The extras are written inside apply on the new intent, so the intent returned to
                // callers already carries them.
                FriendReferralActivity.putShareExtras(
                    this,
                    false,
                    2132084393,
                    2132084392,
                    2132084392,
                    false
                )
            }
        }
    }
}
