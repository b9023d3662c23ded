/*
 * Container for the Imp lens web app that gets its account selector from the base class. It
 * creates the child page from this fragment's own arguments.
 */
package atws.impact.lens.imp

import atws.activity.melneno.restapiwebapp.lens.impact.ImpLensWebAppFragment
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector
import implens.ImpLensSubscription

open class ImpactImpLensContainerFragment :
    ImpactContainerForWebAppWithAccountSelector<ImpLensWebAppFragment<ImpLensSubscription>>() {

    override fun createChildFragment(): ImpLensWebAppFragment<ImpLensSubscription> =
        ImpLensWebAppFragment.newInstance(this.arguments) as ImpLensWebAppFragment<ImpLensSubscription>
}
