/*
 * Customer effort score bottom sheet that only supplies its own layout resource.
 */
package atws.impact.customereffortscore;

import atws.activity.customereffortscore.BaseCustomerEffortScoreBottomSheet;

public final class ImpactCustomerEffortScoreBottomSheet extends BaseCustomerEffortScoreBottomSheet {

  @Override
  public int getLayoutResId() {
    return 2131624564;
  }

}
