package atws.activity.lorvavia.debitcard;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import atws.app.R;

/**
 * The PIN page of a pre-authorization: the simple PIN page whose title also names the payment
 * (its reference and account) and its currency.
 */
public class LorvaViaCardPreAuthPinFragment extends LorvaViaSimplePinFragment {

    private static final String PAYMENT = "LorvaViaCardPreAuthPinFragment.payment";
    private static final String CURRENCY = "LorvaViaCardPreAuthPinFragment.currency";

    public static LorvaViaCardPreAuthPinFragment newInstance(int baseTitleRes, int title, String payment, String currency) {
        LorvaViaCardPreAuthPinFragment fragment = new LorvaViaCardPreAuthPinFragment();
        Bundle args = createArguments(baseTitleRes, title, R.string.CONTINUE_BTN, 0);
        args.putString(PAYMENT, payment);
        args.putString(CURRENCY, currency);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupPinViews(View v) {
        super.setupPinViews(v);
        TextView title = v.findViewById(2131431727);
        title.append("\n" + getArguments().getString(PAYMENT) + " " + getArguments().getString(CURRENCY));
    }
}
