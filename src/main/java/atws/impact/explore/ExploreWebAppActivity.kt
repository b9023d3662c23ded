/*
 * Hosts ExploreContainerFragment as the main fragment, passing the intent extras as its arguments.
 * Each time onResumeFragment runs, it copies the fragment's title and toolbar behavior onto the
 * activity toolbar. Intents that are not in explore mode get the IMPACT container type and a
 * minimum toolbar height. An account listener is registered in onResumeLogic and removed in
 * onPause, and each account change reruns onResumeFragment. createIntent builds the launching
 * intent from a URL and a symbol.
 */
package atws.impact.explore

import atws.app.R
import account.AccountChangeListener
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import atws.activity.base.BaseActivity
import atws.activity.melneno.restapiwebapp.RestWebAppActivity
import atws.shared.ui.TwsToolbar
import atws.shared.web.WebAppContext
import control.ControlRegistry
import resources.ResourceStrings

internal class ExploreWebAppActivity : RestWebAppActivity() {

    override fun onCreateContent(savedInstanceState: Bundle?) {
        // Must happen before super.onCreateContent; explore-mode intents keep the inherited
        // container type.
        if (!ExploreContainerFragment.isExploreArguments(intent.extras)) {
            containerType = BaseActivity.ContainerType.IMPACT
        }
        super.onCreateContent(savedInstanceState)
    }

    override fun getHeaderLayoutRes(): Int {
        return R.layout.simple_header_layout
    }

    override fun createMainFragment(): ExploreContainerFragment {
        return ExploreContainerFragment().apply { arguments = intent.extras }
    }

    override fun onResumeLogic() {
        super.onResumeLogic()
        ControlRegistry.getInstance().addAccountListener(refreshCallback)
    }

    override fun onResumeFragment() {
        // the main inner fragment passes its title and toolbar behavior to the activity
        (mainFragment as ExploreContainerFragment?)?.let {
            setToolbarTitle(it.title, it.titleResId)
            setToolbarBehavior(it.toolbarBehavior, true)
        }

        primaryToolbar?.apply {
            // Root screens get the default navigation icon, and all others get a back arrow.
            setNavigationType(if (this@ExploreWebAppActivity.isNavigationRoot()) TwsToolbar.getDefaultNavigationType() else TwsToolbar.NavDefaultDrawable.BACK)
            if (!ExploreContainerFragment.isExploreArguments(intent.extras)) {
                val params = layoutParams
                if (params != null) {
                    val minHeight = ResourceStrings.getDimension(R.dimen.action_bar_collapsed_height)
                    // Heights at or below the collapsed action bar height are raised to exactly
                    // that height. For example, a wrap-content value of -2 becomes the collapsed
                    // height, while taller heights stay as they are.
                    if (params.height <= minHeight) {
                        params.height = minHeight
                    }
                }
            }
        }

        setSearchVisibility(View.GONE)
    }

    override fun getHeaderTitle(): String? {
        return ExploreContainerFragment.buildTitle(intent.extras)
    }

    override fun onPause() {
        ControlRegistry.getInstance().removeAccountListener(refreshCallback)
        super.onPause()
    }

    /**
     * Initialized during construction, so it exists before onResumeLogic registers it; the same
     * instance is passed to add and remove.
     */
    private val refreshCallback = object : AccountChangeListener() {
        override fun onAccountChanged() {
            onResumeFragment()
        }
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context, url: String?, symbol: String?) =
            Intent(context, ExploreWebAppActivity::class.java).apply {
                // url and symbol may be null and are stored on the WebAppContext as given.
                putExtra("atws.activity.webapp.url.data", WebAppContext().apply {
                    setUrl(url)
                    setSymbol(symbol)
                })
                putExtra("atws.activity.transparent", true)
            }
    }
}
