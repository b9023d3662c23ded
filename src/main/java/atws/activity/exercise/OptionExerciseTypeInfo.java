/*
 * Defines a portfolio table column with table id "oe.sy" whose view holder is a
 * `PortfolioColumnHolder`.
 */
package atws.activity.exercise;

import android.view.View;

import atws.activity.portfolio.PortfolioColumn;
import atws.shared.ui.table.ColumnViewHolder;

import resources.ResourceStrings;

public class OptionExerciseTypeInfo extends PortfolioColumn {

    /**
     * Read once, when the class loads, from an integer resource.
     */
    public static final int layoutRes = ResourceStrings.getInteger(2131493061);

    public OptionExerciseTypeInfo() {
        // The no-argument form fixes the table id and passes resource ids for the layout, name and
        // description.
        this("oe.sy", layoutRes, 2131625491, 2131625074);
    }

    public OptionExerciseTypeInfo(String tableId, int layoutRes, int nameRes, int descriptionRes) {
        super(tableId, layoutRes, nameRes, descriptionRes);
    }

    @Override
    public ColumnViewHolder createHolder(View view) {
        return new PortfolioColumnHolder(view);
    }

}
