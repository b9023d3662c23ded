/*
 * Top-level settings screen: a searchable list of settings and the entry point that navigates to
 * one specific settings sub-screen. Typing in the ASCII-only search field runs a search through
 * ControlRegistry's settings builder, then either filters the adapter or shows a no-results view;
 * an empty query restores the full list. On view creation, a sub-screen id passed in the activity
 * intent is opened once and then removed from the intent. openSpecificSettingScreen maps the id to
 * a SettingScreen, asks for authentication first when the screen needs it, and then navigates with
 * that screen's nav graph action, passing extras to the notification and security screens.
 */
package atws.activity.config

import atws.app.R
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import atws.activity.base.BaseFragment
import atws.shared.activity.base.ActivityResultHandler
import atws.shared.activity.base.BaseSubscription
import atws.shared.activity.config.SettingScreen
import atws.shared.app.BaseClient
import atws.shared.util.BaseUIUtil
import atws.ui.AsciiEditText
import control.ControlRegistry
import resources.ResourceStrings
import org.json.JSONException
import common.StringUtils

class MainSettingsFragment : BaseFragment<BaseSubscription>(), CriteriaFlow.Host {
    /**
     * All four views are set in createViewGuarded, and reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var m_recyclerView: RecyclerView
    lateinit var m_editor: AsciiEditText
    lateinit var m_adapter: SettingsAdapter
    lateinit var m_layoutNoResultsFound: View

    override fun onCreateGuarded2(savedInstanceState: Bundle?) {
    }

    override fun createViewGuarded(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.settings_main_layout, container, false)

        m_recyclerView = view.findViewById(R.id.settings_recycler_view)
        m_layoutNoResultsFound = view.findViewById(R.id.settings_no_results)
        m_recyclerView.adapter = SettingsAdapter(this).also { m_adapter = it }

        m_editor = view.findViewById<AsciiEditText>(R.id.settings_search).also {
            // The editor reports characters it rejects through this listener, and the user sees a
            // long toast about invalid characters.
            it.setInvalidCharacterListener { _ -> showInvalidCharToast(this) }
            it.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every text change reruns the full search; the before and after hooks are
                    // left empty on purpose.
                    onSearchTextChangedStatic(this@MainSettingsFragment)
                }

                override fun afterTextChanged(s: Editable?) {}
            })
            it.setOnEditorActionListener { textView, actionId, keyEvent ->
                onSearchEditorAction(this, textView, actionId, keyEvent)
            }
        }

        return view
    }

    /**
     * This screen has no live data, so it uses the shared empty subscription.
     */
    override fun createSubscription(
        key: BaseSubscription.SubscriptionKey,
        vararg extraData: Any?
    ): BaseSubscription = BaseSubscription.NULL_SUBSCRIPTION

    @Throws(JSONException::class)
    override fun onViewCreatedGuarded(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedGuarded(view, savedInstanceState)

        val currentActivity = requireActivity()
        currentActivity.intent?.extras?.let {
            it.getString("atws.configuration.settings_sub_screen")
                ?.let { settingString ->
                    openSpecificSettingScreen(
                        currentActivity, settingString, true
                    )
                }
        }

        // Removing the extra after its first use keeps a later onViewCreatedGuarded on the same
        // activity from opening the sub-screen again.
        currentActivity.intent?.removeExtra("atws.configuration.settings_sub_screen")
    }

    override fun openSpecificSettingScreen(
        context: Context,
        settingTypeId: String,
        shouldFinishActivityOnBackPressed: Boolean,
        bundle: Bundle?
    ) {
        val navController = NavHostFragment.findNavController(this)
        // Navigation starts only from the config fragment destination; when a sub-screen is
        // already showing, the call does nothing.
        if (navController.currentDestination?.id == R.id.configFragment) {
            val settingScreen = SettingScreen.fromTypeId(settingTypeId)

            // Authentication is asked for only when the client requires it and the screen needs
            // it. Navigation is then deferred to the callback passed to authenticate, and with no
            // activity it is skipped and only logged.
            if (BaseClient.instance().isAuthenticationRequired() && settingScreen.needAuthentication()) {
                activity?.let { activeActivity ->
                    ActivityResultHandler.authenticate(
                        activeActivity,
                        null,
                        { contextReady ->
                            navigateToSettingScreen(
                                navController,
                                settingScreen,
                                shouldFinishActivityOnBackPressed,
                                bundle,
                                contextReady
                            )
                        },
                        null,
                        null
                    )
                } ?: run {
                    logger.warning(".openSpecificSettingScreen can't navigate to screen $settingTypeId activity is null")
                }
            } else {
                navigateToScreen(
                    navController,
                    settingScreen,
                    shouldFinishActivityOnBackPressed,
                    bundle
                )
            }

        }
    }

    private fun getFyiSettingCode(bundle: Bundle?) =
        bundle?.getString("FYI_SETTING_CODE")

    /**
     * contextReady is not used; this just forwards to navigateToScreen from inside the
     * authentication callback.
     */
    private fun navigateToSettingScreen(
        navGraphController: NavController, settingScreen: SettingScreen,
        shouldFinishActivityOnBackPressed: Boolean,
        bundle: Bundle?,
        contextReady: Context?
    ) {
        navigateToScreen(
            navGraphController,
            settingScreen,
            shouldFinishActivityOnBackPressed,
            bundle
        )
    }

    private fun navigateToScreen(
        navCon: NavController,
        settingScreen: SettingScreen,
        shouldFinishActivityOnBackPressed: Boolean,
        bundle: Bundle?
    ) {
        // The destination is checked again because the navigation state may have changed while
        // authentication was pending.
        if (navCon.currentDestination?.id == R.id.configFragment) {
            when (settingScreen) {
                SettingScreen.ACCOUNT -> navCon.navigate(
                    R.id.action_global_settingsAccountFragment
                )

                SettingScreen.NOTIFICATION -> {
                    val b = Bundle()
                    // The FYI code is taken from the passed bundle first and from the activity's
                    // intent extras otherwise. Example: bundle null and intent holding
                    // FYI_SETTING_CODE forwards that code; with no code and shouldFinish true, the
                    // deep-link flag and the finish flag are set instead.
                    val fyiSettingCode = getFyiSettingCode(bundle)
                        ?: getFyiSettingCode(requireActivity().intent.extras)
                    if (StringUtils.isNotNull(fyiSettingCode)) {
                        b.putString("FYI_SETTING_CODE", fyiSettingCode)
                    } else if (shouldFinishActivityOnBackPressed) {
                        b.putBoolean(
                            "shouldDeepLinkToFyiNotifications",
                            true
                        )
                    }

                    if (shouldFinishActivityOnBackPressed) {
                        b.putBoolean(
                            "SHOULD_FINISH_ACTIVITY_ON_BACK_PRESSED",
                            true
                        )
                    }

                    navCon.navigate(
                        R.id.action_global_settingsNotificationFragment,
                        b
                    )
                }

                SettingScreen.SECURITY -> {
                    // The finish flag is added only when requested; a highlighted preference key
                    // in the intent is passed through so the security screen can receive it.
                    val args =
                        if (shouldFinishActivityOnBackPressed) bundleOf("SHOULD_FINISH_ACTIVITY_ON_BACK_PRESSED" to true) else bundleOf()
                    activity?.intent?.extras?.getString("atws.activity.highlighted_preference")
                        ?.let { highlightedPref ->
                            args.putString(
                                "atws.activity.highlighted_preference",
                                highlightedPref
                            )
                        }
                    navCon.navigate(
                        R.id.action_global_settingsSecurityFragment,
                        args
                    )
                }

                SettingScreen.TRADING -> navCon.navigate(
                    R.id.action_global_settingsTradingFragment
                )

                SettingScreen.DISPLAY -> navCon.navigate(
                    R.id.action_global_settingsDisplayFragment
                )

                SettingScreen.LOCALIZATION -> navCon.navigate(
                    R.id.action_global_settingsLocalizationFragment
                )

                SettingScreen.ADVANCED -> navCon.navigate(
                    R.id.action_global_settingsAdvancedFragment
                )

                else -> {
                    // Any SettingScreen without a mapped action throws, which can happen for an id
                    // coming from the intent extra.
                    throw IllegalArgumentException(settingScreen.name + " does not exist.")
                }
            }
        }
    }

    /**
     * Exactly one of the no-results view and the list is visible at any time.
     */
    private fun setNoResultsVisible(visible: Boolean) {
        if (visible) {
            m_layoutNoResultsFound.visibility = View.VISIBLE
            m_recyclerView.visibility = View.GONE
        } else {
            m_layoutNoResultsFound.visibility = View.GONE
            m_recyclerView.visibility = View.VISIBLE
        }
    }

    companion object {
        private fun onSearchTextChangedStatic(fragment: MainSettingsFragment) {
            with(fragment) {
                val v = m_editor.text.toString()
                // A query that StringUtils.isNull treats as empty clears the filter and brings the
                // full list back.
                if (StringUtils.isNull(v)) {
                    m_adapter.clearFilter()
                    setNoResultsVisible(false)
                } else {
                    val results = ControlRegistry.getInstance().settingsBuilder.search(v)
                    // With no matches, the adapter keeps its previous filter but is hidden behind
                    // the no-results view.
                    if (results.isEmpty()) {
                        setNoResultsVisible(true)
                    } else {
                        setNoResultsVisible(false)
                        m_adapter.setFilteredSettings(results)
                    }
                }
            }
        }

        private fun showInvalidCharToast(fragment: MainSettingsFragment) {
            Toast.makeText(
                fragment.context,
                ResourceStrings.getString(R.string.LOCALIZATION_ASCII_TEXT_INPUT_INVALID_CHAR),
                Toast.LENGTH_LONG
            ).show()
        }

        private fun onSearchEditorAction(
            fragment: MainSettingsFragment,
            v: TextView,
            actionId: Int,
            event: KeyEvent?
        ): Boolean {
            // Only the IME search action is consumed, and it just hides the keyboard, since the
            // search already ran on each text change; returning false leaves other actions to
            // their default handling.
            return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                BaseUIUtil.hideKeyboard(fragment.context, fragment.m_editor.windowToken)
                true
            } else {
                false
            }
        }
    }
}
