package atws.shared.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.contract.CommissionInfo;
import app.navigation.ServiceLocator;

import common.StringUtils;

import control.Record;

/**
 * The commission details line of a contract's header: the view shows the contract info's
 * details (hidden when there are none); a tap shows them whole in a dialog.
 */
public final class CommR {
    private CommR() {
    }

    public static void bindDetailsView(View view, String details) {
        if (view instanceof TextView) {
            ((TextView) view).setText(StringUtils.notNull(details));
        }
        view.setVisibility(StringUtils.isEmpty(details) ? View.GONE : View.VISIBLE);
    }

    public static void showDetails(Record record) {
        String details = record != null ? record.getCommissionDetails() : null;
        Activity activity = ServiceLocator.getTopActivity();
        if (activity == null || activity.isFinishing() || StringUtils.isEmpty(details)) {
            return;
        }
        CommissionInfo info = record.getCommissionInfo();
        new AlertDialog.Builder(activity)
                .setTitle(info != null ? info.getDescription() : record.getSymbol())
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
