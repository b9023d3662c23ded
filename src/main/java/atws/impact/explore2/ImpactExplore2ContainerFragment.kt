/*
 * Account-selector container that creates an Explore2WebAppFragment as its child, disables the
 * account chooser for the "customize" action, and uses a PreloadAccountCallback as its lifecycle
 * helper.
 */
package atws.impact.explore2

import atws.activity.base.BaseFragmentLogic
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector
import atws.shared.util.WebAppArgsReader
import atws.shared.web.WebAppContext

class ImpactExplore2ContainerFragment :
    ImpactContainerForWebAppWithAccountSelector<Explore2WebAppFragment>() {

    override fun createChildFragment(): Explore2WebAppFragment {
        return Explore2WebAppFragment().apply {
            // The child gets the container's own arguments, including any WebAppContext from the
            // activity intent.
            arguments = this@ImpactExplore2ContainerFragment.arguments
        }
    }

    override fun setAccountChooserEnabled(enabled: Boolean) {
        // Even when enabling is requested, the chooser stays off when the WebAppContext action is
        // "customize"; a missing context leaves it enabled.
        super.setAccountChooserEnabled(enabled && WebAppArgsReader.fromArguments<WebAppContext>(arguments)?.action != "customize")
    }

    override fun getLoggerName(): String = "ImpactExplore2ContainerFragment"

    override fun createLifecycleHelper(): BaseFragmentLogic {
        // Built from this fragment and its navigator.
        return PreloadAccountCallback(this, navigator)
    }

    companion object

}
