/*
 * Table model for the option-exercise list. It creates `OptionExerciseListRow` rows from positions
 * and delegates filtering to an `OptionExerciseFilterBuilder` controller, which receives this
 * model as its delegate.
 */
package atws.activity.exercise;

import atws.activity.portfolio.PortfolioActivityBase;
import atws.shared.ui.table.BaseLayoutManager;
import atws.shared.ui.table.TableLayout;

import positionrows.PositionRow;

import portfolio.Position;

import uportfolio.PortfolioSortField;
import uportfolio.UPortfolioType;

public class OptionExerciseListTableModel extends PortfolioActivityBase {

    public OptionExerciseListTableModel(OptionExerciseListAdapter optionExerciseListAdapter,
                                        UPortfolioType uPortfolioType, PortfolioSortField filter, boolean activityStarted, int windowId,
                                        int bluePriceColor, Integer fontSize, Integer rowHeight) {
        super(optionExerciseListAdapter);

        // The controller is created with this model, so it is wired before any row or filter call.
        setController(new OptionExerciseFilterBuilder(this, uPortfolioType, filter, activityStarted, windowId, bluePriceColor,
                fontSize, rowHeight));
    }

    public static TableLayout getTableLayout() {
        return BaseLayoutManager.optionExpirationLayout();
    }

    @Override
    public String getModelName() {
        return OptionExerciseListTableModel.class.getSimpleName();
    }

    @Override
    public PositionRow createRow(Position position) {
        return new OptionExerciseListRow(this, position);
    }

    @Override
    public boolean applyFilters(PortfolioSortField filters, boolean changeFilters, boolean applyFilters,
                                boolean removeFilter) {
        // Always reports no change here. Filtering goes through `applyFilter`, which sets a string
        // filter on the controller instead.
        return false;
    }

    public void applyFilter(String filter) {
        getController().setFilter(filter);
    }

}
