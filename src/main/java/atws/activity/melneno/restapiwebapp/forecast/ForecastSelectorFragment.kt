/*
 * Shows one of two forecast container fragments inside a selector fragment, based on
 * ForecastVersions.current(). The view model keeps the version in a state flow that is set when
 * the model is created and set again in loadData. While the view is at least STARTED, the fragment
 * collects that flow and replaces the child fragment to match the version. The version id is used
 * as the child's key.
 */
package atws.activity.melneno.restapiwebapp.forecast

import atws.app.R
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import atws.activity.base.RetainedFragment
import atws.activity.melneno.restapiwebapp.forecast.v2.ImpactForecastMarkets2ContainerFragment
import atws.fragment.selector.BaseSelectorFragment
import atws.impact.forecast.ImpactForecastContainerFragment
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector
import atws.shared.web.ForecastVersions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import resources.ResourceStrings

class ForecastSelectorFragment : BaseSelectorFragment<ForecastSelectorFragment.ForecastViewModel>(),
    RetainedFragment {

    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)
        // Collection stops at STOPPED and starts again at each STARTED. The StateFlow then replays
        // its current value, so the child is replaced again even when the version is unchanged.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                getViewModel().versions.collectLatest { version ->
                    val frag: ImpactContainerForWebAppWithAccountSelector<*> = when (version) {
                        ForecastVersions.V1 -> ImpactForecastContainerFragment()
                        ForecastVersions.V2 -> ImpactForecastMarkets2ContainerFragment()
                    }
                    // Each child gets a new, empty arguments bundle.
                    frag.arguments = Bundle()
                    replaceChildFragment(frag, version.id)
                }
            }
        }
    }

    override fun getTitle(): String = ResourceStrings.getString(R.string.SNAPSHOT_TAB_FORECAST)

    override fun getFragmentName(): String = "ForecastSelectorFragment"

    override fun retainsInstance(): Boolean = true

    /**
     * ViewModelProvider(this) ties the model to this fragment, so it survives while the fragment
     * is retained.
     */
    override fun createViewModel(): ForecastViewModel = ViewModelProvider(this)[ForecastViewModel::class.java]

    class ForecastViewModel : BaseSelectorFragment.SelectorViewModel() {
        override fun usesRefreshTask() = true
        override fun loadData() {
            // Setting a value equal to the current one emits nothing. The child is replaced only
            // when current() returns a different version.
            versions.value = ForecastVersions.current()
        }

        /**
         * The first version is read once, when the model is created.
         */
        val versions = MutableStateFlow(ForecastVersions.current())
    }
}
