/*
 * Chooses between two Explore implementations at runtime and shows the matching container as a
 * selector child. The view model holds the chosen version in a StateFlow. The version is computed
 * once at creation and again on each loadData refresh. While the view is at least STARTED, the
 * fragment collects that flow and adds a V1 or V2 container under the version's id.
 */
package atws.impact.explore2

import resources.ResourceStrings
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import atws.activity.base.RetainedFragment
import atws.activity.main.RootContainerActivity
import atws.fragment.selector.BaseSelectorFragment
import atws.impact.explore.ExploreContainerFragment
import atws.shared.web.WebAppContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import utils.FeaturesHelper
import melneno.BackgroundTaskRunner
import melneno.RestWebAppName

class ExploreSelectorFragment : BaseSelectorFragment<ExploreSelectorFragment.ExploreSelectorViewModel>(), RetainedFragment {
    override fun isMenuEnabled(): Boolean {
        // Only a child that implements RootFragmentCallbacks can override the menu setting; any
        // other child uses the superclass default.
        return (childCallbacks as? RootContainerActivity.RootFragmentCallbacks)?.isMenuEnabled ?: super.isMenuEnabled()
    }

    override fun onViewCreatedGuarded(v: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(v, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection restarts each time the view reaches STARTED, and the current version is
            // then emitted again. collectLatest cancels unfinished work for an older version.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getViewModel().versionState.collectLatest { version ->
                    val fragment = when (version) {
                        ExploreVersions.V1 -> ExploreContainerFragment().apply {
                            arguments = Bundle().apply {
                                // V1 gets an explicit WebAppContext with action "explore"; V2
                                // below gets an empty bundle.
                                putParcelable(
                                    "atws.activity.webapp.url.data",
                                    WebAppContext().setAction(
                                        "explore"
                                    )
                                )
                            }
                        }

                        ExploreVersions.V2 -> ImpactExplore2ContainerFragment().apply {
                            arguments = Bundle()
                        }
                    }
                    // The version id ("V1" or "V2") identifies the child to the selector.
                    addSelectorFragment(fragment, version.id)
                }
            }
        }
    }

    override fun retainsInstance(): Boolean = true

    override fun getLoggerName(): String = "ExploreSelectorFragment"

    override fun createViewModel(): ExploreSelectorViewModel {
        // Scoped to this fragment, so the version state survives configuration changes.
        return ViewModelProvider(this)[ExploreSelectorViewModel::class.java]
    }

    override fun getTitle(): String? {
        // Uses the same resource string as the Explore2 fragment's fallback title.
        return ResourceStrings.getString(2132084377)
    }

    class ExploreSelectorViewModel : BaseSelectorFragment.SelectorViewModel() {

        /**
         * StateFlow needs an initial value, so detection also runs when the view model is created.
         */
        val versionState = MutableStateFlow(ExploreVersions.detectVersion())

        override fun usesRefreshTask(): Boolean = true

        override fun loadData() {
            // Assigning an equal version emits nothing, so a refresh that finds the same version
            // does not rebuild the child.
            versionState.value = ExploreVersions.detectVersion()
        }
    }

    enum class ExploreVersions(val id: String) {
        V1("V1"),
        V2("V2");

        companion object {

            fun detectVersion(): ExploreVersions {
                // V2 requires both an installed Explore2 web app and the enabled feature flag; if
                // either is missing, the result is V1.
                val res = if (BackgroundTaskRunner.findWebApp(
                        RestWebAppName.EXPLORE2
                    ) != null && FeaturesHelper.instance().isExplore2Enabled()
                ) {
                    V2
                } else {
                    V1
                }
                return res
            }
        }
    }

}
