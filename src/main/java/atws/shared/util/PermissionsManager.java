/*
 * Drives Android runtime permission requests for notifications and for storage on older releases,
 * first showing an explanatory rationale dialog when the system says one is due. Each request goes
 * through requestPermissionsOrShowRationale, which either shows dialog 189 or 204 via
 * Activity.showDialog or asks the system. createPermissionDialog builds those dialogs. Accepting
 * or cancelling one sets the matching rationaleDone flag and retries the request, which then goes
 * straight to the system prompt. Grant results, in the shape of onRequestPermissionsResult
 * arguments, are checked with allPermissionsGranted. All state is static and shared app-wide.
 */
package atws.shared.util;

import common.ILogger;

import resources.ResourceStrings;

import push.PushNotifications;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ids.StringIds;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import utils.TaggedLogger;

public abstract class PermissionsManager {
  public static final ILogger log = new TaggedLogger("PermissionsManager");

  /**
   * Must stay declared above the request-code fields. Static fields initialise in text order and
   * each nextRequestCode call adds 10, so first is 10, second 20, storage 30 and notification 40.
   */
  public static final AtomicInteger requestCodeCounter = new AtomicInteger();

  public static final int firstRequestCode = nextRequestCode();
  public static final int secondRequestCode = nextRequestCode();

  public static boolean storageRationaleDone;
  public static boolean notificationRationaleDone;
  /**
   * Set once the notification request has gone, or will go, to the system prompt; afterwards
   * requestNotificationPermissions only reports the grant state.
   */
  public static boolean notificationPromptShown;

  public static final String[] storagePermissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
      android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

  public static final String[] notificationPermissions = new String[]{android.Manifest.permission.POST_NOTIFICATIONS};

  public final static int storageRequestCode = nextRequestCode();
  public final static int notificationRequestCode = nextRequestCode();
  public static final int NOTIFICATION_REQUEST_CODE = notificationRequestCode;

  public static boolean requestNotificationPermissions(Activity activity) {
    // When no permission is needed or the prompt is already marked shown, the else branch returns
    // the current grant state instead of requesting again.
    if (PushNotifications.needsPermission() && !notificationPromptShown) {
      // True while the notification rationale has not yet been shown; its argument is ignored.
      final Predicate skipShowRationale = o -> isNotificationRationaleNotShown(o);
      // Marks the prompt shown only when this call will go to the system request, because the
      // rationale was already shown or the system asks for none. On a first call that needs a
      // rationale the flag stays false, so the retry after the rationale still gets through.
      if (!skipShowRationale.test(null) || !PermissionsManager.shouldShowRationale(activity, notificationPermissions)) {
        notificationPromptShown = true;
      }
      // 204 is the dialog id that createPermissionDialog builds the notification rationale for.
      return requestPermissionsOrShowRationale(activity, notificationRequestCode, notificationPermissions, 204,
          skipShowRationale);
    } else {
      return hasNotificationPermissions(activity);
    }
  }

  public static boolean requestPermissionsOrShowRationale(Activity activity,
      int requestCode,
      String[] requestedPermissions,
      int permissionsRationale,
      Predicate skipPermissionsRationaleDialog) {
    // When everything is already granted, nothing is shown and false is returned; true means a
    // dialog or a system request was started.
    if (PermissionsManager.hasPermissions(activity, requestedPermissions)) {
      return false;
    }
    // The predicate reports the rationale as still pending. The dialog is shown only if that holds
    // and the system wants a rationale for at least one permission; otherwise the system prompt is
    // requested with requestCode so the result can be matched.
    if (skipPermissionsRationaleDialog.test(null) && PermissionsManager.shouldShowRationale(activity, requestedPermissions)) {
      activity.showDialog(permissionsRationale);
      log.debug(".requestStoragePermissionsIfNeeded permissions rationale dialog shown for permissions: " + joinPermissions(requestedPermissions));
    } else {
      ActivityCompat.requestPermissions(activity, requestedPermissions, requestCode);
      log.debug(".requestStoragePermissionsIfNeeded permissions " + joinPermissions(requestedPermissions) + "requested");
    }
    return true;
  }

  public static boolean shouldShowRationale(Activity activity, String[] requestedPermissions) {
    for (String permission : requestedPermissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
        // Show dialog only if rationale needed for any requested permission.
        return true;
      }
    }
    return false;
  }

  public static void setStorageRationaleDone(boolean storageRationaleDone) {
    PermissionsManager.storageRationaleDone = storageRationaleDone;
  }

  public static boolean hasNotificationPermissions(Context context) {
    return hasPermissions(context, notificationPermissions);
  }

  public static boolean areNotificationPermissionsGranted(String[] permissions, int[] grantResults) {
    return PermissionsManager.allPermissionsGranted(notificationPermissions, permissions, grantResults);
  }

  /**
   * An empty array counts as granted.
   */
  public static boolean hasPermissions(Context context, String[] permissions) {
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  /**
   * Looks up each required permission in the returned permissions array and checks the grant at
   * the same index; a required permission missing from the result counts as denied. Example:
   * required {POST_NOTIFICATIONS}, permissions {POST_NOTIFICATIONS}, grantResults
   * {PERMISSION_DENIED} gives false, while an empty required array gives true.
   */
  public static boolean allPermissionsGranted(String[] requestedPermissions, String[] permissions, int[] grantResults) {
    final List<String> requestedPermissionsList = Arrays.asList(permissions);
    for (String permission : requestedPermissions) {
      int index = requestedPermissionsList.indexOf(permission);
      if (index == -1) {
        return false;
      }
      if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public static boolean isStorageGranted(String[] permissions, int[] grantResults) {
    // From Android 11 (R) on, storage is reported as granted without reading the results, matching
    // requestStoragePermissions, which asks for nothing there.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      return true;
    }
    return PermissionsManager.allPermissionsGranted(storagePermissions, permissions, grantResults);
  }

  public static boolean requestStoragePermissions(Activity activity) {
    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      // 189 is the storage rationale dialog id; the predicate stays true until the storage
      // rationale has been accepted or cancelled.
      return requestPermissionsOrShowRationale(activity, storageRequestCode, storagePermissions, 189, o -> isStorageRationaleNotShown(o));
    }
    return false;
  }

  public static void onStorageRationaleAccepted(Activity activity) {
    // Set before requesting so the retry skips the rationale and goes to the system prompt.
    // removeDialog afterwards drops the cached dialog so a later showDialog builds it again.
    storageRationaleDone = true;
    requestStoragePermissions(activity);
    activity.removeDialog(189);
  }

  public static void runStorageClick(Runnable rationaleAction,
      DialogInterface dialog,
      int which) {
    // The dialog and button arguments are unused; click and cancel run the same accept action, so
    // dismissing the rationale still leads to the system prompt.
    rationaleAction.run();
  }

  public static void runStorageCancel(Runnable rationaleAction,
      DialogInterface dialog) {
    rationaleAction.run();
  }

  public static void onNotificationRationaleAccepted(Activity activity) {
    notificationRationaleDone = true;
    // With notificationRationaleDone now set, this call marks the prompt shown and asks the
    // system.
    requestNotificationPermissions(activity);
    activity.removeDialog(204);
  }

  public static void runNotificationClick(Runnable rationaleAction,
      DialogInterface dialog,
      int which) {
    rationaleAction.run();
  }

  public static void runNotificationCancel(Runnable rationaleAction,
      DialogInterface dialog) {
    rationaleAction.run();
  }

  public static boolean isNotificationRationaleNotShown(Object o) {
    return !notificationRationaleDone;
  }

  public static boolean isStorageRationaleNotShown(Object o) {
    return !storageRationaleDone;
  }

  public static void setNotificationRationaleDone(boolean notificationRationaleDone) {
    PermissionsManager.notificationRationaleDone = notificationRationaleDone;

  }

  public static Dialog createPermissionDialog(int dialogId, Activity hostActivity) {
    switch (dialogId) {
      case 189: {
        // No storage rationale dialog is built from Android 11 on; null is returned there, as for
        // unknown ids.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
          final Runnable rationaleAction = () -> onStorageRationaleAccepted(hostActivity);
          return BaseUIUtil.createDialogBuilder(hostActivity)
              .setTitle(ResourceStrings.getString(StringIds.STORAGE_RATIONALE_TITLE))
              .setMessage(ResourceStrings.getStringWithPlaceholder(StringIds.STORAGE_RATIONALE_MESSAGE, "${mobileTws}"))
              .setPositiveButton(StringIds.codeRATIONALE_DIALOG_BUTTON, (dialog, which) -> runStorageClick(rationaleAction, dialog, which))
              .setOnCancelListener(dialog -> runStorageCancel(rationaleAction, dialog))
              .create();
        }
        return null;
      }
      case 204: {
        // POST_NOTIFICATIONS is a runtime permission from API 33, so below it no notification
        // rationale dialog is built.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
          final Runnable rationaleAction = () -> onNotificationRationaleAccepted(hostActivity);
          return BaseUIUtil.createDialogBuilder(hostActivity)
              .setTitle(ResourceStrings.getString(StringIds.NOTIFICATIONS_RATIONALE_TITLE))
              .setMessage(ResourceStrings.getString(StringIds.NOTIFICATIONS_RATIONALE_MESSAGE))
              .setPositiveButton(StringIds.codeRATIONALE_DIALOG_BUTTON, (dialog, which) -> runNotificationClick(rationaleAction, dialog, which))
              .setOnCancelListener(dialog -> runNotificationCancel(rationaleAction, dialog))
              .create();
        } else {
          return null;
        }
      }
      default:
        return null;
    }
  }

  public static String joinPermissions(String[] requestedPermissions) {
    StringBuilder stringBuilder = new StringBuilder();
    for (String permission : requestedPermissions) {
      stringBuilder.append(permission).append(",");
    }
    // Drops the trailing comma: {"a","b"} gives "a,b", and an empty array gives an empty string.
    return stringBuilder.length() > 0 ? stringBuilder.substring(0, stringBuilder.length() - 1) : "";
  }

  /**
   * The counter starts at 0, so the first code handed out is 10; the atomic add keeps codes
   * distinct even across threads.
   */
  public static int nextRequestCode() {
    // request codes are spaced ten apart
    return requestCodeCounter.addAndGet(10);
  }

}
