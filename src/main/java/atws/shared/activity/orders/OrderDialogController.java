/*
 * Tracks one dialog per order field. A click on the host's target view opens a dialog through the
 * subclass's createDialog, unless one is already open, and then tells the host. showDialog stores
 * the dialog, marks the host's dialog anchor selected and installs a dismiss listener that clears
 * both again. The dialog field is the shared state: it is set by showDialog and cleared by
 * dismissDialog or by that listener. Dialog buttons routed through dialogClickListener dismiss
 * first and then reach onDialogButton. updateTouchDelegate separately adds the target's touch area
 * to a delegate on the target's parent.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.util.DismissCallback;
import atws.shared.util.PopupPosition;

/**
 * Part of an order entry field that can create/dismiss/track its own dialog.
 */
public abstract class OrderDialogController {
    /**
     * The open dialog, or null. openDialog does nothing while it is set.
     */
    public Dialog dialog;
    public final DialogInterface.OnClickListener dialogClickListener;
    public final DialogHost host;
    public PopupPosition m_touchDelegate = null;

    public OrderDialogController(DialogHost host) {
        this.host = host;
        // Runs before dialogClickListener is assigned. It still works because clickListener is a
        // field initializer, which Java runs before the constructor body, and host is assigned on
        // the line above.
        attachClickListener();
        // Dismisses first, which clears the dialog field, so the subclass handles the button with
        // no dialog recorded.
        dialogClickListener = (dialog, which) -> {
            dismissDialog();
            onDialogButton(which);
        };
    }

    /**
     * Blocking removes the listener instead of checking a flag, so a blocked target ignores taps
     * entirely. Unblocking reattaches the same clickListener.
     */
    public void setClickBlocked(boolean blocked) {
        if (getTargetView() != null) {
            getTargetView().setOnClickListener(blocked ? null : clickListener);
        }
    }

    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The host is told of the click even when openDialog returned early because a dialog
            // was already open.
            openDialog(v);
            host.onDialogClicked();
        }
    };

    /**
     * Updates the touch delegate on the parent of the target view.
     * Returns null if the target view is missing or not shown.
     */
    public PopupPosition updateTouchDelegate() {
        View targetView = getTargetView();
        // Because && binds tighter than ||, this returns null only for a missing target, or when
        // the host is not visible and the anchor is not VISIBLE either. Either one being visible
        // is enough to go on.
        if (targetView == null || !host.isVisible() && host.getDialogAnchor().getVisibility() != View.VISIBLE) {
            return null;
        }
        View clickContainer = (View) targetView.getParent();
        // An existing delegate is reused with its areas cleared. A new one is made and installed
        // only the first time, and only if the target has a parent.
        if (m_touchDelegate != null) {
            m_touchDelegate.clear();
        } else if (clickContainer != null) {
            m_touchDelegate = new PopupPosition(clickContainer);
            clickContainer.setTouchDelegate(m_touchDelegate);
        }
        Rect anchorRect = host.getAnchorRect();
        // With no anchor rect, the delegate is left cleared and empty, and it is still returned.
        if (anchorRect != null && m_touchDelegate != null) {
            m_touchDelegate.addTouchArea(targetView, anchorRect);
        }
        return m_touchDelegate;
    }

    public void openDialog(View v) {
        if (dialog != null) return;
        createDialog(host.getActivity(), v);
    }

    /**
     * Overwrite to create the dialog to be shown for this field.
     */
    public abstract void createDialog(final Activity activity, View view);

    public abstract void onDialogButton(int which);

    public void attachClickListener() {
        if (getTargetView() != null) {
            getTargetView().setOnClickListener(clickListener);
        }
    }

    public void disableClick(View view) {
        if (view != null) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
    }

    public void setClickListener(View view) {
        view.setOnClickListener(clickListener);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
        dialog = null;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public View getTargetView() {
        return host.getTargetView();
    }

    public void showDialog(Dialog dialog) {
        this.dialog = dialog;
        // This also runs for dismissals that bypass dismissDialog, so the field is cleared and the
        // anchor deselected unless the field already refers to a newer dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dialog instanceof DismissCallback) {
                    ((DismissCallback) dialog).onDismissed();
                }
                if (OrderDialogController.this.dialog == null || OrderDialogController.this.dialog == dialog) {
                    OrderDialogController.this.dialog = null;
                    host.getDialogAnchor().setSelected(false);
                }
                // The host hears of every dismissal, even when the field already refers to a newer
                // dialog and is left alone.
                host.onDialogDismissed();
            }
        });
        host.getDialogAnchor().setSelected(true);
        host.onDialogShown(this.dialog);
    }

    public interface DialogHost {
        View getTargetView();

        ViewGroup getParentView();

        Rect getAnchorRect();

        boolean isVisible();

        void onDialogClicked();

        Activity getActivity();

        View getDialogAnchor();

        void onDialogShown(Dialog dialog);

        void onDialogDismissed();
    }
}
