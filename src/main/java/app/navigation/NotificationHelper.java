package app.navigation;

import android.app.Activity;

/**
 * Helper for showing notifications.
 */
public interface NotificationHelper {

  /**
   * Shows a notification with the given message.
   *
   * @param activity The activity context for showing notifications
   * @param message  The notification message to display
   */
  void showNotification(Activity activity, String message);
}
