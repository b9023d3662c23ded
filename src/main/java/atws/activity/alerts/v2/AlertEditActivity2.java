/*
 * Hosts the alert-editing fragment and routes both the toolbar's back arrow and hardware key
 * presses to that fragment's presenter, using default key handling when no fragment or presenter
 * exists. The fragment receives the intent's extras as its arguments, and the toolbar title
 * depends on whether those extras carry an order id. The base class builds the content first;
 * after that the toolbar's navigation click is rebound and a privacy-mode snackbar is shown over
 * the alert scroll container. The alert view is served from the main fragment, so callers get null
 * until it exists.
 */
package atws.activity.alerts.v2;

import atws.app.R;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import atws.activity.base.BaseActivity;
import atws.activity.base.FragmentHostActivity;
import atws.shared.activity.alerts.AlertPresenter;
import atws.shared.activity.alerts.AlertView;
import atws.shared.activity.alerts.AlertViewProvider;
import atws.shared.activity.configmenu.ConfigMenuListener;
import atws.shared.ui.TwsToolbar;

import resources.ResourceStrings;

import utils.PrivacyModeSnackbar;

public final class AlertEditActivity2 extends FragmentHostActivity implements ConfigMenuListener, AlertViewProvider {

    /**
     * Null while no main fragment is set; the cast relies on the main fragment being the
     * AlertEditFragment that createMainFragment produces.
     */
    private final AlertEditFragment.AlertEditController getEditCallback() {
        AlertEditFragment fragment = (AlertEditFragment)getMainFragment();
        return fragment != null ? fragment.getPresenter() : null;
    }

    // The toolbar's back arrow is handled like the hardware back key
    public static final void onNavigationClick(AlertEditActivity2 activity, View view) {
        final AlertPresenter presenter = activity.getEditCallback();
        if (presenter != null) {
            // The presenter gets a null event, so handleKeyDown must not dereference it for
            // KEYCODE_BACK.
            presenter.handleKeyDown(KeyEvent.KEYCODE_BACK, null);
        }
    }

    @Override
    public String getHeaderTitle() {
        return "2025_Alerts";
    }

    @Override
    public void onCreateContent(Bundle bundle) {
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(bundle);
        // The toolbar is looked up only after super.onCreateContent has built the content; if it
        // or its navigation view is missing, the default navigation handling stays in place.
        final TwsToolbar primaryToolbar = getPrimaryToolbar();
        if (primaryToolbar != null) {
            final View navigationView = primaryToolbar.getNavigationView();
            if (navigationView != null) {
                navigationView.setOnClickListener(view -> onNavigationClick(this, view));
            }
        }
        final TwsToolbar primaryToolbar2 = getPrimaryToolbar();
        if (primaryToolbar2 != null) {
            int titleText;
            // Only the presence of the order id extra decides the title, whatever its value.
            if (getIntent().hasExtra("atws.act.order.orderId")) {
                titleText = R.string.KM_CREATE_ORDER_BASED_ALERT;
            }
            else {
                titleText = R.string.KM_CREATE_ALERT;
            }
            primaryToolbar2.setTitleText(ResourceStrings.getString(titleText));
        }
        new PrivacyModeSnackbar().showInActivity(this, findViewById(R.id.alert_scroll_container));
    }

    @Override
    public AlertEditFragment createMainFragment() {
        AlertEditFragment alertEditFragment = new AlertEditFragment();
        alertEditFragment.setArguments(getIntent().getExtras());
        return alertEditFragment;
    }

    @Override
    public boolean usesFragmentContainer() {
        return true;
    }

    @Override
    public AlertView getAlertView() {
        AlertEditFragment alertEditFragment = (AlertEditFragment)getMainFragment();
        return alertEditFragment != null ? alertEditFragment.getAlertView() : null;
    }

    @Override
    public int getHeaderLayoutRes() {
        return R.layout.activity_fragment_host;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        final AlertEditFragment.AlertEditController controller = getEditCallback();
        // Every key goes to the controller first and its result is returned as the activity's, so
        // the super implementation runs only when no controller exists.
        return controller != null ? controller.handleKeyDown(keyCode, keyEvent) : super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean isAdjustResize() {
        return true;
    }
}
