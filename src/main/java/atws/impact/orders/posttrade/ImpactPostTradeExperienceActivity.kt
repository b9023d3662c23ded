package atws.impact.orders.posttrade

import androidx.fragment.app.Fragment

import hostactivity.PostTradeBaseActivity
import atws.activity.base.BaseActivity
import atws.shared.activity.base.BaseSubscription
import atws.shared.app.CounterMgr

import atws.activity.customereffortscore.DismissListener

class ImpactPostTradeExperienceActivity : PostTradeBaseActivity(), DismissListener {

    override val baseActivity: BaseActivity
        get() = this

    override fun createFragment(): ImpactPostTradeExperienceFragment =
        ImpactPostTradeExperienceFragment.newInstance().apply { arguments = intent.extras }

    override fun isSubscriptionRequired(): Boolean = true

    override fun allowsBackNavigation(): Boolean = false

    /**
     * Throws if read before the fragment exists; the cast relies on the type createFragment
     * returns.
     */
    override val subscription: BaseSubscription
        get() = (currentFragment!! as ImpactPostTradeExperienceFragment).getOrCreateSubscription()

    override fun onPause() {
        super.onPause()
        // Counted only when finishing, so a plain pause to the background adds nothing.
        if (isFinishing) {
            CounterMgr.increment(CounterMgr.CounterType.ORDER_SUBMIT)
        }
    }

    override fun onChildFragmentAttached(childFragment: Fragment) {
        super.onChildFragmentAttached(childFragment)
        (currentFragment as ImpactPostTradeExperienceFragment).setDismissListener(this)
    }

    override fun onDismiss() {
        onBackPressed()
    }
}
