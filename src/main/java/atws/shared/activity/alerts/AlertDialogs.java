package atws.shared.activity.alerts;

import android.app.Activity;
import android.app.Dialog;

import atws.activity.base.BaseActivity;
import atws.app.R;
import atws.shared.util.BaseUIUtil;

/**
 * The alert dialogs that screens show by request code: session, read-only account, locked trading,
 * errors with a retry.
 */
public final class AlertDialogs {

    /** The screen that the startup alerts are processed for. */
    public interface AlertCallback {
        Activity getHostActivity();

        /** False when the screen can't go on without the connection options. */
        default boolean canProceed() {
            return true;
        }

        default void onAlertsProcessed() {
        }
    }

    private AlertDialogs() {
    }

    /** Dialog 93 (impact): continue the session, or reset it. */
    public static Dialog createImpactDialog(Activity activity, Runnable reset, Runnable start) {
        return BaseUIUtil.createTitledDialog(activity, null, R.string.SESSION_CONTINUE, R.string.SESSION_RESET, start, reset, activity.getString(R.string.RESET_SESSION_MESSAGE));
    }

    /** Dialog 93: the message, then continue (start) or reset. */
    public static Dialog createSessionDialog(Activity activity, Runnable start, Runnable reset, String message) {
        return BaseUIUtil.createTitledDialog(activity, null, R.string.SESSION_CONTINUE, R.string.SESSION_RESET, start, reset, message);
    }

    /** Dialog 101: the screen cannot go on in this session; OK closes it. */
    public static Dialog createForActivity(BaseActivity activity) {
        return BaseUIUtil.createTitledDialog(activity, null, android.R.string.ok, 0, activity::finish, null, activity.getString(R.string.GENERAL_ERROR));
    }

    /** Dialog 105: the legacy contract details' first-time notice of the new mode (its dismissal offers it). */
    public static Dialog createSimpleDialog(Activity activity) {
        return BaseUIUtil.createTextDialog(activity, activity.getString(R.string.ADVANCED_QUOTE_TRY_NEW_MODE), null);
    }

    public static Dialog createReadOnlyAccountDialog(Activity activity, int id) {
        return BaseUIUtil.createTitledDialog(activity, null, android.R.string.ok, 0, () -> activity.removeDialog(id), null, activity.getString(R.string.READ_ONLY_ACCESS_MESSAGE));
    }

    /** Trading is locked: OK runs the pending action once unlocked (when asked to), cancel runs onCancel. */
    public static Dialog createLockedDialog(Activity activity, Runnable pendingAction, Runnable onCancel, boolean cancelable, int id) {
        Dialog dialog = BaseUIUtil.createTitledDialog(activity, null, android.R.string.ok, cancelable ? android.R.string.cancel : 0, () -> {
            activity.removeDialog(id);
            if (pendingAction != null) {
                pendingAction.run();
            }
        }, () -> {
            activity.removeDialog(id);
            if (onCancel != null) {
                onCancel.run();
            }
        }, activity.getString(R.string.TRADING_LOCKED_MESSAGE));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static Dialog createErrorDialog(Activity activity, int id) {
        return BaseUIUtil.createTitledDialog(activity, activity.getString(R.string.ERROR), android.R.string.ok, 0, () -> activity.removeDialog(id), null, activity.getString(R.string.GENERAL_ERROR));
    }

    /** An error with a retry: retry runs the action, cancel runs onCancel. */
    public static Dialog createRetryDialog(Activity activity, Runnable retry, Runnable onCancel, boolean cancelable, int id) {
        Dialog dialog = BaseUIUtil.createTitledDialog(activity, activity.getString(R.string.ERROR), R.string.RETRY, cancelable ? android.R.string.cancel : 0, () -> {
            activity.removeDialog(id);
            if (retry != null) {
                retry.run();
            }
        }, () -> {
            activity.removeDialog(id);
            if (onCancel != null) {
                onCancel.run();
            }
        }, activity.getString(R.string.GENERAL_ERROR));
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** An error that offers support: the button runs onClose (e.g. opens the support link). */
    public static Dialog createDialog(Activity activity, Runnable onClose, int id) {
        return BaseUIUtil.createTitledDialog(activity, activity.getString(R.string.ERROR), R.string.CONTACT_SUPPORT, android.R.string.cancel, () -> {
            activity.removeDialog(id);
            if (onClose != null) {
                onClose.run();
            }
        }, () -> activity.removeDialog(id), activity.getString(R.string.GENERAL_ERROR));
    }
}
