/*
 * Wraps a click listener and drops each click, with a log line, while ControlRegistry reports that
 * an account change is in progress.
 */
package atws.activity.contractdetails2;

import android.view.View;

import control.ControlRegistry;

import utils.Logger;

/**
 * do not allow to invoke original listener when account changing in progress
 */
public class ClickGuardListener implements View.OnClickListener {

    /**
     * Gets every click made while no account change is pending.
     */
    public final View.OnClickListener listener;

    public ClickGuardListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (ControlRegistry.getInstance().isAccountChanging()) {
            Logger.log("click is ignored - AccountChangePending");
        } else {
            listener.onClick(v);
        }
    }
}
