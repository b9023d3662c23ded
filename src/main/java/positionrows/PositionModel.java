package positionrows;

import portfolio.Position;

import uportfolio.PortfolioSortField;

/**
 * A portfolio table model (the positions list, the option exercise list): makes the row of each
 * position and applies the user's sort and filters to its rows.
 */
public interface PositionModel {
    PositionRow createRow(Position position);

    /** False when the choice can't be applied yet (no portfolio received). */
    boolean applyFilters(PortfolioSortField sortField, boolean performSort, boolean localSearch, boolean isBank);
}
