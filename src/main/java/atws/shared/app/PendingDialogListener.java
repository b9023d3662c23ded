/*
 * Holds the latest bulletin dialog until an activity that can show it is in front. onDialogReady
 * stores the dialog and posts showPendingDialog to the UI thread. showPendingDialog forwards to
 * onActivityResumed when the session has an activity and the connection options are active. That
 * method hands the dialog over and clears it. A newer dialog replaces one that was never
 * delivered.
 */
package atws.shared.app;

import android.app.Activity;

import atws.activity.base.RequestCodeHost;

import bulletin.BulletinEvent;

import listeners.DialogListener;

public class PendingDialogListener implements DialogListener {

	public final ActiveSession session;
	public BulletinEvent pendingDialog;
	
	public PendingDialogListener(ActiveSession session) {
		this.session = session;
	}

	@Override
	public void onDialogReady(BulletinEvent dialog) {
		this.pendingDialog = dialog;
		scheduleShow();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// the pending dialog is handed over only to an activity that allows swipe events
		if (activity instanceof RequestCodeHost) {
			RequestCodeHost ac = ((RequestCodeHost)activity);
			if (ac.allowsSwipe() && pendingDialog != null) {
				ac.onEventReceived(pendingDialog);
				// Cleared after delivery so the same event is not handed over again on the next
				// resume.
				pendingDialog = null;
			}
		}
	}

	public final void scheduleShow() {
		session.runOnUiThread(new Runnable() {
			@Override public void run() {
				showPendingDialog();
			}
		});
	}
	
	public final void showPendingDialog() {
		// If either check fails, the dialog stays pending until a later onActivityResumed call
		// delivers it.
		if (session.getActivity() != null && control.ControlRegistry.getInstance().getConnectionOptions().isActive()) {
			onActivityResumed(session.getActivity());
		}
	}	
}
