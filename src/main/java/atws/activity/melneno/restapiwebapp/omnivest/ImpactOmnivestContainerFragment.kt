/*
 * Impact-style account-selector container for the Omnivest web app. Its child fragment receives
 * the container's own arguments. Bundle creation is delegated to OmnivestWebAppFragment, so the
 * page name and sub keys match what the child reads.
 */
package atws.activity.melneno.restapiwebapp.omnivest

import android.os.Bundle
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector

class ImpactOmnivestContainerFragment : ImpactContainerForWebAppWithAccountSelector<OmnivestWebAppFragment>() {
    override fun createChildFragment(): OmnivestWebAppFragment {
        // The same bundle object the container received is set as the child's arguments.
        return OmnivestWebAppFragment().apply { arguments = this@ImpactOmnivestContainerFragment.arguments }
    }

    override fun getLogTag() = "ImpactOmnivestContainerFragment"

    companion object BundleFactory {
        fun createArguments(pageName: String?, sub: String?): Bundle = OmnivestWebAppFragment.createArguments(pageName, sub)
    }
}
