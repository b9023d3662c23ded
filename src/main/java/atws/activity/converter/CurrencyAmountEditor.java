/*
 * Spinner editor for a currency amount whose popup also shows the available balance. Tapping that
 * balance fills the editor with its absolute amount and closes the popup.
 */
package atws.activity.converter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import atws.shared.ui.component.FormattedTextView;
import atws.shared.ui.editor.TwsSpinnerEditor;

import currency.CurrencyBalance;

// View for editing currency + amount
public class CurrencyAmountEditor extends TwsSpinnerEditor {
    public final View balanceView;
    public final FormattedTextView balanceText;


    public CurrencyAmountEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 2130970178);
    }

    public CurrencyAmountEditor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, 2131624284, 2131429939);
        // Both views are looked up in the popup's content view, not in the editor's own layout.
        this.balanceView = this.getPopupWindow().getContentView().findViewById(2131427947);
        this.balanceText = (FormattedTextView)this.getPopupWindow().getContentView().findViewById(2131427943);
    }

    public void setBalanceFromCurrency(final CurrencyBalance balance) {
        // A null balance, or one without an amount, hides the balance row.
        if (balance != null && balance.hasBalance()) {
            balanceView.setVisibility(View.VISIBLE);
            // The amount is shown through the format "%s " followed by the currency code.
            balanceText.setFormattedValue(balance.getAmount(), "%s " + balance.getCurrency());
            // The listener is replaced on each call, so a tap uses the latest balance.
            balanceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Math.abs turns a short balance of -250.5 into "250.5", so the amount entered
                    // is never negative.
                    CurrencyAmountEditor.this.setSelection(Double.toString(Math.abs(balance.getAmount())));
                    CurrencyAmountEditor.this.getPopupWindow().dismiss();
                }
            });
        } else {
            balanceView.setVisibility(View.GONE);
        }

    }
}
