/*
 * Opens, from an activity, either a screen by its class or a contract's record, and reports
 * through a launch callback.
 */
package app.navigation;

import android.app.Activity;

import atws.shared.activity.base.NavLaunchCallback;

import utils.ContractPredicate;

public interface Navigator {
    void openScreen(Activity activity, Class rcf, NavLaunchCallback callback);
    void openRecord(Activity activity, ContractPredicate contract, NavLaunchCallback callback);
}
