/*
 * Legs section that creates its legs subscription in onCreateGuarded2, from a ContractDetailsModel
 * built on the fragment arguments. On each record it shows the legs view only when the record has
 * legs.
 */
package atws.impact.contractdetails3.sections;

import atws.app.R;
import contractdetails.ContractDetailsLegsSubscription;

import android.os.Bundle;
import android.view.View;

import atws.activity.contractdetails.ContractDetailsModel;
import atws.impact.orders.ImpactLegsView;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.util.BaseUIUtil;

import control.Record;

public class ContractDetailsLegsFragment extends BaseMarketDataFragment<ContractDetailsLegsSubscription> {

    public ImpactLegsView legsView;

    @Override
    public void onCreateGuarded2(Bundle savedInstanceState) {
        getOrCreateSubscription2();
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        // Does not call super, so the base class's header text lookup is skipped and headerText
        // stays null for this section.
        legsView = view.findViewById(R.id.legs_view);
    }

    @Override
    public boolean isMarketDataHidden() {
        return false;
    }

    @Override
    public void updateMarketData(Record record) {
        // Empty legs hide the view; when legs exist, the view is filled from the whole record.
        boolean isEmpty = record.getLegs().isEmpty();
        BaseUIUtil.setVisibleOrGone(legsView, !isEmpty);
        if (!isEmpty && legsView != null) {
            legsView.setLegs(record);
        }
    }

    @Override
    public ContractDetailsLegsSubscription createSubscription(BaseSubscription.SubscriptionKey key, Object... args) {
        // Throws IllegalArgumentException when there are no arguments; the subscription's record
        // comes from the model built on them, not from the record field.
        Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("Fragment has no arguments");
        } else {
            ContractDetailsModel subModel = new ContractDetailsModel(bundle);
            return new ContractDetailsLegsSubscription(subModel.getRecord(), key);
        }
    }

    @Override
    public String loggerName() {
        return "ContractDetailsLegsFragment";
    }
}
