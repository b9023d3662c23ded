/*
 * Portfolio subscription for the option-exercise list model. It supplies the option-exercise
 * expanded-row subscription and its own logger name.
 */
package atws.activity.exercise;

import atws.activity.portfolio.BasePortfolioFragmentSubscription;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.RowSubscription;

public class OptionExerciseListSubscription extends BasePortfolioFragmentSubscription {
    public OptionExerciseListSubscription(OptionExerciseListTableModel model, BaseSubscription.SubscriptionKey key) {
        super(model, key);
    }

    @Override
    public RowSubscription createRowSubscription() {
        return new OptionExerciseExpandedRowSubscription(this);
    }

    @Override
    public String loggerName() {
        return OptionExerciseListSubscription.class.getSimpleName();
    }
}
