package atws.activity.config

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.navigation.Navigation
import androidx.navigation.fragment.FragmentNavigator
import app.settings.NavigationHostActivity
import atws.app.R
import atws.impact.setting.ImpactAdvancedSettingFragment
import atws.impact.setting.ImpactDisplaySettingFragment
import atws.shared.activity.config.SettingScreen
import control.AppType

/**
 * The settings: MainSettingsFragment and the setting screens in a navigation host. Opened on a
 * setting screen, the screen's type id travels as the extra atws.configuration.settings_sub_screen
 * (MainSettingsFragment opens it); the caller's extras go along. In the impact app its display and
 * advanced screens are the impact ones.
 */
class SettingsActivity : NavigationHostActivity() {

    override fun onCreateContent(savedInstanceState: Bundle?) {
        super.onCreateContent(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setupNavigation()
        if (AppType.impact()) {
            // the impact app's display and advanced settings are its own screens
            val graph = Navigation.findNavController(this, R.id.nav_host_fragment).graph
            (graph.findNode(R.id.settingsDisplayFragment) as FragmentNavigator.Destination).setClassName(ImpactDisplaySettingFragment::class.java.name)
            (graph.findNode(R.id.settingsAdvancedFragment) as FragmentNavigator.Destination).setClassName(ImpactAdvancedSettingFragment::class.java.name)
        }
    }

    companion object {
        const val SUB_SCREEN = "atws.configuration.settings_sub_screen"

        @JvmStatic
        fun createIntent(activity: Activity, screen: SettingScreen?, extras: Bundle?): Intent =
            Intent(activity, SettingsActivity::class.java).apply {
                extras?.let { putExtras(it) }
                screen?.let { putExtra(SUB_SCREEN, it.typeId()) }
            }

        @JvmStatic
        fun startSettings(activity: Activity, screen: SettingScreen?, extras: Bundle?) {
            activity.startActivity(createIntent(activity, screen, extras))
        }

        @JvmStatic
        @JvmOverloads
        fun openSettingsScreen(activity: Activity, screen: SettingScreen, extras: Bundle? = null) {
            startSettings(activity, screen, extras)
        }
    }
}
