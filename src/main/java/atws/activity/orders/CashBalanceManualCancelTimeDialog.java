/*
 * Manual cancel time dialog used when closing a currency balance: showCloseCurrencyDialog stores
 * the currency symbol and order origin in the dialog arguments, and onStart installs a button
 * listener that opens the close-currency bottom sheet on the top activity with the selected cancel
 * time.
 */
package atws.activity.orders;

import app.navigation.ServiceLocator;

import account.Account;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import atws.activity.fxconversion.BaseCloseCurrencyBottomSheetFragment;
import atws.shared.activity.orders.ManualCancelTimeDialog;

public class CashBalanceManualCancelTimeDialog extends ManualCancelTimeDialog {

    /**
     * Both values are stored under keys that the button listener in onStart reads back.
     */
    public void showCloseCurrencyDialog(Account account, String fromCurrencyFull, String orderType) {
        Bundle b = new Bundle();
        b.putString("CLOSED_CURRENCY_SYMBOL", fromCurrencyFull);
        b.putString("ORDER_ORIGIN", orderType);
        super.setDialogArguments(b, 2132084869, 2132083236);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is set again on each start and reads the arguments when clicked; if the top
        // activity is not a FragmentActivity the click does nothing.
        setButtonListener(ManualCancelTimeDialog.createButtonListener(new Runnable() {
            @Override
            public void run() {
                Activity topActivity = ServiceLocator.getTopActivity();
                if (topActivity instanceof FragmentActivity) {
                    BaseCloseCurrencyBottomSheetFragment.showWhenActivityReady(
                            topActivity,
                            ((FragmentActivity)topActivity).getSupportFragmentManager(),
                            getArguments().getString("CLOSED_CURRENCY_SYMBOL"),
                            getArguments().getString("ORDER_ORIGIN"),
                            CashBalanceManualCancelTimeDialog.this.getSelectedTimeMillis(),
                            null
                    );
                }
            }
        }, null, null));
    }
}
