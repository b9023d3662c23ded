/*
 * Registers for push notifications only during an upgrade and only while the push id has not yet
 * been reported to telemetry. The callback logs an analytics event on success and an error line on
 * failure.
 */
package app.promo

import push.PushNotifications
import atws.shared.app.Analytics
import atws.shared.app.BaseTwsPlatform
import atws.shared.persistent.PersistentSettings
import utils.Logger

abstract class PromotionPushManager {

    companion object {
        @JvmStatic
        fun registerIfNeeded() {
            if (BaseTwsPlatform.upgradeState() == BaseTwsPlatform.UpgradeState.UPGRADE && !PersistentSettings.instance.isPushIdToTelemetryReported) {
                PushNotifications.instance().register(
                    PushRegistrationCallback()
                )
            }
        }

        class PushRegistrationCallback : PushNotifications.PushListener {
            /**
             * Success logs the event without reading the token.
             */
            override fun onSuccess(token: PushNotifications.PushToken?) {
                Analytics.logEvent(Analytics.Event.FIREBASE_NEW_TOKEN)
            }

            override fun onError(error: String?) {
                Logger.error("PromotionPushManager.registerForPushIfNeeded() error = $error")
            }
        }
    }
}
