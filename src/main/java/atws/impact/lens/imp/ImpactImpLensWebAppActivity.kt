/*
 * Activity that shows the Imp lens web app with an account selector. createIntent returns an
 * intent with no extras. createMainFragment builds an ImpactImpLensContainerFragment whose
 * arguments are the launching intent's extras, which the container then passes on to its child
 * page.
 */
package atws.impact.lens.imp

import app.webapp.accountselector.AccountSelectorWebAppActivity
import android.content.Context
import android.content.Intent
import atws.activity.base.GatedHook
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector

open class ImpactImpLensWebAppActivity<Frag : ImpactContainerForWebAppWithAccountSelector<*>> :
    AccountSelectorWebAppActivity(), GatedHook {

    override fun createMainFragment(): ImpactContainerForWebAppWithAccountSelector<*>? {
        // getExtras returns null when the intent carries no extras, and the fragment is then left
        // without arguments.
        return ImpactImpLensContainerFragment().also { it.arguments = intent.extras }
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, ImpactImpLensWebAppActivity::class.java)
        }
    }
}
