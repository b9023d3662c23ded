/*
 * Supplies the action-bar column set for expanded option exercise rows. createParams gives the
 * base host an ExpandedRowParams. Its prepare fills the shared config on the first call: first the
 * columns of the option expiration layout, then days-to-expiration, then the exercise column.
 * Later calls return that same config.
 */
package atws.activity.exercise;

import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.SharedActionHost;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.ColumnSpec;

import columns.ActionBarConfig;
import columns.ColumnIds;

import utils.Logger;

/**
 * Option Exercise expanded row subscription helper.
 */
public class OptionExerciseExpandedRowSubscription extends SharedActionHost {

  public OptionExerciseExpandedRowSubscription(BaseSubscription _subscription) {
    super(_subscription);
  }

  @Override
  public Params createParams() {
    return new ExpandedRowParams();
  }

  @Override
  public String getLogTag() {
    return "OptionExerciseExpandedRowSubscription";
  }

  public class ExpandedRowParams extends Params {
    @Override
    public ActionBarConfig prepare() {
      // Only an empty config is filled, so repeated prepare calls do not append the same columns a
      // second time.
      if (Logger.isEmpty(config.getColumns())) {
        // The market data of the expiration layout's columns.
        for (ColumnSpec column : BaseLayoutManager.optionExpirationLayout().getColumns()) {
          config.addAll(new ActionBarConfig(column.getIds()));
        }
        config.addColumn(ColumnIds.DAYS_TO_EXPIRATION);
        config.addColumn(ColumnIds.OPTION_EXERCISE);
      }
      return config;
    }
  }
}
