/*
 * Hosts ConverterFragment in a coordinator layout and is started for a result with a selected
 * contract id in the extras. A slider click resets the form, and the fragment refreshes its chart
 * data when the bottom inset was previously zero. Dialogs are built by id: the info and confirm
 * dialogs come from the fragment's ConverterChartFlow subscription, and any other id falls back to
 * the base class.
 */
package atws.activity.converter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.graphics.Insets;

import atws.activity.base.BaseActivity;
import atws.activity.base.FragmentHostActivity;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.ActivityResultHandler;
import atws.shared.persistent.PersistentSettings;
import atws.shared.util.BaseUIUtil;
import atws.shared.util.RequestCodes;

public class ConverterActivity extends FragmentHostActivity {
    /**
     * Kept as fields so the error dialogs receive the same Runnable instances each time they are
     * built.
     */
    public Runnable retryAction = () -> this.onRetry();
    public Runnable dismissAction = () -> this.onAlertConfirm();

    public ConverterActivity() {
    }

    /**
     * The extra reaches ConverterFragment as its arguments through createMainFragment.
     */
    public static Intent createIntent(Context context, String selectedConId) {
        Intent intent = new Intent(context, ConverterActivity.class);
        intent.putExtra("atws.converter.fx_currency", selectedConId);
        intent.setFlags(603979776);
        return intent;
    }

    /**
     * Retry restarts the rate flow in basic display mode whenever the persisted setting says so.
     */
    private void onRetry() {
        ((ConverterFragment)getMainFragment()).startAccessibilityFlowForRate(PersistentSettings.instance.isBasicDisplayMode());
    }

    /**
     * Confirming the OK dialog tells the chart flow that the error was acknowledged.
     */
    private void onAlertConfirm() {
        ((ConverterChartFlow)((ConverterFragment)getMainFragment()).getSubscription4()).onErrorAcknowledged();
    }

    public static void start(BaseActivity activity, String selectedConId) {
        Intent intent = createIntent(activity, selectedConId);
        ActivityResultHandler.startActivityForResult(activity, intent, RequestCodes.CONVERTER);
    }

    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        this.setContainerType(BaseActivity.ContainerType.COORDINATOR_LAYOUT);
        super.onCreateContent(savedInstanceState);
        View sliderView = this.findViewById(2131431034);
        sliderView.setOnClickListener((view) -> {
            this.onSliderClick(view);
        });
    }

    @Override
    public void applyWindowInsets(View view, Insets insets, Insets oldInsets, boolean imeVisible) {
        super.applyWindowInsets(view, insets, oldInsets, imeVisible);
        ConverterFragment converterFragment = (ConverterFragment)this.getMainFragment();
        // Chart data is refreshed only when the previous bottom inset was zero; a change from one
        // non-zero inset to another does nothing. The fragment is null before it has been created.
        if (converterFragment != null && oldInsets.bottom == 0) {
            converterFragment.updateChartData();
        }

    }

    @Override
    public int getHeaderLayoutRes() {
        return 2131625642;
    }

    @Override
    public ConverterFragment createMainFragment() {
        ConverterFragment converterFragment = new ConverterFragment();
        converterFragment.setArguments(this.getIntent().getExtras());
        return converterFragment;
    }

    @Override
    public boolean supportsNavigationMenu() {
        return true;
    }

    public final void onSliderClick(View view) {
        if (this.getMainFragment() != null) {
            ((ConverterFragment)this.getMainFragment()).resetForm();
        }

    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isAdjustResize() {
        return true;
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle data) {
        Dialog alertDialog = null;
        switch(id) {
            case 11:
                // Id 11 is an OK dialog whose confirm runs dismissAction, and it can also be
                // cancelled.
                alertDialog = BaseUIUtil.createOkDialog(this, 2132086165, this.dismissAction, null);
                alertDialog.setCancelable(true);
                break;
            case 13:
                // Dialogs 13 and 16 come from the main fragment's ConverterChartFlow subscription, so
                // both must exist when these ids are shown.
                alertDialog = ((ConverterChartFlow)((ConverterFragment)this.getMainFragment()).getSubscription4()).createInfoDialog();
                break;
            case 16:
                alertDialog = ((ConverterChartFlow)((ConverterFragment)this.getMainFragment()).getSubscription4()).createConfirmDialog();
                break;
            case 91:
                alertDialog = AlertDialogs.createErrorDialog(this, id);
                break;
            case 94:
                alertDialog = AlertDialogs.createRetryDialog(this, this.retryAction, (Runnable)null, true, id);
                break;
            default:
                break;
        }

        // Unhandled ids, and handled ones that produced null, are passed to the base class.
        if (alertDialog == null) {
            alertDialog = super.onCreateDialog(id, data);
        }

        return alertDialog;
    }

    @Override
    public void onNavMenuClick(View v) {
        // The navigation button behaves as back.
        super.onBackPressed();
    }
}
