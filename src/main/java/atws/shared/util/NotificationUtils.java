/*
 * Posts Android notifications that open the app when tapped, and tracks promotion notifications so
 * they can be withdrawn together. The show* methods resolve resource strings or a default icon and
 * pass everything to buildAndShowNotification. That method wraps the caller's intent in an
 * immutable PendingIntent keyed by the key's hash, then calls postNotification. postNotification
 * replaces any notification with the same tag and id and, when a group is given, also posts a
 * group summary. Promotions use the tag PROMOTION and record their key in promotionKeys, which
 * cancelPromotions walks and then empties.
 */
package atws.shared.util;

import common.StringUtils;

import resources.ResourceStrings;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import app.navigation.ServiceLocator;

import atws.shared.app.AppStartupParamsMgr;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import utils.Logger;

public abstract class NotificationUtils {
  /**
   * Keys of promotion notifications posted since the last cancelPromotions; each one's
   * notification sits under tag PROMOTION with the key's hashCode as id.
   */
  public static final Set<String> promotionKeys = new HashSet();

  public static void cancelPromotions() {
    NotificationManager nm;
    nm = (NotificationManager) ServiceLocator.getPlatformServices().getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    for (String key: promotionKeys) {
      if (Logger.isDebug()) {
        Logger.debug(String.format("NotificationUtils.cancelPromotion->%s", key));
      }
      // Must use the same tag and id (the requestKey hash) that buildAndShowNotification gave
      // postNotification, or the notification stays.
      nm.cancel("PROMOTION", key.hashCode());
    }
    // Cleared only after the loop, since removing from the HashSet while iterating it would throw
    // ConcurrentModificationException.
    promotionKeys.clear();
  }

  public static NotificationCompat.Builder createBuilder(Application application) {
    // The second argument is the notification channel id, so every notification built here goes to
    // that one channel.
    return new NotificationCompat.Builder(application, "default");
  }

  public static void showDebugNotification(String requestKey, String title, String text) {
    // Every debug notification passes the key "debug", so they share one PendingIntent request
    // code; requestKey alone tells them apart under tag KEY.
    showKeyedNotification(ServiceLocator.getPlatformServices().getApplication(), new Intent(), requestKey, "debug", AtwsIconUtil.getSmallIcon(),
        title, text, "debug");
  }

  public static void showNotificationWithResourceTitle(Application application, Intent intent, String requestKey, final String key, int title, int text,
      final String logPrefix) {
    // Resolves the text resource here and the title resource in showNotificationWithResourceId,
    // ending with the default icon via showDefaultNotification.
    showNotificationWithResourceId(application, intent, requestKey, key, title, ResourceStrings.getString(text), logPrefix);
  }

  public static void showNotificationWithResourceId(Application application, Intent intent, String requestKey, final String key, int title, String text,
      final String logPrefix) {
    showDefaultNotification(application, intent, requestKey, key, ResourceStrings.getString(title), text, logPrefix);
  }

  public static void showKeyedNotification(Application application, Intent intent, String requestKey, final String key, int icon, String title, String text,
      final String logPrefix) {
    // Keyed notifications share tag KEY, so requestKey.hashCode() alone decides which earlier
    // notification a new one replaces; two keys with equal hashes replace each other.
    buildAndShowNotification(application, intent, "KEY", requestKey, key, icon, title, text, logPrefix, null);
  }

  public static void showKeyedNotificationWithExtra(Application application, Intent intent, String requestKey, final String key, int icon, String title, String text,
      final String logPrefix, String group) {
    buildAndShowNotification(application, intent, "KEY", requestKey, key, icon, title, text, logPrefix, group);
  }

  public static void buildAndShowNotification(Application application, Intent intent, String tag, String requestKey, final String key, int icon, String title, String text,
      final String logPrefix, String group) {
    Logger.log(logPrefix + " intent.extras.keys=" + (intent.getExtras() != null ? new ArrayList(intent.getExtras().keySet()) : null));
    // setFlags replaces any flags the caller put on the intent, and the next line overwrites its
    // action. SINGLE_TOP lets an activity already on top receive the intent through onNewIntent
    // instead of starting a new instance.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setAction(Intent.ACTION_MAIN);
    // The request code is key.hashCode(), so notifications with the same key share one
    // PendingIntent, and FLAG_UPDATE_CURRENT swaps in the newest intent's extras. FLAG_IMMUTABLE
    // is required from Android 12 on.
    PendingIntent pi = PendingIntent.getActivity(application, key.hashCode(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    // The notification id comes from requestKey while the PendingIntent code comes from key;
    // callers may make them differ.
    postNotification(application, tag, requestKey.hashCode(), icon, title, text, pi, group);
  }

  public static void showDefaultNotification(Application application, Intent intent, String requestKey, final String key, String title, String text,
      final String logPrefix) {
    showKeyedNotification(application, intent, requestKey, key, AtwsIconUtil.getDefaultIcon(), title, text, logPrefix);
  }

  public static void postNotification(Application application, final String tag, int requestKey, int icon, String title, String text, PendingIntent resultPendingIntent, String group) {
    // Auto-cancel removes the notification when tapped; setGroup(null) leaves it ungrouped.
    Notification notification = createBuilder(application)
        .setSmallIcon(icon)
        .setContentTitle(title)
        .setContentText(text)
        .setContentIntent(resultPendingIntent)
        .setWhen(System.currentTimeMillis())
        .setAutoCancel(true)
        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
        .setGroup(group)
        .build();

    NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    // cancel previous notification
    nm.cancel(tag, requestKey);
    nm.notify(tag, requestKey, notification);

    // When a group is given, a summary notification is also posted so the system can bundle the
    // group's members under it.
    if (StringUtils.isNotNull(group)) {
      Notification summaryNotification = createBuilder(application)
          .setSmallIcon(icon)
          .setWhen(System.currentTimeMillis())
          .setAutoCancel(true)
          .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
          .setGroup(group)
          .setGroupSummary(true)
          .build();
      // The summary has no tag and id group.hashCode(), so repeated posts for one group update a
      // single summary instead of adding more.
      nm.notify(group.hashCode(), summaryNotification);
    }
  }

  public static void postPromotionNotification(String title, String text, String promoKey, String campaignParams) {
    if (Logger.isDebug()) {
      // Decodes campaignParams from Base64 only for the debug log; the undecoded value is what
      // goes into the launch intent.
      Logger.debug(String.format("NotificationUtils.postPromotionNotification: %s->%s", promoKey, new String(Base64.decode(campaignParams.getBytes(), Base64.DEFAULT))));
    }
    // A promotion refused here is neither shown nor added to promotionKeys.
    if (!AppStartupParamsMgr.isPromotionAllowed(promoKey)) {
      return;
    }
    Application application = ServiceLocator.getPlatformServices().getApplication();
    String packageName = application.getApplicationContext().getPackageName();

    PackageManager pm = application.getPackageManager();
    // The package's own launcher intent, so tapping starts the app's entry activity.
    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
    // Carries the promotion key and the raw campaign parameters as query parameters of the
    // intent's data URI; pushPromoAction is the literal text "null", not a missing value.
    launchIntent.setData(new Uri.Builder()
        .appendQueryParameter("push_type", promoKey)
        .appendQueryParameter("campaign_params", campaignParams)
        .appendQueryParameter("pushPromoAction", "null")
        .build());
    // Recorded before posting so cancelPromotions can find it. The key is passed as both
    // requestKey and key, so the notification id and the PendingIntent code both come from its
    // hash.
    promotionKeys.add(promoKey);
    buildAndShowNotification(application, launchIntent, "PROMOTION", promoKey, promoKey, AtwsIconUtil.getSmallIcon(), title, text, "promotionNotification", null);
  }
}
