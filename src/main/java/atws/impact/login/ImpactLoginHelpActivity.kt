/*
 * Shows a help page before login, picking one of two fragments by whether it was started with an
 * intent into the main app. start() packs that intent, possibly null, as an extra. onCreateContent
 * reads it on first creation or from saved state after recreation, and onSaveCustomState writes it
 * back under the same key inside a nested bundle. The activity gives the fragment a listener whose
 * three actions open a deeplink, launch the stored intent or the store page, and restore the login
 * session. On resume it hands off to login when StartupActivity2 reports DH auth mode.
 */
package atws.impact.login

import atws.app.R
import common.StringUtils
import resources.ResourceStrings
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import app.attrs.AppContext
import atws.activity.base.BaseActivity
import atws.shared.app.BaseClient
import atws.shared.auth.token.TokenStore
import atws.shared.util.AppVariant
import atws.shared.util.BaseUIUtil
import control.AppType
import login.SessionRestorer
import startup.StartupActivity2
import utils.Logger

class ImpactLoginHelpActivity : BaseActivity(), SessionRestorer.DialogShower {

    /**
     * Non-null only when the screen must send the user on to the main app; it also selects the
     * fragment and the background.
     */
    private var mainAppIntent: Intent? = null

    public override fun onCreateContent(savedInstanceState: Bundle?) {
        enableCustomTitle()
        setContentView(R.layout.screen_maintenance)

        val helpFragment: ImpactLoginHelpFragment
        // Android 13 and later use the typed getParcelable; older versions fall back to the
        // untyped call.
        fun getParcelableIntent(bundle: Bundle?): Intent? = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> bundle?.getParcelable(MAIN_APP_INTENT_KEY, Intent::class.java)
            else -> bundle?.getParcelable(MAIN_APP_INTENT_KEY)
        }

        if (savedInstanceState == null) {
            //this screen was opened in order to redirect user to main app, so pass the intent
            mainAppIntent = intent.getParcelableExtra(MAIN_APP_INTENT_KEY)
            helpFragment = if (mainAppIntent != null) {
                HsbcOpenAppHelpFragment()
            } else {
                //this screen was opened from Impact Login screen
                HsbcDownloadAppHelpFragment()
            }
            // The fragment is added only on first creation; after recreation the system restores
            // it, so adding it again would stack a second copy.
            supportFragmentManager.beginTransaction().add(R.id.fragment_content_id, helpFragment).commit()
        } else {
            // Reads the nested bundle written by onSaveCustomState; if no intent was saved,
            // getBundle returns null and mainAppIntent stays null.
            mainAppIntent = getParcelableIntent(savedInstanceState.getBundle(MAIN_APP_INTENT_KEY))
            // The cast assumes the restored fragment in fragment_content_id is an
            // ImpactLoginHelpFragment.
            helpFragment = supportFragmentManager.findFragmentById(R.id.fragment_content_id) as ImpactLoginHelpFragment
        }
        getBackgroundDrawable(if (mainAppIntent != null) R.drawable.help_logo_light_bgr else R.drawable.help_logo_dark_bgr)

        // The fragment does not keep its listener across recreation, so it is set again on every
        // creation, in both branches.
        helpFragment.setActionListener(object: ImpactLoginHelpFragment.ActionListener {
            override fun onPrimaryAction() {
                if (!AppVariant.isMainAppInstalled()) {
                    val currentHsbcAttributes = TokenStore.Companion
                    // Without the main app, the Australia region gets an explanatory dialog and no
                    // deeplink; other regions still request one.
                    if (currentHsbcAttributes.currentRegion() == currentHsbcAttributes.australiaRegion()) {
                        Logger.warning("Login has been blocked for the Australia region: " +
                                " Examplebank MBX isn't installed(MOBILEPLAT-28521)")
                        val title = ResourceStrings.getString(R.string.AU_APP_NOT_INSTALLED)
                        val text = title + "\n" + ResourceStrings.getString(R.string.AU_HELP_DESC_2)
                        val ss = SpannableString(text)
                        // Both spans cover only the title, so the first line is bold and 1.2 times
                        // larger while the description after the newline keeps the normal style.
                        ss.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        ss.setSpan(RelativeSizeSpan(1.2f), 0, title.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        BaseUIUtil.createDialogBuilder(context)
                                .setMessage(ss)
                                .setPositiveButton(ResourceStrings.getString(R.string.OK), null)
                                .create()
                                .show()
                        return
                    }
                }
                val appContext = AppContext.instance()
                appContext.deeplinkProvider().requestDeeplink { schema ->
                    Logger.log("ImpactLoginHelpActivity->Start deeplink:$schema", true)
                    appContext.openUrl(schema, false)
                }
            }
            override fun onSecondaryAction() {
                // With a stored intent the main app is launched directly; otherwise the store page
                // for appPackageName opens in a browser.
                mainAppIntent.let {
                    if (it != null) {
                        startActivity(it)
                    } else {
                        BaseClient.getInstance().openBrowser(BaseUIUtil.composeAppOpenOnMarketUrl(appPackageName), false)
                    }
                }
            }

            override fun onTertiaryAction() { SessionRestorer.restoreLoginSession() }
        })
    }

    override fun getThemeRes(): Int {
        return if (AppType.hsbc()) R.style.TwsActivityTransparent else super.getThemeRes()
    }

    val appPackageName: String
        get() = if (AppType.hsbc()) {
            val currentHsbcAttributes = TokenStore.Companion
            if (StringUtils.areEqual(currentHsbcAttributes.currentRegion(), currentHsbcAttributes.australiaRegion())) {
                "au.com.hsbc.hsbcaustralia" //Australia package
            } else {
                "ae.hsbc.hsbcuae" //UAE package
            }
        } else {
            "com.ibkr.impact.app"
        }

    fun allowedWithoutLogin(): Boolean = true

    fun isNavigationMenuEnabled(): Boolean = false

    override fun onResumeLogic() {
        super.onResumeLogic()
        // In DH auth mode this screen does not stay; it starts login on every resume.
        if (StartupActivity2.isDhAuthMode()) {
            StartupActivity2.startLogin(this, true)
        }
    }

    fun allowedDuringMaintenance(): Boolean = true

    override fun onSaveCustomState(outState: Bundle?) {
        super.onSaveCustomState(outState)
        // Only a non-null intent is saved, so a screen without one restores with mainAppIntent
        // null.
        mainAppIntent?.let {
            val main = Bundle().apply {
                putParcelable(MAIN_APP_INTENT_KEY, it)
            }
            outState?.putBundle(MAIN_APP_INTENT_KEY, main)
        }
    }

    companion object {
        fun start(context: Context, intent: Intent?) {
            val help = Intent(context, ImpactLoginHelpActivity::class.java)
            // A null intent is stored as a null extra, which reads back as null and leads to the
            // download-app page.
            help.putExtra(MAIN_APP_INTENT_KEY, intent)
            context.startActivity(help)
        }
        private val MAIN_APP_INTENT_KEY = "HSBC_main_app_intent"
    }
}
