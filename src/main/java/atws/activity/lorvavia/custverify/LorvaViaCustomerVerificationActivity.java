/*
 * Hosts the customer verification flow: the host fragment it creates gets, as its arguments, the
 * bundle stored under the intent's customer-verification params extra, and the activity reports
 * LorvaVia mode.
 */
package atws.activity.lorvavia.custverify;

import lorvavia.BaseLorvaViaActivity;

public class LorvaViaCustomerVerificationActivity extends BaseLorvaViaActivity {

    @Override
    public LorvaViaCustomerVerificationHostFragment createHostFragment() {
        LorvaViaCustomerVerificationHostFragment fragment = new LorvaViaCustomerVerificationHostFragment();
        fragment.setArguments(getIntent().getBundleExtra("atws.customer_verification.params"));
        return fragment;
    }

    @Override
    public boolean isLorvaViaMode() {
        return true;
    }
}
