/*
 * Turns a dialog id into a ready Dialog for an activity, and keeps the process-wide current
 * activity and its class in public static fields. It also answers whether the page's config menu
 * is open, whether the screen uses the navigation drawer, and whether navigation may show. The id
 * 76 dialog and dismissMenuDialog work as a pair: dismissing that dialog removes id 76 from the
 * activity. The next request for that id then builds it again with the current DialogParams
 * message.
 */
package app.navigation;

import atws.activity.base.BaseActivity;
import account.AllocationDataHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import atws.shared.activity.alerts.AllocationProfileDialogs;
import atws.shared.activity.base.ActionHelper;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.log.Uploader;
import atws.shared.util.BaseUIUtil;

import common.CommonDialogs;
import help.HelpLauncher;
import login.LoginDialogs;
import app.ids.StringIds2;
import utils.DialogParams;

/**
 * Creates dialogs for activities by dialog id.
 */
abstract public class ActivityDialogs {

  /**
   * Only a ConfigMenuListener can report an open menu; any other activity gives false, and so does
   * null, since instanceof is false for null.
   */
  public static boolean isConfigMenuShowing(Activity activity) {
    if (!(activity instanceof ConfigMenuListener)) {
      return false;
    }

    return ((ConfigMenuListener) activity).isMenuShowing();
  }

  /** The screen puts its content into the navigation drawer. */
  public static boolean isDrawerEnabled(Activity activity) {
    return activity instanceof BaseActivity && ((BaseActivity) activity).usesNavMenuWrapper();
  }

  /** Navigation (the menu button) may show: not while the activity's page menu is open. */
  public static boolean isNavigationAllowed(Activity activity) {
    return !isConfigMenuShowing(activity);
  }

  /**
   * The dialog argument is not used; removeDialog drops the activity's cached instance, so the
   * next showDialog(76) goes through createDialog again.
   */
  public static void dismissMenuDialog(Activity activity, DialogInterface dialog) {
    activity.removeDialog(76);
  }

  /**
   * Null until setCurrentActivityClass runs; one value is shared by the whole process.
   */
  public static Class currentActivityClass = null;

  public static Activity currentActivity = null;

  public static Class getCurrentActivityClass() {
    return currentActivityClass;
  }

  public static void setCurrentActivityClass(Class cls) {
    currentActivityClass = cls;
  }

  public static Activity getCurrentActivity() {
    return currentActivity;
  }

  public static void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  /**
   * Any id without a case returns null.
   */
  public Dialog createDialog(int id, Bundle args, Activity activity) {
    switch (id) {
      case 76:
        // The message is read from ActionHelper's DialogParams when the dialog is built, not when
        // it is shown.
        DialogParams dp = ActionHelper.getDialogParams();
        return BaseUIUtil.createDialogBuilder(activity)
            .setTitle(StringIds2.TITLE)
            .setMessage(dp.getMessage())
            .setPositiveButton(StringIds2.OK, null)
            .setOnDismissListener(dialog -> dismissMenuDialog(activity, dialog))
            .create();
      case 48:
        return HelpLauncher.createTradingAlertHelpDialog(activity);
      case 206:
        return HelpLauncher.createAlertHelpDialog(activity);
      case 10:
        return Uploader.createSendLogDialog(activity);
      case 9:
        return Uploader.createUploadDialog(activity);
      case 45:
        return LoginDialogs.createLoginDialog(activity);
      case 46:
        return LoginDialogs.createServerErrorDialog(activity);
      case 60:
        return CommonDialogs.createDialog(activity);
      case 26:
        // args must not be null for this id; a missing key gives a null account, which goes to
        // AllocationDataHolder.forAccount unchanged.
        String selectedAccount = args.getString("atws.act.order.account");
        return AllocationProfileDialogs.createDialog(activity, AllocationDataHolder.forAccount(selectedAccount));
      default:
        return null;
    }
  }
}
