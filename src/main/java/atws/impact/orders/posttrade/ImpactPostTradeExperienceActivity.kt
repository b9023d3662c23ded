/*
 * Hosts ImpactPostTradeExperienceFragment as its main fragment, giving it the launching intent's
 * extras as arguments. It also uses that fragment's subscription as its own. The activity
 * registers itself as the fragment's DismissListener when the fragment attaches, so a dismiss from
 * the page becomes a back press.
 */
package atws.impact.orders.posttrade

import androidx.fragment.app.Fragment

import atws.activity.base.BaseActivity
import atws.activity.base.FragmentHostActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.CounterMgr

import atws.activity.customereffortscore.DismissListener

class ImpactPostTradeExperienceActivity : FragmentHostActivity(), DismissListener {

    override fun getBaseActivity(): BaseActivity = this

    override fun createMainFragment(): ImpactPostTradeExperienceFragment =
        ImpactPostTradeExperienceFragment.newInstance().apply { arguments = intent.extras }

    fun isSubscriptionRequired(): Boolean = true

    fun allowsBackNavigation(): Boolean = false

    /**
     * mainFragment is force-unwrapped and cast, so this must only be called once the main fragment
     * exists.
     */
    override fun getSubscription(): BaseSubscription =
        (mainFragment!! as ImpactPostTradeExperienceFragment).getOrCreateSubscription()

    override fun onPause() {
        super.onPause()
        // isFinishing separates a real close from a plain pause, so ORDER_SUBMIT is counted only
        // when the screen goes away.
        if (isFinishing) {
            CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)
        }
    }

    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        (childFragment as? ImpactPostTradeExperienceFragment)?.setDismissListener(this)
    }

    override fun onDismiss() {
        onBackPressed()
    }
}
