/*
 * Account-selector container for the Omnivest web app that gives its child fragment the
 * container's own arguments. Bundle creation is delegated to OmnivestWebAppFragment, so the Impact
 * and this container build identical arguments.
 */
package atws.activity.melneno.restapiwebapp.omnivest

import atws.activity.melneno.restapiwebapp.common.ContainerForWebAppWithAccountSelector

class OmnivestContainerFragment : ContainerForWebAppWithAccountSelector<OmnivestWebAppFragment>() {

    override fun getAllocationMask() = 4L

    override fun createChildFragment(): OmnivestWebAppFragment {
        // The child receives the container's argument bundle unchanged, including the page name
        // and sub.
        return OmnivestWebAppFragment().apply { arguments = this@OmnivestContainerFragment.arguments }
    }

    override fun getLogTag() = "OmnivestContainerFragment"

    companion object BundleFactory {
        fun createArguments(pageName: String?, sub: String?) = OmnivestWebAppFragment.createArguments(pageName, sub)
    }
}
