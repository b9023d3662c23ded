/*
 * Screen-side contract the presenter calls for dialogs, loading, refresh, closing, launch extras,
 * the reactivation launcher and load callbacks, and for the AlertSubscription used as the
 * presenter's controller.
 */
package atws.shared.activity.alerts;

import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.LifecycleOwner;

import atws.shared.activity.orders.OrderEntryCallbacks;

import alerts.AccountProvider;

import atws.activity.alerts.AlertSubscription;

import utils.ResultCallback;

public interface AlertView extends OrderEntryCallbacks {
    void showSaveChangesDialog();

    void refreshAlert();

    void showLoading();

    void hideLoading();

    void onSubmitted();

    LifecycleOwner getLifecycleOwner();

    void closeScreen();

    ActivityResultLauncher getReactivateLauncher();

    Bundle getExtras();

    /**
     * AlertPresenter.loadInitialData registers here to continue a save once initial data arrives.
     */
    void addLoadListener(ResultCallback resultCallback);

    void showAlert(AccountProvider alertAccountProvider);

    void resetView();

    View requireViewById(int id);

    AlertSubscription getAlertState();
}
