/*
 * Builds the activation alert view on top of LorvaViaAlertFragment, which reads its text and icons
 * from arguments and finds its views through the id getters here. On creation the FAQ button is
 * shown only outside the simulated environment. Notification access is handled by platform level:
 * from API 33 the runtime permission is requested and the in-layout panel hidden; below that the
 * panel appears only when notifications are disabled and offers a jump to the system settings.
 * newInstance packs the fixed texts, icon, background and Continue label into the arguments.
 */
package atws.activity.lorvavia

import atws.app.R
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import app.attrs.AppContext
import atws.shared.util.PermissionsManager
import control.ControlRegistry
import resources.ResourceStrings

/**
 * Alert shown once LorvaVia is activated. The id getters below tell the base class which views in
 * this layout fill each role.
 */
internal class LorvaViaActivatedFragment : LorvaViaAlertFragment() {
    override fun createViewGuarded(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.lorvavia_activated_dialog, container, false)
        val btnFaq = view.findViewById<Button>(R.id.faq)
        // In the simulated environment the FAQ button is removed from layout entirely with GONE
        // rather than just hidden.
        if (ControlRegistry.isSimulatedEnvironment()) {
            btnFaq.setVisibility(View.GONE)
        } else {
            btnFaq.setVisibility(View.VISIBLE)
            btnFaq.setOnClickListener {
                AppContext.getClient().openBrowser("https://www.broker.example/faq?id=35788356", true)
            }
        }
        val viewNotificationsRuntimePermission = view.findViewById<View>(R.id.notifications_access)
        // On API 33 and above the permission is requested directly, so the manual settings panel
        // would be redundant; below API 33 there is no runtime permission and only the settings
        // screen can enable notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            viewNotificationsRuntimePermission.setVisibility(View.GONE)
            PermissionsManager.requestNotificationPermissions(requireActivity())
        } else if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            viewNotificationsRuntimePermission.setVisibility(View.VISIBLE)

            val textView = viewNotificationsRuntimePermission.findViewById<TextView>(R.id.title)
            // Title text is formatted from a resource with a placeholder argument and parsed as
            // HTML, so markup in the string renders as styled text.
            textView.setText(Html.fromHtml(ResourceStrings.formatString(
                    R.string.LORVAVIA_PUSH_NOTIFICATIONS_ACCESS_REQUIRED, "\${mobileTws}")))

            val viewTurnOnNotifications = viewNotificationsRuntimePermission.findViewById<Button>(R.id.lorvavia_turn_on_access_notifications)
            viewTurnOnNotifications.setOnClickListener {
                // Opens the system notification settings screen for this app
                if (activity != null) {
                    val intent = Intent()
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    intent.putExtra("app_package", activity?.getPackageName())
                    intent.putExtra("app_uid", activity?.getApplicationInfo()?.uid)
                    // Package name is put under both the plain string keys and
                    // Settings.EXTRA_APP_PACKAGE, so settings screens reading either form get the
                    // app's identity.
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity?.getPackageName())
                    startActivity(intent)
                }
            }
        } else {
            viewNotificationsRuntimePermission.setVisibility(View.GONE)
        }
        return view
    }

    override fun getImageViewId(): Int {
        return R.id.icon
    }

    override fun getTitleViewId(): Int {
        return R.id.title
    }

    override fun getNoteViewId(): Int {
        return R.id.note
    }

    /**
     * The base class's content role is filled by the subtitle view in this layout.
     */
    override fun getContentViewId(): Int {
        return R.id.subtitle
    }

    /**
     * Negative maps to the left button and positive to the right one.
     */
    override fun getNegativeButtonId(): Int {
        return R.id.left_button
    }

    override fun getPositiveButtonId(): Int {
        return R.id.right_button
    }

    companion object {
        /**
         * Instantiates and returns [LorvaViaActivatedFragment].
         */
        @JvmStatic
        fun newInstance(notificationId: Int, userName: String?): LorvaViaActivatedFragment {
            val fragment = LorvaViaActivatedFragment()
            // Arguments are positional: notification id, user name, the what's-next question text,
            // the app icon and background from the base class, and Continue as a button label; the
            // remaining slots get 0, null or false.
            fragment.setArguments(LorvaViaAlertFragment.createArguments(
                    notificationId,
                    0,
                    userName, false,
                    ResourceStrings.getString(R.string.WHATS_NEXT_Q),
                    null,
                    LorvaViaAlertFragment.getAppIconRes(),
                    LorvaViaAlertFragment.getBackgroundRes(),
                    R.string.BTN_CONTINUE,
                    0))
            return fragment
        }
    }
}
