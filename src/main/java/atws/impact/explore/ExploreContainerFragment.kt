/*
 * Wraps ExploreWebAppFragment in a container whose look depends on whether the web-app action in
 * its arguments is exactly "explore". In explore mode it uses the shrinkable layout with
 * notifications, places the child in R.id.wrapper, wires the home button and remembers whether the
 * collapsing toolbar was expanded. Otherwise each override defers to the base class. exploreMode
 * is computed in onCreateGuarded2, before the view callbacks that read it. The companion helpers
 * read the action from the arguments and are shared with ExploreWebAppActivity to pick its
 * container type and header title.
 */
package atws.impact.explore

import atws.app.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import atws.activity.base.BaseFragmentActivity
import atws.activity.base.BaseFragmentLogic
import atws.activity.main.RootContainerActivity
import atws.impact.lens.ImpactContainerForWebAppWithAccountSelector
import atws.shared.util.IntentUtils
import atws.shared.util.WebAppArgsReader
import atws.shared.web.WebAppContext
import common.StringUtils

internal class ExploreContainerFragment() : ImpactContainerForWebAppWithAccountSelector<ExploreWebAppFragment>(), RootContainerActivity.RootFragmentCallbacks {

    override fun getFeedbackName(): String = "Explore Main"

    /**
     * Set once in onCreateGuarded2; the view, layout, child container and toolbar overrides all
     * read it.
     */
    private var exploreMode: Boolean = false
    /**
     * Restored only in explore mode; it defaults to true and is what getHomeButtonVisibility
     * reports.
     */
    private var toolbarExpanded = true

    override fun createChildFragment(): ExploreWebAppFragment {
        return ExploreWebAppFragment.newInstance(arguments)
    }

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
        super.onCreateGuarded2(savedInstanceState)
        exploreMode = isExploreArguments(arguments)
    }

    override fun onCreateViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateViewGuarded(inflater, container, savedInstanceState)
        if (exploreMode) {
            view.findViewById<View>(R.id.homeButton)?.setOnClickListener {
                startActivity(IntentUtils.createHomeIntent(requireActivity()))
            }
            // Restores the flag that onSaveState wrote; a missing key keeps it true.
            savedInstanceState?.let {
                toolbarExpanded = it.getBoolean(SAVE_TOOLBAR_EXPANDED, true)
            }
        }
        return view
    }

    override fun onSaveState(outState: Bundle) {
        super.onSaveState(outState)
        baseActivity2?.collapsingLayout?.let {
            outState.putBoolean(SAVE_TOOLBAR_EXPANDED, it.isExpanded())
        }
    }

    override fun getHomeButtonVisibility(): Boolean? {
        return toolbarExpanded
    }

    override fun isNotificationVisible(): Boolean {
        // Recomputed from the arguments rather than read from exploreMode, so the answer does not
        // depend on onCreateGuarded2 having run.
        return isExploreArguments(arguments)
    }

    override fun getToolbarBehavior(): BaseFragmentActivity.ToolbarBehavior {
        return if (exploreMode) BaseFragmentActivity.ToolbarBehavior.SHRINK else super<ImpactContainerForWebAppWithAccountSelector>.getToolbarBehavior()
    }

    override fun getChildContainerId(): Int {
        return if (exploreMode) R.id.wrapper else super.getChildContainerId()
    }

    override fun createLifecycleHelper(): BaseFragmentLogic {
        return PreloadAccountCallback(this, navigator)
    }

    override fun getLayoutId2(): Int {
        return if (exploreMode) R.layout.base_container_layout_with_notification_shrinkable else super.getLayoutId2()
    }

    companion object {
        private const val SAVE_TOOLBAR_EXPANDED = "toolbar_expanded"

        fun getUrlFromArguments(arguments: Bundle?): String? {
            return WebAppArgsReader.fromArguments<WebAppContext>(arguments)?.getAction()
        }

        /**
         * Only the exact action "explore" counts; actions such as "explore/Energy" are not explore
         * mode and get their titles from buildTitle instead.
         */
        fun isExploreArguments(arguments: Bundle?) = StringUtils.areEqual("explore", getUrlFromArguments(arguments))

        /**
         * Example: "explore/Energy" gives "Explore Industry - Energy" and "impact_goal/water"
         * gives "Explore Impact - water". substringAfter splits at the first slash, so
         * "explore/a/b" gives "Explore Industry - a/b". Any other action, or no action, gives
         * null.
         */
        fun buildTitle(args: Bundle?): String? {
            return getUrlFromArguments(args)?.let {
                when {
                    it.startsWith("explore/") -> "Explore Industry - ${it.substringAfter("/")}"
                    it.startsWith("impact_goal/") -> "Explore Impact - ${it.substringAfter("/")}"
                    else -> null
                }
            }
        }
    }
}
