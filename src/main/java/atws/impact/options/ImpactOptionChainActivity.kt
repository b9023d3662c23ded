/*
 * Hosts the option chain fragment in an activity without the navigation menu, taking its toolbars
 * from that fragment. createIntent packs the startup parameters into the intent extras, and
 * createMainFragment hands those extras to the fragment as its arguments.
 */
package atws.impact.options

import android.content.Context
import android.content.Intent
import android.os.Bundle
import atws.activity.base.FragmentHostActivity
import atws.shared.options.OptionsUtils
import atws.shared.ui.TwsToolbar
import atws.activity.navmenu.DefaultNavMenuProvider

class ImpactOptionChainActivity : FragmentHostActivity() {

    @Override
    public override fun getHeaderTitle(): String = "Impact Option Chain"

    @Override
    public override fun onCreateContent(savedInstanceState: Bundle?) {
        // The custom title is enabled before the base content is set up, and the navigation menu
        // provider is refreshed afterwards.
        enableCustomTitle()
        super.onCreateContent(savedInstanceState)
        DefaultNavMenuProvider.instance.refresh()
    }

    @Override
    public override fun getToolbars(): MutableList<TwsToolbar> {
        val optionChainFragment = mainFragment as ImpactOptionChainFragment?
        val primaryToolbar = optionChainFragment?.toolbar
        // Empty when the main fragment or its toolbar is absent.
        return arrayListOf<TwsToolbar>().apply{
            primaryToolbar?.let { this.add(it) }
        }
    }

    @Override
    public override fun createMainFragment(): ImpactOptionChainFragment =
            ImpactOptionChainFragment().apply { arguments = intent.extras }

    @Override
    public override fun isImpactApp(): Boolean = false

    @Override
    public override fun supportsNavigationMenu(): Boolean = false

    @Override
    public override fun usesFragmentContainer(): Boolean = true

    public override fun getPrimaryToolbar(): TwsToolbar? = (hostFragment as ImpactOptionChainFragment?)?.navToolbar

    @Override
    public override fun onBackPressed() {
        val optionChainFragment = (mainFragment as ImpactOptionChainFragment?)
        when {
            // While the tabs are editable, the back press is consumed and nothing happens.
            optionChainFragment?.isTabsEditable == true -> return
            else -> super.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, startupParam: OptionsUtils.StartupParam): Intent =
                Intent(context, ImpactOptionChainActivity::class.java).apply {
                    // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought to
                    // the top and the activities above it are dropped, instead of a second
                    // instance being started.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                    putExtras(
                            Bundle().run { ImpactOptionChainFragment.putStartupParam(this, startupParam) })
                }
    }
}
