/*
 * Abstract base activity for settings screens shown through the navigation host fragment
 * R.id.nav_host_fragment. It declares a navigation graph and the settings toolbar, and turns off
 * quick search and the menu button. setupNavigation must run once the layout containing the host
 * is in place, because it looks up the NavController there. It then retitles the toolbars on each
 * destination change and maps navigation-icon taps to back navigation. Dialog requests go first to
 * the host's primary settings fragment.
 */
package app.settings

import atws.app.R
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import atws.activity.base.BaseFragmentActivity
import atws.activity.config.BaseCommonSettingFragment
import atws.shared.activity.config.ConfigHost
import atws.shared.ui.TwsToolbar

/**
 * Activity that hosts settings screens in a navigation host fragment.
 */
abstract class NavigationHostActivity () : BaseFragmentActivity(), ConfigHost {

    override fun usesNavigationGraph(): Boolean = true

    override fun usesSettingsToolbar(): Boolean = true

    override fun allowsQuickSearch(): Boolean = false

    override fun showsMenuButton(): Boolean = false

    override fun onCreateDialog(id: Int, args: Bundle?): Dialog? {
        // the current settings fragment inside the navigation host may create the dialog
        val dialog = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.let { dialookholder ->
                dialookholder.childFragmentManager.primaryNavigationFragment
            }
            ?.let { fromSettings ->
                (fromSettings as? BaseCommonSettingFragment)?.createDialog(id, args, this)
            }

        // Falls back to the default when there is no host or primary fragment, the fragment is not
        // a BaseCommonSettingFragment, or its createDialog returns null.
        return dialog
                ?: super.onCreateDialog(id, args)
    }

    open fun updateToolbarTitles(destination: NavDestination, controller: NavController) {
        // Every toolbar gets the destination label. Through string interpolation, a null label
        // shows as the text "null".
        @Suppress("UNCHECKED_CAST")
        (toolbars as List<TwsToolbar>).forEach { toolbar ->
            toolbar.titleText = "${destination.label}"
        }
    }

    fun setupNavigation() {
        val controller = Navigation.findNavController(this, R.id.nav_host_fragment)
        // The listener also fires for the current destination as soon as it is registered, so the
        // titles are set right away.
        controller.addOnDestinationChangedListener { controller, destination, arguments ->
            onDestinationChanged(this, controller, destination, arguments)
        }

        // setup navigation icon click listener
        @Suppress("UNCHECKED_CAST")
        (toolbars as List<TwsToolbar>).forEach { toolbar ->
            toolbar.getNavigationView()?.setOnClickListener { view -> onNavigationClicked(this, view) }
        }
    }

    companion object {

        @JvmStatic
        fun onNavigationClicked(activity: NavigationHostActivity, view: View) {
            // Back handling goes through onBackPressed, so any subclass override of it also
            // applies to the toolbar icon.
            activity.onBackPressed()
        }

        @JvmStatic
        fun onDestinationChanged(
            activity: NavigationHostActivity,
            controller: NavController,
            destination: NavDestination,
            arguments: Bundle?
        ) {
            // The default updateToolbarTitles ignores the controller, but subclasses that override
            // it receive it.
            activity.updateToolbarTitles(destination, controller)
        }
    }
}
