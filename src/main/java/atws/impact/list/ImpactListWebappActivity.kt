/*
 * Hosts popular lists in an account-selector web app screen titled "Popular Lists". Its main
 * fragment is a web app container that takes the launching intent's extras as its arguments.
 */
package atws.impact.list

import app.webapp.accountselector.AccountSelectorWebAppActivity
import atws.activity.base.GatedHook
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector

internal class ImpactListWebappActivity<Frag : ImpactContainerForWebAppWithAccountSelector<*>> :
    AccountSelectorWebAppActivity(), GatedHook {

    override fun getHeaderTitle() = "Popular Lists"

    override fun createMainFragment(): ImpactContainerForWebAppWithAccountSelector<*> =
        ImpactListWebAppContainerFragment().also {
            it.arguments = intent.extras
        }

    companion object
}
