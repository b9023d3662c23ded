/*
 * Bottom sheet variant whose only added behavior is returning the customer_effort_score layout
 * from getLayoutResId.
 */
package atws.activity.customereffortscore;

import atws.app.R;

public final class CustomerEffortScoreBottomSheet extends BaseCustomerEffortScoreBottomSheet {
    @Override
    public int getLayoutResId() {
        return R.layout.customer_effort_score;
    }
}
